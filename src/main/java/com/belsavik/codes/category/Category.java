package com.belsavik.codes.category;

/**
 * Provides the abstract base class for representing category types.
 */
public abstract class Category {
}

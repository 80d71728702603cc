package com.belsavik.codes.category;

/**
 * Registered only for value 0. It has no members of its own.
 */
public final class BasicCategory extends Category {
}

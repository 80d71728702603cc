package com.belsavik.codes.category;

/**
 * The most common registered type, covering values 1-7 and many later values.
 */
public final class SimpleCategory extends Category {
}

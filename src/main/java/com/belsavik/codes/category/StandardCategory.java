package com.belsavik.codes.category;

/**
 * Registered only for value 8. It has no members of its own.
 */
public final class StandardCategory extends Category {
}

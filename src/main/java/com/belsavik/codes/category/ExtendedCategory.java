package com.belsavik.codes.category;

/**
 * Registered only for value 70. It carries no state or behaviour.
 */
public final class ExtendedCategory extends Category {
}

package com.belsavik.codes.category;

/**
 * Registered only for value 39. It carries no state or behaviour.
 */
public final class SpecialCategory extends Category {
}

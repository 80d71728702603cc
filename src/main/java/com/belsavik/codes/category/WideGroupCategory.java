package com.belsavik.codes.category;

/**
 * Registered for values 11, 13 and 35. It is also a GroupCategory.
 */
public final class WideGroupCategory extends GroupCategory {
}

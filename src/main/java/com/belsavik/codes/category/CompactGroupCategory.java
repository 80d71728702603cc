package com.belsavik.codes.category;

/**
 * Registered for eight values. It also passes instanceof GroupCategory tests.
 */
public final class CompactGroupCategory extends GroupCategory {
}

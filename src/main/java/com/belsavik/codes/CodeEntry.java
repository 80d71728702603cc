package com.belsavik.codes;

import com.belsavik.codes.category.Category;

/**
 * A code entry maps a key to a category value.  It also provides a
 * convenience accessor to retrieve the referenced category object from the
 * registry.
 */
public final class CodeEntry {

    private final int key;
    private final int value;

    public CodeEntry(final int key, final int value) {
        this.key   = key;
        this.value = value;
    }

    public final int getKey() {
        return key;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Resolved through the registry on every call. Returns null when the value has no registered
     * category.
     */
    public final Category getCategory() {
        return CategoryRegistry.lookup(value);
    }
}

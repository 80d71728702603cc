package com.belsavik.lookup;

import com.belsavik.codes.CodeProvider;

/**
 * Creates and supplies a CodeProvider instance.
 */
public final class CodeTableFactory {

    /**
     * Returns a new table on each call, filled with the built-in entries.
     */
    public static CodeProvider create() {
        return new DefaultCodeTable();
    }
}

package com.belsavik.lookup;

import com.belsavik.codes.CodeEntry;

import java.util.Vector;

/**
 * Code table holding the built-in code entries.
 */
public final class DefaultCodeTable extends CodeTable {

    protected DefaultCodeTable() {
        super(entries());
    }

    /**
     * Each value here is registered in CategoryRegistry: 100 and 29-34 map to group types, and 58
     * maps to GroupCategory.
     */
    private static Vector entries() {
        final Vector entries = new Vector();

        entries.add(new CodeEntry(1, 100));

        entries.add(new CodeEntry(45, 29));
        entries.add(new CodeEntry(46, 30));
        entries.add(new CodeEntry(47, 31));
        entries.add(new CodeEntry(48, 32));
        entries.add(new CodeEntry(49, 33));
        entries.add(new CodeEntry(50, 34));
        entries.add(new CodeEntry(51, 58));

        return entries;
    }
}

package com.belsavik.lookup;

import com.belsavik.codes.CodeEntry;
import com.belsavik.codes.CodeProvider;

import java.util.HashMap;
import java.util.Vector;

/**
 * In-memory table of code entries, indexed by key and by value.
 */
public class CodeTable implements CodeIndex, CodeProvider {

    private final HashMap byKey;

    private final HashMap byValue;

    /**
     * Every entry is indexed by key and by value. If two entries share a key or a value, the later
     * one in the vector replaces the earlier.
     */
    protected CodeTable(final Vector entries) {
        this.byKey    = new HashMap();
        this.byValue  = new HashMap();

        for (int i = 0; i < entries.size(); i++) {
            final CodeEntry entry = (CodeEntry) entries.get(i);

            byKey.put(new Integer(entry.getKey()), entry);
            byValue.put(new Integer(entry.getValue()), entry);
        }
    }

    /**
     * Matches against entry values, not keys. Returns null when no entry has that value.
     */
    @Override
    public final CodeEntry getEntry(final int code) {
        final Integer key = new Integer(code);

        return byValue.containsKey(key) ? (CodeEntry) byValue.get(key) : null;
    }
}

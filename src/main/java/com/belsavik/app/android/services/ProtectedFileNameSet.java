package com.belsavik.app.android.services;

import java.util.HashSet;

/**
 * A set implementation containing file names that should not be deleted.
 */
final class ProtectedFileNameSet extends HashSet {

    /**
     * Adds the Cordova JS file names to the set of file names that should not be deleted.
     */
    ProtectedFileNameSet() {
        // Matched exactly and case-sensitively against the bare file name, in any directory.
        add("cordova.js");
        add("cordova_plugins.js");
    }

}

package com.belsavik.app.android.services;

import java.util.HashSet;

/**
 * A set implementation containing file extensions that should trigger deletion of files bearing the
 * corresponding file extensions.
 */
final class DeletableExtensionSet extends HashSet {

    /**
     * Creates an instance of {@link DeletableExtensionSet} and adds the extension .js to the set of
     * deletable extensions.
     */
    DeletableExtensionSet() {
        // The leading dot is needed because the extension looked up includes it.
        add(".js");
    }

}

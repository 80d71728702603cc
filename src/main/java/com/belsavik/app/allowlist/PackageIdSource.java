/*
 * Declares a source of package IDs that a filter compares against.
 */
package com.belsavik.app.allowlist;

public interface PackageIdSource {
    public abstract String[] getPackageIds();
}

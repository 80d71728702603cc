/*
 * Declares the check that decides whether a given package ID may use the platform.
 */
package com.belsavik.app.allowlist;

public interface PackageFilter {
    boolean isAllowed(String packageId);
}

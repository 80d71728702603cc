package com.belsavik.app.allowlist;

/**
 * A basic whitelist to limit access to the platform.<br>
 * If the whitelist is empty, there are no limitations on what clients can use the platform.
 */
public final class AllowlistFilter implements PackageFilter {

    private String packageName;
    private PackageIdSource source;

    /**
     *
     * @param packageName the package name; when empty, nothing is allowed
     * @param source provides the allowed package IDs
     */
    public AllowlistFilter(String packageName, PackageIdSource source) {

        if (packageName == null || source == null) {
            throw new IllegalArgumentException();
        }

        this.packageName = packageName;
        this.source = source;
    }

    /**
     * Allows public access to the platform if no package ID allow list is configured.
     * Nothing is allowed when the package name is empty.
     */
    @Override
    public final boolean isAllowed(String packageId) {

        boolean allowed = false;
        String[] allowlist = this.source.getPackageIds();

        if (this.packageName != null && !this.packageName.isEmpty()) {

            if (allowlist != null && allowlist.length != 0) {
                for (int index = 0; index < allowlist.length; ++index) {
                    if (allowlist[index].equalsIgnoreCase(packageId)) {
                        allowed = true;
                        break;
                    }
                }
            } else {
                allowed = true;
            }
        }
        return allowed;
    }
}

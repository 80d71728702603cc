/*
 * Supplies the allowed package IDs by splitting one fixed configured string at commas.
 */
package com.belsavik.app.allowlist;

import com.belsavik.text.TextUtils;

public final class ConfiguredPackageIds implements PackageIdSource {

    @Override
    public final String[] getPackageIds() {
        return TextUtils.split("${app.allowed.Applications.package.ids}", ",");
    }
}

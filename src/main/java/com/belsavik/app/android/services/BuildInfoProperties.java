/*
 * Loads build settings from an app asset, by default buildinfo.properties, once at construction
 * and resolves names against them. The public constructors open the asset and pass the stream to a
 * private constructor that loads and closes it. A missing asset or a load failure is reported and
 * leaves the properties empty or partly filled.
 */
package com.belsavik.app.android.services;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.UrlResolver;

/**
 * A class for accessing build info properties.
 *
 */
public final class BuildInfoProperties implements UrlResolver {
    
    private Properties props;
    
    /**
     * Load the properties file from built-in assets.
     * 
     * @param context
     */
    public BuildInfoProperties(final Context context) {
        this(context, "buildinfo.properties");
    }

    public BuildInfoProperties(final Context context, final String filename) {
        this(openAsset(context, filename), filename);
    }
    
    private static InputStream openAsset(final Context context, final String filename) {
        InputStream istr = null;
        try {
            istr = context.getAssets().open(filename);
        } catch (Exception e) {
            Services.crashReporter.reportException("O " + filename, e);
        }
        return istr;
    }

    private BuildInfoProperties(InputStream istr, String filename) {
        props = new Properties();
        if (istr != null) {
            try {
                props.load(istr);
            } catch (Exception e) {
                Services.crashReporter.reportException("L " + filename, e);
            } finally {
                try {
                    istr.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * For path api.url, LIVE.api.url wins whenever that key exists, even with an empty value.
     * Otherwise api.url is used, or null when neither exists.
     */
    @Override
    public final String resolve(final String path) {
        // CHECK FOR LIVE ENVIRONMENT OVERRIDE FOLLOWED BY THE ROOT KEY OTHERWISE
        return props.containsKey("LIVE." + path) ? props.getProperty("LIVE." + path) : props.getProperty(path);
    }
    
}

/*
 * Fills entries of the state array that AbstractStateDiff passes to loadState. Index 1 always gets
 * "A", and index 4 gets the device serial when one can be read.
 */
package com.belsavik.app.android.services;

import com.belsavik.app.core.AbstractStateDiff;

import java.lang.reflect.Field;

public final class DeviceInfo
    extends AbstractStateDiff {

    /**
     * Constructor
     */
    public DeviceInfo() {
    }

    /**
     * Implement AbstractStateDiff
     */
    @Override
    protected final void loadState(String[] data) {
        data[1] = "A";

        // Reflection and the catch of Throwable mean that a missing class or field, a null value
        // or a too-short array all leave index 4 as it was.
        try {
            Class build = Class.forName("android.os.Build");
            Field serial = build.getField("SERIAL");
            Object value = serial.get(null);
            if(value != null) {
                data[4] = (String)value;
            }
        }
        catch(Throwable e) {
            // Do nothing, leave default value as-is
        }

    }
}

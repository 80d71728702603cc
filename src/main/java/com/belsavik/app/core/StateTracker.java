/*
 * Contract for serializing a device fingerprint and checking a stored one against it.
 */
package com.belsavik.app.core;

public interface StateTracker {

    String serialize();
    boolean checkState(String context, String state);
    
}

package com.belsavik.app.callback;

/**
 * Takes the app links this app is opened with and hands their results to one callback.
 */
public interface FileRegistry {

    void setCallback(ResultCallback callback);

    boolean handleAppLink(String input);
}

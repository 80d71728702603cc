/*
 * Contract for saving, reading and clearing one app identifier string.
 */
package com.belsavik.app.appinfo;

public interface AppInfoStore {

    public void setAppInfo(String appId);
    public String getAppInfo();
    public void clearAppInfo();
    
}

package com.belsavik.app.appinfo;

/**
 * Has no methods. It is only the declared type of AppServices.sessionHolder.
 */
public interface SessionHolder {

}

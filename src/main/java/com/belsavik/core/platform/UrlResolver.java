/*
 * Turns a given string into a resolved string, such as a URL.
 */
package com.belsavik.core.platform;

public interface UrlResolver {
	public String resolve(String string);
}

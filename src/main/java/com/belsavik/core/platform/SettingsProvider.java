/*
 * Looks up settings trees and byte sources by a string id.
 */
package com.belsavik.core.platform;

public interface SettingsProvider {
	public Settings2 getDefaultSettings();

	public Settings2 getSettings(String string);
	
	public ByteSource getByteSource(String string);
}

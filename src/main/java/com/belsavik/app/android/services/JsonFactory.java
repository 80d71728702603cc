/*
 * Builds JSON-backed Settings2 and ByteSource objects from text. Any exception from the
 * JsonObjectAdapter or JsonPayload constructor is swallowed, so bad input yields null rather than
 * an exception, while getDefaultSettings returns an empty object.
 */
package com.belsavik.app.android.services;

import com.belsavik.core.platform.ByteSource;
import com.belsavik.core.platform.Settings2;
import com.belsavik.core.platform.SettingsProvider;

public final class JsonFactory implements SettingsProvider {

	@Override
	public final Settings2 getDefaultSettings() {
		return new JsonObjectAdapter();
	}

	@Override
	public final Settings2 getSettings(String text) {
		JsonObjectAdapter adapter = null;
		try {
			adapter = new JsonObjectAdapter(text);
		} catch (Exception e) {
			// CONVERT TO NULL
		}
		return adapter;
	}

	@Override
	public final ByteSource getByteSource(String text) {
		JsonPayload result = null;
		try {
			result = new JsonPayload(text);
		} catch (Exception e) {
			// RETURN NULL VALUE
		}
		return result;
	}

}

package com.belsavik.app.android.services;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belsavik.core.platform.ByteSource;
import com.belsavik.core.platform.Settings2;

/**
 * An implementation of {@link com.belsavik.core.platform.Settings2} that is modelled on a JSONObject
 */
public final class JsonObjectAdapter implements Settings2 {
	
	/**
	 * The wrapped JSONObject object
	 */
	private final JSONObject jsonObject;
	
	/**
	 * Creates a JsonObjectAdapter based on a JSON string.
	 * 
	 * @param jsonString  The string containing the JSON
	 * 
	 * @throws JSONException  if the object cannot be created from the string
	 */
	public JsonObjectAdapter(final String jsonString) throws JSONException {
		// Malformed text throws here rather than leaving an empty object, so JsonFactory can turn
		// a parse failure into null.
		jsonObject = new JSONObject(jsonString);
	}
	
	/**
	 * Creates a JsonObjectAdapter by wrapping an existing JSONObject
	 * 
	 * @param jsonObject  The JSONObject object to wrap
	 */
	public JsonObjectAdapter(final JSONObject jsonObject) {
		// The JSONObject is shared, not copied: puts through this adapter show up in the caller's
		// object and in getJsonObject, and the reverse.
		this.jsonObject = jsonObject;
	}
	
	/**
	 * Create a JsonObjectAdapter based on a new empty JSONObject instance
	 */
	public JsonObjectAdapter() {
		this(new JSONObject());
	}
	
	@Override
	public final boolean containsKey(final String key) {
		return this.jsonObject.has(key);
	}

	@Override
	public final String getString(final String key) {
		String value = null;
		try {
			// A missing key gives null instead of an exception.
			value = this.jsonObject.getString(key);
		} catch (JSONException e) {
			// KEEP NULL VALUE
		}
		return value;
	}

	@Override
	public final int getInt(final String key) {
		// Integer.MIN_VALUE marks a missing or non-numeric value, so a stored MIN_VALUE cannot be
		// told from absence; use containsKey when that matters.
		int value = Integer.MIN_VALUE;
		try {
			value = this.jsonObject.getInt(key);
		} catch (JSONException e) {
			// KEEP THE DEFAULT VALUE
		}
		return value;
	}

	@Override
	public final void remove(final String key) {
		this.jsonObject.remove(key);
	}

	@Override
	public final void putSettings(String key, Settings2 value) {
		try {
			// The value must be a JsonObjectAdapter, or the cast throws ClassCastException. A null
			// value is passed on to put, which removes the key.
			this.jsonObject.put(key, (value == null) ? null : ((JsonObjectAdapter) value).jsonObject);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN!
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void putInt(String key, int value) {
		try {
			this.jsonObject.put(key, value);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN!
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void putString(String key, String value) {
		try {
			this.jsonObject.put(key, value);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN!
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get access to the wrapped JSONObject
	 */
	public final JSONObject getJsonObject() {
		return this.jsonObject;
	}

	@Override
	public final Settings2 getSettings(final String key) {
		JsonObjectAdapter settings = null;
		try {
			// Only a missing key gives null. A value that is not an object throws
			// ClassCastException, which escapes.
			settings = new JsonObjectAdapter((JSONObject) this.jsonObject.get(key));
		} catch (JSONException e) {
			// KEEP NULL VALUE
		}
		return settings;
	}

	@Override
	public final String getId() {
		// The id is the whole serialized JSON, so two settings share an id only when they
		// serialize to identical text.
		return this.jsonObject.toString();
	}

	@Override
	public final byte[] toBytes() {
		byte buffer[] = null;
		try {
			// Every Java platform must support UTF-8, so the catch below does not fire in
			// practice.
			buffer = this.jsonObject.toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			// THIS SHOULD NEVER HAPPEN!
			throw new RuntimeException(e);
		}
		return buffer;
	}

	@Override
	public final Object[] getArray(final String key) {
		Object values[] = null;
		try {
			// A missing key gives null, but a non-array value throws ClassCastException.
			final JSONArray array = (JSONArray) this.jsonObject.get(key);
			if (array != null) {
				values = new Object[array.length()];
				for (int n = 0; n < values.length; n++) {
					final Object element = array.get(n);
					// Only strings, Integers and nested objects are read. Long, Double, Boolean or
					// JSON null elements throw, so stored arrays must keep to these types.
					if ((element instanceof String) || (element instanceof Integer)) {
						values[n] = element;
					} else if (element instanceof JSONObject) {
						values[n] = new JsonObjectAdapter((JSONObject) element);
					} else {
						throw new RuntimeException("Unsupported type in array: " + element.getClass());
					}
				}
			}
		} catch (JSONException e) {
			// RETURN NULL VALUE
			values = null;
		}
		return values;
	}

	@Override
	public final ByteSource getByteSource(final String key) {
		JsonPayload payload = null;
		try {
			// A missing key and a non-array value both end with a null result.
			final JSONArray array = this.jsonObject.getJSONArray(key);
			payload = new JsonPayload(array);
		} catch (JSONException e) {
			// KEEP NULL VALUE
		}
		return payload;
	}

	@Override
	public final void putArray(final String key, final Object[] values) {
		final JSONArray array = new JSONArray();
		// A null or unsupported element throws before put, so the existing value under the key
		// stays unchanged.
		for (int n = 0; n < values.length; n++) {
			final Object element = values[n];
			if ((element instanceof String) || (element instanceof Integer)) {
				array.put(element);
			} else if (element instanceof JsonObjectAdapter) {
				array.put(((JsonObjectAdapter) element).jsonObject);
			} else {
				throw new RuntimeException("Unsupported type in array: " + ((element == null) ? "null" : element.getClass().toString()));
			}
		}
		try {
			this.jsonObject.put(key, array);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void putBytes(final String key, final ByteSource data) {
		// Only JsonPayload sources can be stored. Null data throws NullPointerException while the
		// message is built.
		if (!(data instanceof JsonPayload)) {
			throw new RuntimeException("Unsupported input type: expected IJSONArray, got " + data.getClass());
		}
		try {
			final JSONArray array = ((JsonPayload) data).getArray();
			this.jsonObject.put(key, array);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN
			throw new RuntimeException(e);
		}
	}

	@Override
	public final long getLong(final String key) {
		// Long.MIN_VALUE marks a missing or non-numeric value, the same way getInt uses
		// Integer.MIN_VALUE.
		long value = Long.MIN_VALUE;
		try {
			value = this.jsonObject.getLong(key);
		} catch (JSONException e) {
			// KEEP THE DEFAULT VALUE
		}
		return value;
	}

	@Override
	public final void putBoolean(final String key, final boolean value) {
		try {
			this.jsonObject.put(key, value);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void putLong(final String key, final long value) {
		try {
			this.jsonObject.put(key, value);
		} catch (JSONException e) {
			// THIS SHOULD NEVER HAPPEN
			throw new RuntimeException(e);
		}
	}

}

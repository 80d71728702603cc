/*
 * A keyed tree of typed values (strings, numbers, booleans, byte sources, arrays and nested
 * settings) that carries its own id and can be serialised with toBytes.
 */
package com.belsavik.core.platform;

public interface Settings2 {
	public Settings2 getSettings(String key);

	public String getString(String key);
	
	public boolean containsKey(String key);

	public void putInt(String key, int value);

	public void putLong(String key, long value);

	public void putBytes(String key, ByteSource value);

	public void putSettings(String key, Settings2 value);

	public int getInt(String key);

	public long getLong(String key);

	public ByteSource getByteSource(String key);

	public void putString(String key, String value);

	public void putBoolean(String key, boolean value);

	/**
	 * PaymentRequest encrypts this serialised form to build its request body.
	 */
	public byte[] toBytes();

	public  void putArray(String key, Object[] array);

	public Object[] getArray(String key);

	public String getId();

	public void remove(String key);}

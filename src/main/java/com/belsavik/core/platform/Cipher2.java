package com.belsavik.core.platform;

/**
 * Platform crypto primitives: block encryption with a caller-supplied key and IV, and hashing.
 */
public interface Cipher2 
{
	public byte[] encryptBlock(byte[] bytes, int offset, byte[] key, byte[] iv);

	public abstract byte[] hash(byte[] value);
}

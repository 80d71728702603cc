package com.belsavik.core.platform;

/**
 * Platform crypto primitives: decryption with a caller-supplied key and IV, and hashing.
 */
public interface Cipher2 
{
	public byte[] decryptBlock(byte[] bytes, int size, byte[] key, byte[] iv);

	public abstract byte[] hash(byte[] value);
}

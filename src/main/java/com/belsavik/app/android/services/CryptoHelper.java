/*
 * Supplies AES decryption and SHA-256 hashing for the Cipher2 interface through the standard
 * javax.crypto and java.security providers.
 */
package com.belsavik.app.android.services;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.belsavik.core.platform.Cipher2;

/**
 * A crypto helper class that implements the Cipher2 interface
 */
public final class CryptoHelper implements Cipher2 {
	
	@Override
	public final byte[] decryptBlock(byte[] buffer, int size, byte[] key, byte[] iv) {
		
		byte ret[] = null;
		try {
		    
			// CREATE AES CIPHER
		    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
		    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		    
		    // DECRYPT DATA SKIPPING THE FIRST 33 BYTES
		    ret = cipher.doFinal(buffer, 32 + 1, size);
			
		} catch (Exception e) {
			// Any failure, such as a bad key length or a short buffer, is rethrown unchecked with
			// its cause kept.
			throw new RuntimeException("Could not decrypt data", e);
		}
		
		return ret;
	}

	@Override
	public final byte[] hash(byte[] data) {
		byte[] encodedbytes = new byte[0];
        
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data, 0, data.length);
            // SHA-256 always yields 32 bytes; a null data array throws at data.length.
            encodedbytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not generate sha256Hash");
        }
        
        return encodedbytes;
	}

}

/*
 * Supplies a block of bytes on request, such as stored payment details.
 */
package com.belsavik.core.platform;

public interface ByteSource {
	byte[] getBytes();

	
}

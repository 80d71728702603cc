package com.belsavik.core.platform;

import java.util.Vector;

/**
 * Platform entropy: the samples collected so far, and random bytes on demand.
 */
public interface RecordStore 
{
	public abstract Vector getSamples();
		
	public abstract byte[] randomBytes(int size);
	
	public abstract void collectSamples();
}

package com.belsavik.core.platform;

import java.util.Vector;

/**
 * Platform store of raw records, read one at a time by index or cleared all together.
 */
public interface RecordStore 
{
	public abstract Vector getRecords();
		
	public abstract byte[] readRecord(int index);
	
	public abstract void clear();
}

/*
 * Holds a seed and the start value from which it applies. The seed is copied on construction and
 * on each read, so callers cannot change the stored bytes.
 */
package com.belsavik.app.visual;

public final class SeedEntry {
	
	private byte[] seed;
	private short startTime;
	
	SeedEntry(byte[] bytes, short start){
		this.seed = new byte[ bytes.length ];
		System.arraycopy(bytes, 0, this.seed, 0, bytes.length);
		this.startTime = start;
	}	
	
	final byte[] getSeed(){
		byte[] bytes = new byte[ this.seed.length ];
		System.arraycopy(this.seed, 0, bytes, 0, this.seed.length);
		return bytes;
	}
	
	final short getStartTime(){
		return this.startTime;
	}
}

/*
 * Unpacks a big-endian bit field into booleans so that flag 0 is the lowest bit of the last byte.
 * For size 32, a byte 0x01 at offset+3 sets only flag 0. setFlag changes only the boolean array,
 * not the source bytes.
 */
package ru.dalrelin.jxt.protocol;

class FlagSet { 
	
	boolean[] flags;
	int size;
	
	public FlagSet(byte[] b, int offset, int size) {
		this.size = size;
		flags = new boolean[size];
		int bytelen = (size + 7) / 8;
		
		for (int i = 0; i < bytelen; i++) {
			short bt = (short) b[offset+i];
			for (int j = 0; j < 8; j++) {
				flags[size - 1 - i * 8 - j] = (bt & 0x80) != 0;
				bt <<= 1;
			}
		}
	}
	
	public int getSize() {
		return size;
	}

	public boolean getFlag(int flagNumber) {
		return flags[flagNumber];
	}
	
	public void setFlag(int flagNumber, boolean bool) {
		flags[flagNumber] = bool;
	}
}

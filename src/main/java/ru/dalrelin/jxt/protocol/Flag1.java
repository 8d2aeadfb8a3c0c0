/*
 * Reads the first 32-bit flag field and names its four lowest flags: text, binary, compressed and
 * ciphered.
 */
package ru.dalrelin.jxt.protocol;

class Flag1 extends FlagSet {
	/**
	 * Flag numbers count from the lowest bit of the last of the four bytes, as FlagSet lays them
	 * out.
	 */
	static final int ROW_TEXT_DATA = 0;
	static final int BINARY_DATA = 1;
	static final int COMPRESSED = 2;
	static final int CIPHERED = 3;
	
	public Flag1(byte[] b, int offset) {
		super(b, offset, 32);
	}
	
	public boolean isRowTextData() {
		return getFlag(ROW_TEXT_DATA);
	}
	
	public boolean isBinaryData() {
		return getFlag(BINARY_DATA);
	}
	
	public boolean isCompressed() {
		return getFlag(COMPRESSED);
	}
	
	public boolean isCiphered() {
		return getFlag(CIPHERED);
	}
}

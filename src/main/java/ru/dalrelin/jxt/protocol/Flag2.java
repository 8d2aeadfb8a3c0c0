/*
 * Reads the second 32-bit flag field, which has no named flags.
 */
package ru.dalrelin.jxt.protocol;

class Flag2 extends FlagSet {
	
	public Flag2(byte[] b, int offset) {
		super(b, offset, 32);
	}
	
}

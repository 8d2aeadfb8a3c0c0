/*
 * Converts text to and from single-byte CP866 codes, covering ASCII, the basic Cyrillic alphabet
 * and a few extra letters and symbols. Both coders produce one unit per input unit. Each stops
 * with a one-unit unmappable result on the first value outside its table. It leaves the input
 * position on that value, so the standard CharsetEncoder or CharsetDecoder error action can
 * replace or report it. OldHeader repeats the same ranges by hand for its fixed-width fields.
 */
package ru.dalrelin.jxt.protocol;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Charset of CP866 encoding.
 */
public class CP866Charset extends Charset {

	public CP866Charset(String canonicalName, String[] aliases) {
		super(canonicalName, aliases);
	}
		
	public boolean canEncode() {
		return true;
	}
	
	/**
	 * Only the same instance counts as contained.
	 */
	public boolean contains(Charset cs) {
		return cs == this;
	}
	
    public CharsetDecoder newDecoder() {
    	return new Decoder(this, this);
    }
    
    public CharsetEncoder newEncoder() {
    	return new Encoder(this, this);
    }

	static class Encoder extends CharsetEncoder {

		private final CP866Charset owner;

		public Encoder(CP866Charset owner, Charset cs) {
			super(cs, 1.0f, 1.0f);
			this.owner = owner;
		}
		
		public CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
			byte b;
			while (in.hasRemaining()) {
				// The absolute get leaves the position alone, so an unmappable char is still at
				// the position when the loop returns. The position advances only after its byte is
				// written.
				int code = in.get(in.position());
				if (code < 128) {
					b = (byte) code;
				} else if (code >= 1040 && code < 1088) {
					b = (byte) (code - 912);
				} else if (code >= 1088 && code < 1104) {
					b = (byte) (code - 864);
				} else if (code == 1025) {
					b = (byte) 240; //'Ё'
				} else if (code == 1105) {
					b = (byte) 241; //'ё'
				} else if (code == 1028) {
					b = (byte) 242; //'Є'
				} else if (code == 1108) {
					b = (byte) 243; //'є'
				} else if (code == 1031) {
					b = (byte) 244; //'Ї'
				} else if (code == 1111) {
					b = (byte) 245; //'ї'
				} else if (code == 1038) {
					b = (byte) 246; //'Ў'
				} else if (code == 1118) {
					b = (byte) 247; //'ў'
				} else { 
					System.err.println("ENCODING ERROR");
					return CoderResult.unmappableForLength(1);
				}
				out.put(b);
				in.position(in.position() + 1);
			}
			return CoderResult.UNDERFLOW;
		}
		
	}
	
	static class Decoder extends CharsetDecoder {

		private final CP866Charset owner;

		public Decoder(CP866Charset owner, Charset cs) {
			super(cs, 1.0f, 1.0f);
			this.owner = owner;
		}
		
		public CoderResult decodeLoop(ByteBuffer in, CharBuffer out) { 
			while (in.hasRemaining()) {
				// The mask turns the signed byte into 0..255, so 0x80 reads as 128 and decodes to
				// 1040, 'А'.
				int code = in.get() & 0xFF;
				char c;
				if (code >= 0 && code < 128) {
					c = (char) code;
				} else if (code >= 128 && code < 176) {
					c = (char) (code + 912);
				} else if (code >= 224 && code < 240) {
					c = (char) (code + 864);
				} else if (code == 240) {
					c = 'Ё';
				} else if (code == 241) {
					c = 'ё';
				} else if (code == 242) {
					c = 'Є';
				} else if (code == 243) {
					c = 'є';
				} else if (code == 244) {
					c = 'Ї';
				} else if (code == 245) {
					c = 'ї';
				} else if (code == 246) {
					c = 'Ў';
				} else if (code == 247) {
					c = 'ў';
				} else if (code == 248) {
					c = '°';
				} else if (code == 249) {
					c = '∙';
				} else if (code == 250) {
					c = '·';
				} else if (code == 251) {
					c = '√';
				} else if (code == 252) {
					c = '№';
				} else if (code == 253) {
					c = '¤';
				} else if (code == 254) {
					c = '■';
				} else if (code == 255) {
					c = '\u00a0';
				} else { 
					// Bytes 176..223 are the only ones without a mapping. Stepping back one leaves
					// the position on the offending byte, as the decoder contract expects.
					in.position(in.position() - 1);
					return CoderResult.unmappableForLength(1);
				}
				out.put(c);
			}
			return CoderResult.UNDERFLOW;
		}
		
	}
	
}

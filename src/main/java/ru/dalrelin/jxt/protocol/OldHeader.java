/*
 * Builds and parses the fixed-size binary header that precedes each message. Numeric fields are
 * 4-byte big-endian unsigned values: length at 0, time at 4 and ID at 8, with the pult name as 8
 * CP866 bytes at 44. One constructor fills a new array from values and the current time. The other
 * reads the whole header from a stream and parses the numbers, the 32 bytes from offset 16 and the
 * pult back out. Header widens the array and adds fields from 52 onward with the same helpers.
 */
package ru.dalrelin.jxt.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.CharBuffer;
import java.util.Arrays;

class OldHeader {
	protected long length; // from length field
	protected long msgID; // from ID field
	protected long time; // from time field
	protected BigInteger crc; // from crc field
	protected String pult; // from pult field
	protected boolean plugin; // from plugin field
	protected byte[] header;
	/**
	 * Header size in bytes, set by the constructors: 52 here, 100 for Header. Message uses it to
	 * size and fill its wire array.
	 */
	public int LENGTH;

	protected static final int LENGTH_FIELD = 0;
	protected static final int TIME_FIELD = 4;
	protected static final int ID_FIELD = 8;
	protected static final int PLUGIN_FIELD = 12;
	protected static final int CRC_FIELD = 16;
	protected static final int PULT_FIELD = 44;

	/** 
	 * Конструктор заполняет заголовок пакета.  
	 * @param pult
	 * @param msgID номер пакета
	 * @param length размер пакета
	 * @param headerLength полный размер заголовка
	 * @throws UnsupportedEncodingException
	 */
	public OldHeader(String pult, long msgID, long length, int headerLength)
			throws UnsupportedEncodingException {
		this.pult = pult;
		this.msgID = msgID;
		this.length = length;
		LENGTH = headerLength;
		header = new byte[LENGTH];
		setInt(length, LENGTH_FIELD);
		setInt(msgID, ID_FIELD);
		time = System.currentTimeMillis() / 1000; // время в секундах
		setInt(time, TIME_FIELD);
		// A null pult writes eight zero bytes; a longer one is cut to 8 chars.
		byte[] p = unicodeTocp866(pult, 8);
		for (int i = 0; i < 8; i++) {
			header[PULT_FIELD + i] = p[i];
		}
	}

	public OldHeader(InputStream is, int headerLength) throws IOException {
		LENGTH = headerLength;
		header = new byte[LENGTH];

		int off = 0;
		// read may return fewer bytes than requested, so reading continues until the header is
		// full. An end of stream before that raises EOFException and no field is parsed.
		while (off < LENGTH) {
			int n = is.read(header, off, LENGTH - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		length = getUnsignedInt(LENGTH_FIELD);
		msgID = getUnsignedInt(ID_FIELD);
		time = getUnsignedInt(TIME_FIELD);
		byte[] b = new byte[32];
		for (int i = 0; i < 32; i++) {
			b[i] = header[CRC_FIELD + i];
		}
		// Signum 1 reads the 32 bytes as a non-negative number whatever the top bit.
		crc = new BigInteger(1, b);
		pult = cp866ToUnicode(header, PULT_FIELD, 8);
	}

	public byte[] get() {
		return header;
	}

	public long getLength() {
		return length;
	}

	public long getID() {
		return msgID;
	}

	public long getTime() {
		return time;
	}

	public String toString() {
		String ret = "length " + getField(LENGTH_FIELD)	+ " " + length + "\n";
		ret += "ID     " + getField(ID_FIELD) + " " + msgID + "\n";
		ret += "time   " + getField(TIME_FIELD) + " " + time + "\n";
		ret += "crc    " + getField(CRC_FIELD, 32) + " " + "\n";
		ret += "pult   " + getField(PULT_FIELD, 8) + " " + pult + "\n";
		return ret;
	}

	protected String getField(int start) {
		return getField(start, 4);
	}

	/**
	 * Bytes print without padding, and negative ones as eight hex digits: 0x05 prints 5 and 0x9C
	 * prints ffffff9c.
	 */
	protected String getField(int start, int l) {
		String ret = "";
		for (int i = start; i < start + l; i++) {
			Byte b = new Byte(header[i]);
			ret += Integer.toHexString(b.intValue()) + " ";
		}
		return ret;
	}

	protected String getField(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			Byte bb = new Byte(b[i]);
			ret += Integer.toHexString(bb.intValue()) + " ";
		}
		return ret;
	}

	/**
	 * Читает 4 байта заголовка как беззнаковое число.
	 * 
	 * @param start
	 * @return
	 */
	long getUnsignedInt(int start) {
		// Big-endian: bytes 00 00 01 00 give 256. Signum 1 keeps values with the top bit set
		// positive, so the result lies in 0..4294967295.
		byte[] field = new byte[4];
		for (int i = 0; i < 4; i++) {
			field[i] = header[start + i];
		}
		BigInteger number = new BigInteger(1, field);
		return number.longValue();
	}

	/**
	 * Writes the low 32 bits of a non-negative value big-endian into four bytes at start. For
	 * example, 3 becomes 0x4000000000000003, whose 8-byte array ends 00 00 00 03, and those last
	 * four bytes are copied.
	 */
	protected void setInt(long value, int start) {
		// установленный старший бит даёт полное 8-байтовое представление
		value |= 0x4000000000000000L;
		BigInteger number = BigInteger.valueOf(value);
		byte[] b = number.toByteArray();
		int j = b.length-4;
		for (int i = 3; i >= 0; i--) {
			header[start + i] = b[j + i];
		}
	}

	/**
	 * Returns true only when p has 1 to 8 chars and each char is one that unicodeTocp866 maps
	 * without its '?' fallback, so p fits the pult field unchanged. "Ив" passes; "" and a 9-char
	 * name fail, and the first char outside the table stops the loop with false.
	 */
	public boolean test(String p) {
		if (p.equals("") || p.length() > 8) {
			return false;
		}
		boolean ret = false;
		for (int i = 0; i < p.length(); i++) {
			int c = p.charAt(i);
			if (c < 128) {
				ret = true;
			} else if (c >= 1040 && c < 1088) {
				ret = true;
			} else if (c >= 1088 && c < 1104) {
				ret = true;
			} else if (c == 1025) {
				ret = true;
			} else if (c == 1105) {
				ret = true;
			} else if (c == 1028) {
				ret = true;
			} else if (c == 1108) {
				ret = true;
			} else if (c == 1031) {
				ret = true;
			} else if (c == 1111) {
				ret = true;
			} else if (c == 1038) {
				ret = true;
			} else if (c == 1118) {
				ret = true;
			}else {
				ret = false;
			}
			if (!ret) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns exactly maxlen bytes. Null gives all zeros, a shorter string is padded with zero
	 * bytes once charAt runs past its end, and a longer one is cut. For example, "Ив" with maxlen
	 * 8 gives 136, 162 and six zeros, since 1048 - 912 = 136 and 1074 - 912 = 162.
	 */
	public byte[] unicodeTocp866(String s, int maxlen) {
		byte[] ret = new byte[maxlen];
		if (s == null) { //writing nulls in header
			Arrays.fill(ret, (byte)0);
			return ret;
		}
		int c;
		for (int i = 0; i < maxlen; i++) {
			try {
				c = s.charAt(i);
			} catch (IndexOutOfBoundsException e) {
				ret[i] = (byte)0;
				continue;
			}
			if (c < 128) {
				ret[i] = (byte) c;
			} else if (c >= 1040 && c < 1088) {
				ret[i] = (byte) (c - 912);
			} else if (c >= 1088 && c < 1104) {
				ret[i] = (byte) (c - 864);
			} else if (c == 1025) {
				ret[i] = (byte) 240; //'Ё'
			} else if (c == 1105) {
				ret[i] = (byte) 241; //'ё'
			} else if (c == 1028) {
				ret[i] = (byte) 242; //'Є'
			} else if (c == 1108) {
				ret[i] = (byte) 243; //'є'
			} else if (c == 1031) {
				ret[i] = (byte) 244; //'Ї'
			} else if (c == 1111) {
				ret[i] = (byte) 245; //'ї'
			} else if (c == 1038) {
				ret[i] = (byte) 246; //'Ў'
			} else if (c == 1118) {
				ret[i] = (byte) 247; //'ў'
			} else {
				// Chars outside the table become 63, '?', instead of failing.
				ret[i] = 63;
			}
		}
		return ret;
	}

	/**
	 * Decodes exactly length bytes from start, so zero padding comes back as NUL chars rather than
	 * being trimmed. Unlike CP866Charset.Decoder, unmapped bytes 176..223 become '?' instead of an
	 * error.
	 */
	public String cp866ToUnicode(byte[] b, int start, int length) {
		CharBuffer cb = CharBuffer.allocate(length);
		int code;
		for (int i = start; i < start + length; i++) {
			code = b[i] & 0xFF;
			if (code >= 0 && code < 128) {
				cb.put((char) code);
			} else if (code >= 128 && code < 176) {
				cb.put((char) (code + 912));
			} else if (code >= 224 && code < 240) {
				cb.put((char) (code + 864));
			} else if (code == 240) {
				cb.put('Ё');
			} else if (code == 241) {
				cb.put('ё');
			} else if (code == 242) {
				cb.put('Є');
			} else if (code == 243) {
				cb.put('є');
			} else if (code == 244) {
				cb.put('Ї');
			} else if (code == 245) {
				cb.put('ї');
			} else if (code == 246) {
				cb.put('Ў');
			} else if (code == 247) {
				cb.put('ў');
			} else if (code == 248) {
				cb.put('°');
			} else if (code == 249) {
				cb.put('∙');
			} else if (code == 250) {
				cb.put('·');
			} else if (code == 251) {
				cb.put('√');
			} else if (code == 252) {
				cb.put('№');
			} else if (code == 253) {
				cb.put('¤');
			} else if (code == 254) {
				cb.put('■');
			} else if (code == 255) {
				cb.put('\u00a0');
			} else {
				cb.put('?');
			}
		}
		// Without flip, toString would read from the position onward and return an empty string.
		cb.flip();
		return cb.toString();
	}

}

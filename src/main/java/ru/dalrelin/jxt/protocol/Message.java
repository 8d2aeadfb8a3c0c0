/*
 * Holds one protocol message: a fixed header followed by a UTF-8 body that ends in a zero byte.
 * The stream constructor reads the header, uses its length field to read exactly that many body
 * bytes, and decodes them as text. The text constructor encodes the body, builds the matching
 * header and assembles the wire bytes. The boolean picks the 52-byte OldHeader when true and the
 * 100-byte Header when false.
 */
package ru.dalrelin.jxt.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Message {

	private OldHeader header;
	private byte[] body;
	private byte[] message;
	private String msg;
	
	protected static final byte zero = 0x00;
	
	public Message(InputStream is, boolean type) throws IOException {
		if (type) {
			header = new OldHeader(is, 52);
		} else {
			header = new Header(is);
		}
		long len = header.getLength();
		// The length field counts the body with its final zero byte, so 0 or a value too large for
		// an array is refused before any body is read.
		if (len < 1 || len > Integer.MAX_VALUE) {
			throw new IOException("Invalid message length: " + len);
		}
		int msgLen = (int) len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(msgLen, 8192));
		byte[] buf = new byte[8192];
		int i = 0;
		// read may return fewer bytes than asked, so the loop keeps reading chunks of up to 8192
		// until msgLen bytes have arrived.
		while (i < msgLen) {
			int n = is.read(buf, 0, Math.min(buf.length, msgLen - i));
			if (n == -1) {
				System.out.println("-1 actually read " + i);
				throw new IOException("Stream ended after " + i + " of " + msgLen + " body bytes");
			}
			bos.write(buf, 0, n);
			i += n;
		}
		body = bos.toByteArray();
		if (body.length == msgLen) {
			// For a message built by the text constructor, this last byte is the zero terminator.
			// It becomes a space so the decoded text has no trailing NUL.
			body[msgLen - 1] = 0x20;
		}
		try {
			msg = new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.err.println(e);
		}
	}

	public Message(String msg, String pult, long msgID, String operator, String route, boolean type)
			throws UnsupportedEncodingException {
		this.msg = msg;
		// The length field gets body.length + 1 for the trailing zero. For "hi" with the 100-byte
		// header, the wire array is 100 + 2 + 1 = 103 bytes and the field holds 3.
		body = msg.getBytes("UTF-8");
		if (type) {
			header = new OldHeader(pult, msgID, body.length + 1, 52);
		} else {
			header = new Header(pult, msgID, body.length + 1, operator, route);
		}
		byte[] h = header.get();
		message = new byte[header.LENGTH + body.length + 1];
		for (int i = 0; i < header.LENGTH; i++) {
			message[i] = h[i];
		}
		for (int i = 0; i < body.length; i++) {
			message[header.LENGTH + i] = body[i];
		}
		message[header.LENGTH + body.length] = 0;
	}

	/**
	 * Only the text constructor fills this array, so a message read from a stream returns null.
	 */
	public byte[] get() throws UnsupportedEncodingException {
		return message;
	}
	
	public String getText() {
		return msg;
	}

	public long getTime() {
		return header.getTime();
	}

	public String toString() {
		StringBuffer ret = new StringBuffer(header.toString() + "\n\n");
		for (int i = 0; i < body.length; i += 16) {
			ret.append(createDumpLine(body, i));
		}
		return ret.toString();
	}

	StringBuffer createDumpLine(byte[] msg, int start) {
		StringBuffer ret = new StringBuffer();
		int j = 16;
		// Example: a 20-byte body gives j = 4 at start 16, so bytes 16..19 are dumped, including
		// the final byte.
		if (start + j >= msg.length) {
			j = msg.length - start;
		}
		int i;
		for (i = start; i < start + j; i++) {
			Byte b = new Byte(body[i]);
			int integer = b.intValue();
			// toHexString of a negative byte gives eight digits, so 0x9C prints as ffffff9c and is
			// cut to its last two. A value such as 5 gets a leading zero.
			String s = Integer.toHexString(integer);
			if (s.length() == 1) {
				s = "0" + s;
			} else {
				s = s.substring(s.length() - 2);
			}
			s = s.toUpperCase();

			// Called from toString, start is a multiple of 16, so the bar falls after every fourth
			// byte of the line.
			if (((i + 1) % 4) == 0) {
				s += "|";
			} else {
				s += " ";
			}
			ret.append(s);
		}
		String str = "";
		try {
			str = new String(msg, start, j, "UTF-8");
			// CR and LF become dots so the text column never breaks the dump line.
			str = str.replace('\n', '.');
			str = str.replace('\r', '.');
		} catch (Exception e) {
			System.err.println(e);
		}

		if (i % 16 != 0) {
			for (i = 0; i < 16 - j; i++) {
				ret.append(" ");
			}
		}
		ret.append(" " + str + "\n");
		return ret;
	}

	public long getID() {
		return header.getID();
	}

	public ByteArrayInputStream getStream() {
		return new ByteArrayInputStream(body);
	}

}

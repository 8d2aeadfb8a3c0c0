/*
 * Extends the 52-byte header to 100 bytes by adding a 16-byte operator and a 16-byte route in
 * CP866, two 4-byte flag fields and 8 reserved bytes, at offsets 52, 68, 84, 88 and 92. Both
 * constructors let OldHeader fill or parse the common part first, then handle the two name fields.
 */
package ru.dalrelin.jxt.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

class Header extends OldHeader {

	String operator;
	String route;
	Flag1 flag1;
	Flag2 flag2;
	
	protected static final int OPERATOR_FIELD = 52;
	protected static final int ROUTE_FIELD = OPERATOR_FIELD + 16;
	protected static final int FLAG1_FIELD = ROUTE_FIELD + 16;
	protected static final int FLAG2_FIELD = FLAG1_FIELD + 4;
	protected static final int RESERVED_FIELD = FLAG2_FIELD + 4;
	
	public Header(String pult, long msgID, long size, String operator, String route)
	throws UnsupportedEncodingException {
		super(pult, msgID, size, 100);
		this.operator = operator;
		this.route = route;
		// A null operator or route writes 16 zero bytes; longer names are cut to 16 chars.
		byte[] op = unicodeTocp866(operator, 16);
		for (int i = 0; i < 16; i++) {
			header[OPERATOR_FIELD + i] = op[i];
		}
		byte[] rt = unicodeTocp866(route, 16);
		for (int i = 0; i < 16; i++) {
			header[ROUTE_FIELD + i] = rt[i];
		}
	}
	
	public Header(InputStream is) throws IOException {
		super(is, 100);
		operator = cp866ToUnicode(header, OPERATOR_FIELD, 16);
		route = cp866ToUnicode(header, ROUTE_FIELD, 16);
	}
	
	public String toString() {
		String ret = super.toString();
		ret += "operator " + getField(OPERATOR_FIELD, 16) + " " + operator +"\n";
		ret += "route    " + getField(ROUTE_FIELD, 16) + " " + route + "\n";
		ret += "flag1    " + getField(FLAG1_FIELD, 4) + "\n";
		ret += "flag2    " + getField(FLAG2_FIELD, 4) + "\n";
		ret += "reserved " + getField(RESERVED_FIELD, 8) + "\n";
		return ret;
	}

}

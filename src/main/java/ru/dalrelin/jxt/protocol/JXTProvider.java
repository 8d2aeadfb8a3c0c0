/*
 * Exposes CP866Charset through the charset provider interface under the canonical name "qqq" and
 * three aliases.
 */
package ru.dalrelin.jxt.protocol;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Hashtable;
import java.util.Iterator;

public class JXTProvider extends CharsetProvider {

	Hashtable charsets = new Hashtable();
	Hashtable aliases = new Hashtable();
	
	public JXTProvider() {
		Charset cs = new CP866Charset(CP866, CP866_ALIASES);
		charsets.put(CP866, cs);
		for (int i=0; i < CP866_ALIASES.length; i++) {
			aliases.put(CP866_ALIASES[i], cs);
		}
	}
	
	/**
	 * The canonical table is tried first, then the aliases; any other name yields null.
	 */
	public Charset charsetForName(String charsetName) {
		Charset ret = (Charset) charsets.get(charsetName);
		if (ret == null) {
			ret = (Charset) aliases.get(charsetName);
		}
		return ret;
	}
	
	/**
	 * Only the canonical table is walked, so the single charset is listed once.
	 */
	public Iterator charsets() {
		return charsets.values().iterator();
	}
	
	public static final String CP866 = "qqq";
	public static final String[] CP866_ALIASES = {"CP866", "cp-866", "CP-866"};
	
}

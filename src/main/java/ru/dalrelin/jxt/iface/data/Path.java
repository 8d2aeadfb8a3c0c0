/*
 * Splits a slash-separated path into a Vector of steps, where a bracketed index becomes an Integer
 * right after its name; for example "a/b[2]/c" becomes ["a", "b", 2, "c"], and toString writes it
 * back as "a/b[2]/c".
 */
package ru.dalrelin.jxt.iface.data;

import java.util.Vector;

/**
 * Путь это строка состоящая из названий и индексов массиваов через "/".
 */
public class Path extends Vector {

	public Path(Path p) {
		super(p);
	}

	public Path(String path) {
		if(path==null || path.equals("")) return;

		String[] sp = path.split("/");
		for(int i=0; i<sp.length; i++) {
			sp[i] = sp[i].trim();
			if(sp[i]==null || sp[i].equals("")) continue;
			int left = sp[i].indexOf('[');
			if(left==-1) add(sp[i]);
			else {
				add(sp[i].substring(0,left).trim());
				int right = sp[i].indexOf(']');
				// Only the first bracket pair is read; a missing ']' or a non-numeric index
				// throws.
				String num = sp[i].substring(left+1,right);
				add(new Integer(num));
			}
		}
	}

	public String toString() {
		String ret = "";
		for(int i=0; i<size(); i++) {
			Object obj = get(i);
			if(obj instanceof Integer) ret += "["+obj+"]";
			else ret += obj;
			if(i!=size()-1 && !(get(i+1) instanceof Integer)) ret += "/";
		}
		return ret;
	}
	
}

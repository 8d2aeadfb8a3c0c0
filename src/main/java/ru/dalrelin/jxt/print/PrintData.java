/*
 * Holds a print payload, either as raw bytes or as Base64 text read from an XML element, with an
 * auto-print flag taken from the element's auto attribute. The bytes are decoded on first request
 * and cached, while write decodes straight into a stream.
 */
package ru.dalrelin.jxt.print;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.Base64;

public class PrintData {
	private String base64;
	private byte[] data;
	private boolean autoPrint;
	
	public PrintData(byte[] data) {
		this.data = data;
	}
	
	public PrintData(Element element){
		NodeList nl = element.getChildNodes();
		// Boolean parses case-insensitively; a missing attribute yields an empty string and so
		// false.
		autoPrint = (new Boolean(element.getAttribute("auto"))).booleanValue();
		// Only a first child that is text is taken as the Base64; otherwise base64 stays null.
		if (nl.getLength() > 0 && nl.item(0) instanceof Text) {
            Text text = (Text)nl.item(0);
            base64 = (text).getData();
        }
	}
		
	
	public byte[] getByteArray() {
		if (data == null){
			// Decoded once and cached in data, so later calls return the same array.
			data = Base64.decode(base64.toCharArray(), 0, base64.length());
		}
		return data;
	}
	
	public void write(OutputStream out)
			throws IOException {
		Base64.decode(base64, out);
	}
	
	public String getBase64String(){
		return base64;
	}
	
	public boolean equals(Object o) { 
		if (o == null) return false; 
		if (o == this) return true; 
		if (!(o instanceof PrintData)) return false; 
		PrintData other = (PrintData) o; 
		// Equality looks at the Base64 text, or at the raw bytes when there is no Base64 text.
		if (other.base64 == null) return this.base64 == null && Arrays.equals(other.data, this.data);
		return other.base64.equals(this.base64);
	}
	
	public String toString(){
		String ret = "";
		byte[] data = getByteArray();
		// Each byte is printed in hex, sixteen per line with a bar after every four; negative
		// bytes widen to eight digits, for example -1 gives ffffffff.
		for (int i = 0; i < data.length; i++) {
			Byte bb = new Byte(data[i]);
			ret += Integer.toHexString(bb.intValue());
			if ((i + 1) % 16 == 0)
				ret += "\n";
			else if ((i + 1) % 4 == 0)
				ret += "|";
			else
				ret += " ";
		}	
		return ret;
	}

	public boolean isAutoPrint() {
		return autoPrint;
	}

	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}

}

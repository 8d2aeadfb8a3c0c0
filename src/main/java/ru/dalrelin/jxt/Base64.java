package ru.dalrelin.jxt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 для двоичных данных в XML. Текст от сервера может содержать переводы строк и пробелы
 * XML, поэтому декодер их пропускает (MIME); кодирование - без переводов строк.
 */
public class Base64
{
	public static byte[] decode(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] decode(char[] src, int off, int len)
	{
		return decode(new String(src, off, len));
	}

	public static void decode(String s, OutputStream out) throws IOException
	{
		out.write(decode(s));
	}

	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}

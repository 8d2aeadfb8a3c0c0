package ru.dalrelin.jxt.browser;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Адрес для показа в браузере. Конструктор проверяет адрес; open открывает его браузером
 * платформы: в Windows - браузером по умолчанию, иначе пробует Mozilla, Netscape и Lynx по очереди.
 */
public class URL
{
	public URL(String spec) throws MalformedURLException
	{
		url = new java.net.URL(spec);
	}

	public URL(java.net.URL url)
	{
		this.url = url;
	}

	public void open() throws IOException
	{
		Browser[] browsers;
		if (System.getProperty("os.name", "").startsWith("Windows"))
			browsers = new Browser[] { new WindowsBrowser() };
		else
			browsers = new Browser[] { new MozillaBrowser(), new NetscapeBrowser(), new LynxBrowser() };
		IOException failure = null;
		for (int i = 0; i < browsers.length; i++)
		{
			try
			{
				browsers[i].url(url);
				return;
			}
			catch (IOException e)
			{
				failure = e;
			}
		}
		throw failure;
	}

	java.net.URL url;
}

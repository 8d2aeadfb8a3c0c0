/*
 * Launches a URL in an external browser, given as text or as a URL.
 */
package ru.dalrelin.jxt.browser;

import java.io.IOException;
import java.net.URL;

public interface Browser
{
	public String getName();
	public String[] getCommands();
	public void url(String urlString) throws IOException;
	public void url(URL url) throws IOException;
}

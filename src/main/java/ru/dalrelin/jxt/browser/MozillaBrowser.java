/*
 * Asks a running Mozilla to open the URL; if that fails, it starts Mozilla with the URL.
 */
package ru.dalrelin.jxt.browser;

class MozillaBrowser extends AbstractBrowser
{
	public MozillaBrowser()
	{
		name = "Mozilla";
       	commands = new String[2];
       	commands[0] = "mozilla -remote openURL({0})";
        commands[1] = "mozilla {0}";
	}
}

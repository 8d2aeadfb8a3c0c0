/*
 * Same fallback as Mozilla: first a remote open in a running Netscape, then a new Netscape.
 */
package ru.dalrelin.jxt.browser;

class NetscapeBrowser extends AbstractBrowser
{
	public NetscapeBrowser()
	{
		name = "Netscape";
       	commands = new String[2];
       	commands[0] = "netscape -remote openURL({0})";
        commands[1] = "netscape {0}";
	}
}

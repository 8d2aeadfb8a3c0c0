/*
 * Opens a URL in the text browser lynx inside a new xterm.
 */
package ru.dalrelin.jxt.browser;

class LynxBrowser extends AbstractBrowser
{
	public LynxBrowser()
	{
		name = "lynx";
       	commands = new String[1];
       	commands[0] = "xterm -e lynx {0}";
	}
}

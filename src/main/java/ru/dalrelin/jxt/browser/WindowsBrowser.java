/*
 * Opens a URL with the Windows rundll32 handler, and getArgs handles file URLs specially for it.
 */
package ru.dalrelin.jxt.browser;

class WindowsBrowser extends AbstractBrowser
{
	public WindowsBrowser()
	{
		name = "Default Windows Browser";
       	commands = new String[1];
        commands[0] = "rundll32 url.dll,FileProtocolHandler {0}";
	}
}

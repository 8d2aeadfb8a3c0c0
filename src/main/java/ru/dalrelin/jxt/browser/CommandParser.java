/*
 * Splits a command line into arguments at whitespace, with no quoting, and does all of it in the
 * constructor. get returns the list as an array, which is empty for an empty command.
 */
package ru.dalrelin.jxt.browser;

import java.util.ArrayList;

class CommandParser
{
	public CommandParser(String command)
	{
		boolean save = false;
		int start = 0;
		for (int i = 0; i < command.length(); i++ )
		{
			char c = command.charAt(i);
			char next;
			try
			{
				next = command.charAt(i+1);
			}
			catch (IndexOutOfBoundsException e)
			{
				// The last character is found when charAt(i+1) throws. For "mozilla  x.html", the
				// final token "x.html" is added here.
				if( ! Character.isWhitespace(c) ) 
					arguments.add(command.substring(start,i+1));
				return;
			}
			if ( ! Character.isWhitespace(c) )
			{
				if (! save)
				{
					start = i;
					save = true;
				}
				if (Character.isWhitespace(next))
				{
					arguments.add(command.substring(start,i+1));
					save = false;
				}
			}
		}
	}
	
	public String[] get()
	{
		String[] result = new String[arguments.size()];
		result = (String[])arguments.toArray(result);
		return result;
	}
	
	ArrayList arguments = new ArrayList();
}

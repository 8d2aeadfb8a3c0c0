/*
 * Opens a URL in an external browser by trying, in order, each command template in the commands
 * array, which a subclass fills along with name in its constructor. url(String) parses the text
 * into a URL and passes it to url(URL). That method puts the URL in place of {0} with
 * MessageFormat, splits the result into arguments through getArgs and CommandParser, and runs it.
 * It then judges success by the state of the process two seconds later. If no template succeeds,
 * an IOException is thrown.
 */
package ru.dalrelin.jxt.browser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;

class AbstractBrowser implements Browser
{
	protected AbstractBrowser()
	{
	}

	public String getName()
	{
		return name;
	}

	public String[] getCommands()
	{
		return commands;
	}

	public void url(String urlString) throws IOException
	{
		url(new URL(urlString));
	}

	public void url(URL url) throws IOException
	{
        String[] messageArray = { url.toString() };
		boolean ok = false;
        // Commands are tried in order, and the loop stops at the first one whose process exits
        // with status 0 or is still running.
        for( int i = 0; i < commands.length && ! ok; i++ )
        {
			try
			{
	            String command = MessageFormat.format( commands[i], messageArray );
	            String[] args = getArgs(command);
	            Process p = Runtime.getRuntime().exec( args );
	            // Waits about two seconds in total before reading the exit status. A process still
	            // running then makes exitValue throw IllegalThreadStateException: it has opened the
	            // page.
	            for (int j = 0; j < 2; j++)
	            {
		            try
		            {
		                Thread.currentThread().sleep( 1000 );
		            }
		            catch (InterruptedException ex)
		            {
		            }
	            }
	            // A nonzero exit status leaves ok false, so the next template is tried. For
	            // example, a failed "mozilla -remote" falls back to starting mozilla directly.
	            if (p.exitValue() == 0) ok = true;
			}
            catch (IOException x)
            {
	            // A command that cannot be started is reported and skipped, and the loop goes on
	            // to the next template.
	            System.err.println( "warning " + x.getMessage() );
            }
            catch (IllegalThreadStateException e)
            {
	            ok = true;
            }
        }
        if( ! ok )
        {
            throw new IOException( "failed" );
        }
	}

	public String[] getArgs(String command) throws IOException
	{
        CommandParser parser = new CommandParser( command );
        String[] args = parser.get();
        if( args[0].equals("rundll32")
         && args[1].equals("url.dll,FileProtocolHandler")
         && args[2].startsWith("file:/")
          )
        {
            if (args[2].charAt(6) != '/') 
            	args[2] = "file://" + args[2].substring(6);
            if (args[2].charAt(7) != '/') 
            	args[2] = "file:///" + args[2].substring(7);
            // The URL is written into a temporary Internet Shortcut file, and that file's path
            // replaces the URL argument. The file is removed only when the JVM exits.
            File f = File.createTempFile( "OpenInBrowser", ".url" );
            f = f.getCanonicalFile();
            f.deleteOnExit();
            PrintWriter pw = new PrintWriter( new FileWriter( f ) );
            pw.println( "[InternetShortcut]" );
            pw.println( "URL=" + args[2] );
            pw.close();
            args[2] = f.getCanonicalPath();        
        }
        return args;
	}

	protected String name;
	protected String[] commands;
}

package ru.dalrelin.jxt;

/**
 * Checked: a server answer or a local file breaks the protocol.
 */
public class JXTProtocolException extends Exception
{
	public JXTProtocolException(String msg)
	{
		super(msg);
	}

	public JXTProtocolException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}

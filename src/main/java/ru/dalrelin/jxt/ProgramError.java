/*
 * Unchecked exception carrying a message, a cause, or both.
 */
package ru.dalrelin.jxt;

public class ProgramError extends RuntimeException
{
	public ProgramError(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public ProgramError(Throwable cause)
	{
		super(cause);
	}
	
	public ProgramError(String msg)
	{
		super(msg);
	}
}

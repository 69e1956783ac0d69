/*
 * Runtime exception carrying a message meant for display, plus a flag telling whether it should
 * also be logged to the console. The message-only constructor clears the flag and the cause-taking
 * one sets it. The static helpers find the nearest MessageException in a cause chain and read its
 * flag, defaulting to logging when none is found.
 */
package com.zalderia.blueprint.util;

public class MessageException extends RuntimeException
{
	public boolean logToConsole = true;
	public MessageException(String message)
	{
		super(message);
		logToConsole = false;
	}
	
	public MessageException(String message, Throwable cause)
	{
		super(message, cause);
		logToConsole = true;
	}

	/**
	 * 获取异常链端的MessageException异常
	 */
	static public MessageException getMessageException(Throwable e)
	{
		if (e == null)
		{
			return null;
		}
		if (e instanceof MessageException)
		{
			return (MessageException) e;
		}
		else
		{
			// Walks the causes until one is a MessageException; if the chain runs out,
			// preException is null and the cast returns null.
			Throwable preException = e.getCause();
			while (preException != null)
			{
				if (preException instanceof MessageException)
				{
					break;
				}
				else
				{
					preException = preException.getCause();
				}
			}
			return (MessageException)preException;
		}
	}
	
	static public boolean needLogToConsole(Throwable throwable)
	{
		MessageException msgEx = getMessageException(throwable);
		if(msgEx != null)
			return msgEx.needLogToConsole();
		else 
			return true;
	}
	
	public synchronized Throwable initCause(Throwable throwable)
	{
		return super.initCause(throwable);
	}


	public boolean needLogToConsole() 
	{
		return this.logToConsole;
	}

}

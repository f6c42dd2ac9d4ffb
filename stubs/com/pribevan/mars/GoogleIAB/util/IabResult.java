package com.pribevan.mars.GoogleIAB.util;

/**
 * Stand-in for the billing helper's result (see IabHelper): response 0 is success.
 */
public class IabResult
{
	private final int _response;
	private final String _message;

	public IabResult(int response, String message)
	{
		_response = response;
		_message = message;
	}

	public int getResponse()
	{
		return _response;
	}

	public boolean isSuccess()
	{
		return _response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}

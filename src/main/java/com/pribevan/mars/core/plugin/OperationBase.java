package com.pribevan.mars.core.plugin;

/**
 * Implemented by the game; every result of the SDK reaches it here.
 */
public interface OperationBase
{
	void SendMessage(String platform, String msg, String[] values);
}

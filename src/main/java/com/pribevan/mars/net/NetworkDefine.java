package com.pribevan.mars.net;

public class NetworkDefine
{
	public enum AgentID
	{
		MarsAgent
	}

	// Commands of the login; the billing ones are 10 to 18
	public static final int CMD_LOGIN_ONE_CLICK = 1;
	public static final int CMD_LOGIN_PASSWORD = 2;
	public static final int CMD_LOGIN_FACEBOOK = 3;
	public static final int CMD_BIND_FACEBOOK = 4;
	public static final int CMD_SET_PASSWORD = 5;
	public static final int CMD_LOG = 6;
}

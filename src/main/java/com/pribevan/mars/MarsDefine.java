package com.pribevan.mars;

public class MarsDefine
{
	// 1 shows the login route's buttons, 0 hides them
	public static final int ENABLE_UJ_ACCOUNT = 0;
	public static final int ENABLE_FB_LOGIN = 1;

	/**
	 * Address of the game's server. The game sets it before the first login.
	 */
	public static String SERVER_ADDRESS = "http://127.0.0.1:8080/";
}

package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.view.ViewMgr;

/**
 * Messages the game gets under platform "1", and the login panel.
 */
public class MarsPlatform
{
	public static final String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE";
	// values: player id, token
	public static final String MARS_PLATFORM_MSG_LOGIN_SUCCESS = "MARS_PLATFORM_MSG_LOGIN_SUCCESS";

	/**
	 * The quick screen when an account is stored on the device, else the entry screen.
	 */
	public static void OpenLoginAccountPanel()
	{
		ViewMgr.Instance().SwitchFrame(LoginMgr.Instance().HasInfoForLogin() ? 111 : 109);
	}
}

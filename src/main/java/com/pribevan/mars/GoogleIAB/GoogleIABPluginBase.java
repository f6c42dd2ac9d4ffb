/*
 * Base for the billing plugin classes: it reports results to the game under the Google platform id
 * and reaches the activity, both through the MarsMain singleton.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.GooglePlatform;

public class GoogleIABPluginBase
{
	protected void SendMessage(String msg, String[] values)
	{
		MarsMain.Instance().SendMessage(GooglePlatform.GOOGLE_PLATFORM, msg, values);
	}

	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}
}

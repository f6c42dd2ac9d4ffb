package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pribevan.mars.core.MarsMain;

import java.util.Random;

/**
 * Stand-in for the Facebook SDK (see README): app events are written to the log under the tag
 * "Facebook", and the sign-in answers the one Facebook user of this device.
 */
public class FacebookPlugin
{
	private static FacebookPlugin _instance = null;

	public static FacebookPlugin Instance()
	{
		if(_instance == null)
		{
			_instance = new FacebookPlugin();
		}
		return _instance;
	}

	public void InitAppEventLogger()
	{
		Log.i("Facebook", "app event logger started");
	}

	public void LogEvent(String name)
	{
		Log.i("Facebook", "event " + name);
	}

	public void LogEvent(String name, Bundle parameters)
	{
		Log.i("Facebook", "event " + name + " " + parameters);
	}

	/**
	 * Signs in and gives the Facebook user id; the device has one user, made on first sign-in.
	 */
	public String Login()
	{
		SharedPreferences prefs = MarsMain.Instance().GetContext().getSharedPreferences("facebook", Context.MODE_PRIVATE);
		if(!prefs.contains("user_id"))
			prefs.edit().putString("user_id", "fb" + (100000000L + new Random().nextInt(900000000))).apply();
		return prefs.getString("user_id", null);
	}
}

package com.pribevan.mars.core.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.NetMgr;

import java.util.Locale;

public class UjTools
{
	public static int GetResourceId(String type, String name)
	{
		Context context = MarsMain.Instance().GetContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * A name with no string resource is given back as it is.
	 */
	public static String GetStringResource(String name)
	{
		int id = GetResourceId("string", name);
		return id == 0 ? name : MarsMain.Instance().GetContext().getString(id);
	}

	/**
	 * Shows the toast on the UI thread, from any thread.
	 */
	public static void SafeToast(final String msg)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(MarsMain.Instance().GetContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Toasts when the device has no connection.
	 */
	public static boolean CheckNetworkConnection()
	{
		if(NetMgr.Instance().NetworkDetect())
			return true;
		SafeToast(GetStringResource("NetworkNotConnected"));
		return false;
	}

	/**
	 * Player ids are the 8 digits the server gives.
	 */
	public static boolean CheckPlayerIdFormat(String playerId)
	{
		return playerId.matches("[0-9]{8}");
	}

	public static boolean CheckPasswordFormat(String password)
	{
		return password.matches("[A-Za-z0-9]{6,16}");
	}

	// language ids: 10 = English; 6 = Traditional Chinese, 40 = Simplified Chinese, 41 = other Chinese
	public static int GetSDKLanguage()
	{
		Locale locale = Locale.getDefault();
		if(!locale.getLanguage().equals("zh"))
			return 10;
		if(locale.getCountry().equals("TW"))
			return 6;
		return locale.getCountry().equals("CN") ? 40 : 41;
	}
}

/*
 * Sample host Activity: starts a GameServer, points the SDK at it, installs the Android plugin and
 * an OperationBase that prints each message, then opens the login panel. Billing is initialised
 * only after the login-success message, and the server is stopped in onDestroy.
 */
package com.pribevan.example;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import gameserver.GameServer;

import java.io.IOException;
import java.util.Arrays;

/**
 * The example game: joins the SDK as a game does, with the game's server stand-in on loopback.
 */
public class ExampleActivity extends Activity
{
	// The public key of the game's store; the store alone holds its private key
	public static final String GOOGLE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUMUV76zqHO/HzztezeyUNCFr+Q/luSZS/N0bEk0u7dNMeWNYlaflZ5MrjfnMFYJuXaEG/JlBaOLqY2l5kPRnC1w7UqJ9rBoy4WJHFDguQC88cao8JS8ngnRLmSUAO9+FipkXTY6kVyONdydtWf6PPCFJPBAao19FrS76rLjutzwIDAQAB";

	private GameServer _server = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The server gets the store public key and two product ids; if it fails to start,
			// onCreate throws.
			_server = new GameServer(GOOGLE_PUBLIC_KEY, "item_01", "item_02");
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		// Set before any SDK call, so every NetMgr request reaches this server.
		MarsDefine.SERVER_ADDRESS = _server.Address();

		MarsMain.Instance().SetPlugin(new AndroidPlugin(this));
		MarsMain.Instance().SetOperation(new OperationBase()
		{
			public void SendMessage(String platform, String msg, String[] values)
			{
				System.out.println("game got: platform " + platform + ", " + msg + " " + Arrays.toString(values));
				// Init before a login only toasts PleaseLoginFirst, so it waits for this message.
				if(msg.equals(MarsPlatform.MARS_PLATFORM_MSG_LOGIN_SUCCESS))
					GoogleIABPlugin.Instance().Init(GOOGLE_PUBLIC_KEY);
			}
		});
		// Called last, after the plugin is set, because ViewMgr draws into the plugin's
		// MainLayout.
		MarsPlatform.OpenLoginAccountPanel();
	}

	@Override
	protected void onDestroy()
	{
		_server.Stop();
		super.onDestroy();
	}
}

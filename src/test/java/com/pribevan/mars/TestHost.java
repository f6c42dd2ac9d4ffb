/*
 * Gives each test a fresh SDK state, a new in-process game server, an activity with the Android
 * plugin, and an operation that records every message sent to the game. Before each test,
 * reflection clears the singletons' static fields; after it, the server is stopped. The helpers
 * find views by resource id name, click them, read the latest toast and string resources, and pump
 * the main looper while waiting for asynchronous results.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A game joined to the SDK as the example joins it, with a fresh server stand-in each test. The
 * store's key pair lives here alone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost
{
	/**
	 * Made in the first SetUp and kept for the rest of the run because the field is static;
	 * StoreKey hands its public half to the server.
	 */
	protected static KeyPair _storeKeys = null;
	protected Activity _activity = null;
	protected GameServer _server = null;
	// What the game got: "message value,value"
	protected List<String> _messages = new ArrayList<String>();

	@Before
	public void SetUp() throws Exception
	{
		// Each listed class must declare a static _instance field; otherwise getDeclaredField
		// throws and SetUp fails.
		for(Class<?> type : new Class<?>[]{MarsMain.class, WaitProgress.class, LoginMgr.class, GoogleIABPlugin.class, ViewMgr.class})
		{
			Field instance = type.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		if(_storeKeys == null)
			_storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// Twelve ids padded to two digits: index 0 gives item_01, index 11 gives item_12.
		String[] products = new String[12];
		for(int i = 0; i < products.length; i++)
			products[i] = String.format("item_%02d", i + 1);
		_server = new GameServer(StoreKey(), products);
		// The loopback address and the port the server was bound to.
		MarsDefine.SERVER_ADDRESS = _server.Address();
		// setup() takes the activity through create, start and resume, so its window exists before
		// the plugin is built on it.
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		MarsMain.Instance().SetPlugin(new AndroidPlugin(_activity));
		MarsMain.Instance().SetOperation(new OperationBase()
		{
			public void SendMessage(String platform, String msg, String[] values)
			{
				// With no values, the record is the name followed by one space.
				_messages.add(msg + " " + TextUtils.join(",", values));
			}
		});
	}

	@After
	public void TearDown()
	{
		_server.Stop();
	}

	protected static String StoreKey()
	{
		return Base64.getEncoder().encodeToString(_storeKeys.getPublic().getEncoded());
	}

	/**
	 * Runs the UI thread until done holds; fails after 10 seconds.
	 */
	protected void Await(BooleanSupplier done) throws InterruptedException
	{
		// The 10 seconds come from 1000 rounds of 10 ms sleep; time spent idling is not counted.
		// The sleep gives the server's thread time to answer.
		for(int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more, so a condition that turned true in the last round passes and one
		// still false fails.
		assertTrue(done.getAsBoolean());
	}

	protected View Find(String idName)
	{
		return _activity.findViewById(UjTools.GetResourceId("id", idName));
	}

	protected void Click(String idName)
	{
		// Throws NullPointerException when the activity has no view with that id.
		Find(idName).performClick();
	}

	protected String Toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	protected String Text(String name)
	{
		return UjTools.GetStringResource(name);
	}

	protected String LastMessage()
	{
		// Returns "" before any message, so comparisons need no null check.
		return _messages.isEmpty() ? "" : _messages.get(_messages.size() - 1);
	}

	/**
	 * A new player agrees to the terms and logs in with one click; gives the player id.
	 */
	protected String LoginOneClick() throws InterruptedException
	{
		MarsPlatform.OpenLoginAccountPanel();
		Click("checkbox");
		Click("btn_login_oc");
		// Success is taken as the access token becoming non-null.
		Await(() -> LoginMgr.Instance().GetAccessToken() != null);
		return LoginMgr.Instance().GetPlayerID();
	}
}

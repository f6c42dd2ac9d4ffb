package com.pribevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.common.utils.UjTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game under Robolectric; a player agrees to the terms and logs in with one
 * click. What the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart
{
	@Test
	public void Start() throws InterruptedException
	{
		ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
		game.get().findViewById(UjTools.GetResourceId("id", "checkbox")).performClick();
		game.get().findViewById(UjTools.GetResourceId("id", "btn_login_oc")).performClick();
		for(int i = 0; i < 1000 && !GoogleIABPlugin.Instance().IsInited(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		game.destroy();
	}
}

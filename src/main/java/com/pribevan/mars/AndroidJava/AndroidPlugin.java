/*
 * Adapts one Activity to the SDK's PluginBase by handing out that Activity as context, activity
 * and inflater source. MainLayout builds a full-window FrameLayout on its first call and returns
 * the same one after that.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.core.plugin.PluginBase;

/**
 * Plugin over a plain Android Activity of the game.
 */
public class AndroidPlugin implements PluginBase
{
	private Activity _activity = null;
	private FrameLayout _mainLayout = null;

	public AndroidPlugin(Activity activity)
	{
		_activity = activity;
	}

	public Context GetContext()
	{
		return _activity;
	}

	public Activity GetActivity()
	{
		return _activity;
	}

	public LayoutInflater GetLayoutInflater()
	{
		return _activity.getLayoutInflater();
	}

	/**
	 * Laid over the Activity's content on first use.
	 */
	public FrameLayout MainLayout()
	{
		if(_mainLayout == null)
		{
			_mainLayout = new FrameLayout(_activity);
			// addContentView stacks this layout on top of whatever content the Activity already
			// shows instead of replacing it, and MATCH_PARENT both ways makes it cover the whole
			// window.
			_activity.addContentView(_mainLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return _mainLayout;
	}
}

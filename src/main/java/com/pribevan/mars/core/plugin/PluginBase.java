package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * What the SDK needs from the game's host.
 */
public interface PluginBase
{
	Context GetContext();
	Activity GetActivity();
	LayoutInflater GetLayoutInflater();
	/**
	 * The layout the login panel is shown in.
	 */
	FrameLayout MainLayout();
}

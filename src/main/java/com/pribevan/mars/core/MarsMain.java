/*
 * Lazily created, process-wide holder for the active platform plugin and operation object. The
 * Android accessors delegate to the plugin, so SetPlugin must run before GetContext, GetActivity,
 * LayoutInflater or MainLayout. SetOperation must run before SendMessage.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookPlugin;

public class MarsMain {
	protected static MarsMain _instance = null;
	private PluginBase _plugin = null;
	private OperationBase _operation = null;
	
	public static MarsMain Instance(){
		if(_instance == null){
			_instance = new MarsMain();
		}
		return _instance;
	}
	public void SetPlugin(PluginBase plugin){
		_plugin = plugin;
	}
	public void SetOperation(OperationBase operation){
		// Each call also sets up Facebook app event logging and logs the activate event again.
		_operation = operation;
		FacebookPlugin.Instance().InitAppEventLogger();
        FacebookPlugin.Instance().LogEvent("fb_mobile_activate_app");
	}
	public OperationBase GetOperation(){
		return _operation;
	}
	public PluginBase GetPlugin(){
		return _plugin;
	}
	public Context GetContext(){
		return _plugin.GetContext();
	}
	public Activity GetActivity()
	{
		return _plugin.GetActivity();
	}
	
	public LayoutInflater LayoutInflater()
	{
		return _plugin.GetLayoutInflater();
	}
	
	public FrameLayout MainLayout()
	{
		return _plugin.MainLayout();
	}
	
	public int GetPluginType()
	{
		// Returns 1 only when the plugin's exact class is AndroidPlugin; a subclass or any other
		// plugin gives 2.
		return (GetPlugin().getClass().equals(AndroidPlugin.class))? 1 : 2;
	}
	
	public void SendMessage(String platform, String msg, String[] values){
		_operation.SendMessage(platform, msg, values);
	}
}

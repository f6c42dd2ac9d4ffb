/*
 * Keeps at most one current login frame plus a map of hidden ones, switching between them by
 * numeric frame id. SwitchFrame reuses a kept frame or builds one through CreateFrame, then hides
 * or destroys the outgoing frame and attaches the new view to MarsMain's MainLayout. Message 0
 * destroys every frame and resets to nothing shown.
 */
package com.pribevan.mars.view;

import android.view.View;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;
import com.pribevan.mars.view.frame.login.ChangeAccountFrameView;
import com.pribevan.mars.view.frame.login.InputFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;
import com.pribevan.mars.view.frame.login.ModifyPasswordFrameView;
import com.pribevan.mars.view.frame.login.QuickFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one login frame at a time in MarsMain's MainLayout.
 */
public class ViewMgr
{
	/**
	 * Public so that LoginMgr can open this frame after a quick-account login.
	 */
	public static final int FRAME_MODIFY_PASSWORD = 117;

	private static ViewMgr _instance = null;
	private LoginFrameViewBase _current = null;
	/**
	 * -1 while nothing is shown; when the current frame is hidden, it is stored under this key.
	 */
	private int _currentId = -1;
	// Frames hidden instead of destroyed, shown again on the next switch to their id
	private Map<Integer, LoginFrameViewBase> _kept = new HashMap<Integer, LoginFrameViewBase>();

	public static ViewMgr Instance()
	{
		if(_instance == null)
		{
			_instance = new ViewMgr();
		}
		return _instance;
	}

	public void SwitchFrame(int frameId)
	{
		SwitchFrame(frameId, false, true, null);
	}

	/**
	 * keepLast hides the current frame instead of destroying it, as a protected frame always is;
	 * show makes the new frame visible.
	 */
	public void SwitchFrame(int frameId, boolean keepLast, boolean show, Object[] args)
	{
		// A kept frame is taken out of the map, so it is never both current and kept; args reach
		// only a newly built frame.
		LoginFrameViewBase frame = _kept.remove(frameId);
		if(frame == null)
			frame = CreateFrame(frameId, args);
		// An unknown id logs an error and leaves the current frame as it was.
		if(frame == null)
		{
			UjLog.LogErr("no frame " + frameId);
			return;
		}
		if(_current != null)
		{
			// A protected frame is kept even when keepLast is false: going from a protected frame
			// A to B hides A under A's id, and a later switch to A's id shows that same object
			// again.
			if(keepLast || _current.IsProtected())
			{
				_current.DoHide();
				_current.GetView().setVisibility(View.GONE);
				_kept.put(_currentId, _current);
			}
			else
			{
				Destroy(_current);
			}
		}
		_current = frame;
		_currentId = frameId;
		// A kept frame's view is still attached to MainLayout, so only a new view is added; adding
		// a view that already has a parent would throw.
		if(frame.GetView().getParent() == null)
			MarsMain.Instance().MainLayout().addView(frame.GetView());
		// With show false, the frame stays attached but GONE, and DoAfterVisible is not called.
		frame.GetView().setVisibility(show ? View.VISIBLE : View.GONE);
		if(show)
			frame.DoAfterVisible();
	}

	/**
	 * msg 0 closes the panel.
	 */
	public void SendMessageToViewMgr(int msg, Object[] args)
	{
		if(msg == 0)
		{
			// Kept frames are destroyed as well, so the next opening starts with new frames.
			for(LoginFrameViewBase frame : _kept.values())
				Destroy(frame);
			_kept.clear();
			if(_current != null)
				Destroy(_current);
			_current = null;
			_currentId = -1;
		}
	}

	/**
	 * Detaches the view first, then lets the frame drop its widget references.
	 */
	private void Destroy(LoginFrameViewBase frame)
	{
		MarsMain.Instance().MainLayout().removeView(frame.GetView());
		frame.DoDestroy();
	}

	private LoginFrameViewBase CreateFrame(int frameId, Object[] args)
	{
		// Any id not listed here gives null, which SwitchFrame reports and ignores.
		switch(frameId)
		{
			case 109: return new MainFrameView(args);
			case 111: return new QuickFrameView(args);
			case 114: return new InputFrameView(args);
			case 115: return new ReadmeFrameView(args);
			case 116: return new ChangeAccountFrameView(args);
			case FRAME_MODIFY_PASSWORD: return new ModifyPasswordFrameView(args);
		}
		return null;
	}
}

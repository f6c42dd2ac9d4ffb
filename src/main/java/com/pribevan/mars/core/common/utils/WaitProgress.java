/*
 * Singleton full-screen, non-cancelable loading overlay built from the "uj_wait_dialog" layout.
 * The constructor inflates the view on the calling thread and queues the dialog's creation on the
 * UI thread. ShowProgress blocks touches on the activity window and shows the spinner panel with
 * the current message. HideProgress switches to the "wait a moment" panel but leaves the dialog
 * up. DismissProgress restores touches and closes the dialog. All UI work goes through
 * runOnUiThread.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

public class WaitProgress
{
	private static WaitProgress _instance = null;
	
	/**
	 * This text is read when the queued show runs, so a message set just after ShowProgress, but
	 * before the UI thread runs it, is the one displayed.
	 */
	private String _progressMessage = "Now Loading...";
	
	private View _view = null;
	
	private Dialog _dialog = null;
	// The last call from any thread wins: a queued show or dismiss that a later call overtook does nothing.
	private volatile boolean _showing = false;
	
	private LinearLayout _waitProgress = null;
	private TextView _waitProgressMessage = null;
	private LinearLayout _waitAMoment = null;
	private TextView _waitAMomentMessage = null;
	
	WaitProgress()
	{
		_view = MarsMain.Instance().LayoutInflater().inflate(
				MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog","layout",MarsMain.Instance().GetContext().getPackageName()), null);
		// findViewById returns null when the layout lacks an id; the later null checks allow for
		// that.
		_waitProgress = _view.findViewById(UjTools.GetResourceId("id", "wait_progress"));
		_waitProgressMessage = _view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
		_waitAMoment = _view.findViewById(UjTools.GetResourceId("id", "wait_a_moment"));
		_waitAMomentMessage = _view.findViewById(UjTools.GetResourceId("id", "wait_a_moment_message"));
		_view.setFocusable(false);
		_view.setFocusableInTouchMode(false);
								
		// 在 UI 執行緒建立全螢幕的等待對話框
		MarsMain.Instance().GetActivity().runOnUiThread(
		new Runnable()
		{
			public void run()
			{
				// Alpha 0xCC is 204 of 255, so the background below is about 80% opaque black over
				// a translucent fullscreen theme.
				_dialog = new Dialog(MarsMain.Instance().GetContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				_dialog.setContentView(_view);
				_dialog.setCancelable(false);
				_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
				// The dialog's own background already darkens the screen, so the window's extra
				// dimming is cleared.
				_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});

	}
	
	public static WaitProgress Instance()
	{
		if(_instance == null)
		{
			// The first call needs MarsMain to already hold a plugin, because the constructor uses
			// its inflater, context and activity.
			_instance = new WaitProgress();			
		}
			
		return _instance;
	}
	
	public void SetProgressMessage(String msg)
	{
		_progressMessage = msg;
	}
	
	//顯示進度條
	public void ShowProgress()
	{
		_showing = true;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(!_showing)
					return;
				// Blocks touches to the activity underneath while loading; DismissProgress clears
				// the flag.
				MarsMain.Instance().GetActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				if(_waitProgressMessage != null)
					_waitProgressMessage.setText(_progressMessage);
				
				// The constructor's runnable was queued on the UI thread before this one, so
				// _dialog is already set here.
				_dialog.show();
				
				if(_waitProgress != null)
					_waitProgress.setVisibility(View.VISIBLE);
				if(_waitAMoment != null)
					_waitAMoment.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void HideProgress()
	{
		// Leaves _showing, the touch block and the dialog unchanged and only swaps which panel is
		// visible.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(_waitProgress != null)
					_waitProgress.setVisibility(View.INVISIBLE);
				if(_waitAMoment != null)
					_waitAMoment.setVisibility(View.VISIBLE);
				if(_waitAMomentMessage != null)
					_waitAMomentMessage.setText(UjTools.GetStringResource("Waiting"));
			}
		});
	}
	
	public void DismissProgress()
	{
		_showing = false;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// For example, if DismissProgress and then ShowProgress are called before the UI
				// thread runs, _showing is true here, so this runnable exits and the overlay
				// stays.
				if(_showing)
					return;
				MarsMain.Instance().GetActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				// Null only while the dialog's creation is still queued, so nothing is up yet.
				if(_dialog != null)
					_dialog.dismiss();
			}
		});
	}

}

/*
 * Shows a modal two-button dialog on MarsMain's activity and forwards the button the player
 * pressed to a caller-supplied Event; the one shared instance keeps no state between calls.
 */
package com.pribevan.mars.core.common.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pribevan.mars.core.MarsMain;

/**
 * Confirm / cancel dialog.
 */
public class UjAlertDialog
{
	private static UjAlertDialog _instance = null;

	public interface Event
	{
		void OnConfirm();
		void OnCancel();
	}

	public static UjAlertDialog Instance()
	{
		if(_instance == null)
		{
			_instance = new UjAlertDialog();
		}
		return _instance;
	}

	public void Create(String message, final Event event)
	{
		// With setCancelable(false), the back key and outside taps do nothing, so the dialog
		// closes only through a button, and one of OnConfirm or OnCancel runs.
		new AlertDialog.Builder(MarsMain.Instance().GetActivity())
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(UjTools.GetStringResource("Confirm"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					event.OnConfirm();
				}
			})
			.setNegativeButton(UjTools.GetStringResource("Cancel"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					event.OnCancel();
				}
			})
			.show();
	}
}

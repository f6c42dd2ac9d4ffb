/*
 * Checks that the SDK's singleton gives back the test activity and a window-attached main layout,
 * that the plugin type reads 1 for the plain AndroidPlugin and 2 for a subclass, and that a
 * message to the game reaches the recorded list with a Facebook activation log line present. It
 * then checks the wait overlay across threads: show, message, hide, dismiss, and the window's
 * not-touchable flag.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class HostTest extends TestHost
{
	@Test
	public void HostWiring()
	{
		MarsMain main = MarsMain.Instance();
		assertSame(_activity, main.GetActivity());
		assertSame(_activity, main.GetContext());
		assertSame(main.MainLayout(), main.MainLayout());
		assertTrue(main.MainLayout().isAttachedToWindow());
		assertEquals(1, main.GetPluginType());

		// The test base records messages as the name, a space, then comma-joined values, so this
		// becomes "Hello a,b".
		main.SendMessage("1", "Hello", new String[]{"a", "b"});
		assertEquals("Hello a,b", LastMessage());
		assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.equals("event fb_mobile_activate_app")));

		// only AndroidPlugin itself is type 1
		main.SetPlugin(new AndroidPlugin(_activity){});
		assertEquals(2, main.GetPluginType());
	}

	@Test
	public void WaitOverlay() throws InterruptedException
	{
		// ANDed with the activity window's flags, this bit is nonzero only while the asserts
		// expect the overlay to block touches.
		int notTouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// shown from the game's thread, dismissed on the UI thread before that show has run
		Thread game = new Thread(() -> WaitProgress.Instance().ShowProgress());
		game.start();
		game.join();
		WaitProgress.Instance().DismissProgress();
		// Idling runs what the game thread queued; the asserts then require the earlier dismiss to
		// win, leaving no dialog and the flag clear.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, _activity.getWindow().getAttributes().flags & notTouchable);

		WaitProgress.Instance().SetProgressMessage("Hold on");
		// Called on the test thread, which Robolectric runs as the main thread, so the asserts
		// after it need no idle.
		WaitProgress.Instance().ShowProgress();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hold on", ((TextView)Find(dialog, "wait_progress_message")).getText().toString());
		assertEquals(View.INVISIBLE, Find(dialog, "wait_a_moment").getVisibility());
		assertNotEquals(0, _activity.getWindow().getAttributes().flags & notTouchable);

		// Hiding keeps the dialog up: the spinner turns invisible and the other message view holds
		// the Waiting string.
		WaitProgress.Instance().HideProgress();
		assertTrue(dialog.isShowing());
		assertEquals(View.INVISIBLE, Find(dialog, "wait_progress").getVisibility());
		assertEquals(Text("Waiting"), ((TextView)Find(dialog, "wait_a_moment_message")).getText().toString());

		WaitProgress.Instance().DismissProgress();
		assertFalse(dialog.isShowing());
		assertEquals(0, _activity.getWindow().getAttributes().flags & notTouchable);
	}

	/**
	 * Searches the dialog's own views, which the activity lookup in the test base does not reach.
	 */
	private View Find(Dialog dialog, String idName)
	{
		return dialog.findViewById(UjTools.GetResourceId("id", idName));
	}
}

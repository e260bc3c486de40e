/*
 * Builds a CommonActivity under Robolectric and shows its network-wait dialog with a message. It
 * checks that the dialog shows that message in tv_nettips, and that cancelNetDialog hides that
 * same dialog.
 */
package com.evnomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evnomex.vellalin.bltx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

	@Test
	public void networkWaitDialogShowsItsTextFromTheLayout() {
		CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
		activity.showNetDialog2("正在连接服务器");

		// getLatestDialog returns the most recently shown dialog, so it is read right after
		// showNetDialog2, before anything else can open one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView tip = (TextView) dialog.findViewById(R.id.tv_nettips);
		assertEquals("正在连接服务器", tip.getText().toString());

		activity.cancelNetDialog();
		// The dialog object fetched earlier is checked again, which shows that the cancel hid the
		// very instance showNetDialog2 opened.
		assertTrue(!dialog.isShowing());
	}
}

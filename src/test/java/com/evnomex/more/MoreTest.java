/*
 * Drives the city's more page from start to finish against a local StandInServer with the guide
 * marked finished. It turns music off and checks both the SoundPlayer flag and the saved
 * preference. It sends feedback twice: first without a caption, which is refused with a toast and
 * never reaches the server, then with one. It then opens and closes the help page and the account
 * screen, and logs out to the sign-in. Each screen waits until the driver's top activity is the
 * more page again, so the steps depend on this order.
 */
package com.evnomex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.AccountManager;
import com.evnomex.activity.AccountManageActivity;
import com.evnomex.activity.HelpDocumentActivity;
import com.evnomex.activity.MailreplyActivity;
import com.evnomex.model.SoundPlayer;
import com.evnomex.platform.MoreActivity;
import com.evnomex.platform.platformLogin;
import com.evnomex.start.StartDriver;
import com.evnomex.vellalin.bltx.R;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 29: the "more" page from the city's "system" button: music, feedback, help, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MoreTest {

	private StandInServer server;

	/**
	 * Runs after each test, pass or fail; the null check covers a test that failed before the
	 * server was created, and clearing the property keeps later tests in the same JVM from
	 * starting with the guide finished.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
	}

	@Test
	public void musicOffFeedbackHelpAndLogout() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/MoreTest"), 120_000);
		StartDriver.Account acc = new StartDriver.Account("morer", "Riverton", "Cassia");
		driver.start(acc);

		MoreActivity more = driver.openFromCity(49, MoreActivity.class);
		CheckBox music = more.findViewById(R.id.cb_soundisopen);
		// Music starts on, and one click turns it off; the getBoolean default of true means the
		// last assert passes only if false was actually written under "musicswitch".
		assertTrue(music.isChecked());
		music.performClick();
		assertFalse(SoundPlayer.instance().isMusicSt());
		assertFalse(more.getSharedPreferences("musicswitch", Context.MODE_PRIVATE).getBoolean("musicswitch", true));

		// The feedback screen opens with the game manager filled in as the recipient.
		MailreplyActivity feedback = driver.tapAndWaitFor(R.id.rl_feedback, MailreplyActivity.class);
		assertEquals(more.getString(R.string.gameManager), ((EditText) feedback.findViewById(R.id.edt_mailto)).getText().toString());
		((EditText) feedback.findViewById(R.id.edit_mailcontent)).setText("The farm shows no grain.");
		feedback.findViewById(R.id.btn_sendmail).performClick();
		// Content but no caption: the send is refused with the mailcapnulltips toast, and 300 ms
		// of pumping later the server has still recorded nothing.
		assertEquals(more.getString(R.string.mailcapnulltips), ShadowToast.getTextOfLatestToast());
		driver.pumpFor(300);
		assertEquals(Collections.emptyList(), server.feedback());
		((EditText) feedback.findViewById(R.id.edit_mailcaption)).setText("Bug");
		feedback.findViewById(R.id.btn_sendmail).performClick();
		driver.waitFor("the feedback screen closing", () -> driver.top() == more);
		// With a caption the send goes through, and the server records the character name, the
		// caption and the content joined by ": ".
		assertEquals(Collections.singletonList("Cassia: Bug: The farm shows no grain."), server.feedback());

		HelpDocumentActivity help = driver.tapAndWaitFor(R.id.btn_help, HelpDocumentActivity.class);
		// The help page is reached through the content root: its first child holds the WebView at
		// index 0, and the close control is found by its "help_close" tag.
		android.view.ViewGroup root = help.findViewById(android.R.id.content);
		android.view.ViewGroup page = (android.view.ViewGroup) root.getChildAt(0);
		assertEquals(HelpDocumentActivity.HELP_URL, shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
		page.findViewWithTag("help_close").performClick();
		driver.waitFor("back on the more page", () -> driver.top() == more);

		// the account screen shows the signed-in account's own bindings: a phone number, no mail
		AccountManager.instance().getAccount().mPhoneNumber = "13800001234";
		// The account screen is started directly with an Intent, after the account object was
		// given a phone number; a bound phone with no mail gives the middle safety level.
		more.startActivity(new Intent(more, AccountManageActivity.class));
		AccountManageActivity account = driver.waitForActivity(AccountManageActivity.class);
		assertEquals(more.getString(R.string.account_level_middle), ((TextView) account.findViewById(R.id.tv_safeLevel)).getText().toString());
		assertEquals(more.getString(R.string.account_nobind_mail), ((TextView) account.findViewById(R.id.tv_bindMailStatus)).getText().toString());
		// The phone number keeps its first seven digits, and its last four are masked with
		// asterisks.
		assertEquals(more.getString(R.string.account_havebind_phone) + "1380000****",
				((TextView) account.findViewById(R.id.tv_bindPhoneStatus)).getText().toString());
		account.findViewById(R.id.btn_close).performClick();
		driver.waitFor("back on the more page", () -> driver.top() == more);

		more.findViewById(R.id.rl_quitsys).performClick();
		// Logging out asks first in an AlertDialog, and only its positive button leads back to
		// platformLogin; signing in again then shows the server choice.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		driver.screen("log out?");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.waitFor("back at the sign-in", () -> driver.top() instanceof platformLogin);
		driver.signIn(acc);
		driver.screen("server choice after logging out");
		driver.closeAll();
	}
}

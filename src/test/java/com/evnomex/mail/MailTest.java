package com.evnomex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evnomex.activity.MailActivity;
import com.evnomex.activity.MailreplyActivity;
import com.evnomex.activity.MailviewActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.start.StartDriver;
import com.evnomex.start.StartRun;
import com.evnomex.vellalin.bltx.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 14: mail from the city's "mail" button, written to players through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class MailTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.others");
	}

	@Test
	public void mailWrittenToAPlayerArrivesInTheirPlayerTab() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// Mira is in the world before she signs in (the sign-in names the account "PTMMOGOO" + the name typed)
		System.setProperty("standin.others", "PTMMOGOOmira/Mira/Westmoor,bram/Bram/Eastmoor");
		server = new StandInServer();
		server.start();
		// Bram's friend request reaches Mira, offline, as a system mail kept for her login's 15
		assertTrue(server.askFriend("Bram", "Mira"));
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/MailTest"), 120_000);
		driver.start(new StartDriver.Account("mira", "Westmoor", "Mira"));

		MailActivity mail = driver.openFromCity(4, MailActivity.class);
		driver.waitFor("Bram's request on the system tab", () -> driver.describe().contains("Bram"));
		driver.tapAndWaitFor(R.id.createMail, MailreplyActivity.class);
		// no subject: refused on the spot
		ShadowToast.reset();
		driver.type(R.id.edt_mailto, "Mira");
		driver.type(R.id.edit_mailcontent, "The harvest is in.");
		driver.tap(R.id.btn_sendmail);
		assertEquals(mail.getString(R.string.mailcapnulltips), ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof MailreplyActivity);

		// a name no player has: the stand-in refuses, its error text is shown
		driver.type(R.id.edt_mailto, "Nobody");
		driver.type(R.id.edit_mailcaption, "Grain");
		driver.tap(R.id.btn_sendmail);
		driver.waitFor("the refusal", () -> driver.describe().contains("目标不存在"));
		driver.screen("unknown recipient");

		// to a player offline and to oneself: the compose screen closes each time
		driver.type(R.id.edt_mailto, "Bram");
		driver.tap(R.id.btn_sendmail);
		driver.waitFor("the mail to Bram sent", () -> driver.top() == mail);
		assertEquals(Arrays.asList("Mira: Grain: The harvest is in."), server.mailOf("Bram"));
		// the client keeps mail in files per player id, which earlier runs may have left
		int before = GmCenter.instance().getMailPackPlayer().getSize();
		driver.tapAndWaitFor(R.id.createMail, MailreplyActivity.class);
		driver.type(R.id.edt_mailto, "Mira");
		driver.type(R.id.edit_mailcaption, "Grain");
		driver.type(R.id.edit_mailcontent, "The harvest is in.");
		driver.tap(R.id.btn_sendmail);
		driver.waitFor("the mail to oneself sent", () -> driver.top() == mail);
		driver.waitFor("the pushed mail stored", () -> GmCenter.instance().getMailPackPlayer().getSize() == before + 1);

		driver.tap(R.id.btn_player);
		ListView list = (ListView) mail.findViewById(R.id.lv_maillist);
		assertEquals(before + 1, list.getAdapter().getCount());
		driver.screen("player tab");
		driver.tapRow(R.id.lv_maillist, 0);
		driver.waitFor("the mail opened", () -> driver.top() instanceof MailviewActivity);
		driver.screen("the mail");
		String shown = driver.describe();
		assertTrue(shown, shown.contains("Grain") && shown.contains("The harvest is in.") && shown.contains("Mira"));

		// reply: the recipient is locked and the subject prefixed
		MailreplyActivity reply = driver.tapAndWaitFor(R.id.btn_replymail, MailreplyActivity.class);
		assertEquals("Mira", ((android.widget.EditText) reply.findViewById(R.id.edt_mailto)).getText().toString());
		assertEquals("Re:Grain", ((android.widget.EditText) reply.findViewById(R.id.edit_mailcaption)).getText().toString());
		driver.tap(R.id.btn_close);
		// delete: the mail leaves the player tab
		driver.waitFor("back on the mail", () -> driver.top() instanceof MailviewActivity);
		driver.tap(R.id.btn_deletemail);
		driver.waitFor("back on the mailbox", () -> driver.top() == mail);
		assertEquals(before, list.getAdapter().getCount());
		driver.closeAll();
	}
}

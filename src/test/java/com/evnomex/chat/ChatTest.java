package com.evnomex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.BlacklistManageActivity;
import com.evnomex.activity.ChatActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.platform.MoreActivity;
import com.evnomex.start.StartDriver;
import com.evnomex.start.StartRun;
import com.evnomex.vellalin.bltx.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 15: chat from the city's "chat" button through the stand-in, and the blacklist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class ChatTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.others");
		System.clearProperty("standin.alliances");
		System.clearProperty("standin.allianceMembers");
	}

	/** The newest line of the shown channel: its time, text and sender. */
	private static String lastLine(ChatActivity chat) {
		ViewGroup lines = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.sv_chatcontent)).getChildAt(0);
		View line = lines.getChildAt(lines.getChildCount() - 1);
		return line == null ? "" : ((TextView) line.findViewById(R.id.tv_chatcontent)).getText() + " / "
				+ ((TextView) line.findViewById(R.id.gtv_player)).getText();
	}

	@Test
	public void linesGoOutAndArriveAndABlacklistedPlayerIsNotShown() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// Mira is in the world before she signs in ("PTMMOGOO" + the name typed), the chieftain of an alliance Cole is in
		System.setProperty("standin.others", "PTMMOGOOmira/Mira/Westmoor,bram/Bram/Eastmoor,cole/Cole/Northmoor");
		System.setProperty("standin.alliances", "Oak/Mira/1/0/0");
		System.setProperty("standin.allianceMembers", "Oak:Cole");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/ChatTest"), 120_000);
		driver.start(new StartDriver.Account("mira", "Westmoor", "Mira"));
		// the client keeps the blacklist in a file per player id, which an earlier run may have left
		deleteTree(new File(GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId)));

		ChatActivity chat = driver.openFromCity(37, ChatActivity.class);
		EditText input = (EditText) chat.findViewById(R.id.edt_send);
		driver.type(R.id.edt_send, "hello");
		driver.tap(R.id.btn_sendcontent);
		driver.waitFor("the line accepted", () -> input.getText().length() == 0);
		assertEquals("hello / Mira", lastLine(chat));
		// a second line within 5 s
		ShadowToast.reset();
		driver.type(R.id.edt_send, "again");
		driver.tap(R.id.btn_sendcontent);
		assertEquals(chat.getString(R.string.talkIntervalTips), ShadowToast.getTextOfLatestToast());
		assertEquals("hello / Mira", lastLine(chat));

		// Bram's private line lights the private tab
		server.chat("Bram", "Mira", "psst");
		driver.waitFor("the private line", () -> GmCenter.instance().getDirectChatDataPack().getSize() > 0
				&& "psst".equals(GmCenter.instance().getDirectChatDataPack().get(GmCenter.instance().getDirectChatDataPack().getSize() - 1).getMsg()));
		driver.screen("private tab lit");
		assertEquals(R.drawable.chat_personal_light,
				shadowOf(chat.findViewById(R.id.btn_direct).getBackground()).getCreatedFromResId());
		driver.tap(R.id.btn_direct);
		assertEquals("psst / Bram", lastLine(chat));

		// on the private tab without a target, once the interval is over: nothing goes out
		driver.pumpFor(5500);
		ShadowToast.reset();
		driver.type(R.id.edt_send, "anyone?");
		driver.tap(R.id.btn_sendcontent);
		assertEquals(chat.getString(R.string.plsSelectPerson), ShadowToast.getTextOfLatestToast());
		// Bram's name: he becomes the target and his profile opens, from the stand-in (68)
		driver.tapText("Bram");
		driver.waitFor("Bram's profile", () -> driver.describe().contains("Eastmoor") || driver.describe().contains("Bram"));
		driver.screen("Bram's profile");
		driver.tapText(chat.getString(R.string.blacklistSetBlack));
		driver.confirmDialog();
		// the private line to Bram goes out at once: the refused try did not restart the interval
		ShadowToast.reset();
		driver.type(R.id.edt_send, "bye");
		driver.tap(R.id.btn_sendcontent);
		driver.waitFor("the line to Bram accepted", () -> input.getText().length() == 0);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Bram is blacklisted: his next line is not shown
		server.chat("Bram", "Mira", "still there?");
		driver.pumpFor(1500);
		assertFalse(driver.describe().contains("still there?"));

		// the alliance tab, once the interval is over: the line goes out (12, CHT_ALLIANCE) and is shown there
		driver.pumpFor(4000);
		driver.tap(R.id.btn_alliance);
		driver.type(R.id.edt_send, "rally");
		driver.tap(R.id.btn_sendcontent);
		driver.waitFor("the alliance line accepted", () -> input.getText().length() == 0);
		assertEquals("rally / Mira", lastLine(chat));
		// Cole's line on the alliance channel arrives there
		server.allianceChat("Cole", "aye");
		driver.waitFor("Cole's alliance line", () -> "aye / Cole".equals(lastLine(chat)));

		// settings → blacklist lists Bram; remove all
		driver.tap(R.id.btn_close);
		driver.waitFor("back in the city", () -> !(driver.top() instanceof ChatActivity));
		// reopened, chat shows the stored history: the world tab still ends with Mira's line
		assertEquals("hello / Mira", lastLine(driver.openFromCity(37, ChatActivity.class)));
		driver.tap(R.id.btn_close);
		driver.waitFor("back in the city", () -> !(driver.top() instanceof ChatActivity));
		driver.openFromCity(49, MoreActivity.class);
		driver.tapAndWaitFor(R.id.btn_blacklistManage, BlacklistManageActivity.class);
		assertTrue(driver.describe(), driver.describe().contains("Bram"));
		driver.tap(R.id.btn_removeAll);
		driver.confirmDialog();
		driver.screen("blacklist emptied");
		assertFalse(driver.describe().contains("Bram"));
		assertEquals(0, GmCenter.instance().getBlacklistDataPack().getSize());
		driver.closeAll();
	}

	private static void deleteTree(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				deleteTree(c);
		f.delete();
	}
}

/*
 * Seeds the server through system properties with a character, an alliance that character leads,
 * and 1000 alliance footmen. It then plays an attack from the alliance map: an empty attack that
 * is refused, an 800-footman march, the battle-report mail, and a detect and a withdraw on the
 * city it took. The report's own numbers give the survivor count the detect screen must show,
 * which ties the client's screens to the server's result. The helpers scan the battle mail pack
 * and add up the alliance's footmen in GmCenter's model.
 */
package com.evnomex.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.UnionActivity;
import com.evnomex.activity.UnionAttackActivity;
import com.evnomex.activity.UnionDetectActivity;
import com.evnomex.activity.UnionWithdrawActivity;
import com.evnomex.gamescreen.UnionMapScreen;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmMail;
import com.evnomex.protocol.ProtoBasis;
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

/** Job 28: the leader sends alliance footmen from the alliance map against a city and takes it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class AllianceMapTest {

	/**
	 * Lists every property the test sets; stopServer clears each one so that none of them leaks
	 * into later tests.
	 */
	private static final String[] SETTINGS = { "standin.others", "standin.alliances", "standin.allianceCorps",
			"standin.timeScale" };

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		for (String p : SETTINGS)
			System.clearProperty(p);
	}

	@Test
	public void takesACityWithAllianceFootmen() throws Exception {
		// the sign-in names the account "PTMMOGOO" + the name typed
		System.setProperty("standin.others", "PTMMOGOOwarlord/Brenna/Keep");
		// Iron and Brenna match the alliance name the assertions check and the character the
		// driver signs in with below.
		System.setProperty("standin.alliances", "Iron/Brenna/1/0/0");
		// Gives the alliance 1000 footmen; sending 800 leaves 200, which footmen() checks during
		// the march.
		System.setProperty("standin.allianceCorps", "Iron:FOOTMAN:1000");
		// a level 1 city is 60 s away: 3 s here
		System.setProperty("standin.timeScale", "0.05");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/AllianceMapTest"), 120_000);
		driver.start(new StartDriver.Account("warlord", "Keep", "Brenna"));

		// With the seeded alliance, message 41 opens the alliance home directly.
		UnionActivity home = driver.openFromCity(41, UnionActivity.class);
		driver.waitFor("the alliance info", () -> "Iron".equals(text(home, R.id.text_unionName)));
		driver.tap(R.id.btn_unionMap);
		// The map is a game screen rather than an activity, so it is awaited with waitForScreen
		// and its parts are tapped as named actors.
		driver.waitForScreen(UnionMapScreen.class);
		// AllianceMap.csv: 许昌 (id 3) is held by no one, with 200 footmen, 100 cavalry and 100 archers
		driver.tapActor("许昌");
		// Once the city is selected, its attack actor opens UnionAttackActivity.
		driver.tapActor("attack");
		UnionAttackActivity attack = driver.waitForActivity(UnionAttackActivity.class);
		// the mistake: no troops chosen
		ShadowToast.reset();
		attack.findViewById(R.id.btn_selectok).performClick();
		assertEquals(attack.getString(R.string.plsChooseCorps), ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() == attack);

		// a key other than back (volume) leaves the screen listening for the answer
		attack.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		((EditText) attack.findViewById(R.id.et_footmanselsum)).setText("800");
		// Sends 800 of the alliance's 1000 footmen.
		attack.findViewById(R.id.btn_selectok).performClick();
		driver.waitForScreen(UnionMapScreen.class);
		// The war icon's name ends in 3, the city's id in AllianceMap.csv noted above, so its
		// appearance marks the march against that city.
		driver.waitFor("the war icon", () -> driver.actor("UcityWaract3") != null);
		driver.screen("the march under way");
		// 1000 seeded minus 800 sent leaves 200 footmen at home while the march is under way.
		assertEquals(200, footmen());

		// Polls the battle mail pack until an alliance battle report has arrived.
		driver.waitFor("the battle report", () -> report() != null);
		GmMail.MailOnePackage mail = report();
		assertEquals(ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT, mail.mInformation.getType());
		// Survivors are the attackers' force 0 as sent, less that force's losses; for example, 800
		// sent with 150 lost leaves 650.
		int survivors = mail.mInformation.getReport().getCorps1().getForce(0).getNumber()
				- mail.mInformation.getReport().getLost1().getForce(0).getNumber();
		// The city changed hands, so the detect screen below must name the attacking alliance.
		assertTrue(mail.mInformation.getReport().getIsChangeHands());

		// the report pops up over the map (MainActivity case 71)
		driver.waitForActivity(com.evnomex.activity.BattleLookupActivity.class).findViewById(R.id.btn_btllookupclose).performClick();
		driver.waitForScreen(UnionMapScreen.class);
		driver.waitFor("the open map's cities afresh, the war over", () -> driver.actor("UcityWaract3") == null);
		// the map again, from the alliance home
		driver.tapActor("btnclose");
		driver.waitForActivity(UnionActivity.class);
		driver.tap(R.id.btn_unionMap);
		driver.waitForScreen(UnionMapScreen.class);
		// A pause lets the reopened map finish loading before its city actor is tapped.
		driver.pumpFor(1000);
		driver.tapActor("许昌");
		driver.tapActor("detect");
		UnionDetectActivity detect = driver.waitForActivity(UnionDetectActivity.class);
		assertEquals("Iron", text(detect, R.id.tv_BelongsUnionName));
		// The garrison must equal the survivors worked out from the report.
		assertEquals(Integer.toString(survivors), text(detect, R.id.tv_footman));
		// Only footmen were sent, so the garrison holds no cavalry.
		assertEquals("0", text(detect, R.id.tv_cavalryman));

		// part of the garrison back to the alliance
		detect.findViewById(R.id.btn_close).performClick();
		driver.waitForScreen(UnionMapScreen.class);
		driver.tapActor("withdraw");
		UnionWithdrawActivity withdraw = driver.waitForActivity(UnionWithdrawActivity.class);
		((EditText) withdraw.findViewById(R.id.et_footmanselsum)).setText("100");
		// Withdraws 100 of the garrison back to the alliance.
		withdraw.findViewById(R.id.btn_selectok).performClick();
		driver.waitForScreen(UnionMapScreen.class);
		// The 200 left at home plus the 100 withdrawn gives 300.
		assertEquals(300, footmen());
		driver.closeAll();
	}

	/** The alliance battle report in the battle mail pack, null while none has come. */
	private static GmMail.MailOnePackage report() {
		// Scans the pack in order and returns the first alliance battle report, skipping other
		// battle mails.
		for (int i = 0; i < GmCenter.instance().getMailPackBattle().getSize(); i++) {
			GmMail.MailOnePackage m = GmCenter.instance().getMailPackBattle().get(i);
			if (m.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT)
				return m;
		}
		return null;
	}

	/**
	 * Sums the soldiers of type 0 in the alliance corps, the type counted here as footmen; returns
	 * 0 when there are none.
	 */
	private static int footmen() {
		int n = 0;
		for (com.evnomex.model.City.GmSoldier s : GmCenter.instance().getUnionCorps().unionCorps.mGmSoldiers)
			if (s.mType == 0)
				n += s.mNumber;
		return n;
	}

	/**
	 * Reads a TextView's text by id from the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

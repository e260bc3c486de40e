/*
 * Drives the app under Robolectric against a local StandInServer to check the sub-city's mansion
 * screen end to end: loyalty bought with gold, the upgrade screen reacting to the resource stock,
 * a timed upgrade raising the caps, and the resource overview. System properties set before the
 * server starts seed the account, and stopServer clears them after the test. StartDriver logs in,
 * opens screens and pumps the UI. The GenerateRes task reached through GmCenter holds the live
 * stock, which the helpers read and the test overwrites to force a short or a sufficient stock.
 */
package com.evnomex.economy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evnomex.activity.MainActivity;
import com.evnomex.activity.OfficialActivity;
import com.evnomex.activity.OfficialUpgradeActivity;
import com.evnomex.activity.ResInfoActivity;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 05: the city hall of a sub-city (loyalty for gold, upgrade) and the resource overview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class OfficialTest {

	/**
	 * Kept in a field so stopServer can stop it even when an assertion fails partway through the
	 * test.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		// Null when the test failed before creating the server, so there is nothing to stop.
		if (server != null)
			server.stop();
		// Clears the same four keys the test sets; system properties are process-wide, so a key
		// left behind would carry into later tests in the same JVM.
		for (String p : new String[] { "standin.guideFinished", "standin.timeScale", "standin.towns", "standin.gold" })
			System.clearProperty(p);
	}

	@Test
	public void buyLoyaltyUpgradeTheMansionAndReadTheOverview() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.05");
		// The town name used here is also the key in standin.gold and the third field of the login
		// Account, which ties the seeded town and gold to this player.
		System.setProperty("standin.towns", "Mayor");
		// 8 gold allows exactly one 5-gold loyalty purchase and leaves 3, too few for a second.
		System.setProperty("standin.gold", "Mayor:8");
		server = new StandInServer();
		server.start();
		// Screenshots for this test go to their own directory under the build dir.
		StartDriver d = new StartDriver(new File(StartDriver.buildDir(), "start-screens/OfficialTest"), 120_000);
		d.start(new StartDriver.Account("townsman", "Hamlet", "Mayor"));

		// the mansion (place 5) of this sub-city: loyalty 80, MansionLevel row 1
		OfficialActivity hall = d.tapCityMap("building5", OfficialActivity.class);
		// Loyalty, mansion level and the two caps are read as displayed strings straight after the
		// hall opens.
		assertEquals("80", text(hall, R.id.citymindValue));
		assertEquals("1", text(hall, R.id.curlevelValue));
		assertEquals("500", text(hall, R.id.populaceUpper));
		assertEquals("10000", text(hall, R.id.copperUpper));

		// loyalty for gold (MinXin row 1: 10 for 5): 80 → 90, gold 8 → 3; again with 3 gold: noEnoughGold
		hall.findViewById(R.id.btn_buyMind).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation text is buyMindDesc formatted with 10 loyalty for 5 gold, so a change
		// to the MinXin row breaks this line.
		assertEquals(hall.getString(R.string.buyMindDesc, 10, 5),
				((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		d.confirmDialog();
		// Loyalty changes only after the server answers, so the test polls rather than asserting
		// right after the confirm.
		d.waitFor("loyalty 90", () -> "90".equals(text(hall, R.id.citymindValue)));
		// 8 - 5 = 3 gold, with zero tolerance because gold is not produced over time.
		assertEquals(3, stock().mGold, 0);
		hall.findViewById(R.id.btn_buyMind).performClick();
		// Reset just before the second confirm, so the toast checked next can only come from that
		// attempt.
		ShadowToast.reset();
		d.confirmDialog();
		assertEquals(hall.getString(R.string.noEnoughGold), ShadowToast.getTextOfLatestToast());
		// With 3 gold, below the price of 5, the purchase is refused and loyalty stays at 90.
		assertEquals("90", text(hall, R.id.citymindValue));

		// the upgrade screen's 1 s refresh follows the stock: short, the confirm goes; enough, it is back
		OfficialUpgradeActivity up = d.tapAndWaitFor(hall.findViewById(R.id.btn_upgrade), OfficialUpgradeActivity.class);
		assertEquals(View.VISIBLE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		// Snapshot of the real stock, set back later so the actual upgrade can still be paid for.
		ConsumeRes had = stock();
		generateRes().setGeneratedRes(new ConsumeRes());
		// 1500 ms covers at least one tick of the screen's 1 s refresh, which hides the confirm
		// button for an empty stock.
		d.pumpFor(1500);
		assertEquals(View.GONE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		generateRes().setGeneratedRes(had);
		d.pumpFor(1500);
		assertEquals(View.VISIBLE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		up.findViewById(R.id.btn_close).performClick();
		// Closing the upgrade screen must return to the same hall instance, which is reused below.
		d.waitFor("the city hall", () -> d.top() == hall);

		// upgrade: MasionUpgradeRes level 2 (800 copper), countdown, then MansionLevel row 2's caps
		up = d.tapAndWaitFor(hall.findViewById(R.id.btn_upgrade), OfficialUpgradeActivity.class);
		d.tapAndWaitFor(up.findViewById(R.id.upgradeConfirm), OfficialActivity.class);
		// Copper falls by the level's 800; the tolerance of 2 absorbs copper produced between the
		// snapshot and this read.
		assertEquals(had.mCopper - 800, stock().mCopper, 2);
		// The countdown view appears while the mansion is upgrading.
		assertEquals(View.VISIBLE, hall.findViewById(R.id.upgradetimeView).getVisibility());
		d.waitFor("the mansion at level 2", () -> "2".equals(text(hall, R.id.curlevelValue)));
		assertEquals("1000", text(hall, R.id.populaceUpper));
		assertEquals("20000", text(hall, R.id.copperUpper));
		hall.findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// the overview: NewPlayerInitRes's 100 wood an hour, the mansion's 200 copper, stock/cap
		ResInfoActivity res = d.openFromCity(48, ResInfoActivity.class);
		assertEquals("100/小时", text(res, R.id.tv_woodprod));
		assertEquals("200/小时", text(res, R.id.tv_copperprod));
		// The stock is cast to int to match the whole number on screen; 20000 for copper is the
		// level-2 cap checked above.
		assertEquals((int) stock().mWood + "/10000", text(res, R.id.tv_woodcap));
		assertEquals((int) stock().mCopper + "/20000", text(res, R.id.tv_coppercap));
		d.closeAll();
	}

	/**
	 * The task registered as "generateres" holds the stock that production adds to and purchases
	 * take from.
	 */
	private static GenerateRes generateRes() {
		return (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
	}

	/**
	 * Each call builds a new ConsumeRes and has getGeneratedRes fill it, so the caller gets its
	 * own object to hold and later pass to setGeneratedRes.
	 */
	private static ConsumeRes stock() {
		ConsumeRes r = new ConsumeRes();
		generateRes().getGeneratedRes(r);
		return r;
	}

	/**
	 * Throws if the view is missing or is not a TextView, which fails the test at that step.
	 */
	private static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}

/*
 * A single Robolectric test signs a player in against a local StandInServer, then drives the UI
 * through StartDriver. It sends footmen from the city to take a farmland and follows the march in
 * the operations list, the battle pop-up, the returning survivors and the mailed report. It then
 * checks that a second wild tile is refused at this rank, gives the won farmland up, and explores
 * a forest. Troop counts, timer-queue actions, mail and map state are read back from the GmCenter
 * singleton between steps. The server's system properties are cleared after the test so later
 * tests in the same JVM start without them.
 */
package com.evnomex.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.activity.AttackActivity;
import com.evnomex.activity.BattleLookupActivity;
import com.evnomex.activity.DetectActivity;
import com.evnomex.activity.ExploreActivity;
import com.evnomex.activity.MailActivity;
import com.evnomex.activity.MailviewActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.MiliActionActivity;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.protocol.ProtoPlayer;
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

/** Job 18: troops sent from the city to the world map: an attack that takes a farmland, and an exploration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class MarchTest {

	/**
	 * Made inside the test after its system properties are set; stopped in stopServer.
	 */
	private StandInServer server;

	/**
	 * The properties are cleared even when the test fails, since they are JVM-wide.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.troops");
	}

	/**
	 * Reads entry 0 of the city's corps from the shared GmCenter city info, which is the unit sent
	 * in this test; a missing entry counts as 0.
	 */
	private static int footmen() {
		City.GmSoldier s = GmCenter.instance().getGmCityInfo().mCorps.get(0);
		return s == null ? 0 : s.mNumber;
	}

	/** The operations list's row of this task (its tag), or null. */
	private static View row(MiliActionActivity list, long taskId) {
		// findViewWithTag compares with equals, so taskId is boxed to a Long and matches only a
		// row tagged with a Long of the same value.
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_miliactionlist);
		return rows.findViewWithTag(taskId);
	}

	@Test
	public void attackAFarmlandThenExploreAForest() throws Exception {
		// The troop setting gives the player 100 footmen at start, which the assertion after
		// sign-in checks.
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.05");
		System.setProperty("standin.troops", "Marcher:100");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/MarchTest"), 120_000);
		driver.start(new StartDriver.Account("marcher", "Ironvale", "Marcher"));
		City.GmCityInfo home = GmCenter.instance().getGmCityInfo();
		// The city's position, truncated to whole tiles, is the origin for picking nearby tiles
		// and for the battle distance checked in the report.
		int cx = (int) home.mPos.x, cy = (int) home.mPos.y;
		assertEquals(100, footmen());

		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		int[] farm = driver.pickFreeTile(cx, cy, "cropland");
		// scouted: a level-n farmland yields n grain a second, n x 3600 an hour
		driver.tapActorId(WorldMapScreen.BTN_ID_DETECT);
		DetectActivity scout = driver.waitForActivity(DetectActivity.class);
		// Polls until the level is a single digit from 1 to 9 and the yield reads level times 3600
		// plus the per-hour suffix, for example level 3 gives "10800" followed by that suffix.
		driver.waitFor("the yield per hour", () -> ((TextView) scout.findViewById(R.id.tv_level)).getText().toString().matches("[1-9]")
				&& (Integer.parseInt(((TextView) scout.findViewById(R.id.tv_level)).getText().toString()) * 3600 + scout.getString(R.string.prehour))
						.contentEquals(((TextView) scout.findViewById(R.id.tv_productValue)).getText()));
		scout.findViewById(R.id.btn_close).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		driver.tapActor(farm[0] + "," + farm[1]);
		driver.screen("free farmland selected");
		driver.tapActorId(WorldMapScreen.BTN_ID_OCCUPY);
		AttackActivity attack = driver.waitForActivity(AttackActivity.class);

		// nothing chosen: refused before anything is sent
		ShadowToast.reset();
		// The toast log was reset just before, so the latest toast can only come from this refused
		// click.
		attack.findViewById(R.id.btn_selectok).performClick();
		driver.pumpFor(100);
		assertEquals(attack.getString(R.string.plsChooseCorps), ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof AttackActivity);

		// a number too long for an int typed as the footmen: the field shows all the footmen held
		EditText typed = (EditText) attack.findViewById(R.id.et_footmanselsum);
		// Eleven digits is above Integer.MAX_VALUE (2147483647); the field is expected to fall
		// back to the full count held, here 100.
		typed.setText("99999999999");
		assertEquals(String.valueOf(footmen()), typed.getText().toString());

		((SeekBar) attack.findViewById(R.id.sb_ftman)).setProgress(10);
		// The slider at 10 sends 10 footmen.
		attack.findViewById(R.id.btn_selectok).performClick();
		// a volume key pressed while the request is out: the answer still closes the screen
		attack.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		driver.waitForScreen(WorldMapScreen.class);
		assertEquals(attack.getString(R.string.tAttackSuccess), ShadowToast.getTextOfLatestToast());
		// 100 held minus the 10 on the march.
		assertEquals(90, footmen());
		java.util.List<com.evnomex.model.GmDelayEvent.GmMilitaryAction> actions = new java.util.ArrayList<>();
		GmCenter.instance().getGmTimerQueue().getMiliActions(actions);
		// The attack is the only military action queued at this point, so entry 0 is its id.
		long attackId = actions.get(0).mId;

		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);
		MiliActionActivity list = driver.openFromCity(25, MiliActionActivity.class);
		View row = row(list, attackId);
		assertEquals(list.getString(R.string.attack), ((TextView) row.findViewById(R.id.tv_actiontype)).getText().toString());
		// The row's time text turns to the attack-over string once the march has resolved.
		driver.waitFor("the attack over with its report button", () -> list.getString(R.string.attackover)
				.contentEquals(((TextView) row.findViewById(R.id.tv_remaintimedesc)).getText()));
		driver.screen("attack over");
		TextView lookup = (TextView) row.findViewById(R.id.btn_selectok);
		assertEquals(list.getString(R.string.lookup), lookup.getText().toString());
		assertEquals(View.VISIBLE, lookup.getVisibility());
		// The pop-up opens by itself; its intent's "mailID" extra, defaulting to 0, finds the
		// battle report in the mail pack.
		driver.waitFor("the battle pop-up", () -> driver.top() instanceof BattleLookupActivity);
		ProtoPlayer.Report report = GmCenter.instance().getMailPackBattle().getReport(driver.top().getIntent().getLongExtra("mailID", 0))
				.getInformation().getReport();
		driver.top().findViewById(R.id.btn_btllookupclose).performClick();
		driver.waitFor("the list", () -> driver.top() == list);
		// the survivors walk home and the city shows them
		int lost = report.getLost1().getForceList().stream().mapToInt(ProtoPlayer.ForcesBranch::getNumber).sum();
		// Polled, since the survivors arrive only after their march home.
		driver.waitFor("the survivors home", () -> footmen() == 100 - lost);
		list.findViewById(R.id.btn_close).performClick();

		// job 14: the battle report in the mailbox, forwarded (100) to the player himself
		driver.waitFor("the city", () -> driver.top() instanceof MainActivity);
		MailActivity mail = driver.openFromCity(4, MailActivity.class);
		driver.tap(R.id.btn_battleReport);
		driver.tapRow(R.id.lv_maillist, 0);
		driver.waitFor("the report opened", () -> driver.top() instanceof MailviewActivity);
		// the distance from the city and where the battle was, then that the attacker took the place
		assertEquals("双方相距" + Math.round(Math.hypot(farm[0] - cx, farm[1] - cy)) + "步，战斗发生在农田(" + farm[0] + "," + farm[1] + ")。",
				((TextView) driver.top().findViewById(R.id.tv_battlefieldDesc)).getText().toString());
		assertEquals("Marcher占领了此地。", ((TextView) driver.top().findViewById(R.id.tv_attackerIsOccupy)).getText().toString());
		// The server's mail count for the player is taken before forwarding, so the wait below
		// needs exactly one more.
		int kept = server.mailOf("Marcher").size();
		driver.tap(R.id.btn_forwardmail);
		driver.type(R.id.et_inputFriendName, "Marcher");
		driver.tap(R.id.btn_confirm);
		driver.waitFor("the copy kept by the stand-in", () -> server.mailOf("Marcher").size() == kept + 1);
		driver.waitFor("the mailbox again", () -> driver.top() == mail);
		mail.findViewById(R.id.btn_close).performClick();

		// the farmland is the player's now
		driver.waitFor("the city", () -> driver.top() instanceof MainActivity);
		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		String at = farm[0] + "," + farm[1];
		// The map reloads its tiles, so the tile's actor may not exist yet.
		driver.waitFor("the farmland's tile", () -> driver.actor(at) != null);
		driver.tapActor(at);
		assertEquals("Marcher", driver.actorText("txtforcedesc"));

		// a second wild tile at peerage 1 (PlayerLevelVsTownNum.csv: one wild tile): the attack is told it can't occupy
		driver.pickFreeTile(cx, cy, "cropland");
		driver.tapActorId(WorldMapScreen.BTN_ID_OCCUPY);
		attack = driver.waitForActivity(AttackActivity.class);
		((SeekBar) attack.findViewById(R.id.sb_ftman)).setProgress(10);
		// The click waits for the land count to reach 1 so the limit check sees the farmland
		// already held.
		driver.waitFor("the player's land counted (68)", () -> GmCenter.instance().getPlayer().mWildernessCount == 1);
		attack.findViewById(R.id.btn_selectok).performClick();
		driver.pumpFor(200);
		assertTrue(driver.describe(), driver.describe().contains(String.format(attack.getString(R.string.attackCannotGetTip),
				attack.getString(R.string.wildplace))));
		// Confirming sends the attack anyway, so the success toast and a second battle pop-up
		// follow.
		driver.confirmDialog();
		driver.waitForScreen(WorldMapScreen.class);
		assertEquals(attack.getString(R.string.tAttackSuccess), ShadowToast.getTextOfLatestToast());
		driver.waitFor("the second battle's pop-up", () -> driver.top() instanceof BattleLookupActivity);
		driver.top().findViewById(R.id.btn_btllookupclose).performClick();
		driver.waitForScreen(WorldMapScreen.class);

		// job 17: the won farmland given up turns back to a tile nobody holds
		driver.tapActor(at);
		driver.tapActorId(WorldMapScreen.BTN_ID_GIVEUP);
		driver.waitFor("the give-up dialog", () -> driver.dialogView(R.id.btn_abandonOK) != null);
		driver.dialogView(R.id.btn_abandonOK).performClick();
		String nobody = com.evnomex.gameres.ConfigRes.instance().getGameText(false).get("nothing");
		// Each poll taps the tile again so its owner text is refreshed, until it reads the game
		// text for nobody.
		driver.waitFor("the farmland free again", () -> { driver.tapActor(at); return nobody.equals(driver.actorText("txtforcedesc")); });

		// an exploration of a forest, ended from the list: the result names what was found
		int[] forest = driver.pickFreeTile(cx, cy, "forest");
		driver.tapActorId(WorldMapScreen.BTN_ID_EXPLORE);
		ExploreActivity explore = driver.waitForActivity(ExploreActivity.class);
		((SeekBar) explore.findViewById(R.id.sb_ftman)).setProgress(10);
		explore.findViewById(R.id.btn_selectok).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		assertEquals(explore.getString(R.string.tExploreSuccess), ShadowToast.getTextOfLatestToast());
		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);
		MiliActionActivity list2 = driver.openFromCity(25, MiliActionActivity.class);
		ViewGroup rows = (ViewGroup) list2.findViewById(R.id.ll_miliactionlist);
		// The newest action is taken to be the last row of the list.
		TextView end = (TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btn_selectok);
		// The row's button shows the finished label when the exploration can be ended.
		driver.waitFor("the exploration at the forest", () -> list2.getString(R.string.fuckover).contentEquals(end.getText()));
		end.performClick();
		driver.waitFor("the exploration's result", () -> driver.dialogView(R.id.tv_taskResultDes) != null);
		driver.screen("exploration result");
		String result = ((TextView) driver.dialogView(R.id.tv_taskResultDes)).getText().toString();
		// ExploreEvent.csv's event for a forest (wood +500); its text has no place for the amount
		String found = com.evnomex.gameres.ConfigRes.instance().getExploreEvent(false).getEventEffect(1).mEventDesc;
		assertTrue(result, result.contains("(" + forest[0] + "," + forest[1] + ")" + found));
		driver.closeAll();
	}
}

package com.evnomex.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.activity.AttackActivity;
import com.evnomex.activity.BattleLookupActivity;
import com.evnomex.activity.BattleNewResultActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.MiliActionActivity;
import com.evnomex.gamescreen.BattleScreen;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.net.NetFactory;
import com.evnomex.protocol.ProtoBasis;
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

import standin.StandInServer;

/** Job 20: a battle's pop-up, replay and summary; the neighbour's attack as a red alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class BattleTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.troops");
		System.clearProperty("standin.others");
	}

	@Test
	public void watchTheBattleForAFarmlandThenTheNeighbourAttacks() throws Exception {
		// With the guide finished, no newcomer guide covers the screens the test taps.
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.05");
		// Victor is the monarch of the account started below; the rival named in the next property
		// gets the smaller army.
		System.setProperty("standin.troops", "Victor:100,Rival:20");
		System.setProperty("standin.others", "rival/Rival/Rivalton");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/BattleTest"), 120_000);
		driver.start(new StartDriver.Account("victor", "Victoria", "Victor"));
		City.GmCityInfo home = GmCenter.instance().getGmCityInfo();
		// The home coordinates are the centre from which free tiles are picked.
		int cx = (int) home.mPos.x, cy = (int) home.mPos.y;

		// job 18's way: 30 footmen on a guarded farmland
		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		// farm holds the picked tile's x and y, which the pop-up text must name.
		int[] farm = driver.pickFreeTile(cx, cy, "cropland");
		driver.tapActorId(WorldMapScreen.BTN_ID_OCCUPY);
		AttackActivity attack = driver.waitForActivity(AttackActivity.class);
		((SeekBar) attack.findViewById(R.id.sb_ftman)).setProgress(30);
		attack.findViewById(R.id.btn_selectok).performClick();

		// the march arrives: the pop-up names the farmland the player attacked
		BattleLookupActivity popup = driver.waitForActivity(BattleLookupActivity.class);
		String said = ((TextView) popup.findViewById(R.id.tv_battleDes)).getText().toString();
		assertTrue(said, said.contains("(" + farm[0] + "," + farm[1] + ")"));
		// The pop-up's mail id leads to the report in GmCenter that the rest of the test checks
		// against.
		long mailId = popup.getIntent().getLongExtra("mailID", 0);
		ProtoPlayer.Report report = GmCenter.instance().getMailPackBattle().getReport(mailId).getInformation().getReport();
		assertEquals(GmCenter.instance().getPlayer().mPlayerId, report.getWinner());

		// "view": both armies fight course by course, then the summary
		popup.findViewById(R.id.btn_btllookup).performClick();
		driver.waitForScreen(BattleScreen.class);
		driver.screen("battle under way");
		BattleNewResultActivity result = driver.waitForActivity(BattleNewResultActivity.class);
		int killed = 0;
		// Sums every branch of lost2; for branches of 12 and 8 the summary must show 消灭敌军：20.
		// killed > 0 keeps a zero-loss report from passing.
		for (ProtoPlayer.ForcesBranch f : report.getLost2().getForceList())
			killed += f.getNumber();
		assertTrue(driver.describe(), killed > 0 && driver.describe().contains("消灭敌军：" + killed));
		ProtoPlayer.Trophy trophy = report.getTrophy();
		// The summary's reward count is the amount of the trophy's first resource.
		assertEquals(Integer.toString(trophy.getRes(0).getAmount()),
				((TextView) result.findViewById(R.id.rewardsCount)).getText().toString());

		// "replay" plays the battle again from its first course; a report arriving meanwhile opens no pop-up
		result.findViewById(R.id.btn_replay).performClick();
		driver.waitFor("the replay", () -> driver.top() instanceof MainActivity && driver.gameScreen() instanceof BattleScreen);
		assertTrue(driver.describe(), ((BattleScreen) driver.gameScreen()) != null);
		((MainActivity) driver.top()).postMessage(1, 71, 0, mailId, null);
		driver.pumpFor(300);
		assertFalse(driver.top() instanceof BattleLookupActivity);
		// The replay ends on the summary again, whose close leads back to the world map.
		result = driver.waitForActivity(BattleNewResultActivity.class);
		result.findViewById(R.id.btn_close).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);

		// the neighbour marches on the city: a red-alert row, then after the battle "lookup" in the operations list
		long raid = server.attack("Rival", "Victor", 20);
		// The first delay-task row must begin with the city name followed by the game text for
		// "beattacked".
		String attacked = home.mCityName + com.evnomex.gameres.ConfigRes.instance().getGameText(false).get("beattacked");
		driver.waitFor("the red alert on the city screen", () -> String.valueOf(driver.actorText("delaytask0")).startsWith(attacked));
		driver.screen("red alert");
		// an alliance attack under way (the stand-in fights none), listed with the player's own rows
		GmDelayEvent.GmUnionMilitaryAction allianceAttack = new GmDelayEvent.GmUnionMilitaryAction();
		// Rows are found by this id, and the mail list below refers to it through setTaskId.
		allianceAttack.mId = 9001;
		allianceAttack.mActionType = GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK;
		allianceAttack.mDestPos = com.evnomex.gameres.ConfigRes.instance().getUnionCityInfo(false).mUnionCityList.get(0).mCityId;
		allianceAttack.mStartTime = System.nanoTime() / 1000000;
		// One hour keeps the action under way for the whole test, so only the report can end it.
		allianceAttack.mDuration = 3600000;
		GmCenter.instance().getUnionTimerQueue().addMiliAction(allianceAttack);
		MiliActionActivity list = driver.openFromCity(25, MiliActionActivity.class);
		// raid is a long, so the tag looked up is a Long.
		View row = ((ViewGroup) list.findViewById(R.id.ll_miliactionlist)).findViewWithTag(raid);
		TextView button = (TextView) row.findViewById(R.id.btn_selectok);
		driver.waitFor("the raid over", () -> list.getString(R.string.lookup).contentEquals(button.getText()));
		driver.screen("raid over");

		// a mail list (15) holding the alliance battle's report ends the alliance attack's row too
		View allianceRow = ((ViewGroup) list.findViewById(R.id.ll_miliactionlist)).findViewWithTag(9001L);
		Message reply = NetFactory.instance().obtainNetMsg();
		reply.what = 61442;
		reply.arg1 = 15;
		reply.obj = ProtoPlayer.Maillist.newBuilder().addMailList(ProtoPlayer.Information.newBuilder()
				.setType(ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT).setReport(ProtoPlayer.Report.newBuilder().setId(9002).setTaskId(9001))).build();
		NetFactory.instance().postNetMsg(reply);
		driver.waitFor("the alliance attack over", () -> list.getString(R.string.attackover)
				.contentEquals(((TextView) allianceRow.findViewById(R.id.tv_remaintimedesc)).getText()));
		// The injected action is removed so it does not stay in GmCenter's queue for a later test
		// in the same JVM.
		GmCenter.instance().getUnionTimerQueue().removeUnionMiliAction(9001);
		driver.closeAll();
	}
}

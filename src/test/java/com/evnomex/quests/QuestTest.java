package com.evnomex.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.activity.JobSystemActivity;
import com.evnomex.activity.SeeJobActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.start.StartDriver;
import com.evnomex.vellalin.bltx.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Job 21: the quest hall from the city's "task" button. The player starts with a residence built
 * (so JobsHall quest 1, "建造民居", is done) and with wood near the storage's top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class QuestTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.startBuildings");
		System.clearProperty("standin.startStock");
		System.clearProperty("standin.level");
		System.clearProperty("standin.peerage");
	}

	@Test
	public void doneQuestIsClaimedAfterTheStorageWarning() throws Exception {
		// Set before the server is built and started, so it starts with this state.
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.startBuildings", "residence:2:1");
		System.setProperty("standin.startStock", "wood:9800");
		// a level 5 baron: hidden quest 10 "晋升爵位" (title 男爵) is done
		System.setProperty("standin.level", "Cassia:5");
		System.setProperty("standin.peerage", "Cassia:2");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/QuestTest"), 120_000);
		driver.start(new StartDriver.Account("quester", "Riverton", "Cassia"));

		JobSystemActivity hall = driver.openFromCity(38, JobSystemActivity.class);
		// The hall has filled its list once quest 1's button, which carries the quest id as its
		// view id, exists.
		driver.waitFor("the quest list", () -> hall.findViewById(1) != null);
		LinearLayout rows = hall.findViewById(R.id.jobsListView);
		assertEquals("one open mainline quest", 1, rows.getChildCount());
		assertEquals("建造民居", ((TextView) rows.getChildAt(0).findViewById(R.id.jobDescription)).getText().toString());
		assertEquals(hall.getString(R.string.taskDone), ((TextView) rows.getChildAt(0).findViewById(R.id.jobStatus)).getText().toString());

		// the row's button carries the quest's id as its view id
		hall.findViewById(1).performClick();
		driver.waitFor("the quest", () -> driver.top() instanceof SeeJobActivity);
		SeeJobActivity quest = (SeeJobActivity) driver.top();
		assertEquals("1", ((TextView) quest.findViewById(R.id.jobCurProgress)).getText().toString());
		// Read before the claim so the later checks compare differences: the copper must rise by
		// 1000.
		double copper = StartDriver.stock().mCopper, wood = StartDriver.stock().mWood;
		int reputation = GmCenter.instance().getLeader().mReputation;

		// 500 wood do not fit: the warning, and nothing is claimed until "keep on"
		quest.findViewById(R.id.btn_receiveRewards).performClick();
		// Taken right after the click with no pumping, so the warning must be shown during the
		// click itself.
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals(quest.getString(R.string.storageNotEnough),
				((TextView) failed.findViewById(R.id.failReasonDescription)).getText().toString());
		// Half a second of stepping, then the absence of the reward pop-up and quest 1 still in
		// the jobs list show that nothing was claimed yet.
		driver.pumpFor(500);
		assertFalse(ShadowDialog.getLatestDialog() instanceof GetRewardsDialog);
		assertNotNull(GmCenter.instance().getJobsList().getJobById(1));

		failed.findViewById(R.id.rewardsKeepon).performClick();
		driver.waitFor("the reward pop-up", () -> ShadowDialog.getLatestDialog() instanceof GetRewardsDialog);
		Dialog rewards = ShadowDialog.getLatestDialog();
		driver.screen("rewards");
		assertTrue(texts(rewards.findViewById(R.id.gainRewardsListView)).contains("1000"));
		// Stock values are doubles, so they are compared with a tolerance of 1.
		assertEquals(copper + 1000, StartDriver.stock().mCopper, 1);
		assertNull(GmCenter.instance().getJobsList().getJobById(1));

		rewards.findViewById(R.id.rewardsConfirm).performClick();
		driver.waitFor("the hall again, with the next quest", () -> driver.top() == hall && hall.findViewById(2) != null);
		assertEquals(1, rows.getChildCount());
		assertEquals("建造农田", ((TextView) rows.getChildAt(0).findViewById(R.id.jobDescription)).getText().toString());
		// the 82 answer: the stand-in's totals, the wood capped by the storage
		driver.waitFor("the sync", () -> GmCenter.instance().getLeader().mReputation == reputation + 50);
		assertEquals(copper + 1000, StartDriver.stock().mCopper, 5);
		// Wood ends at exactly 10000 and started below it; from a start stock of 9800, adding 500
		// would reach 10300 if it were not capped.
		assertEquals(10000, StartDriver.stock().mWood, 1);
		assertTrue(wood < 10000);
		// the 17 answer: the reward's key (ItemsAttribute 401) in the knapsack
		driver.waitFor("the key in the knapsack", () -> carries(401));
		// The tab rebuilds the same LinearLayout, so row 0 now shows the hidden quest; the check
		// follows at once with no pumping.
		hall.findViewById(R.id.btn_HiddenJob).performClick();
		assertEquals("晋升爵位", ((TextView) rows.getChildAt(0).findViewById(R.id.jobDescription)).getText().toString());
		assertEquals(hall.getString(R.string.taskDone), ((TextView) rows.getChildAt(0).findViewById(R.id.jobStatus)).getText().toString());
		driver.closeAll();
	}

	/**
	 * True on the first config id match among treasures, chests or general goods; an empty
	 * knapsack gives false.
	 */
	private static boolean carries(int cfgNo) {
		Player.GmKnapsack k = GmCenter.instance().getKnapsack();
		for (Player.GmTreasure t : k.mGmTreasures)
			if (t.mConfigId == cfgNo)
				return true;
		for (Player.GmTreasureChest t : k.mGmTreasureChests)
			if (t.mConfigId == cfgNo)
				return true;
		for (Player.GeneralGoods g : k.mGeneralGoodsList)
			if (g.mCfgNo == cfgNo)
				return true;
		return false;
	}

	/**
	 * Concatenates every TextView's text under v, each followed by a space; any other leaf view
	 * adds nothing, so contains() checks match substrings.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}

package com.evnomex.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnomex.gameguider.BuildGuider;
import com.evnomex.gameguider.GuiderDialog;
import com.evnomex.gameguider.HeroGuider;
import com.evnomex.gameguider.JobSystemGuider;
import com.evnomex.gameguider.MiliActionGuider;
import com.evnomex.gameguider.RewardDialog;
import com.evnomex.gameguider.WorldMapGuider;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.start.StartDriver;
import com.evnomex.vellalin.bltx.R;
import gameengine.scenes.scenes2d.ui.ImageActor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Job 03: the newcomer's city guide against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GuideTest {

	private static final String WELCOME = "主公，欢迎来到您的城池！我是您的向导。";

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.startBuildings");
		System.clearProperty("standin.claimedJobs");
		System.clearProperty("standin.level");
	}

	private StartDriver driver(String name) throws Exception {
		server = new StandInServer();
		server.start();
		return new StartDriver(new File(StartDriver.buildDir(), "start-screens/" + name), 120_000);
	}

	private static String words(GuiderDialog g) {
		return ((TextView) g.findViewById(R.id.guider_words)).getText().toString();
	}

	/**
	 * From the first dialog through the resource overview to the dwellings' build window, whose
	 * mark sends BUILDX type 5 at place 2: the stand-in builds it, the stock shown is its own less
	 * ResidenceUpgradeRes level 1 and the guide goes on to the quest it fulfils.
	 */
	@Test
	public void newPlayerIsLedThroughTheFirstBuild() throws Exception {
		StartDriver driver = driver("GuideTest-follow");
		driver.start(new StartDriver.Account("guided", "Riverton", "Cassia"));
		assertEquals(WELCOME, words(driver.guideDialog()));

		driver.followGuide("the build window with its mark", () -> driver.top() instanceof BuildGuider && driver.guideMark() != null);
		assertEquals("民居", ((TextView) driver.top().findViewById(R.id.tv_buildingname)).getText().toString());
		driver.followGuide("the next item", () -> driver.guideDialog() != null
				&& words(driver.guideDialog()).equals("民居建好了，完成任务可以领取奖励。"));
		City.GmBuilding home = at(2);
		assertNotNull("a building at place 2", home);
		assertEquals(5, home.mBuildingType);
		// the stand-in's stock from the answer: NewPlayerInitRes's 5000 less ResidenceUpgradeRes level 1
		assertEquals(5000 - 60, StartDriver.stock().mWood, 2);
		assertEquals(5000 - 48, StartDriver.stock().mStone, 2);
		driver.closeAll();
	}

	/**
	 * A player whose first quest is done (a residence built) is led to claim it: the task list
	 * (101, 63), the quest (116, 66), then the next item, the grange.
	 */
	@Test
	public void doneQuestIsClaimedThroughTheGuide() throws Exception {
		System.setProperty("standin.startBuildings", "residence:2:1");
		StartDriver driver = driver("GuideTest-claim");
		driver.start(new StartDriver.Account("claimer", "Riverton", "Cassia"));
		assertEquals("民居建好了，完成任务可以领取奖励。", words(driver.guideDialog()));
		driver.followGuide("the reward pop-up", () -> ShadowDialog.getLatestDialog() instanceof GetRewardsDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertTrue(driver.describe().contains("1000"));
		assertNull("quest 1 claimed", GmCenter.instance().getJobsList().getJobById(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.rewardsConfirm).performClick();
		driver.followGuide("the grange's item", () -> driver.guideDialog() != null && words(driver.guideDialog()).equals("民以食为天，来开垦一块农田。"));
		driver.closeAll();
	}

	/**
	 * On from the claim through the grange, lumber mill, smeltery and quarry (each built by the
	 * stand-in) to the depot's guided upgrade (109 → 8) and speed-up, the college and the lumber
	 * tech (111 → 8): the screen takes each cost once, as the stand-in does (DepotUpgradeRes level 2,
	 * TechLumberUpgrade level 1); then the barracks at place 9 (107 → 10).
	 */
	@Test
	public void guidedUpgradesTakeTheirCostOnce() throws Exception {
		System.setProperty("standin.startBuildings", "residence:2:1");
		StartDriver driver = driver("GuideTest-depot");
		driver.start(new StartDriver.Account("follower", "Riverton", "Cassia"));
		driver.followGuide("the reward pop-up", () -> ShadowDialog.getLatestDialog() instanceof GetRewardsDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.rewardsConfirm).performClick();
		driver.followGuide("the depot's upgrade mark", () -> mark(driver, "点击升级仓库。"));
		for (int place : new int[] { 4, 1, 10, 11 })
			assertNotNull("a building at place " + place, at(place));
		ConsumeRes before = StartDriver.stock();
		driver.followGuide("the depot's speed-up mark", () -> mark(driver, "升级需要时间，点击加速。"));
		assertEquals(before.mCopper - 320, StartDriver.stock().mCopper, 2);
		assertEquals(before.mWood - 320, StartDriver.stock().mWood, 2);
		driver.followGuide("the academy's mark", () -> mark(driver, "点击书院。"));
		assertNotNull("the academy drawn under its frame", ((ImageActor) driver.actor("building8")).getImgRegionSrc());
		driver.followGuide("the tech's confirm mark", () -> mark(driver, "点击确认学习。"));
		before = StartDriver.stock();
		driver.followGuide("the tech's return mark", () -> mark(driver, "科技开始研究了，点击返回。"));
		assertEquals(before.mCopper - 500, StartDriver.stock().mCopper, 2);
		driver.followGuide("the barracks' item", () -> mark(driver, "兵营建好了，去训练一些步兵吧。"));
		assertEquals(13, at(9).mBuildingType);
		driver.closeAll();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static City.GmBuilding at(int place) {
		for (City.GmBuilding b : GmCenter.instance().getGmCityInfo().mBuildings)
			if (b.mBuildSeq == place)
				return b;
		return null;
	}

	private static boolean mark(StartDriver driver, String words) {
		return driver.guideDialog() != null && words(driver.guideDialog()).equals(words);
	}

	/**
	 * A player whose quests 1-4 are claimed and whose barracks stands starts at item 12 (job 5 open):
	 * the guided training of 5 footmen (112 → 46) and its speed-up (113 → 11) are answered by the
	 * stand-in; then on through the rest of the guide to its end.
	 */
	@Test
	public void guideRunsToItsEnd() throws Exception {
		System.setProperty("standin.claimedJobs", "1,2,3,4");
		System.setProperty("standin.level", "Cassia:2");
		System.setProperty("standin.startBuildings", "barrack:9:1");
		StartDriver driver = driver("GuideTest-end");
		StartDriver.Account acc = new StartDriver.Account("veteran", "Riverton", "Cassia");
		driver.start(acc);
		assertEquals("兵营建好了，去训练一些步兵吧。", words(driver.guideDialog()));
		driver.followGuide("the train mark", () -> mark(driver, "点击训练步兵。"));
		assertTrue("the infantry's train button shows", driver.top().findViewById(0).isShown());
		ConsumeRes before = StartDriver.stock();
		driver.followGuide("the training's speed-up mark", () -> mark(driver, "训练需要时间，点击加速。"));
		// ForceTrainingRequried.csv's footman times 5: wood 20, grain 30
		assertEquals(before.mWood - 100, StartDriver.stock().mWood, 2);
		assertEquals(before.mGrain - 150, StartDriver.stock().mGrain, 2);
		driver.followGuide("the explore item", () -> mark(driver, "有了部队，就可以出城探索了。"));
		driver.waitFor("5 footmen at home", () -> GmCenter.instance().getGmCityInfo().mCorps.get(0).mNumber == 5);
		// item 13: the world map (37), a wild tile, explore (27): the stand-in's march takes the 5 footmen out
		driver.followGuide("the world map", () -> mark(driver, "这是世界地图，城外有许多野地。"));
		// the map picks the guide's wild from the tiles as it draws (a user reads the dialog meanwhile)
		driver.waitFor("the guide's wild", () -> ReflectionHelpers.getField(WorldMapGuider.instance, "mGuiderPos") != null);
		driver.followGuide("the action list's item", () -> mark(driver, "出征的部队可以在行动列表里查看。"));
		GmDelayEvent.GmMilitaryAction march = new GmDelayEvent.GmMilitaryAction();
		GmCenter.instance().getGmTimerQueue().getMiliAction(GmDelayEvent.MiliActionType.MILIACTION_EXPLORE, march);
		assertTrue("the stand-in's explore task", march.mId > 0 && march.mDuration > 0);
		assertEquals(5, march.mCorps.get(0).mNumber);
		assertEquals(0, GmCenter.instance().getGmCityInfo().mCorps.get(0).mNumber);
		driver.followGuide("the action list", () -> driver.top() instanceof MiliActionGuider && driver.guideDialog() != null);
		// item 14: the list's one row is that march, under the stand-in's task id, with its 5 footmen
		View row = ((ViewGroup) driver.top().findViewById(R.id.ll_miliactionlist)).getChildAt(0);
		assertEquals(march.mId, row.getTag());
		assertEquals(driver.top().getString(R.string.explore), text(row, R.id.tv_actiontype));
		assertEquals("5", text(row, R.id.tv_footmannums));
		driver.followGuide("the hero sheet", () -> driver.top() instanceof HeroGuider && driver.guideDialog() != null);
		// the level the stand-in started the actor at (standin.level)
		assertEquals("2", ((TextView) driver.top().findViewById(R.id.heroLevel)).getText().toString());
		// item 15: END_GUIDE sends 109; every guide window shuts and the stand-in's jobId, job 5 (5 of
		// its 10 footmen), shows its JobsHall.csv reward: reputation 100 and 2 strengthening stones
		driver.followGuide("the guide's reward", () -> driver.top() instanceof RewardDialog);
		assertNull(driver.guideDialog());
		assertTrue(driver.describe(), driver.describe().contains("声望  100") && driver.describe().contains("X2"));
		int reputation = GmCenter.instance().getLeader().mReputation;
		driver.top().findViewById(R.id.upgradeOK).performClick();
		// the stand-in credited it: the dialog's sync (82) brings the reputation
		driver.waitFor("the reward's reputation", () -> GmCenter.instance().getLeader().mReputation == reputation + 100);
		driver.closeAll();
		driver.start(acc);
		assertNull("the stand-in kept the guide finished", driver.guideDialog());
		driver.closeAll();
	}

	/** Back asks to quit and Cancel keeps the guide; the escape ends it for good (109). */
	@Test
	public void skippedGuideStaysFinished() throws Exception {
		StartDriver driver = driver("GuideTest-skip");
		StartDriver.Account acc = new StartDriver.Account("skipper", "Riverton", "Cassia");
		driver.start(acc);

		GuiderDialog guide = driver.guideDialog();
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.pumpFor(100);
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		driver.screen("quit the game?");
		quit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		driver.pumpFor(100);
		assertTrue(guide.isShowing());
		assertEquals(WELCOME, words(guide));

		driver.skipGuide();
		assertTrue(GmCenter.instance().getPlayer().mGuideFinish);
		driver.closeAll();

		StartDriver.Result again = driver.start(acc);
		assertFalse(again.createdActor);
		assertNull("the stand-in kept the guide finished", driver.guideDialog());
		driver.closeAll();
	}

	/** The job screen opened before any level job is listed waits for one, its guide thread alive. */
	@Test
	public void jobScreenWithoutLevelJobsWaits() throws Exception {
		GmCenter.instance().getJobsList().clearJobsList();
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			ActivityController<JobSystemGuider> screen = Robolectric.buildActivity(JobSystemGuider.class).setup();
			Thread.sleep(500);
			screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.destroy();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals("uncaught", new ArrayList<Throwable>(), thrown);
	}
}

package com.evnomex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnomex.activity.DialogActivity;
import com.evnomex.activity.JobSystemActivity;
import com.evnomex.activity.SeeJobActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.newfunction.PublicNotice;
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

/** Job 22: the reputation of a quest passes the next level; the level-up window shows its reward, and the stock gains it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class LevelUpTest {

	private static final String[] SETTINGS = { "standin.guideFinished", "standin.startBuildings", "standin.reputation",
			"standin.others", "standin.knapsack", "standin.broadcast" };
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		for (String p : SETTINGS)
			System.clearProperty(p);
	}

	private static double gold() {
		return StartDriver.stock().mGold;
	}

	/** Whether the city's notice overlay (PublicNotice) shows or queues this text. */
	private static boolean noticed(String text) {
		for (PublicNotice.NoticeInfo n : org.robolectric.util.ReflectionHelpers.<java.util.List<PublicNotice.NoticeInfo>>getField(PublicNotice.instance(), "noticeList"))
			if (n.info.equals(text))
				return true;
		return false;
	}

	@Test
	public void questReputationRaisesTheLevelAndPaysItsGold() throws Exception {
		// 380 reputation, level 1; quest 1 (a residence built) pays 50, past level 2's 400 (LevelVsReputation.csv: 20 gold)
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.startBuildings", "residence:2:1");
		System.setProperty("standin.reputation", "Cassia:380");
		// another player, Bram, has a loudspeaker (ItemsAttribute 2002); the server's poster
		System.setProperty("standin.others", "bram/Bram/Eastmoor");
		System.setProperty("standin.knapsack", "2002");
		System.setProperty("standin.broadcast", "今晚十点维护");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/LevelUpTest"), 120_000);
		driver.start(new StartDriver.Account("climber", "Riverton", "Cassia"));
		assertEquals(1, GmCenter.instance().getLeader().mLevel);
		// Bram's loudspeaker line (12) reaches this player online (805); the poster (822) comes over the city
		server.loudspeaker("Bram", "hello all");
		driver.waitFor("Bram's loudspeaker line", () -> noticed("Bram：hello all"));
		driver.waitFor("the server's poster", () -> noticed("今晚十点维护"));

		JobSystemActivity hall = driver.openFromCity(38, JobSystemActivity.class);
		driver.waitFor("the quest list", () -> hall.findViewById(1) != null);
		SeeJobActivity quest = driver.tapAndWaitFor(hall.findViewById(1), SeeJobActivity.class);
		double gold = gold();
		quest.findViewById(R.id.btn_receiveRewards).performClick();
		// message by message until the push (811) is handled: it comes before the claim's answer and its sync (82)
		long end = System.currentTimeMillis() + 30_000;
		while (GmCenter.instance().getLeader().mLevel < 2 && System.currentTimeMillis() < end)
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		assertEquals(2, GmCenter.instance().getLeader().mLevel);
		assertEquals("the window's gold is gained", gold + 20, gold(), 0.5);
		driver.waitFor("the level-up window", () -> driver.top() instanceof DialogActivity);
		driver.screen("level up");
		String shown = driver.describe();
		assertTrue(shown, shown.contains("属性点  2") && shown.contains("20"));
		driver.closeAll();
	}
}

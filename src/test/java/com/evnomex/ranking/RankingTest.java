package com.evnomex.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.activity.RankingActivity;
import com.evnomex.activity.UnionInfoActivity;
import com.evnomex.gameview.PlayerBaseInfoDlg;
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

/** Job 24: the leaderboards from the city's ranking button, filled from the stand-in's players and alliances. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class RankingTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		for (String p : new String[] { "standin.guideFinished", "standin.others", "standin.alliances", "standin.reputation" })
			System.clearProperty(p);
	}

	@Test
	public void boardsShowThePlayersAndAlliancesOfTheWorld() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.others", "rival/Aurelia/Highgate,chief/Brennus/Oakford");
		// Reputation 500 against 120 fixes the expected prestige order: Aurelia first, the
		// signed-in monarch Cassia second.
		System.setProperty("standin.reputation", "Aurelia:500,Cassia:120");
		System.setProperty("standin.alliances", "Iron Wolves/Brennus/3/800/40");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/RankingTest"), 120_000);
		driver.start(new StartDriver.Account("ranker", "Riverton", "Cassia"));

		// Installs the system context that LocalActivityManager needs for embedded pages; it
		// returns at once if one is already set.
		StartDriver.allowEmbeddedActivities();
		// the city's ranking button: message 1, 50; the prestige board opens at once
		RankingActivity ranking = driver.openFromCity(50, RankingActivity.class);
		// Three rows: the two seeded players and the signed-in one.
		ListView list = driver.waitForRows(ranking, 3);
		driver.screen("prestige board");
		assertEquals("1", driver.rowText(list, 0, R.id.tv_rankingnum));
		assertEquals("Aurelia", driver.rowText(list, 0, R.id.tv_playername));
		assertEquals("500", driver.rowText(list, 0, R.id.tv_prestige));
		assertEquals("Cassia", driver.rowText(list, 1, R.id.tv_playername));
		assertEquals("120", driver.rowText(list, 1, R.id.tv_prestige));
		TextView myRank = (TextView) driver.row(list, 1).findViewById(R.id.tv_rankingnum);
		assertEquals("2", myRank.getText().toString());
		assertEquals(0xFF60FF00, myRank.getCurrentTextColor());

		// the rich board: copper across the cities, most first
		ranking.findViewById(R.id.btn_plyeveryrich).performClick();
		list = driver.waitForRows(ranking, 3);
		driver.screen("rich board");
		// Starting at Long.MAX_VALUE lets the first row pass; after that each row must be no
		// larger than the one before and above zero.
		long last = Long.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			long copper = Long.parseLong(driver.rowText(list, i, R.id.tv_coppernum));
			assertTrue("sorted by copper", copper <= last && copper > 0);
			last = copper;
		}

		// harmless mistake: the own row's card has no add, chat, mail or blacklist
		ranking.findViewById(R.id.btn_plyprestige).performClick();
		list = driver.waitForRows(ranking, 3);
		// Row 1 is the player's own row, as the prestige order above shows.
		driver.tapRow(list, 1);
		PlayerBaseInfoDlg card = driver.waitForDialog(PlayerBaseInfoDlg.class);
		// The card is filled asynchronously, so the test waits for its city count before reading
		// the name.
		driver.waitFor("the card filled from 68", () -> "1".equals(text(card, R.id.cityNumber)));
		assertEquals("Cassia", text(card, R.id.friendName));
		driver.screen("own card");
		// GONE, not merely INVISIBLE, is required for each of the four buttons.
		for (int id : new int[] { R.id.btn_addFriend, R.id.btn_chat, R.id.btn_writeMail, R.id.btn_setBlack })
			assertEquals(android.view.View.GONE, card.findViewById(id).getVisibility());
		card.dismiss();

		// the alliance prestige board: a row opens that alliance's info
		ranking.findViewById(R.id.btn_unionprestige).performClick();
		list = driver.waitForRows(ranking, 1);
		driver.screen("alliance prestige board");
		assertEquals("Iron Wolves", driver.rowText(list, 0, R.id.tv_unionname));
		driver.tapRow(list, 0);
		driver.waitFor("UnionInfoActivity", () -> driver.top() instanceof UnionInfoActivity);
		Activity info = driver.top();
		assertEquals(5, info.getIntent().getIntExtra("messagetype", 0));
		assertEquals(7001L, info.getIntent().getLongExtra("allianceid", 0));
		driver.closeAll();
	}

	/**
	 * Returns null when the dialog has no such view, so the waitFor condition above stays false
	 * instead of throwing.
	 */
	private static String text(PlayerBaseInfoDlg d, int id) {
		TextView t = (TextView) d.findViewById(id);
		return t == null ? null : t.getText().toString();
	}
}

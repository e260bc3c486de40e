/*
 * Walks the money tree and nearby rewards against a StandInServer seeded with 5 gold and a 0.01
 * time scale: two trees bought, one shaken for an item that appears in the feed, a purchase
 * refused for lack of gold, the tree event's reward claimed on the events screen, a tip posted
 * over the city, and the online gift once its countdown is moved past its end. Gold comes from
 * StartDriver.stock(), and the PublicNotice overlay is read by reflection on its private view
 * field. Steps wait on visible state because the server's replies arrive asynchronously.
 */
package com.evnomex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.activity.ActivityActivity;
import com.evnomex.activity.PrayTreeActivity;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.newfunction.GiftManage;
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

/** Job 22: buying and shaking the money tree, claiming the tree event's reward, a tip, the online gift. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class MoneyTreeTest {

	private StandInServer server;

	/**
	 * Stops the server and clears the three keys the test set, so they do not reach later tests.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.gold");
		System.clearProperty("standin.timeScale");
	}

	private static int gold() {
		// Truncated to int so it can be compared exactly with 1.
		return (int) StartDriver.stock().mGold;
	}

	/** The text of the notice overlay PublicNotice has put up, null if none. */
	private static String noticeText() {
		// "view" is a private field of PublicNotice, read by reflection; it is null while no
		// notice is up.
		android.view.View v = org.robolectric.util.ReflectionHelpers.getField(com.evnomex.newfunction.PublicNotice.instance(), "view");
		// Null means no overlay is shown, which the tip step waits on.
		return v == null ? null : ((TextView) v.findViewById(R.id.tv_info)).getText().toString();
	}

	@Test
	public void treesAreBoughtShakenAndTheEventRewardClaimed() throws Exception {
		// TreeMoney.csv: a tree costs 2 gold
		System.setProperty("standin.guideFinished", "true");
		// 5 gold, at 2 a tree, pays for two trees and leaves 1.
		System.setProperty("standin.gold", "Cassia:5");
		// The small scale shortens timed waits on the server, such as the online gift's countdown.
		System.setProperty("standin.timeScale", "0.01");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/MoneyTreeTest"), 120_000);
		driver.start(new StartDriver.Account("shaker", "Riverton", "Cassia"));

		// the city's money tree: message 1, 85
		PrayTreeActivity tree = driver.openFromCity(85, PrayTreeActivity.class);
		TextView count = (TextView) tree.findViewById(R.id.tv_prayNumDesc);
		// The count ending in 0 shows the server's answer has arrived before the first shake.
		driver.waitFor("the tree count from 108", () -> count.getText().toString().endsWith("0"));
		// shaking with none held opens the buy dialog; "+" to 2 and confirm
		tree.findViewById(R.id.btn_prayShake).performClick();
		// Holding no trees, a shake opens the buy dialog, which is the latest dialog.
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.btn_add).performClick();
		driver.screen("buying two trees");
		buy.findViewById(R.id.btn_confirm).performClick();
		// 5 - 2 x 2 = 1 gold; both the count and the synced gold must match before going on.
		driver.waitFor("two trees and the gold synced", () -> count.getText().toString().endsWith("2") && gold() == 1);

		tree.findViewById(R.id.btn_prayShake).performClick();
		GetRewardsDialog reward = driver.waitForDialog(GetRewardsDialog.class);
		driver.screen("what the tree gave");
		// The reward shows a quantity of x1.
		assertTrue(driver.describe(), driver.describe().contains("x1"));
		assertNotNull("the item's picture", ((android.widget.ImageView) reward.findViewById(R.id.rewardsImg)).getDrawable());
		reward.findViewById(R.id.btn_closeDialog).performClick();
		ListView feed = (ListView) tree.findViewById(R.id.lv_showColumn);
		driver.waitFor("the shake in the feed", () -> feed.getAdapter().getCount() == 1);
		// One of the two trees was used, so the count now ends in 1.
		assertTrue(count.getText().toString().endsWith("1"));
		String row = ((TextView) driver.row(feed, 0)).getText().toString();
		assertTrue(row, row.contains("Cassia"));
		// The item name is the text between the three-character marker and "x1"; the +3 skips the
		// marker.
		String item = row.substring(row.indexOf("摇出了") + 3, row.indexOf("x1")).trim();
		assertTrue(row, !item.isEmpty());

		// harmless mistake: two more trees cost 4 gold, 1 is left
		ShadowToast.reset();
		// The add button opens the same buy dialog without a shake.
		tree.findViewById(R.id.btn_prayAdd).performClick();
		buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.btn_add).performClick();
		buy.findViewById(R.id.btn_confirm).performClick();
		// Two trees cost 4 and only 1 gold is held, so the client refuses with noEnoughGold.
		assertEquals(tree.getString(R.string.noEnoughGold), ShadowToast.getTextOfLatestToast());
		// The refused dialog stays open, so it is closed by hand before leaving the screen.
		buy.dismiss();
		driver.tapAndWaitFor(R.id.btn_close, com.evnomex.activity.MainActivity.class);

		// the events icon: message 9, 4102; one shake reaches the tree event's first content
		ActivityActivity events = driver.postFromCity(9, 4102, ActivityActivity.class);
		Button get = driver.waitForText(events, tree.getString(R.string.acty_get));
		ShadowToast.reset();
		get.performClick();
		// Waits for any toast, then checks that it is the success text.
		driver.waitFor("the claim answered", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(tree.getString(R.string.receiveSucceedLabel), ShadowToast.getTextOfLatestToast());
		// The button changing to acty_have_get shows the claim was recorded.
		driver.waitForText(events, tree.getString(R.string.acty_have_get));
		driver.screen("claimed");

		// the 30-minute tip (TskCheckMusic posts 53252): a Notice.csv row of the leader's level scrolls over the city
		driver.tapAndWaitFor(R.id.btn_closeDialog, com.evnomex.activity.MainActivity.class);
		((com.evnomex.activity.MainActivity) driver.top()).postMessage(53252, 0, 0, null, null);
		driver.waitFor("the tip shown", () -> noticeText() != null);
		// Either of two Notice.csv texts is accepted, since the test does not fix which one is
		// shown.
		assertTrue(noticeText(), noticeText().equals("欢迎来到游戏，祝您游戏愉快！") || noticeText().equals("升级城主府可以解锁更多建筑。"));

		// the online gift: quest 101's countdown (GiftConfig.csv, 300 s; the stand-in's scaled) moved past its end
		GiftManage.GiftTimeInfo gift = new GiftManage.GiftTimeInfo();
		GiftManage.instance().getGiftTimeInfo(gift);
		assertEquals(101, gift.mJobId);
		// Moving the start back by one duration puts the elapsed time at or past the end, so the
		// gift becomes claimable.
		gift.mStartTime -= gift.mDuration;
		// The changed start time only matters once it is written back to GiftManage.
		GiftManage.instance().setGiftTimeInfo(gift);
		driver.waitFor("the gift claimable", () -> "可领取".equals(driver.actorText("gift_time")));
		driver.tapActor("gift");
		driver.waitForDialog(GetRewardsDialog.class);
		driver.screen("the online gift");
		driver.waitFor("the next gift's countdown", () -> {
			// Re-reads the gift each poll; job 102 with the label no longer claimable means the
			// next gift's countdown has started.
			GiftManage.instance().getGiftTimeInfo(gift);
			return gift.mJobId == 102 && !"可领取".equals(driver.actorText("gift_time"));
		});
		driver.closeAll();
	}
}

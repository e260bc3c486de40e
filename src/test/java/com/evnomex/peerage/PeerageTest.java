package com.evnomex.peerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.evnomex.activity.PeerInfoActivity;
import com.evnomex.activity.PeerupDialogActivity;
import com.evnomex.activity.PeerupRewardDialog;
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

import standin.StandInServer;

/** Job 23: raising the noble title from the city's peerage badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class PeerageTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		for (String p : new String[] { "standin.others", "standin.reputation", "standin.knapsack" })
			System.clearProperty(p);
	}

	@Test
	public void titleIsRaisedWithReputationAndItems() throws Exception {
		// a returning player (his knapsack comes with the start); title 2 (男爵) asks 1000 reputation and two chests (501)
		// (the client signs in as "PTMMOGOO" + the typed name)
		System.setProperty("standin.others", "PTMMOGOOnoble/Cassia/Riverton");
		System.setProperty("standin.reputation", "Cassia:1000");
		System.setProperty("standin.knapsack", "501x2");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/PeerageTest"), 120_000);
		driver.start(new StartDriver.Account("noble", "Riverton", "Cassia"));

		// the peerage badge under the portrait: message 1, 86
		PeerInfoActivity info = driver.openFromCity(86, PeerInfoActivity.class);
		driver.waitFor("the items counted from the knapsack", () -> !driver.describe().contains("（不足）"));
		String shown = driver.describe();
		assertTrue(shown, shown.contains("当前爵位：平民"));
		assertTrue(shown, shown.contains("男爵"));

		Button upgrade = (Button) info.findViewById(R.id.btn_upgrade);
		assertEquals(info.getResources().getColor(R.color.White), upgrade.getCurrentTextColor());
		PeerupDialogActivity notice = driver.tapAndWaitFor(upgrade, PeerupDialogActivity.class);
		shown = driver.describe();
		assertTrue(shown, shown.contains("Cassia") && shown.contains("男爵"));
		notice.findViewById(R.id.upgradeOK).performClick();
		driver.waitFor("back on the title screen", () -> driver.top() == info);
		driver.waitForDialog(PeerupRewardDialog.class);
		driver.screen("the task's rewards");
		assertEquals(2, GmCenter.instance().getPlayer().mPeerageId);
		shown = driver.describe();
		assertTrue(shown, shown.contains("当前爵位：男爵"));
		// the knapsack and the sync after the raise: the chests taken, the task's 300 reputation shown
		driver.waitFor("the screen after the raise", () -> driver.describe().contains("所需声望：1300 / 4000"));
		assertEquals(0, GmCenter.instance().getKnapsack().getConfigTreasureCnt(501));

		// harmless mistake: title 3 asks 4000 reputation; the grey button sends nothing
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			d.dismiss();
		assertEquals(info.getResources().getColor(R.color.Gray), upgrade.getCurrentTextColor());
		upgrade.performClick();
		driver.pumpFor(1500);
		driver.screen("grey upgrade tapped");
		assertFalse("no request, no answer, no error", driver.describe().contains("| dialog"));
		assertEquals(2, GmCenter.instance().getPlayer().mPeerageId);

		// the lacking chest's buy button: 111 gives the shop's good, the chest page opens with it
		com.evnomex.activity.TreasureChestActivity shop = driver.tapAndWaitFor(driver.waitForText(info, "购买"),
				com.evnomex.activity.TreasureChestActivity.class);
		com.evnomex.model.GmGoods good = (com.evnomex.model.GmGoods) shop.getIntent().getSerializableExtra("commodity");
		assertEquals(501, good.mConfigId);
		driver.closeAll();
	}
}

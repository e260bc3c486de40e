package com.evnomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Job 12: a VIP period bought with gold from the city's VIP mark, priced by Scheme4VIP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class VipTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
	}

	private static long gold() {
		return (long) StartDriver.stock().mGold;
	}

	@Test
	public void vipSchemeOneTakesItsGold() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/VipTest"), 120_000);
		driver.start(new StartDriver.Account("viper", "Riverton", "Tamsin"));
		// gold to spend: a new player's 10 (NewPlayerInitRes) and one recharge, paid by this test (GoldExchange
		// scheme 1: 10 gold)
		driver.rechargePaidByTest(server::orderPaid);
		assertEquals(20, gold());

		// the VIP mark: message 1, 80
		VIPSetActivity vip = driver.openFromCity(80, VIPSetActivity.class);
		driver.tapAndWaitFor(R.id.btn_VIPSetConfirm, VIPSetActivity.class);
		assertTrue(driver.describe(), driver.describe().contains(vip.getString(R.string.SelectVIPSetSchemeTip)));
		driver.cancelDialog();

		// scheme 1 (Scheme4VIP: 10 gold, one day)
		vip.findViewById(1).performClick();
		driver.tapAndWaitFor(R.id.btn_VIPSetConfirm, VIPSetActivity.class);
		driver.confirmDialog();
		driver.waitFor("the city after the stand-in's answer", () -> driver.top() instanceof MainActivity);
		assertEquals(10, gold());
		assertTrue(GmCenter.instance().getPlayer().mIsVip);
		// the stand-in's own count, by the city's sync
		GmCenter.instance().SynchroDataRequest();
		driver.pumpFor(1500);
		assertEquals(10, gold());
		assertFalse(driver.describe().contains(vip.getString(R.string.SelectVIPSetSchemeTip)));

		// resources for gold from the city's stock page (message 1, 48): grain's row (eResType 4), 1000 for 1 gold
		driver.openFromCity(48, ResInfoActivity.class);
		driver.tapAndWaitFor(R.id.btn_buyRes, GoldBuyActivity.class);
		GoldBuySubActivity sub = driver.tapTagAndWaitFor(4, GoldBuySubActivity.class);
		assertEquals("粮食", ((android.widget.TextView) sub.findViewById(R.id.tv_resName)).getText().toString());
		double grain = StartDriver.stock().mGrain;
		driver.type(R.id.et_resSelSum, "1000");
		driver.tap(R.id.btn_selectok);
		driver.waitFor("the stand-in's answer", () -> driver.top() instanceof GoldBuyActivity);
		GmCenter.instance().SynchroDataRequest();
		driver.waitFor("the bought grain in the city's stock", () -> StartDriver.stock().mGrain >= grain + 1000);
		assertEquals(9, gold());
		driver.closeAll();
	}
}

package com.evnomex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evnomex.model.GmCenter;
import com.evnomex.start.StartDriver;
import com.evnomex.start.StartRun;
import com.evnomex.vellalin.bltx.R;
import com.vellalin.mg.Vellalin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Job 30: recharge from the city's recharge icon. The order goes to the stand-in's notify address,
 * the billing stand-in answers unpaid and the gold stays; paid by this test's own code, the gold
 * the stand-in credits shows. With the stand-in gone, the order can't be sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class RechargeTest {

	private StandInServer server;

	@After
	public void stopServer() {
		Vellalin.paidByTest = null;
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
	}

	@Test
	public void anOrderGoesOutUnpaidAndOnlyATestPaysIt() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/RechargeTest"), 120_000);
		driver.start(new StartDriver.Account("payer", "Riverton", "Orsolo"));
		long playerId = GmCenter.instance().getPlayer().mPlayerId;

		// the HUD's recharge icon: message 1, 82
		ChargeActivity charge = driver.openFromCity(82, ChargeActivity.class);
		TextView credit = (TextView) charge.findViewById(R.id.charge_credit);
		// a new player's 10 gold (NewPlayerInitRes)
		assertEquals("10", credit.getText().toString());
		List<String> billed = new ArrayList<String>();
		Vellalin.paidByTest = p -> billed.add(p.eif) && false;

		driver.tapAndWaitFor(R.id.btn_reCharge, ChargeActivity.class);
		driver.waitFor("the billing stand-in's answer", () -> billed.size() == 1);
		List<String> orders = server.rechargeOrders();
		assertEquals(1, orders.size());
		String serial = billed.get(0);
		assertEquals(32, serial.length());
		assertEquals(serial + " " + playerId + " unpaid", orders.get(0));
		driver.pumpFor(500);
		assertEquals("10", credit.getText().toString());
		assertFalse(driver.describe().contains(charge.getString(R.string.transactionSucess)));

		// paid by this test: the stand-in credits the gold, pushes the notice, the sync brings it
		Vellalin.paidByTest = p -> billed.add(p.eif) && server.orderPaid(p.eif);
		driver.tapAndWaitFor(R.id.btn_reCharge, ChargeActivity.class);
		driver.waitFor("the credited gold on the label", () -> !"10".equals(credit.getText().toString()));
		assertEquals("20", credit.getText().toString());
		assertTrue(driver.describe(), driver.describe().contains(charge.getString(R.string.transactionSucess)));
		driver.confirmDialog();

		// the notify address gone: the order can't be sent, nothing is billed
		server.stop();
		driver.tapAndWaitFor(R.id.btn_reCharge, ChargeActivity.class);
		String fail = charge.getString(R.string.sendOrderFail);
		driver.waitFor("the send failure", () -> driver.describe().contains(fail));
		assertEquals(2, billed.size());
		assertEquals("20", credit.getText().toString());
		driver.closeAll();
	}
}

package com.evnomex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnomex.activity.MarketActivity;
import com.evnomex.activity.SaleMyGoodsActivity;
import com.evnomex.start.ShadowSdkSandboxActivityAuthority;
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

/** Job 13: buying another player's grain lot in the market, with copper that goes to him. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS, shadows = ShadowSdkSandboxActivityAuthority.class)
public class MarketTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.others");
		System.clearProperty("standin.consign");
		System.clearProperty("standin.knapsack");
	}

	/** The buy (or sale) button of a row as the list's adapter makes it (a row may lie below the shown part). */
	private static View buyButton(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((ViewGroup) v.findViewById(R.id.rl_sale)).getChildAt(0);
	}

	@Test
	public void aGrainLotIsBoughtFromAnotherMerchant() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// the buyer returns (his knapsack comes with the start) with 3 keys
		System.setProperty("standin.others", "grocer/Hadrik/Millford,PTMMOGOObuyer/Ysolde/Riverton");
		System.setProperty("standin.knapsack", "401x3");
		// Hadrik's lots: 1000 grain for 500 copper; 1000 grain for more copper than a new city holds
		System.setProperty("standin.consign", "Hadrik/FOOD/1000/500,Hadrik/FOOD/1000/9000");
		server = new StandInServer();
		server.start();
		long merchantCopper = server.copper("Hadrik");
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/MarketTest"), 120_000);
		driver.start(new StartDriver.Account("buyer", "Riverton", "Ysolde"));

		// the market building: message 1, 39; the buy page's grain tab comes first
		MarketActivity market = driver.openFromCity(39, MarketActivity.class);
		ListView lots = (ListView) driver.findAll(R.id.lv_marketcontent).get(0);
		driver.waitFor("the grain lots", () -> lots.getAdapter() != null && lots.getAdapter().getCount() == 2);
		driver.screen("grain lots");
		// the buy page as wide as the market, both lots shown
		assertTrue(lots.getWidth() + " px", lots.getWidth() > market.getWindow().getDecorView().getWidth() * 9 / 10);
		assertEquals(2, lots.getChildCount());
		double copper = StartDriver.stock().mCopper, grain = StartDriver.stock().mGrain;

		// the dear lot: refused on the page
		buyButton(lots, 1).performClick();
		driver.pumpFor(200);
		assertEquals(market.getString(R.string.lackCopper), ShadowToast.getTextOfLatestToast());
		assertEquals(2, lots.getAdapter().getCount());

		buyButton(lots, 0).performClick();
		driver.waitFor("the lot gone", () -> lots.getAdapter().getCount() == 1);
		driver.pumpFor(1000);
		assertEquals(copper - 500, StartDriver.stock().mCopper, 5.0);
		assertEquals(grain + 1000, StartDriver.stock().mGrain, 5.0);
		// his city makes 100 copper an hour meanwhile
		assertEquals(merchantCopper + 500, server.copper("Hadrik"), 10.0);

		// the sale page: the 4 resources and the keys, all rows shown
		driver.tap(R.id.btn_sale);
		ListView goods = (ListView) driver.findAll(R.id.lv_marketcontent).get(0);
		assertEquals(5, goods.getChildCount());
		// all 3 keys consigned: the keys leave the sale page
		buyButton(goods, 4).performClick();
		driver.waitForActivity(SaleMyGoodsActivity.class);
		driver.type(R.id.et_selectnum, "3");
		driver.type(R.id.et_unitprice, "50");
		driver.tap(R.id.btn_selectok);
		driver.waitForActivity(MarketActivity.class);
		assertEquals(4, goods.getAdapter().getCount());
		driver.closeAll();
	}
}

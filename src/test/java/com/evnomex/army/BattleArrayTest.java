package com.evnomex.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnomex.activity.BattleArraySetActivity;
import com.evnomex.activity.JibdoorActivity;
import com.evnomex.activity.JibdoorArrayActivity;
import com.evnomex.activity.OfficialActivity;
import com.evnomex.model.GameTypeName;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 08: learning a battle array in the hidden-door hall and defending the city with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class BattleArrayTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
	}

	@Test
	public void learnsTheArrowsArrayAndDefendsTheCityWithIt() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.02");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/BattleArrayTest"), 120_000);
		driver.start(new StartDriver.Account("tactician", "Vale", "Sorrel"));

		// AnchorSpec place 7 is the hidden-door hall (building type 12)
		JibdoorActivity hall = driver.tapCityMap("building7", JibdoorActivity.class);
		ViewGroup rows = (ViewGroup) hall.findViewById(R.id.ll_building3);
		assertEquals(hall.getString(R.string.unlearn), status(rows.getChildAt(0)));
		// the row's button carries the array type (1, arrows) as its id
		rows.getChildAt(0).findViewById(1).performClick();
		JibdoorArrayActivity learn = driver.waitForActivity(JibdoorArrayActivity.class);
		learn.findViewById(R.id.btn_arrayLearn).performClick();
		driver.waitFor("the hall again", () -> driver.top() == hall);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.residueTimeView).getVisibility());
		driver.screen("arrows being learned");
		driver.waitFor("the learning's end", () -> hall.getString(R.string.primary).equals(status(rows.getChildAt(0))));
		driver.screen("arrows learned");
		hall.findViewById(R.id.btn_close).performClick();
		driver.pumpFor(100);

		// the city hall (place 1), its battle-array button
		driver.tapCityMap("building1", OfficialActivity.class);
		BattleArraySetActivity set = driver.tapAndWaitFor(R.id.btn_battleArraySet, BattleArraySetActivity.class);
		// the mistakes: confirming with none chosen sends nothing; an unlearned array (2) is not taken
		set.findViewById(R.id.btn_confirm).performClick();
		driver.pumpFor(300);
		assertTrue(driver.top() == set);
		ShadowToast.reset();
		set.findViewById(R.id.ll_battleArray).findViewWithTag(2).performClick();
		assertEquals(set.getString(R.string.gotoJibdoorLearnTip), ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.ll_battleArray).findViewWithTag(1).performClick();
		set.findViewById(R.id.btn_confirm).performClick();
		driver.waitFor("the stand-in's answer to 95", () -> set.isFinishing());
		assertEquals(1, GmCenter.instance().getGmCityInfo().mDefensiveBattleArray);
		// reopened, the screen names arrows as the city's array
		driver.waitFor("the city hall again", () -> driver.top() instanceof OfficialActivity);
		BattleArraySetActivity again = driver.tapAndWaitFor(R.id.btn_battleArraySet, BattleArraySetActivity.class);
		assertEquals(GameTypeName.getZhenfaName(1), ((TextView) again.findViewById(R.id.tv_haveSet)).getText().toString());
		again.findViewById(R.id.btn_close).performClick();
		driver.waitFor("the city hall again", () -> driver.top() instanceof OfficialActivity);
		// closed as the user does, so that no screen is left listening to the connection
		driver.top().findViewById(R.id.btn_close).performClick();
		driver.pumpFor(100);
		driver.closeAll();
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.methoditemstatus)).getText().toString();
	}
}

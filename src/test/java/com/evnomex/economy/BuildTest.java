package com.evnomex.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.activity.AcademyActivity;
import com.evnomex.activity.AcademytechActivity;
import com.evnomex.activity.BuildActivity;
import com.evnomex.activity.BuildingUpgradeActivity;
import com.evnomex.activity.ContainUpgradeActivity;
import com.evnomex.activity.DefenBuildingActivity;
import com.evnomex.activity.DefenBuildingUpgradeActivity;
import com.evnomex.activity.LumbermillActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.SpeedupActivity;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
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

/** Job 04: build a lumber mill on an empty place of the city and upgrade one of its sub-buildings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class BuildTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.startBuildings");
	}

	private static GenerateRes generateRes() {
		return (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
	}

	private static ConsumeRes stock() {
		ConsumeRes r = new ConsumeRes();
		generateRes().getGeneratedRes(r);
		return r;
	}

	@Test
	public void buildALumberMillThenUpgradeItsFirstSubBuilding() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.05");
		System.setProperty("standin.startBuildings", "college:8:1");
		server = new StandInServer();
		server.start();
		StartDriver d = new StartDriver(new File(StartDriver.buildDir(), "start-screens/BuildTest"), 120_000);
		StartDriver.Account acc = new StartDriver.Account("builder", "Stonehold", "Aldric");
		d.start(acc);
		ConsumeRes before = stock();

		// place 1 is empty: the build list offers the lumber mill at LumbermillUpgradeRes level 1's cost
		BuildActivity build = d.tapCityMap("building1", BuildActivity.class);
		assertTrue(d.describe(), d.describe().contains("伐木场"));
		// a volume key first: the build answer is still handled
		build.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		build.findViewById(1).performClick();
		d.waitFor("the new lumber mill", () -> d.top() instanceof MainActivity);
		City.GmBuilding mill = null;
		for (City.GmBuilding b : GmCenter.instance().getGmCityInfo().mBuildings)
			if (b.mBuildSeq == 1)
				mill = b;
		assertNotNull("a building at place 1", mill);
		assertEquals(1, mill.mBuildingType);
		assertEquals(4, mill.mChildrenBuildings.size());
		assertEquals(1, mill.mChildrenBuildings.get(0).mLevel);
		assertEquals(before.mWood - 50, stock().mWood, 2);
		assertEquals(before.mCopper - 50, stock().mCopper, 2);

		// its first sub-building: upgrade, countdown, then level 2 with LumbermillLevel's output 200
		d.tapCityMap("building1", LumbermillActivity.class);
		View row = ((ViewGroup) d.top().findViewById(R.id.ll_building3)).getChildAt(0);
		BuildingUpgradeActivity up = d.tapAndWaitFor(row.findViewById(R.id.btn_upgradeSpeedup), BuildingUpgradeActivity.class);
		d.tapAndWaitFor(up.findViewById(R.id.upgradeConfirm), LumbermillActivity.class);
		View counting = ((ViewGroup) d.top().findViewById(R.id.ll_building3)).getChildAt(0);
		assertEquals(View.VISIBLE, counting.findViewById(R.id.Residuetime).getVisibility());
		d.waitFor("level 2 on the first row", () -> "2".equals(text(firstRow(d), R.id.lumbermillItemlevel)));
		assertEquals("200", text(firstRow(d), R.id.lumbermillItemOutput));
		d.screen("lumber mill 1 at level 2");
		// while the upgrade screen is open its 1 s refresh follows the stock: short, the confirm goes
		ConsumeRes had = stock();
		up = d.tapAndWaitFor(secondRow(d).findViewById(R.id.btn_upgradeSpeedup), BuildingUpgradeActivity.class);
		assertEquals(View.VISIBLE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		generateRes().setGeneratedRes(new ConsumeRes());
		d.pumpFor(1500);
		assertEquals(View.GONE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		generateRes().setGeneratedRes(had);
		// enough again: the refresh brings the confirm back
		d.pumpFor(1500);
		assertEquals(View.VISIBLE, up.findViewById(R.id.upgradeConfirm).getVisibility());
		up.findViewById(R.id.btn_close).performClick();
		d.waitFor("the lumber mill", () -> d.top() instanceof LumbermillActivity);
		d.top().findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// the depot (place 6): its upgrade counts down on the same screen, whose button then opens the speed-up
		ContainUpgradeActivity depot = d.tapCityMap("building6", ContainUpgradeActivity.class);
		Button go = (Button) depot.findViewById(R.id.btn_selectok);
		go.performClick();
		d.waitFor("the depot's countdown", () -> depot.getString(R.string.speedup).contentEquals(go.getText()));
		d.screen("depot upgrading");
		d.tapAndWaitFor(go, SpeedupActivity.class);
		d.top().findViewById(R.id.btn_close).performClick();
		d.waitFor("the depot", () -> d.top() instanceof ContainUpgradeActivity);
		depot.findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// a trap offered while city defence (tech 8) is unlearned: trapunbuildtips, nothing sent
		City.GmBuildParam trap = new City.GmBuildParam();
		trap.mPosSeq = 10;
		trap.mBuildType.add(16);
		d.openFromCity(1, trap, BuildActivity.class);
		ShadowToast.reset();
		d.top().findViewById(16).performClick();
		d.pumpFor(200);
		assertEquals(d.top().getString(R.string.trapunbuildtips), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(d.top().getString(R.string.techdefence)));
		assertTrue(d.top() instanceof BuildActivity);
		d.top().findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// city defence learned in the academy for TechCityDefenseUpgrade level 1's 500 copper; then a trap on the
		// empty place 27, and its upgrade screen's confirm, then a countdown
		AcademyActivity academy = d.tapCityMap("building8", AcademyActivity.class);
		AcademytechActivity tech = d.tapAndWaitFor(academy.findViewById(8), AcademytechActivity.class);
		assertEquals("500", ((TextView) tech.findViewById(R.id.resCoppercashneed)).getText().toString());
		float copper = stock().mCopper;
		d.tapAndWaitFor(tech.findViewById(R.id.btn_techLearn), AcademyActivity.class);
		assertEquals(copper - 500, stock().mCopper, 2);
		d.waitFor("city defence learned", () -> GmCenter.instance().getGmTechsInfo().get(8) != null);
		academy.findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);
		d.tapCityMap("building27", BuildActivity.class).findViewById(16).performClick();
		d.waitFor("the new trap", () -> d.top() instanceof MainActivity);
		DefenBuildingActivity pit = d.tapCityMap("building27", DefenBuildingActivity.class);
		DefenBuildingUpgradeActivity pu = d.tapAndWaitFor(pit.findViewById(R.id.btn_selectok), DefenBuildingUpgradeActivity.class);
		d.tapAndWaitFor(pu.findViewById(R.id.btn_selectok), DefenBuildingActivity.class);
		assertEquals(View.VISIBLE, pit.findViewById(R.id.ll_remaintime).getVisibility());
		pit.findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// the next start reads the city defence tech (8) learned above, and the lumber mill is still there
		// (the upgrades end first: this JVM's app keeps its timer tasks across closeAll, a new process would not)
		d.waitFor("the upgrades over", () -> GmCenter.instance().getGmTimerQueue().getUpBuildingSize() == 0);
		d.closeAll();
		d.start(acc);
		assertEquals(1, GmCenter.instance().getGmTechsInfo().get(8).mLevel);
		assertEquals(1, GmCenter.instance().getGmCityInfo().findBuildingById(mill.mBuildingId).mBuildingType);

		// a stock below the cost: no Build button on the list
		generateRes().setGeneratedRes(new ConsumeRes());
		build = d.tapCityMap("building10", BuildActivity.class);
		assertEquals(View.GONE, build.findViewById(R.id.ll_building).findViewById(R.id.btn_build).getVisibility());
		d.closeAll();
	}

	private static View firstRow(StartDriver d) {
		return ((ViewGroup) d.top().findViewById(R.id.ll_building3)).getChildAt(0);
	}

	private static View secondRow(StartDriver d) {
		return ((ViewGroup) d.top().findViewById(R.id.ll_building3)).getChildAt(1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

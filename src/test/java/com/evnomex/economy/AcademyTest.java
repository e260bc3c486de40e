package com.evnomex.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnomex.activity.AcademyActivity;
import com.evnomex.activity.AcademyUpgradeActivity;
import com.evnomex.activity.AcademytechActivity;
import com.evnomex.gmtask.GenerateRes;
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

/** Job 06: raise the academy, learn the lumber tech for copper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class AcademyTest {

	/**
	 * Still null if the test fails before creating it, which is why the teardown checks.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// The properties are JVM-wide, so clearing them keeps the next test from inheriting this
		// seed.
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.startBuildings");
	}

	@Test
	public void raiseTheAcademyThenLearnTheLumberTech() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.1");
		System.setProperty("standin.startBuildings", "college:8:1");
		server = new StandInServer();
		server.start();
		StartDriver d = new StartDriver(new File(StartDriver.buildDir(), "start-screens/AcademyTest"), 120_000);
		d.start(new StartDriver.Account("scholar", "Inkwell", "Sage"));

		// the academy (place 8, built at the start, level 1): upgrade, countdown, then level 2 with CollegeLevel's 4 %
		AcademyActivity academy = d.tapCityMap("building8", AcademyActivity.class);
		AcademyUpgradeActivity up = d.tapAndWaitFor(academy.findViewById(R.id.academyUpgrade), AcademyUpgradeActivity.class);
		d.tapAndWaitFor(up.findViewById(R.id.upgradeConfirm), AcademyActivity.class);
		// The countdown shows as soon as the confirm returns to the academy, before the level
		// changes.
		assertEquals(View.VISIBLE, academy.findViewById(R.id.academyResiduetime).getVisibility());
		d.waitFor("the academy at level 2", () -> "2".equals(text(academy, R.id.curbuildingLevel)));
		assertEquals("4%", text(academy, R.id.curlearnSpeedadd));

		// the lumber tech (row 0): learn for TechLumberUpgrade level 1's 500 copper
		float copper = stock().mCopper;
		// Inside each row, the view id equals the tech's index: 0 for lumber, then 1 and 2 below.
		AcademytechActivity tech = d.tapAndWaitFor(row(academy, 0).findViewById(0), AcademytechActivity.class);
		assertEquals("500", text(tech, R.id.resCoppercashneed));
		d.tapAndWaitFor(tech.findViewById(R.id.btn_techLearn), AcademyActivity.class);
		// A delta of 2 allows for float drift; for example, 1200 copper before must read 698 to
		// 702 after.
		assertEquals(copper - 500, stock().mCopper, 2);
		assertEquals(View.VISIBLE, row(academy, 0).findViewById(R.id.residueTimeView).getVisibility());

		// while it runs the research queue (queuesize up_tecbatry 1) is full
		tech = d.tapAndWaitFor(row(academy, 1).findViewById(1), AcademytechActivity.class);
		// The toast buffer is reset so that the assertion reads the refusal's toast and not an
		// older one.
		ShadowToast.reset();
		tech.findViewById(R.id.btn_techLearn).performClick();
		assertEquals(tech.getString(R.string.techQueueisfullTip), ShadowToast.getTextOfLatestToast());
		tech.findViewById(R.id.btn_close).performClick();
		d.waitFor("the academy", () -> d.top() == academy);

		// The research queue frees up only when this level arrives, after which the row shows the
		// 5 % gain.
		d.waitFor("the lumber tech at level 1", () -> "1".equals(text(row(academy, 0), R.id.techitemlevel)));
		assertEquals("5%", text(row(academy, 0), R.id.techCurincrement));
		assertTrue(GmCenter.instance().getGmTechsInfo().get(0).mLevel == 1);

		// too little copper: the cost in ColorLack, resourceLackTip, no learn button
		generateRes().setGeneratedRes(new ConsumeRes());
		tech = d.tapAndWaitFor(row(academy, 2).findViewById(2), AcademytechActivity.class);
		assertEquals(tech.getColor(R.color.ColorLack), ((TextView) tech.findViewById(R.id.resCoppercashneed)).getCurrentTextColor());
		assertEquals(View.VISIBLE, tech.findViewById(R.id.resourceLackTip).getVisibility());
		assertEquals(View.GONE, tech.findViewById(R.id.btn_techLearn).getVisibility());
		d.closeAll();
	}

	/**
	 * Relies on the list's children being in tech-index order.
	 */
	private static View row(AcademyActivity academy, int type) {
		return ((ViewGroup) academy.findViewById(R.id.ll_building4)).getChildAt(type);
	}

	private static GenerateRes generateRes() {
		return (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
	}

	/**
	 * Copies the task's current stock into a fresh ConsumeRes, so each call is a separate
	 * snapshot.
	 */
	private static ConsumeRes stock() {
		ConsumeRes r = new ConsumeRes();
		generateRes().getGeneratedRes(r);
		return r;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/**
	 * A second overload, because an Activity is not a View.
	 */
	private static String text(android.app.Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}

package com.evnomex.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.activity.ContainUpgradeActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.SpeedupActivity;
import com.evnomex.activity.TimeManageActivity;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GMID;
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

/** Job 09: the running upgrades in one list, and a speed-up for gold. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class SpeedupTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.gold");
	}

	@Test
	public void listTheUpgradesAndSpeedOneUpForGold() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.1");
		System.setProperty("standin.gold", "Hasty:2");
		server = new StandInServer();
		server.start();
		StartDriver d = new StartDriver(new File(StartDriver.buildDir(), "start-screens/SpeedupTest"), 120_000);
		d.start(new StartDriver.Account("hurrier", "Quickford", "Hasty"));

		// the depot (place 2, DepotUpgradeRes level 2: 120 s, 12 here): one row in the list
		upgrade(d, "building2").findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);
		TimeManageActivity list = d.openFromCity(97, TimeManageActivity.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_timeList);
		assertEquals(1, rows.getChildCount());
		assertTrue(text(row(rows, "升级仓库"), R.id.tv_timeValue), text(row(rows, "升级仓库"), R.id.tv_timeValue).matches("00:00:(09|1[0-2])"));

		// 20 gold (scheme 3) with 2 → accountLackTip and nothing sent; scheme 1 (1 gold, 15 min) ends it
		SpeedupActivity sp = d.tapAndWaitFor(row(rows, "升级仓库").findViewById(R.id.btn_speedUp), SpeedupActivity.class);
		sp.findViewById(3).performClick();
		AlertDialog lack = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(sp.getString(R.string.accountLackTip),
				((TextView) lack.findViewById(android.R.id.message)).getText().toString());
		lack.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		d.tapAndWaitFor(sp.findViewById(1), TimeManageActivity.class);
		assertEquals("00:00:00", text(row(rows, "升级仓库"), R.id.tv_timeValue));
		assertEquals(1, gold(), 0);
		d.waitFor("the list without the row", () -> rows.getChildCount() == 0);
		assertEquals(2, GmCenter.instance().getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_DEPOT).mLevel);
		list.findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);

		// the cellar (place 3), opened again while it upgrades with a stock short of the (paid) level's cost
		upgrade(d, "building3").findViewById(R.id.btn_close).performClick();
		d.waitFor("the city", () -> d.top() instanceof MainActivity);
		ConsumeRes had = stock();
		generateRes().setGeneratedRes(new ConsumeRes());
		ContainUpgradeActivity cellar = d.tapCityMap("building3", ContainUpgradeActivity.class);
		generateRes().setGeneratedRes(had);
		// a scheme tapped once its time has run out shows UpgradeIsFinishedTip
		SpeedupActivity sp2 = d.tapAndWaitFor(cellar.findViewById(R.id.btn_selectok), SpeedupActivity.class);
		d.waitFor("the cellar's time over", () -> "00".equals(text(sp2.getWindow().getDecorView(), R.id.residueSecond)));
		ShadowToast.reset();
		sp2.findViewById(1).performClick();
		assertEquals(sp2.getString(R.string.UpgradeIsFinishedTip), ShadowToast.getTextOfLatestToast());
		assertEquals(1, gold(), 0);
		// when it has ended, the stock covers the next level: the cellar's upgrade button works again
		sp2.findViewById(R.id.btn_close).performClick();
		d.waitFor("the cellar at level 2", () -> d.top() == cellar
				&& GmCenter.instance().getGmCityInfo().findBuildingById(cellar.getIntent().getLongExtra("buildingid", 0)).mLevel == 2);
		d.pumpFor(300);
		assertTrue(cellar.findViewById(R.id.btn_selectok).isClickable());
		d.closeAll();
	}

	/** Opens the depot or cellar at this place and upgrades it; the screen stays open for the speed-up. */
	private static ContainUpgradeActivity upgrade(StartDriver d, String place) throws Exception {
		ContainUpgradeActivity up = d.tapCityMap(place, ContainUpgradeActivity.class);
		Button go = (Button) up.findViewById(R.id.btn_selectok);
		go.performClick();
		d.waitFor("the countdown", () -> up.getString(R.string.speedup).contentEquals(go.getText()));
		return up;
	}

	private static GenerateRes generateRes() {
		return (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
	}

	private static ConsumeRes stock() {
		ConsumeRes r = new ConsumeRes();
		generateRes().getGeneratedRes(r);
		return r;
	}

	private static float gold() {
		return stock().mGold;
	}

	private static View row(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (name.equals(text(rows.getChildAt(i), R.id.tv_timeName)))
				return rows.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}

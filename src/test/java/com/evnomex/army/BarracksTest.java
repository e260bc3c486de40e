/*
 * Trains infantry in the barracks against a StandInServer with time scaled by 0.02 and a city that
 * starts with the barracks at place 9. The flow taps the barracks on the city map and checks that
 * training with no count is refused and that an oversized count is clamped. It then trains 5,
 * waits for them to join and checks the wood spent. Last, it waits out an upgrade and compares the
 * training-time cut shown before and after.
 */
package com.evnomex.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.BarracksActivity;
import com.evnomex.activity.BarracksTrainActivity;
import com.evnomex.activity.BarracksUpgradeActivity;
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

/** Job 07: the barracks, from the city map, trains infantry against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class BarracksTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.timeScale");
		// Clears all three properties this test sets.
		System.clearProperty("standin.startBuildings");
	}

	@Test
	public void trainsInfantryThatJoinTheCityWhenTheCountdownEnds() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.timeScale", "0.02");
		// Puts the barracks at place 9 at level 1, the level asserted before the upgrade.
		System.setProperty("standin.startBuildings", "barrack:9:1");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/BarracksTest"), 120_000);
		driver.start(new StartDriver.Account("drillmaster", "Fort", "Varro"));

		// AnchorSpec place 9 is the barracks' place; this city starts with it built
		BarracksActivity barracks = driver.tapCityMap("building9", BarracksActivity.class);
		ViewGroup rows = (ViewGroup) barracks.findViewById(R.id.ll_building3);
		// The barracks lists four rows, and the first one is the infantry row.
		assertEquals(4, rows.getChildCount());
		View infantry = rows.getChildAt(0);
		assertEquals("0", text(infantry, R.id.soldierQuantity));
		// The row's train button has id 0, which a layout-inflated view never gets, so the id was
		// set in code.
		infantry.findViewById(0).performClick();
		BarracksTrainActivity train = driver.waitForActivity(BarracksTrainActivity.class);

		// the mistake: Train with no count
		ShadowToast.reset();
		train.findViewById(R.id.trainConfirm).performClick();
		assertEquals(train.getString(R.string.SpecifytraincountTip), ShadowToast.getTextOfLatestToast());
		// more than the stock covers is clamped to what it covers
		EditText count = (EditText) train.findViewById(R.id.soldierCount);
		// The maximum on screen, the count the stock covers, is read before anything is typed.
		String max = ((TextView) train.findViewById(R.id.MaxTrainCount)).getText().toString();
		count.setText("999999");
		// The clamp is triggered by the editor's done action, so one is sent after each typed
		// count.
		count.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(max, count.getText().toString());

		// Wood before training, kept for the cost check once the training ends.
		float wood = StartDriver.stock().mWood;
		count.setText("5");
		count.onEditorAction(EditorInfo.IME_ACTION_DONE);
		train.findViewById(R.id.trainConfirm).performClick();
		// The barracks is back on top once the training request has gone through.
		driver.waitFor("the barracks again", () -> driver.top() == barracks);
		infantry = rows.getChildAt(0);
		assertEquals(View.VISIBLE, infantry.findViewById(R.id.trainingView).getVisibility());
		assertEquals("5", text(infantry, R.id.trainingQuantity));
		driver.screen("5 infantry in training");

		// Done only when the stationed count reads 5 and the training view is gone, so a row that
		// is half updated doesn't pass.
		driver.waitFor("the training's end", () -> "5".equals(text(rows.getChildAt(0), R.id.soldierQuantity))
				&& rows.getChildAt(0).findViewById(R.id.trainingView).getVisibility() != View.VISIBLE);
		driver.screen("5 infantry stationed");
		// the stock the 73 answer gave: 5 x ForceTrainingRequried's 20 wood less (and a few seconds' growth)
		assertEquals(wood - 100, StartDriver.stock().mWood, 2);

		// the barracks' upgrade: a countdown, then the next level's training-time cut
		TextView level = (TextView) barracks.findViewById(R.id.curbuildingLevel);
		assertEquals("1", level.getText().toString());
		// The next level's training cut, saved now, must show as the current cut once the barracks
		// reaches level 2.
		String nextCut = ((TextView) barracks.findViewById(R.id.nexttrainSpeedadd)).getText().toString();
		driver.tapAndWaitFor(R.id.barracksUpgrade, BarracksUpgradeActivity.class).findViewById(R.id.upgradeConfirm)
				.performClick();
		driver.waitFor("the barracks again", () -> driver.top() == barracks);
		// The remaining-time view shows while the upgrade runs.
		assertEquals(View.VISIBLE, barracks.findViewById(R.id.barracksResiduetime).getVisibility());
		driver.screen("barracks upgrading");
		// Level 2 on the same TextView marks the end of the upgrade's countdown.
		driver.waitFor("the upgrade's end", () -> "2".equals(level.getText().toString()));
		assertEquals(nextCut, ((TextView) barracks.findViewById(R.id.curtrainSpeedadd)).getText().toString());
		driver.screen("barracks at level 2");
		// closed as the user does, so that no screen is left listening to the connection
		driver.top().findViewById(R.id.btn_close).performClick();
		// A short pump lets the close take effect before closeAll.
		driver.pumpFor(100);
		driver.closeAll();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

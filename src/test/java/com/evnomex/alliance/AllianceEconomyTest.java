/*
 * Drives the app through StartDriver against a StandInServer. A level-5 leader with 20000 copper
 * founds an alliance, takes the leader's daily gift, donates stone to the treasury and trains
 * alliance footmen until they join. System properties set before the server starts configure it,
 * and stopServer clears them after the run. Each step taps a button, then waits for the expected
 * activity or text before asserting. The two helpers wait for a typed top screen and read a
 * TextView by id.
 */
package com.evnomex.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.UnionActivity;
import com.evnomex.activity.UnionArmyTrainActivity;
import com.evnomex.activity.UnionArmyTrainListActivity;
import com.evnomex.activity.UnionCreateActivity;
import com.evnomex.activity.UnionManageActivity;
import com.evnomex.activity.UnionNoJoinActivity;
import com.evnomex.activity.UnionResourceActivity;
import com.evnomex.activity.UnionResourceDonateActivity;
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

/** Job 27: a new alliance's leader donates stone for contribution and trains alliance footmen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class AllianceEconomyTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// Clears every property the test sets, so that later tests in the same JVM don't inherit
		// the level, copper or time scale.
		for (String p : new String[] { "standin.guideFinished", "standin.level", "standin.copper", "standin.timeScale" })
			System.clearProperty(p);
	}

	@Test
	public void donatesStoneAndTrainsFootmen() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// Values take the form name:value, keyed by the character name that is passed to Account
		// below (Brenna).
		System.setProperty("standin.level", "Brenna:5");
		System.setProperty("standin.copper", "Brenna:20000");
		// 10 footmen take 300 s by ForceTrainingRequried.csv: 6 s here
		System.setProperty("standin.timeScale", "0.02");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/AllianceEconomyTest"), 120_000);
		driver.start(new StartDriver.Account("treasurer", "Keep", "Brenna"));

		// Message 41 lands on UnionNoJoinActivity here because the leader has no alliance yet; in
		// AllianceMapTest the seeded alliance makes the same call open UnionActivity.
		driver.openFromCity(41, UnionNoJoinActivity.class);
		UnionCreateActivity create = driver.tapAndWaitFor(R.id.btn_createUnion, UnionCreateActivity.class);
		((EditText) create.findViewById(R.id.et_inputUnionName)).setText("Iron");
		((EditText) create.findViewById(R.id.et_inputUnionIntro)).setText("Smiths and miners");
		create.findViewById(R.id.btn_create).performClick();
		// The home screen is awaited first and its name separately after, since the screen can be
		// on top before its info is filled in.
		UnionActivity home = waitForTop(driver, UnionActivity.class);
		driver.waitFor("the alliance info", () -> "Iron".equals(text(home, R.id.text_unionName)));

		// the leader's daily gift (JobsHall 20021) fills the new alliance's treasury
		driver.tapAndWaitFor(R.id.btn_unionManage, UnionManageActivity.class).findViewById(R.id.btn_dayGive).performClick();
		// The gift dialog is recognised by its rewardsConfirm button, not just by being the latest
		// one, so an earlier dialog still showing cannot satisfy the wait.
		driver.waitFor("the gift", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rewardsConfirm) != null);
		Dialog gift = ShadowDialog.getLatestDialog();
		gift.findViewById(R.id.rewardsConfirm).performClick();
		// Closes the management screen so that the alliance home is on top again before the
		// treasury button is tapped.
		driver.top().findViewById(R.id.btn_close).performClick();
		waitForTop(driver, UnionActivity.class);

		UnionResourceActivity treasury = driver.tapAndWaitFor(R.id.btn_unionResource, UnionResourceActivity.class);
		// Only the count before the slash is checked (the stone in the treasury after the gift);
		// the part after the slash is left unchecked.
		assertTrue(text(treasury, R.id.text_stoneNum).startsWith("5000/"));
		UnionResourceDonateActivity donate = driver.tapAndWaitFor(R.id.btn_donate, UnionResourceDonateActivity.class);
		// the mistake: nothing chosen
		ShadowToast.reset();
		donate.findViewById(R.id.btn_selectok).performClick();
		assertEquals(donate.getString(R.string.plsChooseDonateRes), ShadowToast.getTextOfLatestToast());
		// Identity check: the donate screen is still on top, so the empty donation was refused
		// without leaving it.
		assertTrue(driver.top() == donate);
		((EditText) donate.findViewById(R.id.et_stoneSelSum)).setText("1000");
		donate.findViewById(R.id.btn_selectok).performClick();
		// The treasury reference taken before the donation is read again, so that screen must
		// refresh its own views when it comes back to the top.
		waitForTop(driver, UnionResourceActivity.class);
		driver.screen("treasury after the donation");
		// The 5000 before the donation plus the 1000 donated gives 6000.
		assertTrue(text(treasury, R.id.text_stoneNum).startsWith("6000/"));
		treasury.findViewById(R.id.btn_close).performClick();
		waitForTop(driver, UnionActivity.class);
		// AllianceDonate.csv: stone counts 1 point per 1000
		assertEquals("1", text(home, R.id.tv_myContribValues));

		UnionArmyTrainListActivity army = driver.tapAndWaitFor(R.id.btn_unionArmy, UnionArmyTrainListActivity.class);
		// No footmen yet, so the final count of 10 can only come from this batch.
		assertEquals("0", text(army, R.id.tv_footmanNum));
		UnionArmyTrainActivity train = driver.tapAndWaitFor(R.id.btn_footmanTrainSpeed, UnionArmyTrainActivity.class);
		((EditText) train.findViewById(R.id.et_trainSelNum)).setText("10");
		train.findViewById(R.id.btn_trainConfirm).performClick();
		waitForTop(driver, UnionArmyTrainListActivity.class);
		// The training row is awaited rather than asserted, since it appears only after the list
		// screen is back on top.
		driver.waitFor("the batch", () -> army.findViewById(R.id.ll_footmanTraining).getVisibility() == View.VISIBLE);
		driver.screen("10 footmen in training");
		assertEquals("10", text(army, R.id.tv_footmanTrainingNum));
		// Only the hh:mm:ss format of the remaining time is checked; the exact value depends on
		// the time scale.
		assertTrue(text(army, R.id.tv_footmanResidueTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		// Waits until the stationed count reads 10, which means the batch finished and joined the
		// alliance.
		driver.waitFor("the training's end", () -> "10".equals(text(army, R.id.tv_footmanNum)));
		driver.screen("10 alliance footmen");
		army.findViewById(R.id.btn_close).performClick();
		waitForTop(driver, UnionActivity.class).findViewById(R.id.btn_close).performClick();
		// A short pump after the last close lets it take effect before closeAll.
		driver.pumpFor(200);
		driver.closeAll();
	}

	/**
	 * Polls until an activity of the requested type is on top, then returns it cast to that type.
	 */
	private static <T extends Activity> T waitForTop(StartDriver driver, Class<T> type) {
		driver.waitFor(type.getSimpleName(), () -> type.isInstance(driver.top()));
		return type.cast(driver.top());
	}

	/**
	 * Reads a TextView's text by id; a missing id throws NullPointerException, and a view that
	 * isn't a TextView throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

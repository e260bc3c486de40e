package com.evnomex.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.MainActivity;
import com.evnomex.activity.TranscriptActivity;
import com.evnomex.activity.TranscriptSelectCorpsActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 25: the campaign from the city's campaign button: vigor bought, the first section fought and replayed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class CampaignTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.gold");
	}

	@Test
	public void firstSectionIsFoughtAndTheNextOneOpens() throws Exception {
		// Scheme4VigorRenew.csv: 100 vigor to start, a point costs 2 gold
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.gold", "Cassia:20");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/CampaignTest"), 120_000);
		driver.start(new StartDriver.Account("warlord", "Riverton", "Cassia"));

		// the city's campaign button: message 1, 87
		TranscriptActivity gates = driver.openFromCity(87, TranscriptActivity.class);
		TextView vigor = (TextView) gates.findViewById(R.id.tv_physicalPower);
		driver.waitFor("the vigor from 112", () -> vigor.getText().toString().equals("体力：100"));

		// two points of vigor for 4 gold
		gates.findViewById(R.id.btn_buy_power).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		// a count too long for an int keeps the previous one
		EditText count = (EditText) buy.findViewById(R.id.et_buyNum);
		String before = count.getText().toString();
		count.setText("99999999999");
		count.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(before, count.getText().toString());
		buy.findViewById(R.id.btn_add).performClick();
		driver.screen("buying two points of vigor");
		buy.findViewById(R.id.btn_confirm).performClick();
		driver.waitFor("the vigor bought", () -> vigor.getText().toString().equals("体力：102"));

		// gate 1, then the first section's gate on the chapter map and "subjugate"
		gates.findViewById(R.id.btn_gate_1).performClick();
		driver.waitFor("the chapter map", () -> driver.describe().contains("screen=TranscriptMapScreen"));
		driver.pumpFor(1500);
		driver.screen("chapter 1");
		driver.tapActor("gate_image0");
		driver.tapActor("subjugate");
		TranscriptSelectCorpsActivity corps = driver.waitForActivity(TranscriptSelectCorpsActivity.class);

		// harmless mistake: no troops chosen
		ShadowToast.reset();
		corps.findViewById(R.id.btn_selectok).performClick();
		assertEquals(corps.getString(R.string.plsChooseCorps), ShadowToast.getTextOfLatestToast());

		// 300 footmen within the section's 500 food
		((EditText) corps.findViewById(R.id.et_footmanselsum)).setText("300");
		corps.findViewById(R.id.btn_selectok).performClick();
		// the countdown, then the replay of the pushed report
		driver.waitFor("the replay", () -> driver.top() instanceof MainActivity
				&& driver.top().getIntent().getIntExtra("screenid", 0) == 102);
		Intent replay = driver.top().getIntent();
		assertEquals(19, replay.getIntExtra("arg2", 0));
		assertTrue(replay.getLongExtra("arg1", 0) > 0);
		driver.pumpFor(2000);
		driver.screen("the replay");

		// 112 again: one vigor spent, the second section open
		assertEquals(101, GmCenter.instance().getTransciptInfo().mVigor);
		assertEquals(2, GmCenter.instance().getTransciptInfo().mCurSection);
		assertEquals("体力：101", vigor.getText().toString());
		driver.closeAll();
	}
}

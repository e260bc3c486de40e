package com.evnomex.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evnomex.activity.EquipmentsActivity;
import com.evnomex.activity.FreeWarSetActivity;
import com.evnomex.activity.GenericPropActivity;
import com.evnomex.activity.HeroActivity;
import com.evnomex.activity.HerosubEquipActivity;
import com.evnomex.activity.HerosubSkillActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.TreasureActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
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

/** Job 10: the hero sheet, from the city's portrait, spends attribute and talent points and strengthens a worn sword against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class HeroTest {

	/**
	 * Created inside the test, so it is still null if the test fails before that point; the
	 * teardown checks for this before stopping it.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// System properties live for the whole JVM, so clearing them keeps later tests in the same
		// run from starting with a finished guide or this knapsack.
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.knapsack");
	}

	@Test
	public void spendsAttributeAndTalentPoints() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// a bronze sword and one strengthening stone (ItemsAttribute 101, 51)
		System.setProperty("standin.knapsack", "101,51");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/HeroTest"), 120_000);
		driver.start(new StartDriver.Account("herald", "Keep", "Osric"));
		// The waits below poll this one reference, so they pass only if the client updates this
		// leader object in place rather than replacing it.
		Player.GmLeader leader = GmCenter.instance().getLeader();

		// the city's portrait: message 1, 2
		HeroActivity hero = driver.openFromCity(2, HeroActivity.class);
		// the mistake: saving with no point added
		ShadowToast.reset();
		// The toast buffer was reset just before, so the latest toast can only come from this
		// save.
		hero.findViewById(R.id.btn_heroSave).performClick();
		assertEquals(hero.getString(R.string.tsYourAttributeNoChange), ShadowToast.getTextOfLatestToast());

		// Both values are parsed from the shown text by number(), so the check follows the screen,
		// not the model.
		int attack = number(hero, R.id.heroAttackbaseValue);
		int points = number(hero, R.id.AssignAttrValue);
		assertEquals("LevelVsReputation's points of level 1", 2, points);
		// a third tap finds no point left
		for (int i = 0; i < 3; i++)
			hero.findViewById(R.id.btn_addheroAttack).performClick();
		// With 2 points, a base attack of 10 becomes 12 after the first two taps, and the third
		// tap changes nothing.
		assertEquals(attack + 2, number(hero, R.id.heroAttackbaseValue));
		assertEquals(0, number(hero, R.id.AssignAttrValue));
		hero.findViewById(R.id.btn_heroSave).performClick();
		driver.pumpFor(50);
		driver.confirmDialog();
		driver.waitFor("the stand-in's answer to 49", () -> leader.mAttack == attack + 2);
		driver.screen("2 points on attack");
		assertEquals(attack + 2, number(hero, R.id.heroAttackbaseValue));
		assertEquals(0, number(hero, R.id.AssignAttrValue));
		assertEquals(0, leader.mUnAttrPoints);

		// the open-chest talent, for its level-1 talent point
		HerosubSkillActivity talent = driver.tapAndWaitFor(hero.findViewById(R.drawable.skill_openbox_light), HerosubSkillActivity.class);
		// The talent starts unlearned with its learn button shown; learning it spends the single
		// talent point.
		assertEquals(0, number(talent, R.id.techStillLevel));
		assertEquals(View.VISIBLE, talent.findViewById(R.id.btn_skillLearn).getVisibility());
		talent.findViewById(R.id.btn_skillLearn).performClick();
		driver.waitFor("the stand-in's answer to 8", () -> number(talent, R.id.techStillLevel) == 1);
		driver.screen("open chest learned");
		assertEquals(0, number(talent, R.id.residueSkillspots));
		assertEquals(1, leader.getSkill(0).mLevel);
		// level 2 needs more points than are left
		assertEquals(View.GONE, talent.findViewById(R.id.btn_skillLearn).getVisibility());
		assertEquals(View.VISIBLE, talent.findViewById(R.id.spotsLackTip).getVisibility());
		// Each close must land on the named screen before the next step, first the hero sheet and
		// then the city.
		driver.tapAndWaitFor(R.id.btn_close, HeroActivity.class);
		driver.tapAndWaitFor(R.id.btn_close, MainActivity.class);

		// the bronze sword from the knapsack goes on, then one strengthening for its stone
		TreasureActivity bag = driver.openFromCity(3, TreasureActivity.class);
		// The wait ends once the knapsack holds one of treasure 8, the count that later drops to 0
		// when the strengthening spends the stone.
		driver.waitFor("the stand-in's knapsack", () -> GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8) == 1);
		// The loop keeps the last equipment's id, which is the sword because only one is seeded;
		// with none, -1 is passed on as the tag.
		long sword = -1;
		for (Player.GmEquipment e : GmCenter.instance().getKnapsack().mGmEquipments)
			sword = e.mId;
		driver.tapTagAndWaitFor(sword, EquipmentsActivity.class);
		driver.tapAndWaitFor(R.id.btn_equipPuton, EquipmentsActivity.class);
		driver.confirmDialog();
		driver.waitFor("the bag again", () -> driver.top() == bag);
		driver.tapAndWaitFor(R.id.btn_close, MainActivity.class);
		// The earlier hero sheet was closed, so a fresh one is opened and its reference replaces
		// the old one.
		hero = driver.openFromCity(2, HeroActivity.class);
		// The weapon slot is found by using its drawable id as the view id.
		HerosubEquipActivity equip = driver.tapAndWaitFor(hero.findViewById(R.drawable.equip_weapon_default), HerosubEquipActivity.class);
		assertEquals(0, number(equip, R.id.StrengthLevel));
		ShadowToast.reset();
		equip.findViewById(R.id.btn_equipStrengthen).performClick();
		driver.pumpFor(50);
		driver.confirmDialog();
		// Success and failure both end in a toast, so the wait is for any toast at all.
		driver.waitFor("the stand-in's answer to 26", () -> ShadowToast.getTextOfLatestToast() != null);
		driver.screen("strengthened");
		// EquipStrengthenLevel level 1, quality 1: one stone, whatever the draw
		assertEquals(0, GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8));
		String toast = ShadowToast.getTextOfLatestToast();
		// Type 1 is the slot that took the sword; level 1 means success, so a level of 0 must come
		// with the fail tip.
		int level = leader.getEquipmentByType(1).mLevel;
		assertEquals(toast, level == 1 ? equip.getString(R.string.StrengthSuccessTip) : equip.getString(R.string.StrengthFailTip));
		assertEquals(level, number(equip, R.id.StrengthLevel));

		// no stone left: the offer to buy asks the mall for stone 51 (111), and its page buys one (61)
		equip.findViewById(R.id.btn_equipStrengthen).performClick();
		driver.pumpFor(50);
		// Two dialogs are answered: the strengthening with no stone, then the offer to buy one.
		driver.confirmDialog();
		driver.confirmDialog();
		GenericPropActivity stone = driver.waitForActivity(GenericPropActivity.class);
		assertEquals("强化石", ((TextView) stone.findViewById(R.id.tv_title)).getText().toString());
		stone.findViewById(R.id.btn_saleOnConsignment).performClick();
		driver.pumpFor(50);
		driver.confirmDialog();
		// Both conditions are needed: the equipment screen back on top, and the knapsack refetched
		// with the bought stone.
		driver.waitFor("the bought stone in the refetched knapsack", () -> driver.top() == equip
				&& GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8) == 1);

		// closed as the user does, so that no screen is left listening to the connection
		driver.tapAndWaitFor(R.id.btn_close, HeroActivity.class);

		// the war-protection mark: 2.5 days left shows 3 days, and a tick once 1.5 days are left shows 2
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		GmDelayEvent.GmFreeWarTime shield = new GmDelayEvent.GmFreeWarTime();
		// Seconds taken from the System.nanoTime clock.
		shield.mStartTime = System.nanoTime() / 1000000000L;
		// 216000 s is 2.5 days, and the screen shows 3 days, so part of a day counts as a whole
		// one.
		shield.mDuration = 216000;
		shield.mEventStatus = 184;
		// Clearing first leaves this shield as the only war-protection time in the queue.
		queue.clearFreeWarTime();
		queue.modifyFreeWarTime(shield);
		FreeWarSetActivity freeWar = driver.tapAndWaitFor(hero.findViewById(R.id.imgView_Freewar), FreeWarSetActivity.class);
		TextView left = freeWar.findViewById(R.id.curFreeWarTime);
		assertEquals("3" + freeWar.getString(R.string.Day), left.getText().toString());
		// One day earlier leaves 1.5 days, shown as 2; the wait lets the screen's refresh pick up
		// the change.
		shield.mStartTime -= 86400;
		queue.clearFreeWarTime();
		queue.modifyFreeWarTime(shield);
		driver.waitFor("2 days left", () -> ("2" + freeWar.getString(R.string.Day)).contentEquals(left.getText()));
		// Cleared before closing, so no shield outlives the test in the shared queue.
		queue.clearFreeWarTime();
		driver.tapAndWaitFor(R.id.btn_close, HeroActivity.class);
		driver.tapAndWaitFor(R.id.btn_close, MainActivity.class);
		driver.closeAll();
	}

	/**
	 * Parses the trimmed text of a TextView as an int; text such as "4%" would throw
	 * NumberFormatException.
	 */
	private static int number(android.app.Activity a, int id) {
		return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString().trim());
	}
}

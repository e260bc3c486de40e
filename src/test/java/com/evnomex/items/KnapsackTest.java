/*
 * Drives the client end to end against a local StandInServer seeded through system properties with
 * a finished guide and a knapsack of two swords and a chest. The test opens the knapsack from the
 * city menu, checks a cell's picture, tries a sword the leader's level refuses, then puts on one
 * that is accepted. It checks that the leader wears it and that the knapsack no longer holds it,
 * both on screen and when fetched again. Finally it learns the open-chest talent on the hero
 * screen and opens the chest, expecting a rewards dialog.
 */
package com.evnomex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evnomex.activity.EquipmentsActivity;
import com.evnomex.activity.HeroActivity;
import com.evnomex.activity.HerosubSkillActivity;
import com.evnomex.activity.TreasureChestActivity;
import com.evnomex.activity.TreasureActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.newfunction.GetRewardsDialog;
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

import standin.StandInServer;

/** Job 11: the knapsack from the city menu; a weapon put on goes from the knapsack to the leader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class KnapsackTest {

	/** ItemsAttribute: a bronze sword (use level 1), a fine steel sword (use level 10), a level-1 chest. */
	private static final int SWORD = 101, FINE_SWORD = 111, CHEST = 62;

	private StandInServer server;

	@After
	public void stopServer() {
		// The server is null when the test fails before creating it.
		if (server != null)
			server.stop();
		// System properties are JVM-wide, so clearing them keeps this test's seed out of later
		// tests in the same run.
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.knapsack");
	}

	/**
	 * Returns the id of the first knapsack equipment with this config number, or -1 when none is
	 * listed yet or any more.
	 */
	private static long idOf(int cfgNo) {
		for (Player.GmEquipment e : GmCenter.instance().getKnapsack().mGmEquipments)
			if (e.mConfigId == cfgNo)
				return e.mId;
		return -1;
	}

	@Test
	public void aWeaponPutOnLeavesTheKnapsackForTheLeader() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// Joins the config numbers into one comma-separated list, here "101,111,62".
		System.setProperty("standin.knapsack", SWORD + "," + FINE_SWORD + "," + CHEST);
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/KnapsackTest"), 120_000);
		driver.start(new StartDriver.Account("packer", "Riverton", "Brannoc"));

		// the menu's "treasure": message 1, 3
		TreasureActivity bag = driver.openFromCity(3, TreasureActivity.class);
		// The ids are assigned by the server and arrive asynchronously, so both must be listed
		// before they are read.
		driver.waitFor("the stand-in's knapsack", () -> idOf(SWORD) > 0 && idOf(FINE_SWORD) > 0);
		long sword = idOf(SWORD), fine = idOf(FINE_SWORD);
		// the cell shows the sword's own picture (ItemsAttribute 图标), not the default
		android.view.View cell = bag.getWindow().getDecorView().findViewWithTag(sword).findViewById(R.id.treasureImage);
		// Compares drawable resource ids, so the cell must have been built from some resource
		// other than the default.
		assertNotEquals(R.drawable.market_default, shadowOf(cell.getBackground()).getCreatedFromResId());

		// the fine sword needs level 10: refused on the page, the knapsack keeps it
		driver.tapTagAndWaitFor(fine, EquipmentsActivity.class);
		driver.tapAndWaitFor(R.id.btn_equipPuton, EquipmentsActivity.class);
		// After this first confirmation the refusal text is on screen; the second confirmation
		// dismisses it.
		driver.confirmDialog();
		String notEnough = bag.getString(R.string.yourLevelIsNotEnough);
		assertTrue(driver.describe(), driver.describe().contains(notEnough));
		driver.confirmDialog();
		driver.tapAndWaitFor(R.id.btn_close, TreasureActivity.class);

		// the bronze sword goes on
		driver.tapTagAndWaitFor(sword, EquipmentsActivity.class);
		driver.tapAndWaitFor(R.id.btn_equipPuton, EquipmentsActivity.class);
		driver.confirmDialog();
		// The equipment page closes only once the server has answered the put-on.
		driver.waitFor("the page closing after the stand-in's answer", () -> driver.top() instanceof TreasureActivity);
		// Type 1 is read as the weapon slot, as the assertion message names it.
		Player.GmEquipment worn = GmCenter.instance().getLeader().getEquipmentByType(1);
		assertNotNull("the leader's weapon slot", worn);
		assertEquals(sword, worn.mId);
		// Knapsack cells are tagged with the equipment id, so a missing tag means the sword's cell
		// is gone.
		assertNull("the knapsack no longer shows it", driver.top().getWindow().getDecorView().findViewWithTag(sword));
		assertNotNull(driver.top().getWindow().getDecorView().findViewWithTag(fine));

		// the stand-in's knapsack, asked again: the fine sword only
		driver.tapAndWaitFor(R.id.btn_close, com.evnomex.activity.MainActivity.class);
		driver.openFromCity(3, TreasureActivity.class);
		// Waiting on the fine sword's unchanged id proves the knapsack was fetched again before
		// the sword's absence is checked.
		driver.waitFor("the knapsack again", () -> idOf(FINE_SWORD) == fine);
		assertEquals(-1, idOf(SWORD));
		assertNull(GmCenter.instance().getKnapsack().getEquipment(sword));

		// the open-chest talent at level 1 (a new leader's talent point) opens the level-1 chest with no key
		driver.tapAndWaitFor(R.id.btn_close, com.evnomex.activity.MainActivity.class);
		HeroActivity hero = driver.openFromCity(2, HeroActivity.class);
		driver.tapAndWaitFor(hero.findViewById(R.drawable.skill_openbox_light), HerosubSkillActivity.class);
		driver.tap(R.id.btn_skillLearn);
		Player.GmLeader leader = GmCenter.instance().getLeader();
		// Learning is answered asynchronously, so the talent is polled until it reaches level 1.
		driver.waitFor("the talent learned", () -> leader.getSkill(0) != null && leader.getSkill(0).mLevel == 1);
		driver.tapAndWaitFor(R.id.btn_close, HeroActivity.class);
		driver.tapAndWaitFor(R.id.btn_close, com.evnomex.activity.MainActivity.class);
		driver.openFromCity(3, TreasureActivity.class);
		// Only one chest is seeded, so index 0 is the CHEST item.
		long chest = GmCenter.instance().getKnapsack().mGmTreasureChests.get(0).mId;
		driver.waitFor("the chest's cell", () -> driver.top().getWindow().getDecorView().findViewWithTag(chest) != null);
		driver.tapTagAndWaitFor(chest, TreasureChestActivity.class);
		driver.tap(R.id.btn_Open);
		driver.waitForDialog(GetRewardsDialog.class);
		driver.closeAll();
	}
}

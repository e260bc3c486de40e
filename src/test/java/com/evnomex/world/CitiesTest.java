package com.evnomex.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.activity.AttackActivity;
import com.evnomex.activity.BattleLookupActivity;
import com.evnomex.activity.BuildActivity;
import com.evnomex.activity.CreateCityActivity;
import com.evnomex.activity.DispatchActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.MyCitiesActivity;
import com.evnomex.activity.MyLandActivity;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.start.StartDriver;
import com.evnomex.start.StartRun;
import com.evnomex.vellalin.bltx.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 19: a sub-city founded on the world map, listed and entered from My Cities, then moved for gold. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class CitiesTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.peerage");
		System.clearProperty("standin.gold");
		System.clearProperty("standin.troops");
		System.clearProperty("standin.timeScale");
		System.clearProperty("standin.startStock");
	}

	/**
	 * Reads the current stock's gold through StartDriver, truncated to int for the exact
	 * comparison after the move.
	 */
	private static int gold() {
		return (int) StartDriver.stock().mGold;
	}

	@Test
	public void foundHarborEnterItAndMoveIt() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// a baron (PlayerLevelVsTownNum.csv 2) may hold one sub-city; the first costs RequiredResForNewTown.csv row 1
		System.setProperty("standin.peerage", "Founder:2");
		System.setProperty("standin.gold", "Founder:500");
		System.setProperty("standin.troops", "Founder:30");
		System.setProperty("standin.timeScale", "0.05");
		// Enough stock for the first sub-city; set before the server starts, as are the properties
		// above.
		System.setProperty("standin.startStock", "copper:30000,grain:15000,wood:15000,iron:8000,stone:15000");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/CitiesTest"), 120_000);
		driver.start(new StartDriver.Account("founder", "Capitol", "Founder"));
		City.GmCityInfo capital = GmCenter.instance().getGmCityInfo();
		// The capital's coordinates are the centre from which free tiles are picked.
		int cx = (int) capital.mPos.x, cy = (int) capital.mPos.y;

		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);

		// a lake taken first (job 18's way): its name in the land lists and the give-up dialog
		String lake = RuntimeEnvironment.getApplication().getString(R.string.t_lakes);
		int[] water = driver.pickFreeTile(cx, cy, "lakes");
		// The level is read from the tile info shown after picking, before the tile is occupied;
		// the land list and both give-up dialogs must show it.
		String level = driver.actorText("txtlevelvalue");
		driver.tapActorId(WorldMapScreen.BTN_ID_OCCUPY);
		AttackActivity attack = driver.waitForActivity(AttackActivity.class);
		((SeekBar) attack.findViewById(R.id.sb_ftman)).setProgress(30);
		attack.findViewById(R.id.btn_selectok).performClick();
		// Closes the battle pop-up so the map is back on top.
		driver.waitForActivity(BattleLookupActivity.class).findViewById(R.id.btn_btllookupclose).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		driver.tapActor("myland");
		MyLandActivity land = driver.waitForActivity(MyLandActivity.class);
		// Waits for the list to fill before switching to the wilds tab.
		driver.waitFor("the cities tab from 5", () -> land.findViewById(R.id.tv_name) != null);
		land.findViewById(R.id.btn_mywilds).performClick();
		driver.pumpFor(100);
		// With a level of 3, the expected name is the lake name followed by "(Lv3)".
		assertEquals(lake + "(Lv" + level + ")", ((TextView) land.findViewById(R.id.tv_name)).getText().toString());
		land.findViewById(R.id.btn_close).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		// Tapping the tile by its "x,y" actor selects it again, so the give-up button acts on the
		// lake.
		driver.tapActor(water[0] + "," + water[1]);
		driver.tapActorId(WorldMapScreen.BTN_ID_GIVEUP);
		driver.waitFor("the give-up dialog", () -> driver.dialogView(R.id.wildplaceAbandonTip) != null);
		String tip = ((TextView) driver.dialogView(R.id.wildplaceAbandonTip)).getText().toString();
		assertTrue(tip, tip.contains(lake + "(" + water[0] + "," + water[1] + ") 等级" + level));
		// Cancelled so the lake stays held for the dispatch and the My Cities checks below.
		driver.dialogView(R.id.btn_abandonCancel).performClick();

		// 10 horsemen dispatched to the lake (job 18), then recalled from the map (job 17)
		driver.tapActor(water[0] + "," + water[1]);
		driver.tapActorId(WorldMapScreen.BTN_ID_DISPATCH);
		DispatchActivity dispatch = driver.waitForActivity(DispatchActivity.class);
		((SeekBar) dispatch.findViewById(R.id.sb_cavalry)).setProgress(10);
		dispatch.findViewById(R.id.btn_selectok).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		assertEquals(dispatch.getString(R.string.tDispatchSuccess), ShadowToast.getTextOfLatestToast());
		// The capital's dispatch count drops to zero once the march has arrived.
		driver.waitFor("the dispatch arrived", () -> GmCenter.instance().getGmTimerQueue().getMiliActionkSize(capital.mCityId,
				com.evnomex.model.GmDelayEvent.MiliActionType.MILIACTION_DISPATCH) == 0);
		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);
		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		// tapActorAnd reports whether tapping the tile offers the recall button, so the wait keeps
		// tapping until the garrison shows.
		driver.waitFor("the lake with its horsemen", () -> driver.actor(water[0] + "," + water[1]) != null
				&& driver.tapActorAnd(water[0] + "," + water[1], WorldMapScreen.BTN_ID_RECALLCORPS));
		driver.tapActorId(WorldMapScreen.BTN_ID_RECALLCORPS);
		driver.waitFor("the recall dialog", () -> driver.dialogView(R.id.btn_Ok) != null);
		driver.dialogView(R.id.btn_Ok).performClick();
		// The dispatch button coming back means the lake has no troops left.
		driver.waitFor("the lake without troops", () -> driver.tapActorAnd(water[0] + "," + water[1], WorldMapScreen.BTN_ID_DISPATCH));

		int[] site = driver.pickFreeTile(cx, cy, "space");
		driver.tapActorId(WorldMapScreen.BTN_ID_CREATECITY);
		CreateCityActivity create = driver.waitForActivity(CreateCityActivity.class);

		// no name: refused before anything is sent
		ShadowToast.reset();
		create.findViewById(R.id.btn_create).performClick();
		driver.pumpFor(100);
		assertEquals(create.getString(R.string.nameyourcityTip), ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CreateCityActivity);

		((EditText) create.findViewById(R.id.edit_cityname)).setText("Harbor");
		create.findViewById(R.id.btn_create).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);

		MyCitiesActivity list = driver.openFromCity(34, MyCitiesActivity.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_mycitieslist);
		// The two rows are the capital and Harbor; for a baron, 2/2 means both allowed cities are
		// held.
		driver.waitFor("two cities listed", () -> rows.getChildCount() == 2);
		assertEquals(list.getString(R.string.canOwn) + "2/2", ((TextView) list.findViewById(R.id.tv_ownDesc)).getText().toString());
		// Harbor's row is kept here, switching to the wilds tab and back, and is reused after
		// returning to the cities tab.
		ViewGroup harbor = (ViewGroup) rows.getChildAt(1);
		list.findViewById(R.id.btn_mywilds).performClick();
		driver.pumpFor(100);
		assertTrue(driver.describe(), driver.describe().contains(lake + "(" + water[0] + "," + water[1] + ")"));
		// The abandon button on the wilds tab opens the same give-up dialog as the map, with the
		// same lake text.
		list.findViewById(R.id.btn_abandon).performClick();
		driver.waitFor("the lake's give-up dialog", () -> driver.dialogView(R.id.wildplaceAbandonTip) != null);
		tip = ((TextView) driver.dialogView(R.id.wildplaceAbandonTip)).getText().toString();
		assertTrue(tip, tip.contains(lake + "(" + water[0] + "," + water[1] + ") 等级" + level));
		driver.dialogView(R.id.btn_abandonCancel).performClick();
		list.findViewById(R.id.btn_mycities).performClick();
		driver.pumpFor(100);
		assertEquals("Harbor(" + site[0] + "," + site[1] + ")", ((TextView) harbor.findViewById(R.id.tv_citypos)).getText().toString());

		harbor.findViewById(R.id.btn_enter).performClick();
		// Waits until the city screen's coordinate label names Harbor at the founded tile.
		driver.waitFor("the city screen on Harbor", () -> driver.top() instanceof MainActivity
				&& ("Harbor(" + site[0] + "," + site[1] + ")").equals(driver.actorText("city_coordinfo")));
		driver.screen("Harbor entered");
		// an empty place of the sub-city offers its AnchorSpec 附属建筑 types
		BuildActivity build = driver.tapCityMap("building1", BuildActivity.class);
		assertTrue(driver.describe(), driver.describe().contains("伐木场"));
		build.findViewById(R.id.btn_close).performClick();
		driver.waitFor("Harbor", () -> driver.top() instanceof MainActivity);

		// Harbor moves to another free tile for Scheme4MoveCapital.csv's sub-city price (50 gold)
		int before = gold();
		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		int[] dest = driver.pickFreeTile(site[0], site[1], "space");
		driver.tapActorId(WorldMapScreen.BTN_ID_MOVECITY);
		driver.waitFor("the move dialog", () -> driver.dialogView(R.id.btn_migratecityOk) != null);
		driver.dialogView(R.id.btn_migratecityOk).performClick();
		// The current city info follows Harbor to its new tile.
		driver.waitFor("Harbor at its new place", () -> GmCenter.instance().getGmCityInfo().mPos.x == dest[0]
				&& GmCenter.instance().getGmCityInfo().mPos.y == dest[1]);
		// Exactly 50 gold must be spent, with no other gold change between the two readings.
		assertEquals(before - 50, gold());
		driver.tapActor("btnclose");
		driver.waitForScreen(CityScreen.class);
		driver.waitFor("the new coordinates", () -> ("Harbor(" + dest[0] + "," + dest[1] + ")").equals(driver.actorText("city_coordinfo")));
		driver.closeAll();
	}
}

/*
 * One Robolectric test runs the world map against a StandInServer that also holds a second player,
 * Rival with the city Rivalton. It bookmarks a free tile next to the player's city and reads the
 * bookmark back from a fresh FavoriteDataPack loaded from the device file. It then searches for
 * Rival by player name, jumps back to the bookmark from FavoriteActivity, and searches the
 * player's own city by name. Finally it checks that a coordinate past the map's edge is refused
 * with no request sent. The map is closed before closeAll.
 */
package com.evnomex.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.FavoriteActivity;
import com.evnomex.gameres.FavoriteDataPack;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 17: the world map from the city screen, a bookmark kept on the device, and the search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class WorldMapTest {

	private StandInServer server;

	/**
	 * Clears the JVM-wide properties the test set, even after a failure.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.others");
	}

	@Test
	public void bookmarkAFreeTileGoBackToItAndFindTheNeighbour() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		System.setProperty("standin.others", "rival/Rival/Rivalton");
		// External storage is marked mounted before the bookmark is saved to a file on the device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/WorldMapTest"), 120_000);
		driver.start(new StartDriver.Account("mapper", "Homeburg", "Mapper"));
		City.GmCityInfo home = GmCenter.instance().getGmCityInfo();
		int cx = (int) home.mPos.x, cy = (int) home.mPos.y;

		driver.tapActor("worldmap");
		driver.waitForScreen(WorldMapScreen.class);
		// On opening, the map selects the player's own city, shown as "(x,y)".
		driver.waitFor("the city's tile selected", () -> ("(" + cx + "," + cy + ")").equals(driver.actorText("txtcrdvalue")));

		// a free tile next to the city: open space, nobody's
		int[] free = driver.pickFreeTile(cx, cy, "space");
		int fx = free[0], fy = free[1];
		driver.screen("free tile selected");

		driver.tapActorId(WorldMapScreen.BTN_ID_COLLECT);
		driver.waitFor("the bookmark dialog", () -> driver.dialogView(R.id.et_desc) != null);
		// The bookmark dialog is prefilled with the selected tile's x.
		assertEquals(Integer.toString(fx), ((TextView) driver.dialogView(R.id.et_posX)).getText().toString());
		((EditText) driver.dialogView(R.id.et_desc)).setText("camp");
		driver.dialogView(R.id.btn_add).performClick();
		driver.waitFor("the bookmark dialog closing", () -> driver.dialogView(R.id.et_desc) == null);

		// on the device: a fresh pack reads the record back
		FavoriteDataPack file = new FavoriteDataPack();
		assertTrue(file.loadFile(GmFilePath.getFavoritePath(GmCenter.instance().getPlayer().mPlayerId)));
		assertEquals(1, file.getSize());
		assertEquals(fx, file.get(0).mPosX);
		assertEquals(fy, file.get(0).mPosY);
		assertEquals("camp", file.get(0).mDesc);

		// the neighbour by name: the map moves to Rival's city, and the wait dialog closes
		driver.tapActor("search");
		driver.waitFor("the search dialog", () -> driver.dialogView(R.id.et_playerName) != null);
		((EditText) driver.dialogView(R.id.et_playerName)).setText("Rival");
		driver.dialogView(R.id.btn_playerNameSearch).performClick();
		// Both must hold: the map shows Rivalton and the wait dialog has closed.
		driver.waitFor("the map on Rival's city", () -> "Rivalton".equals(driver.actorText("txtnamedesc"))
				&& driver.dialogView(R.id.progressBar1) == null);
		assertEquals("Rival", driver.actorText("txtforcedesc"));

		// back to the bookmark
		driver.tapActor("favorite");
		FavoriteActivity list = driver.waitForActivity(FavoriteActivity.class);
		// Row 0 is the only bookmark saved.
		ViewGroup row = (ViewGroup) ((ViewGroup) list.findViewById(R.id.ll_favorite)).getChildAt(0);
		assertEquals("[" + fx + "," + fy + "]", ((TextView) row.findViewById(R.id.tv_coordinate)).getText().toString());
		assertEquals("camp", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
		// The row's first button, found depth-first, goes to the bookmark.
		firstButton(row).performClick();
		driver.waitForScreen(WorldMapScreen.class);
		String at = "(" + fx + "," + fy + ")";
		driver.waitFor("the map on the bookmark", () -> at.equals(driver.actorText("txtcrdvalue")));
		// the own city by name, in the area already loaded: the wait dialog closes too
		driver.tapActor("search");
		driver.waitFor("the search dialog", () -> driver.dialogView(R.id.et_cityName) != null);
		((EditText) driver.dialogView(R.id.et_cityName)).setText("Homeburg");
		driver.dialogView(R.id.btn_cityNameSearch).performClick();
		// This search resolves in an area already loaded, and the wait dialog must still close.
		driver.waitFor("the map on the own city", () -> "Homeburg".equals(driver.actorText("txtnamedesc"))
				&& driver.dialogView(R.id.progressBar1) == null);
		driver.tapActor("favorite");
		list = driver.waitForActivity(FavoriteActivity.class);
		// Neither search added a bookmark.
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.ll_favorite)).getChildCount());
		list.findViewById(R.id.btn_close).performClick();
		driver.waitForScreen(WorldMapScreen.class);

		// a coordinate outside the map is refused before anything is sent
		int max = (int) ((WorldMapScreen) driver.gameScreen()).getMaxWorldPos().x;
		driver.tapActor("search");
		driver.waitFor("the search dialog", () -> driver.dialogView(R.id.et_posX) != null);
		ShadowToast.reset();
		((EditText) driver.dialogView(R.id.et_posX)).setText(Integer.toString(max + 1));
		((EditText) driver.dialogView(R.id.et_posY)).setText("1");
		driver.dialogView(R.id.btn_coordinateSearch).performClick();
		driver.pumpFor(200);
		// A toast and no request: the dialog stays and no wait dialog opens.
		assertEquals(list.getString(R.string.invalidCoordinate), ShadowToast.getTextOfLatestToast());
		assertTrue("the dialog stays", driver.dialogView(R.id.et_posX) != null);
		assertNull("no wait dialog", driver.dialogView(R.id.progressBar1));
		driver.dialogView(R.id.btn_closeDialog).performClick();
		// closing the map takes its socket listener away (a later start in this JVM would lose answers to it)
		driver.tapActor("btnclose");
		driver.waitForScreen(com.evnomex.gamescreen.CityScreen.class);
		driver.closeAll();
	}

	/**
	 * Depth-first in child order: returns the first Button found, or null when the group holds
	 * none.
	 */
	private static View firstButton(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button)
				return v;
			if (v instanceof ViewGroup && firstButton((ViewGroup) v) != null)
				return firstButton((ViewGroup) v);
		}
		return null;
	}
}

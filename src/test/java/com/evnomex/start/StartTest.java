package com.evnomex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evnomex.VersionManager;
import com.evnomex.activity.HelpDocumentActivity;
import com.evnomex.activity.JobSystemActivity;
import com.evnomex.gameres.resconfig.GameVersion;
import com.evnomex.model.City;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.platform.platformLogo;
import com.evnomex.vellalin.bltx.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start, end to end: the app from its launcher against the stand-in server, with the user's
 * part done by StartDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class StartTest {

	/**
	 * Wait limit for each start handed to every StartDriver here: two minutes, the same as
	 * StartRun's default.
	 */
	private static final long TIMEOUT_MS = 120_000;

	/**
	 * Stays null in a test that fails before starting a server, which is why stopServer checks it.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("standin.minorVer");
		// The network test's tip sets this flag.
		platformLogo.MANUAL_SET_APN = false;
		// a new process would start with these again; this JVM runs the next test
		VersionManager.cfgIsUpdate = false;
		// Removes the folder the download test unpacked, so a later start does not find those
		// tables.
		deleteTree(new File(GmFilePath.getGmfilePath(), "gmres"));
	}

	/**
	 * Deletes depth first: a folder's children go before the folder itself, because File.delete
	 * removes only an empty directory. listFiles returns null for a plain file or a missing path,
	 * so a file is simply deleted, and a missing root ends with a delete whose false result is
	 * ignored.
	 */
	private static void deleteTree(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				deleteTree(c);
		f.delete();
	}

	private StartDriver driver(String name) throws Exception {
		// The server goes into the field before anything else can fail, so @After always stops it;
		// name picks the screenshot subfolder.
		server = new StandInServer();
		server.start();
		return new StartDriver(new File(StartDriver.buildDir(), "start-screens/" + name), TIMEOUT_MS);
	}

	@Test
	public void newAccountGetsItsCityAndFindsItAgainNextTime() throws Exception {
		StartDriver driver = driver("StartTest-new-and-returning");
		StartDriver.Account acc = new StartDriver.Account("newcomer", "Riverton", "Cassia");
		acc.portrait = 2;

		StartDriver.Result first = driver.start(acc);
		// createdActor shows the first start went through role selection.
		assertTrue("role selection gone through", first.createdActor);
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		City.GmCityInfo city = GmCenter.instance().getGmCityInfo();
		assertEquals("Cassia", player.mPlayerName);
		assertEquals(2, player.mRoleId);
		assertEquals("Riverton", city.mCityName);
		assertTrue("the city the stand-in made has its buildings", city.mBuildings.size() > 0);
		// The ids are kept so the second start can be shown to load the same player and city
		// rather than new ones.
		long cityId = city.mCityId;
		long playerId = player.mPlayerId;

		driver.closeAll();
		// set again by this start's version answer
		HelpDocumentActivity.HELP_URL = null;
		StartDriver.Result again = driver.start(acc);
		assertFalse("no role selection for a returning account", again.createdActor);
		assertFalse(again.screens.contains("RolesSelectActivity"));
		assertFalse(again.screens.contains("GameDramaGuider"));
		assertEquals(playerId, GmCenter.instance().getPlayer().mPlayerId);
		assertEquals(cityId, GmCenter.instance().getGmCityInfo().mCityId);
		assertEquals("Riverton", GmCenter.instance().getGmCityInfo().mCityName);

		// the city's "task" button (message 1, 38), then that screen's help button; the newcomer
		// guide, which covers the city, is skipped first
		driver.skipGuide();
		driver.openFromCity(38, JobSystemActivity.class);
		// Returns the help screen once it is on top; its WebView is then found by searching the
		// window's view tree.
		HelpDocumentActivity help = driver.tapAndWaitFor(R.id.btn_help, HelpDocumentActivity.class);
		String helpUrl = HelpDocumentActivity.HELP_URL;
		assertNotNull("the version answer gave a help url", helpUrl);
		assertEquals(helpUrl, shadowOf(findWebView(help.getWindow().getDecorView())).getLastLoadedUrl());
		// the page the stand-in serves on its web port
		URL url = new URL(helpUrl);
		assertEquals(server.webPort(), url.getPort());
		HttpURLConnection page = (HttpURLConnection) url.openConnection();
		// The page is fetched for real; disconnect sits in finally so the connection closes even
		// when an assertion fails.
		try {
			assertEquals(200, page.getResponseCode());
			assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>Help</title>"));
		} finally {
			page.disconnect();
		}
		driver.closeAll();
	}

	/**
	 * Searches depth first in child order and returns the first WebView under v, or null when
	 * there is none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	@Test
	public void newerTablesOnTheServerAreDownloadedAndRead() throws Exception {
		// the app's own tables say minor 1
		System.setProperty("standin.minorVer", "7");
		StartDriver driver = driver("StartTest-download");
		// The start stops at the sign-in, since the checks below only read what the download left
		// on disk.
		driver.launchUntilSignIn();

		// The flag is reset in stopServer, so a true here comes from this start alone.
		assertTrue("download finished", VersionManager.cfgIsUpdate);
		File dir = new File(GmFilePath.getGmfilePath(), "gmres");
		assertFalse("zip removed after unzipping", new File(GmFilePath.getGmfilePath(), "gmres.zip").exists());
		assertTrue(new File(dir, "BuildingDesc.csv").isFile());
		// the client's own table loader reads the downloaded folder now
		GameVersion version = new GameVersion();
		// loadFile returns true only when the client's loader reads the file.
		assertTrue(version.loadFile(dir.getPath() + "/Versioncfg.csv"));
		// 7 matches the property set above and differs from the app's own minor 1, so the value
		// must come from the downloaded file.
		assertEquals(7, version.getGmVersionInfo("android").mMinorVer);
		driver.closeAll();
	}

	@Test
	public void configureNetworkTipOkOpensTheApnSettingsAndTheStartGoesOn() throws Exception {
		// launched while no server can be reached: the version server's connect fails, the logo shows
		// the server notice and stays up
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/StartTest-configure-network"), TIMEOUT_MS);
		ActivityController<platformLogo> logo = Robolectric.buildActivity(platformLogo.class).setup();
		// Pumps in 20 ms steps for at most 10 seconds, until any dialog is shown.
		for (long end = System.currentTimeMillis() + 10_000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end;)
			driver.pumpFor(20);
		assertNotNull("the server notice", ShadowDialog.getLatestDialog());
		// The server starts only after the notice, so the version check that follows the tip can
		// reach it.
		server = new StandInServer();
		server.start();
		logo.get().postMessage(platformLogo.OPT_TIPS_CONFIG_NETWORK, 0, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		// shownAlert returns null when no such alert shows, and the call on it then fails the
		// test.
		shownAlert(logo.get().getString(R.string.NeedReconfigNetwork)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the app may not write the APN here, so the player is sent to the system's APN settings
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertTrue(platformLogo.MANUAL_SET_APN);
		// with a connection the version check runs again and the start goes on to the sign-in
		driver.waitForActivity(com.evnomex.platform.platformLogin.class);
		// The logo was built here with its own controller, so its lifecycle is ended through that
		// controller.
		logo.pause().stop().destroy();
		driver.closeAll();
	}

	/**
	 * Scans every dialog shown so far and returns the first AlertDialog that is still showing and
	 * whose message text equals message, or null; String.valueOf turns a missing message into
	 * "null" instead of throwing.
	 */
	private static AlertDialog shownAlert(String message) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void emptyOrSensitiveMonarchNameIsRefused() throws Exception {
		StartDriver driver = driver("StartTest-names-refused");
		// Stops on the role selection screen, where tryRoles fills in the names and returns the
		// refusal text.
		driver.startUntilRoles(new StartDriver.Account("picky", "Riverton", ""));

		assertEquals("请输入有效的君主名字和城市名字", driver.tryRoles("Riverton", ""));
		// a word of gmres/GFW.csv
		assertEquals("君主名字含有敏感词", driver.tryRoles("Riverton", "台独王"));
		// Neither refusal leaves the role selection screen.
		assertTrue("still choosing", driver.top() instanceof com.evnomex.activity.RolesSelectActivity);
		driver.closeAll();
	}
}

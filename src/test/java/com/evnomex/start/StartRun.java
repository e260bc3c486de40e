package com.evnomex.start;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start on demand (not a surefire *Test, so it runs only when named):
 * <pre>
 * mvn -B test -Dtest=StartRun -Dstart.account=NAME -Dstart.city=CITY -Dstart.monarch=MONARCH
 * </pre>
 * Properties: start.account (default "player1"), start.server (index from 0 or name; default the
 * first), start.city, start.monarch, start.portrait (1..4), start.twice (true: starts again with the
 * same account in the same run, against the same stand-in), start.shots (screenshot folder,
 * default start-screens in the build folder, target/start-screens), start.timeout (seconds per start, default 120). The stand-in
 * server runs inside the test and keeps its accounts only for the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class StartRun {

	/** A landscape phone screen of 800 x 480 pixels, as the game expects. */
	public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";

	@Test
	public void start() throws Exception {
		StartDriver.Account acc = new StartDriver.Account(System.getProperty("start.account", "player1"),
				System.getProperty("start.city", "Harbour"), System.getProperty("start.monarch", "Aldric"));
		acc.server = System.getProperty("start.server");
		acc.portrait = Integer.getInteger("start.portrait", 1);
		String dir = System.getProperty("start.shots");
		File shots = dir != null ? new File(dir) : new File(StartDriver.buildDir(), "start-screens");
		long timeout = Integer.getInteger("start.timeout", 120) * 1000L;

		StandInServer server = new StandInServer();
		server.start();
		try {
			StartDriver driver = new StartDriver(shots, timeout);
			StartDriver.Result first = driver.start(acc);
			assertNotNull(first.city);
			System.out.println("[start] city screen reached by " + first.screens + (first.createdActor ? " (new actor)" : ""));
			if (Boolean.getBoolean("start.twice")) {
				driver.closeAll();
				StartDriver.Result again = driver.start(acc);
				assertNotNull(again.city);
				System.out.println("[start] second start reached the city screen by " + again.screens);
			}
			driver.closeAll();
			System.out.println("[start] screenshots in " + shots.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}

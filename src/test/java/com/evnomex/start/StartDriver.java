package com.evnomex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidplatform.AndroidApplication;

import com.evnomex.activity.BattleNewResultActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.RolesSelectActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gameguider.GuiderDialog;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.net.NetBusiness;
import com.evnomex.platform.platformLogin;
import com.evnomex.platform.platformLogo;
import com.evnomex.vellalin.bltx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gameengine.GmEnter;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.ActorGroup;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.Game;

/**
 * Runs the app under Robolectric from its launcher activity (platformLogo) against the stand-in
 * server and does the user's part of the start: types the account name into the sign-in dialog,
 * taps a server, and for a new account taps through the guide and the drama battle and fills in
 * the role selection, until MainActivity shows the city screen.
 * <p>
 * Robolectric does not launch activities that the app starts, so the driver builds each started
 * activity itself and keeps a stack of them (the one below is paused while another is on top,
 * and resumed when the top one finishes). The main looper is idled in short steps while the
 * network answers come in, and a game activity's window is drawn each step, which runs one engine
 * frame. Every screen passed is printed (activity, visible texts, the dialog's texts) and saved as
 * a PNG under the screenshot folder.
 */
public final class StartDriver {

	/** What the user types and picks for one start. */
	public static final class Account {
		public String name;
		/** index in the server list (from 0) or the server's name; null for the first */
		public String server;
		public String city;
		public String monarch;
		/** portrait 1..4 */
		public int portrait = 1;

		public Account(String name, String city, String monarch) {
			this.name = name;
			this.city = city;
			this.monarch = monarch;
		}
	}

	/** Where one start ended. */
	public static final class Result {
		/** true when the role selection was gone through (the account had no actor yet) */
		public boolean createdActor;
		public MainActivity main;
		public CityScreen city;
		/** the activities passed, in order */
		public final List<String> screens = new ArrayList<String>();
	}

	private static final long STEP_MS = 20;

	private final File shotDir;
	private final long timeoutMs;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<String> passed = new ArrayList<String>();
	private int shotNo;
	private String lastScreen = "";
	private long deadline;
	private String step = "";
	private long lastDraw;

	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		boolean resumed = true;
		/** The activity that started this one for a result, and its request code. */
		Activity caller;
		int requestCode = -1;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * @param shotDir folder for the screenshots (made if missing), null for none
	 * @param timeoutMs how long one start may take in all
	 */
	public StartDriver(File shotDir, long timeoutMs) {
		this.shotDir = shotDir;
		this.timeoutMs = timeoutMs;
		// a fresh install: the app keeps files (servers, mail of an actor id) in its data folder, which
		// outlives the test under Robolectric
		deleteTree(new File(GmFilePath.getGmfilePath()));
		if (shotDir != null) {
			shotDir.mkdirs();
			File[] old = shotDir.listFiles((d, n) -> n.endsWith(".png"));
			if (old != null)
				for (File f : old)
					f.delete();
		}
	}

	private static void deleteTree(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				deleteTree(c);
		f.delete();
	}

	/**
	 * The build folder the tests run from (target, or the one -DbuildDir names): the parent of
	 * the test classes folder; "target" if that can't be told.
	 */
	public static File buildDir() {
		java.net.URL u = StartDriver.class.getClassLoader().getResource("robolectric.properties");
		if (u != null && "file".equals(u.getProtocol())) {
			try {
				return new File(u.toURI()).getParentFile().getParentFile();
			} catch (java.net.URISyntaxException e) {
				// fall through
			}
		}
		return new File("target");
	}

	// ------------------------------------------------------------------ the start

	/** Launches the app and does the user's part until the city screen is up. */
	public Result start(Account acc) {
		deadline = System.currentTimeMillis() + timeoutMs;
		Result result = new Result();
		boolean battleShot = false;
		int firstScreen = passed.size();

		signInAndPickServer(acc);

		waitFor("game world loading (or the new player's guide)", () -> cityShown() || guideShown() || top() instanceof RolesSelectActivity);
		while (!cityShown()) {
			if (top() instanceof RolesSelectActivity) {
				result.createdActor = true;
				fillRoles((RolesSelectActivity) top(), acc);
				waitFor("actor creation, then the city", this::cityShown);
			} else if (!battleShot && top() instanceof MainActivity && screenName().equals("BattleScreen")) {
				// the drama battle plays by itself; one picture of it under way
				battleShot = true;
				pumpFor(3000);
				screen("drama battle under way");
			} else if (!dramaStep()) {
				waitFor("the drama guide, the drama battle or the role selection",
						() -> cityShown() || guiderNext() != null || top() instanceof BattleNewResultActivity
								|| top() instanceof RolesSelectActivity);
			}
		}
		step = "city screen";
		// a few frames so the city has drawn itself fully
		for (int i = 0; i < 5; i++)
			pumpFor(60);
		screen("city screen");
		result.main = (MainActivity) top();
		result.city = currentCity();
		result.screens.addAll(passed.subList(firstScreen, passed.size()));
		return result;
	}

	/**
	 * Leaves the app: every activity still open is finished and destroyed, and the game world
	 * connection is closed. On a device the process ends here (platformLogin.onDestroy calls
	 * System.exit), which would end the test JVM too, so platformLogin is only stopped, not
	 * destroyed; the next start builds a new one.
	 */
	public void closeAll() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			try {
				if (e.resumed)
					e.controller.pause();
				e.controller.stop();
				if (!(e.activity() instanceof platformLogin)) {
					e.activity().finish();
					e.controller.destroy();
				}
			} catch (RuntimeException ex) {
				say("closing " + e.activity().getClass().getSimpleName() + ": " + ex);
			}
		}
		stack.clear();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				d.dismiss();
		NetBusiness.closeSocketConnect("SOCKETID_GAMEWORLD");
		// the heartbeat ends with the process on a device; left running, it would reconnect in the
		// middle of the next start
		GmCenter.instance().getTaskManager().cancelTask("heartbeat");
		idle();
		lastScreen = "";
	}

	// ------------------------------------------------------------------ user steps

	/** Launches platformLogo and waits through the version check (and any download) for the sign-in dialog. */
	public void launchUntilSignIn() {
		if (deadline == 0 || System.currentTimeMillis() > deadline)
			deadline = System.currentTimeMillis() + timeoutMs;
		step = "launch platformLogo";
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(RuntimeEnvironment.getApplication(), platformLogo.class.getName());
		push(Robolectric.buildActivity(platformLogo.class, launch).setup());
		waitFor("version check, then the sign-in dialog", () -> dialogView("mg_username") != null);
	}

	/** Launches platformLogo, signs in with the account's name and taps its server. */
	private void signInAndPickServer(Account acc) {
		launchUntilSignIn();
		signIn(acc);
		View server = pickServer(acc.server);
		say("tapping server '" + ((TextView) server).getText() + "'");
		server.performClick();
	}

	/** Types the account's name into the sign-in dialog (waiting for it) and waits for the server list. */
	public void signIn(Account acc) {
		waitFor("the sign-in dialog", () -> dialogView("mg_username") != null);
		EditText user = (EditText) dialogView("mg_username");
		user.setText(acc.name);
		screen("typed the account name");
		dialogView("mg_ok").performClick();

		waitFor("login, then the server list", () -> serverButtons().size() > 0);
	}

	private List<View> serverButtons() {
		List<View> out = new ArrayList<View>();
		for (Dialog d : visibleDialogs())
			collectById(d.getWindow().getDecorView(), R.id.btn_server, out);
		return out;
	}

	private View pickServer(String which) {
		List<View> buttons = serverButtons();
		if (which == null || which.isEmpty())
			return buttons.get(0);
		if (which.matches("\\d+")) {
			int i = Integer.parseInt(which);
			if (i >= buttons.size())
				throw new AssertionError("server index " + i + " but the list has " + buttons.size() + ": " + describe());
			return buttons.get(i);
		}
		for (View b : buttons)
			if (which.equals(((TextView) b).getText().toString()))
				return b;
		throw new AssertionError("no server named '" + which + "' in the list: " + describe());
	}

	private void fillRoles(RolesSelectActivity roles, Account acc) {
		step = "role selection";
		pumpFor(100);
		int portrait = Math.max(1, Math.min(4, acc.portrait));
		for (int i = 1; i < portrait; i++) {
			roles.findViewById(R.id.roles_btn_right).performClick();
			pumpFor(60);
		}
		((EditText) roles.findViewById(R.id.edit_cityname)).setText(acc.city);
		((EditText) roles.findViewById(R.id.edit_monarchname)).setText(acc.monarch);
		screen("portrait " + portrait + ", names typed");
		say("tapping OK");
		roles.findViewById(R.id.btn_selectok).performClick();
		pumpFor(50);
	}

	/**
	 * The user's part in the new player's drama, if there is one now: taps the guide's next, or
	 * closes the drama battle's result. The battle itself plays while the driver waits.
	 */
	private boolean dramaStep() {
		View next = guiderNext();
		if (next != null) {
			final Activity before = top();
			final String words = describe();
			say("tapping the guide's next");
			next.performClick();
			// like a user, wait for what the tap brings before tapping again
			waitFor("what the guide's next brings", () -> top() != before || !describe().equals(words));
			return true;
		}
		if (top() instanceof BattleNewResultActivity) {
			pumpFor(100);
			say("closing the battle result");
			top().findViewById(R.id.btn_close).performClick();
			pumpFor(100);
			return true;
		}
		return false;
	}

	/** Fills in the role selection with these names and taps OK; returns the toast shown, if any. */
	public String tryRoles(String city, String monarch) {
		Activity top = top();
		if (!(top instanceof RolesSelectActivity))
			throw new AssertionError("not on the role selection: " + describe());
		ShadowToast.reset();
		((EditText) top.findViewById(R.id.edit_cityname)).setText(city);
		((EditText) top.findViewById(R.id.edit_monarchname)).setText(monarch);
		top.findViewById(R.id.btn_selectok).performClick();
		pumpFor(50);
		screen("OK with city '" + city + "', monarch '" + monarch + "'");
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Like start, but stops on the role selection (for a new account) instead of filling it in.
	 */
	public RolesSelectActivity startUntilRoles(Account acc) {
		deadline = System.currentTimeMillis() + timeoutMs;
		signInAndPickServer(acc);
		while (!(top() instanceof RolesSelectActivity)) {
			if (cityShown())
				throw new AssertionError("the account already has a city: " + describe());
			if (!dramaStep())
				waitFor("the drama guide, the drama battle or the role selection", () -> guiderNext() != null
						|| top() instanceof BattleNewResultActivity || top() instanceof RolesSelectActivity);
		}
		pumpFor(100);
		screen("role selection");
		return (RolesSelectActivity) top();
	}

	/**
	 * Skips the city's newcomer guide as a user does: its escape button, then OK on the question;
	 * waits until the guide dialog is gone. (While it is open the guide dialog covers the city.)
	 */
	public void skipGuide() {
		deadline = System.currentTimeMillis() + timeoutMs;
		View esc = null;
		for (Dialog d : visibleDialogs())
			if (d instanceof GuiderDialog && d.findViewById(R.id.guider_escape) != null && d.findViewById(R.id.guider_escape).isShown())
				esc = d.findViewById(R.id.guider_escape);
		if (esc == null)
			throw new AssertionError("no guide with an escape button: " + describe());
		say("tapping the guide's escape");
		esc.performClick();
		pumpFor(50);
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		screen("skip the guide?");
		ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the guide closing", () -> { for (Dialog d : visibleDialogs()) if (d instanceof GuiderDialog) return false; return true; });
		screen("guide skipped");
	}

	/**
	 * Does what a menu button of the city screen does (CityScreen.MenuActorClick: postMessage(1,
	 * activityId, ...), which MainActivity.switchNextActivity turns into an activity start) and
	 * waits for the started activity.
	 */
	public <T extends Activity> T openFromCity(int activityId, Class<T> expected) {
		if (!cityShown())
			throw new AssertionError("not on the city screen: " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("city menu: message 1, " + activityId);
		((MainActivity) top()).postMessage(1, activityId, 0, null, null);
		waitFor(expected.getSimpleName() + " from the city", () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** Taps the view with this id on the activity on top and waits for the activity it starts. */
	public <T extends Activity> T tapAndWaitFor(int viewId, Class<T> expected) {
		Activity a = top();
		View v = a.findViewById(viewId);
		if (v == null)
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(viewId) + ": " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("tapping " + a.getResources().getResourceEntryName(viewId) + " on " + a.getClass().getSimpleName());
		v.performClick();
		waitFor(expected.getSimpleName() + " from " + a.getClass().getSimpleName(), () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	// ------------------------------------------------------------------ what is shown

	/** The activity on top, null if none is open. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The simple class name of the game screen MainActivity shows, "" if none. */
	private String screenName() {
		if (!(top() instanceof MainActivity))
			return "";
		Object l = ((MainActivity) top()).getAppListener();
		return l instanceof Game && ((Game) l).getScreen() != null ? ((Game) l).getScreen().getClass().getSimpleName() : "";
	}

	private boolean cityShown() {
		return top() instanceof MainActivity && currentCity() != null;
	}

	private CityScreen currentCity() {
		if (!(top() instanceof MainActivity) || GmEnter.app != top())
			return null;
		Object listener = ((MainActivity) top()).getAppListener();
		if (!(listener instanceof Game))
			return null;
		Object s = ((Game) listener).getScreen();
		return s instanceof CityScreen ? (CityScreen) s : null;
	}

	private boolean guideShown() {
		return guiderNext() != null;
	}

	/** The guide dialog's next button if a guide dialog is up and shows it. */
	private View guiderNext() {
		for (Dialog d : visibleDialogs()) {
			if (d instanceof GuiderDialog) {
				View v = d.findViewById(R.id.guider_next);
				if (v != null && v.isShown() && v.isEnabled())
					return v;
			}
		}
		return null;
	}

	/**
	 * The dialogs the user can see: showing, and belonging to the activity on top (Robolectric
	 * keeps a covered activity's dialogs "showing", a device shows them only with it).
	 */
	private List<Dialog> visibleDialogs() {
		List<Dialog> out = new ArrayList<Dialog>();
		Activity top = top();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing())
				continue;
			Activity owner = ownerOf(d);
			if (owner == null || owner == top || embeddedIn(owner, top))
				out.add(d);
		}
		return out;
	}

	/** An activity whose window is shown inside the other's (an ActivityGroup's child) shows its dialogs with it. */
	private static boolean embeddedIn(Activity child, Activity host) {
		return host != null && child.getWindow() != null && child.getWindow().peekDecorView() != null
				&& child.getWindow().peekDecorView().getRootView() == host.getWindow().getDecorView();
	}

	private static Activity ownerOf(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity)
				return (Activity) c;
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	private View dialogView(String tag) {
		for (Dialog d : visibleDialogs()) {
			View v = d.getWindow().getDecorView().findViewWithTag(tag);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The top activity's class and visible texts, and those of the showing dialogs. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append(a == null ? "(no activity)" : a.getClass().getSimpleName());
		if (a instanceof MainActivity) {
			Object l = ((MainActivity) a).getAppListener();
			if (l instanceof Game)
				sb.append(" screen=").append(((Game) l).getScreen() == null ? "none" : ((Game) l).getScreen().getClass().getSimpleName());
		}
		if (a != null && a.getWindow() != null)
			sb.append(" texts=").append(texts(a.getWindow().getDecorView()));
		for (Dialog d : visibleDialogs())
			sb.append(" | dialog ").append(d.getClass().getSimpleName()).append(' ').append(texts(d.getWindow().getDecorView()));
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null)
			sb.append(" | last toast: ").append(toast);
		return sb.toString();
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collectTexts(root, out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collectTexts(g.getChildAt(i), out);
		}
	}

	private static void collectById(View v, int id, List<View> out) {
		if (v.getId() == id && v.isShown())
			out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collectById(g.getChildAt(i), id, out);
		}
	}

	// ------------------------------------------------------------------ running the app

	/** Steps the app until cond holds; fails saying which step it stuck on and what is shown. */
	public void waitFor(String what, BooleanSupplier cond) {
		step = what;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("start stuck at step '" + what + "' (" + timeoutMs / 1000 + " s in all); screen: " + describe());
			pump();
		}
		pump();
	}

	/** Steps the app for about ms milliseconds. */
	public void pumpFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			pump();
		} while (System.currentTimeMillis() < end);
	}

	/** One step: runs what is due on the main looper, follows activity starts and finishes, draws a game frame. */
	private void pump() {
		idle();
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				startActivity(next);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.activity().isFinishing()) {
					finishEntry(e);
					changed = true;
				}
			}
			if (changed)
				idle();
		}
		Activity top = top();
		if (top instanceof AndroidApplication && System.currentTimeMillis() - lastDraw >= 15) {
			drawFrame(top);
			lastDraw = System.currentTimeMillis();
		}
		noteTask();
		noteScreen();
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (cls == null) {
			say("not an activity of the app, left alone: " + intent);
			return;
		}
		Class<? extends Activity> c;
		try {
			c = (Class<? extends Activity>) Class.forName(cls);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("started activity " + cls + " not found");
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// an ActivityGroup's shown page asks through its group and gets the result (Robolectric keeps not which asked)
		Activity page = below != null && below.activity() instanceof android.app.ActivityGroup
				? ((android.app.ActivityGroup) below.activity()).getLocalActivityManager().getCurrentActivity() : null;
		if (below != null && below.resumed && !below.activity().isFinishing()) {
			below.controller.pause();
			below.resumed = false;
		}
		say("starting " + c.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = below == null ? null
				: shadowOf(below.activity()).getNextStartedActivityForResult();
		push(Robolectric.buildActivity(c, intent).setup());
		if (forResult != null && forResult.requestCode >= 0) {
			stack.get(stack.size() - 1).caller = page != null ? page : below.activity();
			stack.get(stack.size() - 1).requestCode = forResult.requestCode;
		}
	}

	private void push(ActivityController<? extends Activity> controller) {
		stack.add(new Entry(controller));
		passed.add(controller.get().getClass().getSimpleName());
	}

	private void finishEntry(Entry e) {
		boolean wasTop = stack.get(stack.size() - 1) == e;
		stack.remove(e);
		say("finished " + e.activity().getClass().getSimpleName());
		try {
			if (e.resumed)
				e.controller.pause();
			e.controller.stop().destroy();
		} catch (RuntimeException ex) {
			say("destroying " + e.activity().getClass().getSimpleName() + ": " + ex);
		}
		if (e.requestCode >= 0 && !e.caller.isFinishing()) {
			// as the system does: the result goes to the caller before it resumes
			org.robolectric.shadows.ShadowActivity done = shadowOf(e.activity());
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, e.caller, "onActivityResult",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, e.requestCode),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, done.getResultCode()),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, done.getResultIntent()));
		}
		if (wasTop && !stack.isEmpty()) {
			Entry now = stack.get(stack.size() - 1);
			if (!now.resumed && !now.activity().isFinishing()) {
				now.controller.restart().resume();
				now.resumed = true;
			}
		}
	}

	/** Draws the activity's window once: for the game view that runs one engine frame. */
	private static Bitmap drawFrame(Activity a) {
		View decor = a.getWindow().getDecorView();
		int w = decor.getWidth(), h = decor.getHeight();
		if (w <= 0 || h <= 0) {
			w = a.getResources().getDisplayMetrics().widthPixels;
			h = a.getResources().getDisplayMetrics().heightPixels;
		}
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.BLACK);
		decor.draw(c);
		return bm;
	}

	// ------------------------------------------------------------------ social helpers

	/** The shown view with this id in the top activity's dialogs (newest first), else in the activity. */
	private View find(int viewId) {
		List<Dialog> dialogs = visibleDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).findViewById(viewId);
			if (v != null && v.isShown())
				return v;
		}
		View v = top().findViewById(viewId);
		if (v == null)
			throw new AssertionError("no view " + top().getResources().getResourceEntryName(viewId) + ": " + describe());
		return v;
	}

	/** Types text into the EditText with this id on the activity on top or its dialog. */
	public void type(int viewId, String text) {
		((EditText) find(viewId)).setText(text);
	}

	/** Taps the view with this id on the activity on top or its dialog and steps the app for a moment. */
	public void tap(int viewId) {
		say("tapping " + top().getResources().getResourceEntryName(viewId) + " on " + top().getClass().getSimpleName());
		find(viewId).performClick();
		pumpFor(200);
	}

	/** Taps row `position` of the list with this id on the activity on top, as a user's tap does. */
	public void tapRow(int listId, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) top().findViewById(listId);
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		say("tapping row " + position + " of " + top().getResources().getResourceEntryName(listId));
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		pumpFor(200);
	}

	/** Taps the first shown view with exactly this text, on the activity on top or one of its dialogs. */
	public void tapText(String text) {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : visibleDialogs())
			roots.add(d.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = withText(root, text);
			if (v != null) {
				say("tapping '" + text + "'");
				v.performClick();
				pumpFor(200);
				return;
			}
		}
		throw new AssertionError("nothing shows '" + text + "': " + describe());
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	// ------------------------------------------------------------------ reporting

	private void noteScreen() {
		Activity a = top();
		if (a == null)
			return;
		StringBuilder key = new StringBuilder(a.getClass().getName());
		for (Dialog d : visibleDialogs())
			key.append('|').append(d.getClass().getName()).append(texts(d.getWindow().getDecorView()));
		if (!key.toString().equals(lastScreen)) {
			lastScreen = key.toString();
			screen(null);
		}
	}

	/** Prints what is shown and saves it as the next PNG. */
	public void screen(String note) {
		Activity a = top();
		if (a == null)
			return;
		String name = a.getClass().getSimpleName();
		say("screen " + (shotNo + 1) + (note == null ? "" : " (" + note + ")") + ": " + describe());
		if (shotDir == null)
			return;
		try {
			Bitmap bm = drawFrame(a);
			Canvas c = new Canvas(bm);
			for (Dialog d : visibleDialogs()) {
				View dv = d.getWindow().getDecorView();
				if (dv.getWidth() <= 0 || dv.getHeight() <= 0)
					continue;
				// where the window manager would put it: its gravity and x/y offsets
				WindowManager.LayoutParams lp = d.getWindow().getAttributes();
				int hg = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
				float x = hg == Gravity.LEFT ? lp.x : hg == Gravity.RIGHT ? bm.getWidth() - dv.getWidth() - lp.x
						: (bm.getWidth() - dv.getWidth()) / 2f + lp.x;
				float y = vg == Gravity.TOP ? lp.y : vg == Gravity.BOTTOM ? bm.getHeight() - dv.getHeight() - lp.y
						: (bm.getHeight() - dv.getHeight()) / 2f + lp.y;
				c.save();
				c.translate(x, y);
				dv.draw(c);
				c.restore();
			}
			File f = new File(shotDir, String.format("%02d-%s.png", ++shotNo, name));
			try (FileOutputStream out = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (IOException | RuntimeException e) {
			say("screenshot not saved: " + e);
		}
	}

	private void say(String s) {
		System.out.println("[start] " + s);
	}

	/** The city's stock as the screens show it (the "generateres" task's). */
	public static ConsumeRes stock() {
		ConsumeRes r = new ConsumeRes();
		((GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres")).getGeneratedRes(r);
		return r;
	}

	// ---- items helpers

	/**
	 * As the system keeps it: the task's top activity is the one on top of the stack (the screens'
	 * send-failure and time-out tips ask ActivityManager.getRunningTasks for it).
	 */
	private void noteTask() {
		Activity a = top();
		if (a == null || a.getComponentName().equals(taskTop))
			return;
		taskTop = a.getComponentName();
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = taskTop;
		shadowOf((android.app.ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	private android.content.ComponentName taskTop;

	/** Taps the view carrying this tag (a knapsack cell carries its item's id) and waits for the activity it starts. */
	public <T extends Activity> T tapTagAndWaitFor(Object tag, Class<T> expected) {
		Activity a = top();
		View v = a.getWindow().getDecorView().findViewWithTag(tag);
		if (v == null)
			throw new AssertionError("no view tagged " + tag + ": " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("tapping the view tagged " + tag + " on " + a.getClass().getSimpleName());
		v.performClick();
		waitFor(expected.getSimpleName() + " from " + a.getClass().getSimpleName(), () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** Taps the positive button of the alert dialog on top and steps the app for a moment. */
	public void confirmDialog() {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			throw new AssertionError("no dialog to confirm: " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("confirming the dialog");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		pumpFor(100);
	}

	// ---- economy helpers

	/**
	 * Taps an actor of the city map by name ("building" + AnchorSpec seq for a building place), as
	 * a tap on the screen reaches its click listener, and waits for the activity it starts.
	 */
	public <T extends Activity> T tapCityMap(String actorName, Class<T> expected) throws ReflectiveOperationException {
		java.lang.reflect.Field f = CityScreen.class.getDeclaredField("mCityMap");
		f.setAccessible(true);
		gameengine.scenes.scenes2d.Actor actor = ((gameengine.scenes.scenes2d.ActorGroup) f.get(currentCity())).findActor(actorName);
		if (actor == null)
			throw new AssertionError("no actor " + actorName + " on the city map");
		deadline = System.currentTimeMillis() + timeoutMs;
		say("tapping " + actorName + " on the city map");
		actor.getClickListener().click(actor);
		waitFor(expected.getSimpleName() + " from " + actorName, () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** Taps this view (a row's button, ...) and waits for the activity that then is on top. */
	public <T extends Activity> T tapAndWaitFor(View v, Class<T> expected) {
		deadline = System.currentTimeMillis() + timeoutMs;
		String name = v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "view " + v.getId();
		say("tapping " + name + " on " + top().getClass().getSimpleName());
		v.performClick();
		waitFor(expected.getSimpleName() + " after the tap", () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** Like openFromCity, with the object the city screen posts beside the number (a build place's types, ...). */
	public <T extends Activity> T openFromCity(int activityId, Object obj, Class<T> expected) {
		deadline = System.currentTimeMillis() + timeoutMs;
		say("city: message 1, " + activityId + " with " + obj);
		((MainActivity) top()).postMessage(1, activityId, 0, obj, null);
		waitFor(expected.getSimpleName() + " from the city", () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	// ---- list helpers

	/**
	 * Robolectric's ActivityThread has no system context, which LocalActivityManager (the tab
	 * hosts' ActivityGroup) needs to start an embedded activity: a context of the application
	 * stands in for it, with a package manager that names no SDK sandbox (Robolectric's does not
	 * answer that question).
	 */
	public static void allowEmbeddedActivities() throws ReflectiveOperationException {
		Object thread = ReflectionHelpers.callStaticMethod(android.app.ActivityThread.class, "currentActivityThread");
		if (ReflectionHelpers.getField(thread, "mSystemContext") != null)
			return;
		Context app = RuntimeEnvironment.getApplication();
		Context sys = app.createConfigurationContext(app.getResources().getConfiguration());
		Object real = ReflectionHelpers.getField(app.getPackageManager(), "mPM");
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		Object pm = java.lang.reflect.Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm },
				(p, m, args) -> m.getName().equals("getSdkSandboxPackageName") ? null : m.invoke(real, args));
		Class<?> contextImpl = Class.forName("android.app.ContextImpl");
		Object apm = ReflectionHelpers.callConstructor(Class.forName("android.app.ApplicationPackageManager"),
				ReflectionHelpers.ClassParameter.from(contextImpl, sys), ReflectionHelpers.ClassParameter.from(ipm, pm));
		ReflectionHelpers.setField(sys, "mPackageManager", apm);
		ReflectionHelpers.setField(thread, "mSystemContext", sys);
	}

	/** Waits until a shown ListView lv_content in the activity's window has at least n rows; returns it. */
	public ListView waitForRows(Activity a, int n) {
		deadline = System.currentTimeMillis() + timeoutMs;
		final ListView[] found = new ListView[1];
		waitFor(n + " rows in " + a.getClass().getSimpleName(), () -> {
			List<View> lists = new ArrayList<View>();
			collectById(a.getWindow().getDecorView(), R.id.lv_content, lists);
			for (View v : lists)
				if (((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() >= n)
					found[0] = (ListView) v;
			return found[0] != null;
		});
		return found[0];
	}

	/** The row view the list's adapter makes for this position. */
	public View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view with this id in that row. */
	public String rowText(ListView list, int position, int viewId) {
		return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
	}

	/** Taps that row as a user does (the list's item click). */
	public void tapRow(ListView list, int position) {
		say("tapping row " + position);
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		pumpFor(50);
	}

	/** Waits until a dialog of this class is shown to the user; returns it. */
	public <T extends Dialog> T waitForDialog(Class<T> type) {
		deadline = System.currentTimeMillis() + timeoutMs;
		final List<Dialog> found = new ArrayList<Dialog>();
		waitFor(type.getSimpleName(), () -> {
			for (Dialog d : visibleDialogs())
				if (type.isInstance(d))
					found.add(d);
			return !found.isEmpty();
		});
		return type.cast(found.get(0));
	}

	/** The shown views with this id in the top activity's window (pages an ActivityGroup hosts included). */
	public List<View> findAll(int viewId) {
		List<View> out = new ArrayList<View>();
		collectById(top().getWindow().getDecorView(), viewId, out);
		return out;
	}

	/** Taps the negative button of the alert dialog on top and steps the app for a moment. */
	public void cancelDialog() {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			throw new AssertionError("no dialog to cancel: " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("cancelling the dialog");
		d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		pumpFor(100);
	}

	/**
	 * Buys gold as the player does, from the city's recharge icon, with the billing stand-in set to
	 * pay by the caller's test code (pay gets the order serial); back on the city once the success
	 * tip is seen and the credited gold is on the label.
	 */
	public void rechargePaidByTest(java.util.function.Predicate<String> pay) {
		com.evnomex.platform.ChargeActivity charge = openFromCity(82, com.evnomex.platform.ChargeActivity.class);
		TextView credit = (TextView) charge.findViewById(R.id.charge_credit);
		String before = credit.getText().toString();
		com.vellalin.mg.Vellalin.paidByTest = p -> pay.test(p.eif);
		try {
			tapAndWaitFor(R.id.btn_reCharge, com.evnomex.platform.ChargeActivity.class);
			String paid = charge.getString(R.string.transactionSucess);
			waitFor("the paid recharge", () -> describe().contains(paid) && !before.equals(credit.getText().toString()));
		} finally {
			com.vellalin.mg.Vellalin.paidByTest = null;
		}
		confirmDialog();
		tapAndWaitFor(R.id.btn_close, MainActivity.class);
	}

	// ---- world map helpers

	/** The game screen MainActivity shows, null if none. */
	public Object gameScreen() {
		if (!(top() instanceof MainActivity))
			return null;
		Object l = ((MainActivity) top()).getAppListener();
		return l instanceof Game ? ((Game) l).getScreen() : null;
	}

	/** Waits until MainActivity shows a game screen of this class, and returns it. */
	public <T> T waitForScreen(Class<T> screen) {
		deadline = System.currentTimeMillis() + timeoutMs;
		waitFor(screen.getSimpleName(), () -> screen.isInstance(gameScreen()));
		screen(null);
		return screen.cast(gameScreen());
	}

	/** Waits until an activity of this class is on top (started by a tap on a game screen, say), and returns it. */
	public <T extends Activity> T waitForActivity(Class<T> expected) {
		deadline = System.currentTimeMillis() + timeoutMs;
		waitFor(expected.getSimpleName(), () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** The visible engine actor of the shown game screen with this name (a world tile is "x,y"), null if none. */
	public Actor actor(String name) {
		return findActor(gameScreen(), a -> name.equals(a.getName()));
	}

	/** Taps the visible engine actor with this name, as its click listener gets a tap. */
	public void tapActor(String name) {
		tap(actor(name), name);
	}

	/** Taps the visible engine actor with this id (the world map's buttons carry their action as id). */
	public void tapActorId(int id) {
		tap(findActor(gameScreen(), a -> a.getId() == id), "id " + id);
	}

	/** Taps the actor with this name (a tile), then tells whether one with this id (a world map button) is shown. */
	public boolean tapActorAnd(String name, int id) {
		tapActor(name);
		return findActor(gameScreen(), a -> a.getId() == id) != null;
	}

	/** The text an engine text or image actor shows. */
	public String actorText(String name) {
		Actor a = actor(name);
		return a instanceof TextActor ? ((TextActor) a).getText() : a instanceof ImageActor ? ((ImageActor) a).getText() : null;
	}

	private void tap(Actor a, String what) {
		if (a == null || a.getClickListener() == null)
			throw new AssertionError("no tappable actor " + what + " on " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("tapping actor " + what);
		a.getClickListener().click(a);
		pumpFor(100);
	}

	/** Searches the screen's stages (its ActorGroup fields) depth-first for a visible actor. */
	private static Actor findActor(Object screen, java.util.function.Predicate<Actor> p) {
		for (Class<?> c = screen == null ? null : screen.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (!ActorGroup.class.isAssignableFrom(f.getType()))
					continue;
				f.setAccessible(true);
				try {
					Actor a = findActor((ActorGroup) f.get(screen), p);
					if (a != null)
						return a;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		return null;
	}

	private static Actor findActor(ActorGroup g, java.util.function.Predicate<Actor> p) {
		if (g == null || !g.isVisible())
			return null;
		for (int i = 0; i < g.getChildCount(); i++) {
			Actor a = g.getChildActor(i);
			if (!a.isVisible())
				continue;
			if (p.test(a))
				return a;
			if (a instanceof ActorGroup && (a = findActor((ActorGroup) a, p)) != null)
				return a;
		}
		return null;
	}

	/**
	 * On the world map: taps the tiles around (x, y), nearest first, until the bottom panel names a
	 * tile of this kind (a gametext word such as "space" or "cropland") that nobody holds; returns
	 * its position, which stays selected.
	 */
	public int[] pickFreeTile(int x, int y, String kind) {
		String name = ConfigRes.instance().getGameText(false).get(kind), nobody = ConfigRes.instance().getGameText(false).get("nothing");
		for (int d = 1; d < 5; d++)
			for (int dx = -d; dx <= d; dx++)
				for (int dy = -d; dy <= d; dy++) {
					if (Math.max(Math.abs(dx), Math.abs(dy)) != d || actor((x + dx) + "," + (y + dy)) == null)
						continue;
					tapActor((x + dx) + "," + (y + dy));
					if (name.equals(actorText("txtnamedesc")) && nobody.equals(actorText("txtforcedesc")))
						return new int[] { x + dx, y + dy };
				}
		throw new AssertionError("no free " + kind + " near (" + x + "," + y + ")");
	}

	/** The view with this id in a dialog the user can see, null if none. */
	public View dialogView(int id) {
		for (Dialog d : visibleDialogs()) {
			View v = d.findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	// ---- events helpers

	/** Does what a city icon that posts (what, arg1) to MainActivity does, and waits for the activity it starts. */
	public <T extends Activity> T postFromCity(int what, int arg1, Class<T> expected) {
		if (!cityShown())
			throw new AssertionError("not on the city screen: " + describe());
		deadline = System.currentTimeMillis() + timeoutMs;
		say("city: message " + what + ", " + arg1);
		((MainActivity) top()).postMessage(what, arg1, 0, null, null);
		waitFor(expected.getSimpleName() + " from the city", () -> expected.isInstance(top()));
		screen(null);
		return expected.cast(top());
	}

	/** Waits until a shown button in the activity's window reads this text; returns the first such. */
	public android.widget.Button waitForText(Activity a, String text) {
		deadline = System.currentTimeMillis() + timeoutMs;
		final List<android.widget.Button> found = new ArrayList<android.widget.Button>();
		waitFor("a button reading " + text, () -> {
			findButtons(a.getWindow().getDecorView(), text, found);
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static void findButtons(View v, String text, List<android.widget.Button> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString()))
			out.add((android.widget.Button) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findButtons(((ViewGroup) v).getChildAt(i), text, out);
	}

	// ---- guide helpers

	/** The city guide's dialog the user sees now, null if none. */
	public GuiderDialog guideDialog() {
		for (Dialog d : visibleDialogs())
			if (d instanceof GuiderDialog)
				return (GuiderDialog) d;
		return null;
	}

	/** The blinking mark the guide dialog puts over its target (a button or an image), null if none shows. */
	public View guideMark() {
		GuiderDialog g = guideDialog();
		for (String name : new String[] { "mOptButton", "mOptImageView" }) {
			View v = g == null ? null : (View) org.robolectric.util.ReflectionHelpers.getField(g, name);
			if (v != null && v.getParent() != null && v.isShown())
				return v;
		}
		return null;
	}

	/**
	 * Follows the city guide as a user does until cond holds: taps its "next" where it shows one,
	 * else its mark, each time waiting (up to 10 s) for what the tap brings.
	 */
	public void followGuide(String what, BooleanSupplier cond) {
		deadline = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (busy()) {
				// a request of the guide is under way (its wait dialog shows), or its answer is shown
				waitFor(what, () -> cond.getAsBoolean() || !busy());
				continue;
			}
			View next = guiderNext(), mark = next == null ? guideMark() : null;
			if (next == null && mark == null) {
				waitFor(what, () -> cond.getAsBoolean() || guiderNext() != null || guideMark() != null);
				continue;
			}
			final Activity top = top();
			final String words = describe();
			say("tapping the guide's " + (next != null ? "next" : "mark"));
			(next != null ? next : mark).performClick();
			long end = System.currentTimeMillis() + 10_000;
			while (!cond.getAsBoolean() && top() == top && describe().equals(words) && System.currentTimeMillis() < end)
				pump();
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("guide stuck before '" + what + "'; screen: " + describe());
		}
		pump();
		screen(what);
	}

	private boolean busy() {
		for (Dialog d : visibleDialogs())
			if (!(d instanceof GuiderDialog))
				return true;
		return false;
	}
}

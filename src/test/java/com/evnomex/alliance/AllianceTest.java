/*
 * Founds an alliance from the city against a StandInServer, as a level-5 character with 20000
 * copper. The first try uses a name the client rejects, the second a valid one, and the test then
 * checks the home screen, a changed notice and a member list of one. System properties configure
 * the server before it starts and are cleared after each run. Of the two text helpers, one reads
 * from any view and one from an activity's decor view, so member rows and whole screens share the
 * same lookup.
 */
package com.evnomex.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.activity.UnionActivity;
import com.evnomex.activity.UnionCreateActivity;
import com.evnomex.activity.UnionManageActivity;
import com.evnomex.activity.UnionManageModifyNoticeActivity;
import com.evnomex.activity.UnionNoJoinActivity;
import com.evnomex.activity.UnionSeeMemberActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 26: founding an alliance from the city, its home, notice and member list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class AllianceTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// Clears each of the three properties this test sets, so that later tests start from
		// defaults.
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.level");
		System.clearProperty("standin.copper");
	}

	@Test
	public void foundsAnAllianceAndLeadsIt() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// AllianceBase.csv asks for leader level 5 and 10000 copper
		System.setProperty("standin.level", "Brenna:5");
		// 20000 copper covers the 10000 founding cost twice over.
		System.setProperty("standin.copper", "Brenna:20000");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/AllianceTest"), 120_000);
		driver.start(new StartDriver.Account("founder", "Keep", "Brenna"));

		driver.openFromCity(41, UnionNoJoinActivity.class);
		UnionCreateActivity create = driver.tapAndWaitFor(R.id.btn_createUnion, UnionCreateActivity.class);
		// The intro is filled in first, so the rejection below can come only from the name.
		EditText intro = (EditText) create.findViewById(R.id.et_inputUnionIntro);
		intro.setText("Smiths and miners");
		// the mistake: a space in the name
		EditText name = (EditText) create.findViewById(R.id.et_inputUnionName);
		name.setText("Iron Hand");
		// The reset makes sure the toast read below comes from this click.
		ShadowToast.reset();
		create.findViewById(R.id.btn_create).performClick();
		// A short pump gives any message time to go out, so "nothing sent" is checked only after
		// it had a chance to be sent.
		driver.pumpFor(300);
		assertEquals(create.getString(R.string.unionNameNoSpace), ShadowToast.getTextOfLatestToast());
		// An mUnionId still at 0 shows that the model holds no alliance.
		assertTrue("nothing sent", driver.top() == create && GmCenter.instance().getPlayer().mUnionId == 0);

		name.setText("Iron");
		// Same screen with the corrected name; the intro typed earlier is still in its field.
		create.findViewById(R.id.btn_create).performClick();
		UnionActivity home = waitForTop(driver, UnionActivity.class);
		driver.waitFor("the alliance info", () -> "Iron".equals(text(home, R.id.text_unionName)));
		driver.screen("alliance home");
		// The founder alone is 1 member of the level-1 maximum.
		assertEquals("1", text(home, R.id.text_unionPeopleNum));
		// AllianceLevel.csv: level 1 takes 15 members
		assertEquals("15", text(home, R.id.text_unionPeopleNumMax));
		assertEquals("Brenna", text(home, R.id.text_unionLeader));

		driver.tapAndWaitFor(R.id.btn_unionManage, UnionManageActivity.class);
		UnionManageModifyNoticeActivity notice = driver.tapAndWaitFor(R.id.btn_modifyNotice,
				UnionManageModifyNoticeActivity.class);
		((EditText) notice.findViewById(R.id.et_input)).setText("Muster at dawn");
		notice.findViewById(R.id.btn_confirmModify).performClick();
		// Confirming the notice returns to the management screen, which is then closed to reach
		// the alliance home.
		UnionManageActivity manage = waitForTop(driver, UnionManageActivity.class);
		manage.findViewById(R.id.btn_close).performClick();
		waitForTop(driver, UnionActivity.class);
		// The home reference taken before shows the new notice, so that screen refreshes when it
		// is back on top.
		assertEquals("Muster at dawn", text(home, R.id.text_unionNotice));

		UnionSeeMemberActivity members = driver.tapAndWaitFor(R.id.btn_unionSeeMember, UnionSeeMemberActivity.class);
		ViewGroup rows = (ViewGroup) members.findViewById(R.id.unionMemberList);
		// The rows arrive after the screen opens, so the wait is for any row and the exact count
		// is asserted afterwards.
		driver.waitFor("the member list", () -> rows.getChildCount() > 0);
		driver.screen("members");
		// Exactly one row, which is the founder's.
		assertEquals(1, rows.getChildCount());
		View me = rows.getChildAt(0);
		assertEquals("Brenna", text(me, R.id.text_memberName));
		// Compared with the app's leader string resource rather than a literal, so the check holds
		// whatever the language.
		assertEquals(members.getString(R.string.ptLeader), text(me, R.id.text_memberPosition));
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
	 * Takes any view, so member-list rows can be read as well as whole screens.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the activity's whole window through its decor view.
		return text(a.getWindow().getDecorView(), id);
	}
}

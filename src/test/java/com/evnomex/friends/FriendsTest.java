/*
 * Checks friends against a StandInServer seeded with two other players: a request made through the
 * server is accepted and the new friend is listed, an invitation by name reaches the server,
 * inviting a player who is already a friend is refused by a toast, a deleted friend is asked again
 * from the casual-look list by index, and a second request is refused. Each server-side effect is
 * checked with server.friendRequestsOf, and each screen change is awaited on the text that
 * driver.describe() returns.
 */
package com.evnomex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnomex.activity.FriendsActivity;
import com.evnomex.activity.RequestFriendsActivity;
import com.evnomex.activity.SeekFriendsActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.platform.MoreActivity;
import com.evnomex.start.StartDriver;
import com.evnomex.start.StartRun;
import com.evnomex.vellalin.bltx.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 16: friends from settings → my friends, against the stand-in's friends and requests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.QUALIFIERS)
public class FriendsTest {

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// Clears both keys the test sets, so they do not reach later tests.
		System.clearProperty("standin.guideFinished");
		System.clearProperty("standin.others");
	}

	@Test
	public void anAcceptedRequestMakesAFriendAndAnInvitationReachesThePlayer() throws Exception {
		System.setProperty("standin.guideFinished", "true");
		// Two other players, comma separated; each entry is account/name/town.
		System.setProperty("standin.others", "bram/Bram/Eastmoor,cole/Cole/Northmoor");
		server = new StandInServer();
		server.start();
		StartDriver driver = new StartDriver(new File(StartDriver.buildDir(), "start-screens/FriendsTest"), 120_000);
		driver.start(new StartDriver.Account("mira", "Westmoor", "Mira"));
		// askFriend puts a request from the first other player to this one on the server; true
		// means the server took it.
		assertTrue(server.askFriend("Bram", "Mira"));

		driver.openFromCity(49, MoreActivity.class);
		FriendsActivity friends = driver.tapAndWaitFor(R.id.btn_friend, FriendsActivity.class);
		// The requester is not a friend until the request is accepted.
		assertFalse(driver.describe().contains("Bram"));
		RequestFriendsActivity requests = driver.tapAndWaitFor(R.id.friendRequests, RequestFriendsActivity.class);
		driver.waitFor("Bram's request", () -> driver.describe().contains("Bram"));
		driver.tap(R.id.btn_passRequest);
		driver.waitFor("the request answered", () -> !driver.describe().contains("Bram"));
		// After the acceptance the server holds no pending requests for this player.
		assertEquals(Collections.emptyList(), server.friendRequestsOf("Mira"));
		driver.tap(R.id.btn_close);
		driver.waitFor("the friends list again, with Bram", () -> driver.top() == friends && driver.describe().contains("Bram"));
		driver.screen("friends");
		// friendCountDesc with 1 and 50 is the count shown for one friend against the limit of 50.
		assertTrue(driver.describe(), driver.describe().contains(friends.getString(R.string.friendCountDesc, 1, 50)));

		// invite Cole by name
		driver.tap(R.id.inviteFriend);
		driver.type(R.id.inviteFriendName, "Cole");
		driver.tap(R.id.btn_Invitation);
		driver.waitFor("Cole asked", () -> !server.friendRequestsOf("Cole").isEmpty());
		// Exactly one request, from this player, reached the invited player.
		assertEquals(Arrays.asList("Mira"), server.friendRequestsOf("Cole"));
		// The invitation dialog closes once the server has answered.
		driver.waitFor("the invitation closed", () -> !driver.describe().contains("Cole"));

		// Bram again: he is a friend already
		ShadowToast.reset();
		driver.tap(R.id.inviteFriend);
		driver.type(R.id.inviteFriendName, "Bram");
		driver.tap(R.id.btn_Invitation);
		// The toast appears at once and the server gets no request for a player already a friend.
		assertEquals(friends.getString(R.string.playerIsYourFriend), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), server.friendRequestsOf("Bram"));
		driver.tap(R.id.btn_closeDialog);

		// Bram's card, delete (55): the stand-in ends the friendship, so casual look (56) can ask him again by id (54)
		driver.tapText("查看");
		driver.tap(R.id.btn_delete);
		driver.waitFor("Bram deleted", () -> !driver.describe().contains("Bram"));
		driver.tapAndWaitFor(R.id.casualSee, SeekFriendsActivity.class);
		driver.waitFor("56's players", () -> GmCenter.instance().getSeekFriendsList().mGmSeekFriendsList.size() == 2);
		List<Player.GmFriend> seen = GmCenter.instance().getSeekFriendsList().mGmSeekFriendsList;
		// The casual-look list's order is not fixed, so the index of the wanted player is found
		// first.
		int bram = "Bram".equals(seen.get(0).mName) ? 0 : 1;
		assertEquals("Bram", seen.get(bram).mName);
		// a row carries its index as its id
		driver.findAll(bram).get(0).performClick();
		// A short pump lets the row's card open before its add button is tapped.
		driver.pumpFor(200);
		driver.tap(R.id.btn_addFriend);
		driver.waitFor("Bram asked by id", () -> !server.friendRequestsOf("Bram").isEmpty());
		assertEquals(Arrays.asList("Mira"), server.friendRequestsOf("Bram"));

		// Cole asks Mira and she refuses (58 with rejectees): the row goes, and the stand-in holds no request
		driver.tap(R.id.btn_close);
		driver.waitFor("the friends list again", () -> driver.top() == friends);
		// A second request is put on the server to exercise the refusal.
		assertTrue(server.askFriend("Cole", "Mira"));
		driver.tapAndWaitFor(R.id.friendRequests, RequestFriendsActivity.class);
		driver.waitFor("Cole's request", () -> driver.describe().contains("Cole"));
		driver.tap(R.id.btn_refuseRequest);
		driver.waitFor("the request refused", () -> !driver.describe().contains("Cole"));
		// Refusing leaves no request on the server for this player.
		assertEquals(Collections.emptyList(), server.friendRequestsOf("Mira"));
		driver.closeAll();
	}
}

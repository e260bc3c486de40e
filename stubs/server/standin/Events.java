// Stand-in for the game's servers, which can't be had here: events and the money tree (job 22).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The money tree (item 2001): 108 how many the actor holds and how many he may still buy today
 * (TreeMoney.csv row 1 less today's purchases); 106 buying at TreeMoney.csv row 2's gold price; 104
 * shaking one: TreeMoney.csv row 3's copper and one item drawn from the pool (the material rows of
 * ItemsAttribute.csv) into the knapsack, recorded in the feed (107, newest last). The events (116,
 * 117): the stand-in runs one, the tree event, whose contents are reached by the number of shakes
 * the actor has made; a reached content is claimed once for its copper. The online gift's wait
 * (onlineGift), which the quest hall's 63/66 ask for its quests of type 4.
 */
final class Events {

	static final int TREE = 2001;
	/** ErrorMessage.csv: 3 gold short, 16 items short, 28 times used up, 29 not done, 30 claimed */
	private static final ProtoBasis.eErrorCode GOLD_SHORT = ProtoBasis.eErrorCode.forNumber(3);
	private static final ProtoBasis.eErrorCode ITEMS_SHORT = ProtoBasis.eErrorCode.forNumber(16);
	private static final ProtoBasis.eErrorCode USED_UP = ProtoBasis.eErrorCode.forNumber(28);
	private static final ProtoBasis.eErrorCode NOT_DONE = ProtoBasis.eErrorCode.forNumber(29);
	private static final ProtoBasis.eErrorCode CLAIMED = ProtoBasis.eErrorCode.forNumber(30);
	/** item types drawn from the tree: intensify stones and collections */
	private static final int[] POOL_TYPES = { 8, 10 };

	/** The tree event: its id, name, and per content the shakes needed and the copper paid. */
	private static final int EVENT_ID = 1;
	private static final String EVENT_NAME = "摇钱树祈福";
	private static final int[][] CONTENTS = { { 1, 1, 2000 }, { 2, 5, 10000 } };

	/** What one actor did with the tree. */
	private static final class Tree {
		long day = -1;
		int boughtToday, shakes;
		final Map<Integer, Boolean> claimed = new HashMap<>();
	}

	private final WorldState state;
	private final Map<Integer, Tree> trees = new HashMap<>();
	/** every shake: who, what, number, when */
	private final List<ProtoPlayer.Information> feed = new ArrayList<>();
	private final Random random = new Random(Long.getLong("standin.seed", System.nanoTime()));
	private final long started = System.currentTimeMillis();

	Events(WorldState state) {
		this.state = state;
	}

	private Tree tree(WorldState.Actor a) {
		Tree t = trees.computeIfAbsent(a.id, k -> new Tree());
		long today = System.currentTimeMillis() / 86_400_000L;
		if (t.day != today) {
			t.day = today;
			t.boughtToday = 0;
		}
		return t;
	}

	/**
	 * The online gift (a JobsHall quest of type 4): {1, 1} once its GiftConfig.csv wait (seconds, times
	 * standin.timeScale) has passed since the actor's previous gift or, before any, since he entered the world.
	 */
	static int[] onlineGift(WorldState state, WorldState.Actor a, int jobId) {
		String[] gift = state.tables.rowOf("GiftConfig.csv", jobId);
		long since = a.joinedAt;
		for (String[] g : state.tables.table("GiftConfig.csv"))
			since = Math.max(since, a.jobsClaimed.getOrDefault(GameTables.parse(g[0], 0), 0L));
		boolean waited = gift != null && System.currentTimeMillis() - since >= state.scaledMs(GameTables.parse(gift[1], 0));
		return new int[] { waited ? 1 : 0, 1 };
	}

	/** TreeMoney.csv's value on this row (1-based, as the client reads it by position). */
	private int treeValue(int row) {
		List<String[]> t = state.tables.table("TreeMoney.csv");
		return row < t.size() ? Peerage.num(t.get(row)[1]) : 0;
	}

	/** 108: the tree item with the amount held and the ration left today. */
	Message items(WorldState.Actor a, ProtoPlayer.GetItems req, ProtoBasis.Instruction ins) {
		ProtoPlayer.GetItems.Builder b = ProtoPlayer.GetItems.newBuilder().setItemId(req.getItemId());
		if (a == null || req.getItemId() != TREE)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			b.addItems(ProtoPlayer.GeneralItem.newBuilder().setCfgNo(TREE).setId(TREE)
					.setAmount(Peerage.count(a, TREE)).setRation(treeValue(1) - tree(a).boughtToday));
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 106: buys trees for gold within today's ration. */
	Message buy(WorldState.Actor a, ProtoPlayer.Buy req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		int n = req.getQuantity();
		if (a == null || req.getGoods().getCfgNo() != TREE || n <= 0)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			Tree t = tree(a);
			if (t.boughtToday + n > treeValue(1))
				return Answers.stamp(b, ins, USED_UP).build();
			WorldState.City city = state.city(req.getBuyerCityId()) != null ? state.city(req.getBuyerCityId()) : a.city;
			if (!state.addRes(city, ProtoBasis.eResType.GOLD, -(long) treeValue(2) * n))
				return Answers.stamp(b, ins, GOLD_SHORT).build();
			state.addItem(a, TREE, n);
			t.boughtToday += n;
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 104 with the tree: one shaken for copper and a drawn item, recorded in the feed. */
	Message shake(WorldState.Actor a, ProtoPlayer.UseItemReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UseItemAns.Builder b = ProtoPlayer.UseItemAns.newBuilder();
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			if (Peerage.count(a, TREE) < 1)
				return Answers.stamp(b, ins, ITEMS_SHORT).build();
			List<GameTables.ItemRow> pool = new ArrayList<>();
			for (GameTables.ItemRow r : state.tables.items.values())
				for (int type : POOL_TYPES)
					if (r.type == type)
						pool.add(r);
			if (pool.isEmpty())
				return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
			Peerage.take(a, TREE, 1);
			GameTables.ItemRow drawn = pool.get(random.nextInt(pool.size()));
			WorldState.Item got = state.addItem(a, drawn.cfgNo, 1);
			WorldState.City city = state.city(req.getCityId()) != null ? state.city(req.getCityId()) : a.city;
			state.addRes(city, ProtoBasis.eResType.COPPER, treeValue(3));
			tree(a).shakes++;
			b.addItems(ProtoPlayer.GeneralItem.newBuilder().setId(got.id).setCfgNo(drawn.cfgNo).setAmount(1)
					.setLevel(drawn.level).setPlaceTime(got.placeTime));
			feed.add(ProtoPlayer.Information.newBuilder().setMyMsg(ProtoPlayer.MyMessage.newBuilder()
					.addArgs(ProtoPlayer.MyVariant.newBuilder().setName("time").setValI8(System.currentTimeMillis()))
					.addArgs(ProtoPlayer.MyVariant.newBuilder().setName("who").setValStr(a.name))
					.addArgs(ProtoPlayer.MyVariant.newBuilder().setName("what").setValStr(drawn.name))
					.addArgs(ProtoPlayer.MyVariant.newBuilder().setName("number").setValI4(1))).build());
			Log.info(a.name + " shook the money tree: " + drawn.name);
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 107: the feed of shakes, newest last. */
	Message feed(WorldState.Actor a, ProtoPlayer.Maillist req, ProtoBasis.Instruction ins) {
		ProtoPlayer.Maillist.Builder b = ProtoPlayer.Maillist.newBuilder().setTaskId(req.getTaskId());
		synchronized (state) {
			b.addAllMailList(feed);
		}
		return Answers.stamp(b, ins, a != null ? ProtoBasis.eErrorCode.OK : ProtoBasis.eErrorCode.FAILED).build();
	}

	/** 116: the running event and the actor's status per content. */
	Message list(WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoPlayer.MyActivities.Builder b = ProtoPlayer.MyActivities.newBuilder();
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		ProtoPlayer.ActivityInfo.Builder ev = ProtoPlayer.ActivityInfo.newBuilder().setId(EVENT_ID).setName(EVENT_NAME)
				.setType(1).setBeginTime(started).setEndTime(started + 7 * 86_400_000L)
				.setDesc("摇动摇钱树，达到次数即可领取铜钱。");
		synchronized (state) {
			Tree t = tree(a);
			for (int[] c : CONTENTS) {
				ev.addContents(ProtoPlayer.ActivityInfo.Content.newBuilder().setContentId(c[0]).setLimitCount(1)
						.setNote("摇钱" + c[1] + "次，领取铜钱" + c[2]));
				b.addMyActivities(ProtoPlayer.MyActivities.ActivityStatus.newBuilder().setActivityId(EVENT_ID)
						.setContentId(c[0]).setStatus(status(t, c)));
			}
		}
		return Answers.stamp(b.addAliveActivities(ev), ins, ProtoBasis.eErrorCode.OK).build();
	}

	private static ProtoBasis.eJobStatus status(Tree t, int[] c) {
		if (t.claimed.containsKey(c[0]))
			return ProtoBasis.eJobStatus.JS_FINISHED;
		return t.shakes >= c[1] ? ProtoBasis.eJobStatus.JS_ACHIEVED : ProtoBasis.eJobStatus.JS_ENABLED;
	}

	/** 117: claims a reached content (jobId = event id, curCityId = content id) for its copper. */
	Message claim(WorldState.Actor a, ProtoPlayer.FinishJob req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null || req.getJobId() != EVENT_ID)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			Tree t = tree(a);
			for (int[] c : CONTENTS) {
				if (c[0] != req.getCurCityId())
					continue;
				ProtoBasis.eJobStatus s = status(t, c);
				if (s != ProtoBasis.eJobStatus.JS_ACHIEVED)
					return Answers.stamp(b, ins, s == ProtoBasis.eJobStatus.JS_FINISHED ? CLAIMED : NOT_DONE).build();
				t.claimed.put(c[0], true);
				state.addRes(a.city, ProtoBasis.eResType.COPPER, c[2]);
				return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
			}
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
	}
}

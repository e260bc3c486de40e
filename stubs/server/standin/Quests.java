// Stand-in for the game's servers, which can't be had here: the quest hall (job 21), 63 and 66.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The quests of JobsHall.csv: one is open for an actor when his level reaches its level and the
 * quest its opening condition names has been claimed; its progress is counted from what the
 * stand-in records of the actor (buildings and their levels, ...) against the finish condition
 * ("民居1级": a residence at level 1 or more). A claimed quest leaves the list; a daily one comes back
 * the next day.
 */
final class Quests {

	/** One row of JobsHall.csv. */
	static final class Row {
		final int id, type, level;
		final String open, finish;
		/** wood, stone, iron, grain, copper, gold, population */
		final int[] res = new int[7];
		final int reputation, attrPoints, skillPoints;
		/** "name，cfgNo，amount;" each */
		final String items;

		Row(String[] r) {
			id = parse(r[0]);
			type = parse(r[1]);
			level = parse(r[5]);
			open = r[6].trim();
			finish = r[7].trim();
			for (int i = 0; i < res.length; i++)
				res[i] = parse(r[8 + i]);
			reputation = parse(r[15]);
			items = r[16].trim();
			attrPoints = parse(r[17]);
			skillPoints = parse(r[18]);
		}
	}

	/** The JobsHall.csv reward columns, in Row.res order. */
	private static final ProtoBasis.eResType[] RES = { ProtoBasis.eResType.WOOD, ProtoBasis.eResType.STONE,
			ProtoBasis.eResType.IRON, ProtoBasis.eResType.FOOD, ProtoBasis.eResType.COPPER, ProtoBasis.eResType.GOLD,
			ProtoBasis.eResType.POPULATION };
	private static final Pattern LEVEL = Pattern.compile("(.+?)(\\d+)级");
	private static final Pattern TROOPS = Pattern.compile("(\\D+?)(\\d+)");
	private static final Pattern EXPLORED = Pattern.compile("探索(\\d+)次");
	/** ErrorMessage.csv: 29 quest not done, 30 reward already claimed */
	private static final ProtoBasis.eErrorCode NOT_DONE = ProtoBasis.eErrorCode.forNumber(29);
	private static final ProtoBasis.eErrorCode CLAIMED = ProtoBasis.eErrorCode.forNumber(30);

	private final WorldState state;
	final List<Row> rows = new ArrayList<>();

	Quests(WorldState state) {
		this.state = state;
		List<String[]> t = GameTables.rows(state.tables.gmresDir.resolve("JobsHall.csv"), "JobsHall.csv");
		for (int i = 1; i < t.size(); i++)
			if (t.get(i).length >= 20 && parse(t.get(i)[0]) > 0)
				rows.add(new Row(t.get(i)));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Whether the actor has claimed this quest (a daily one: today). */
	private static boolean claimed(WorldState.Actor a, Row r) {
		Long when = a.jobsClaimed.get(r.id);
		if (when == null)
			return false;
		if (r.type != ProtoBasis.eJobType.JT_DAILY.getNumber())
			return true;
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return when >= day.getTimeInMillis();
	}

	private boolean open(WorldState.Actor a, Row r) {
		return a.level >= r.level && !claimed(a, r) && (r.open.isEmpty() || a.jobsClaimed.containsKey(parse(r.open))
				|| r.open.equals("联盟") && a.allianceId != 0);
	}

	/** The actor's current mainline quest (the first open one), 0 for none. */
	int mainline(WorldState.Actor a) {
		synchronized (state) {
			for (Row r : rows)
				if (a != null && r.type == ProtoBasis.eJobType.JT_MAINLINE.getNumber() && open(a, r))
					return r.id;
		}
		return 0;
	}

	/** {achieved, total} of the finish condition, counted from the actor's records. */
	private int[] progress(WorldState.Actor a, Row r) {
		if (r.type == ProtoBasis.eJobType.JT_ONLINE_TIME.getNumber()) // the online gift (job 22)
			return Events.onlineGift(state, a, r.id);
		Matcher m = LEVEL.matcher(r.finish);
		if (m.matches()) {
			int need = parse(m.group(2));
			ProtoBasis.eBuildingType type = WorldState.buildingType(state.tables.keyOf(m.group(1)));
			int have = 0;
			if (type != null)
				for (WorldState.Building b : a.city.buildings)
					if (b.type == type)
						have = Math.max(have, b.level);
			if (m.group(1).equals("科技")) // any tech the actor researched
				for (Map.Entry<Integer, Integer> t : a.techs.entrySet())
					if (t.getValue() > a.startTechs.getOrDefault(t.getKey(), 0))
						have = Math.max(have, t.getValue());
			return new int[] { Math.min(have, need), need };
		}
		m = TROOPS.matcher(r.finish);
		if (m.matches() && ProtoBasis.eForcesBranch.getDescriptor().findValueByName(state.tables.keyOf(m.group(1)).toUpperCase()) != null) {
			// soldiers of that branch at home ("步兵10": ten footmen)
			int need = parse(m.group(2));
			int have = a.city.troops.getOrDefault(ProtoBasis.eForcesBranch.valueOf(state.tables.keyOf(m.group(1)).toUpperCase()), 0);
			return new int[] { Math.min(have, need), need };
		}
		m = EXPLORED.matcher(r.finish);
		if (m.matches()) { // explorations ended ("探索1次") since the quest was last claimed
			long since = a.jobsClaimed.getOrDefault(r.id, 0L);
			return new int[] { (int) Math.min(a.explored.stream().filter(t -> t > since).count(), parse(m.group(1))), parse(m.group(1)) };
		}
		for (String[] t : state.tables.table("TitleOfNobility.csv")) // a title ("男爵"): once the actor's peerage reaches it
			if (t[1].trim().equals(r.finish))
				return new int[] { a.peerage >= parse(t[0]) ? 1 : 0, 1 };
		// not recorded by the stand-in yet: never done
		return new int[] { 0, 1 };
	}

	/** 63: the open quests of the asked type (JT_ANY: all) with their progress. */
	Message list(WorldService.Conn c, ProtoPlayer.GetEnabledJobs req, ProtoBasis.Instruction ins) {
		ProtoPlayer.Jobs.Builder b = ProtoPlayer.Jobs.newBuilder();
		WorldState.Actor a = c.actor;
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		int type = req.getType().getNumber();
		synchronized (state) {
			for (Row r : rows) {
				ProtoBasis.eJobType t = ProtoBasis.eJobType.forNumber(r.type);
				if (t == null || (type != 0 && type != r.type) || !open(a, r))
					continue;
				int[] p = progress(a, r);
				b.addJobs(ProtoPlayer.Job.newBuilder().setCfgNo(r.id).setType(t).setAchieveTimes(p[0])
						.setTotalTimes(p[1]).setLastTime(0)
						.setStatus(p[0] >= p[1] ? ProtoBasis.eJobStatus.JS_ACHIEVED : ProtoBasis.eJobStatus.JS_ENABLED));
			}
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 66: credits a done quest's reward to the current city and the leader; the quest is claimed. */
	Message finish(WorldService.Conn c, ProtoPlayer.FinishJob req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCurCityId());
		Row row = null;
		for (Row r : rows)
			if (r.id == req.getJobId())
				row = r;
		if (a == null || city == null || city.leaderId != a.id || row == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		long now = System.currentTimeMillis();
		synchronized (state) {
			if (claimed(a, row))
				return Answers.stamp(b, ins, CLAIMED).build();
			int[] p = progress(a, row);
			if (!open(a, row) || p[0] < p[1])
				return Answers.stamp(b, ins, NOT_DONE).build();
			credit(a, city, row, now);
		}
		Log.info("quest " + row.id + " claimed by " + a.name);
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/**
	 * The guide's end (109 from its last item): the client's reward dialog shows the current
	 * mainline quest's reward and then syncs, so it is credited and the quest claimed. Its id, 0 for none.
	 */
	int guideReward(WorldState.Actor a) {
		synchronized (state) {
			int id = mainline(a);
			for (Row r : rows)
				if (r.id == id)
					credit(a, a.city, r, System.currentTimeMillis());
			Log.info("guide ended: quest " + id + "'s reward credited to " + a.name);
			return id;
		}
	}

	private void credit(WorldState.Actor a, WorldState.City city, Row row, long now) {
		a.jobsClaimed.put(row.id, now);
		for (int i = 0; i < RES.length; i++) {
			WorldState.Res res = city.res.get(RES[i]);
			if (res != null && row.res[i] != 0) {
				// what does not fit the storage is lost (the client warns before it claims)
				long have = res.amount(now);
				res.base = res.capacity > 0 ? Math.min(have + row.res[i], Math.max(have, res.capacity)) : have + row.res[i];
				res.baseTime = now;
			}
		}
		state.gainReputation(a, row.reputation);
		a.attrPoints += row.attrPoints;
		a.skillPoints += row.skillPoints;
		for (String item : row.items.split(";")) {
			String[] f = item.split("，");
			if (f.length == 3)
				state.addItem(a, parse(f[1]), parse(f[2]));
		}
	}
}

// Stand-in for the game's servers, which can't be had here: troops sent out from a city (attack, dispatch, explore, envoy).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Marches: 21/23/29 (attack a city, a wild tile, a fort), 51 (dispatch), 28 (envoy) and 27
 * (explore) take the troops out of the city and start a WorldState task that ends by the clock,
 * 30 s per tile of distance (times standin.timeScale). On arrival an attack is fought (Battle)
 * and a won wild tile or fort changes hands, the survivors walk home (their arrival pushed as a 74 answer); a dispatch joins the
 * target; an exploration or envoy waits at the target until 42/43 ends it. 33 calls a march back
 * for the RecallCorps.csv gold, 31 type 3 lists the marches, 87 the attacks on the player (each
 * also pushed as a red alert, 802, when it sets out, and cleared by 816 when called back), 19
 * scouts a tile and 53 ships resources between own cities.
 */
final class Marches {

	/** the soldier branches, as ForcesBranchStats.csv lists them */
	static final ProtoBasis.eForcesBranch[] SOLDIERS = { ProtoBasis.eForcesBranch.FOOTMAN,
			ProtoBasis.eForcesBranch.CAVALRY, ProtoBasis.eForcesBranch.ARCHER, ProtoBasis.eForcesBranch.TANK };
	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** ErrorMessage.csv 2 and 3: resources, gold short */
	private static final ProtoBasis.eErrorCode NO_RES = ProtoBasis.eErrorCode.forNumber(2);
	private static final ProtoBasis.eErrorCode NO_GOLD = ProtoBasis.eErrorCode.forNumber(3);
	/** ends the return trips on time: no request of the client comes when survivors reach home */
	private static final java.util.concurrent.ScheduledExecutorService CLOCK = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin-marches");
		t.setDaemon(true);
		return t;
	});

	/** One march: who sent what where, and how far it has come. */
	static final class March {
		final int cmd;
		final WorldState.Actor actor;
		final WorldState.City from;
		final ProtoPlayer.AttackData data;
		final Map<ProtoBasis.eForcesBranch, Integer> troops;
		long taskId;
		/** 1 under way, 2 at the target (exploration, envoy), 3 walking home */
		int phase = 1;

		March(int cmd, WorldState.Actor actor, WorldState.City from, ProtoPlayer.AttackData data,
				Map<ProtoBasis.eForcesBranch, Integer> troops) {
			this.cmd = cmd;
			this.actor = actor;
			this.from = from;
			this.data = data;
			this.troops = troops;
		}
	}

	private Marches() {
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	static Map<ProtoBasis.eForcesBranch, Integer> troops(ProtoPlayer.Corps corps) {
		Map<ProtoBasis.eForcesBranch, Integer> out = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		for (ProtoPlayer.ForcesBranch f : corps.getForceList())
			if (f.getNumber() > 0)
				out.merge(f.getType(), f.getNumber(), Integer::sum);
		return out;
	}

	static int total(Map<ProtoBasis.eForcesBranch, Integer> troops) {
		return troops.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** One column of ForcesBranchStats.csv (1 life, 2 attack, 3 defence, 4 speed, 5 range, 6 carry, 7 grain) for a branch. */
	static int stat(WorldState state, ProtoBasis.eForcesBranch f, int column) {
		List<String[]> t = state.tables.table("ForcesBranchStats.csv");
		int row = f.getNumber() + 1;
		return row < t.size() && column < t.get(row).length ? GameTables.parse(t.get(row)[column], 0) : 0;
	}

	static double distance(int x1, int y1, int x2, int y2) {
		return Math.hypot(x1 - x2, y1 - y2);
	}

	/** 21, 23, 29, 51, 28, 27: the troops leave the city for the target. */
	static Message send(WorldState state, WorldService.Conn c, int cmd, ProtoPlayer.AttackData req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DelayTask.Builder b = ProtoPlayer.DelayTask.newBuilder();
		synchronized (state) {
			state.finishDue();
			WorldState.City from = state.city(req.getCityId());
			int x = req.getDestPos().getX(), y = req.getDestPos().getY();
			if (c.actor == null || from == null || from.leaderId != c.actor.id || x < 1 || y < 1 || x > state.mapSize
					|| y > state.mapSize || (x == from.x && y == from.y))
				return stamp(b, ins, WorldMap.NO_TARGET);
			WorldState.City city = state.cityAt(x, y);
			WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
			long owner = city != null ? city.leaderId : land != null ? land.ownerId : 0;
			// a dispatch goes to the player's own city or tile, an envoy to another player's city
			if ((cmd == 51 && owner != c.actor.id) || (cmd == 28 && (city == null || owner == c.actor.id)))
				return stamp(b, ins, WorldMap.NO_TARGET);
			Map<ProtoBasis.eForcesBranch, Integer> sent = troops(req.getCorps());
			if (total(sent) == 0)
				return stamp(b, ins, WorldMap.NO_TROOPS);
			for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : sent.entrySet())
				if (from.troops.getOrDefault(e.getKey(), 0) < e.getValue())
					return stamp(b, ins, WorldMap.NO_TROOPS);
			WorldState.Task t = start(state, new March(cmd, c.actor, from, req, sent));
			b.setTaskId(t.id).setRemainTime(t.remainMs(System.currentTimeMillis())).addConsumeRate(Barracks.grainUse(state, from));
		}
		return stamp(b, ins, OK);
	}

	/** The march's troops leave its city; an attack on another player's land is pushed to that player as a red alert (802). */
	static WorldState.Task start(WorldState state, March m) {
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : m.troops.entrySet())
			m.from.troops.merge(e.getKey(), -e.getValue(), Integer::sum);
		WorldState.Task t = state.startTask(m.from, "march", WorldState.posKey(x, y),
				30 * Math.max(1, distance(m.from.x, m.from.y, x, y)), () -> arrive(state, m));
		m.taskId = t.id;
		state.marches.put(t.id, m);
		WorldState.Actor victim = victim(state, m);
		if (victim != null)
			state.push(victim, 802, alert(state, m, t.remainMs(System.currentTimeMillis())));
		return t;
	}

	/** The player an attack under way is aimed at (the holder of the target), or null. */
	static WorldState.Actor victim(WorldState state, March m) {
		if (m.phase != 1 || m.cmd == 51 || m.cmd == 27 || m.cmd == 28)
			return null;
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		WorldState.City city = state.cityAt(x, y);
		WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
		WorldState.Actor v = state.actor(city != null ? city.leaderId : land != null ? land.ownerId : 0);
		return v == m.actor ? null : v;
	}

	/** The red alert of an attack for its victim: who comes with what, from where, to which tile, and when. */
	static ProtoPlayer.RedAlertMsg alert(WorldState state, March m, long remainMs) {
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		WorldState.Actor victim = victim(state, m);
		WorldState.City city = state.cityAt(x, y);
		ProtoPlayer.Tile.Builder dest = ProtoPlayer.Tile.newBuilder().setId(WorldMap.tileId(state, x, y))
				.setPos(ProtoPlayer.Position.newBuilder().setX(x).setY(y));
		if (city != null)
			dest.setType(city.type).setCityId(city.id).setCityName(city.name).setOwnerId(city.leaderId);
		else
			WorldMap.fill(state, dest, x, y);
		return ProtoPlayer.RedAlertMsg.newBuilder().setConcernment(ProtoBasis.eFlagConcernment.FC_PLAYER)
				.setAggressorId(m.actor.id).setAggressorName(m.actor.name).setAggressorCorps(WorldMap.corps(m.from.corpsId, m.troops))
				.setAggressorCityName(m.from.name).setAggressorCityPos(ProtoPlayer.Position.newBuilder().setX(m.from.x).setY(m.from.y))
				.setDest(dest).setRemainTime(remainMs).setTaskId(m.taskId)
				.setVictimId(victim != null ? victim.id : 0).setVictimName(victim != null ? victim.name : "").build();
	}

	/** 87: the red alerts of the attacks under way on the asking player's cities and tiles. */
	static Message alerts(WorldState state, WorldService.Conn c, ProtoBasis.Instruction ins) {
		ProtoPlayer.GetRedAlertMsgsAnswer.Builder b = ProtoPlayer.GetRedAlertMsgsAnswer.newBuilder();
		if (c.actor == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			state.finishDue();
			long now = System.currentTimeMillis();
			for (March m : state.marches.values()) {
				WorldState.Task t = state.task(m.taskId);
				if (victim(state, m) == c.actor && t != null)
					b.addAlerts(alert(state, m, t.remainMs(now)));
			}
		}
		return stamp(b, ins, OK);
	}

	/** Another player's attack (as their 21 would): n soldiers of each branch from their capital on the victim's capital. */
	static long raid(WorldState state, WorldState.Actor from, WorldState.Actor to, int n) {
		synchronized (state) {
			state.finishDue();
			Map<ProtoBasis.eForcesBranch, Integer> sent = new EnumMap<>(ProtoBasis.eForcesBranch.class);
			for (ProtoBasis.eForcesBranch f : SOLDIERS)
				if (Math.min(n, from.city.troops.getOrDefault(f, 0)) > 0)
					sent.put(f, Math.min(n, from.city.troops.getOrDefault(f, 0)));
			ProtoPlayer.AttackData data = ProtoPlayer.AttackData.newBuilder()
					.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.ATTACK)).setAggressor(from.id)
					.setCorps(WorldMap.corps(from.city.corpsId, sent)).setCityId(from.city.id).setCityName(from.city.name)
					.setCityPos(ProtoPlayer.Position.newBuilder().setX(from.city.x).setY(from.city.y))
					.setBattleArray(ProtoBasis.eBattleArray.BA_NONE).setOwnerId(to.id).setOwnerName(to.name)
					.setDestPos(ProtoPlayer.Position.newBuilder().setX(to.city.x).setY(to.city.y))
					.setDestType(to.city.type).setDestName(to.city.name).build();
			return start(state, new March(21, from, from.city, data, sent)).id;
		}
	}

	/** The march has come to its target (phase 1) or home (phase 3). Runs under the state's lock. */
	private static void arrive(WorldState state, March m) {
		if (m.phase == 3) {
			WorldMap.addTroops(m.from.troops, m.troops);
			state.marches.remove(m.taskId);
			return;
		}
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		if (m.cmd == 27 || m.cmd == 28) {
			m.phase = 2;
			return;
		}
		state.marches.remove(m.taskId);
		if (m.cmd == 51) {
			WorldState.City city = state.cityAt(x, y);
			WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
			if (city != null && city.leaderId == m.actor.id)
				WorldMap.addTroops(city.troops, m.troops);
			else if (land != null && land.ownerId == m.actor.id)
				WorldMap.addTroops(land.troops, m.troops);
			else
				walkHome(state, m);
			return;
		}
		Battle.fight(state, m);
		walkHome(state, m);
	}

	/** The survivors (m.troops) walk back the way they came. */
	static void walkHome(WorldState state, March m) {
		if (total(m.troops) == 0)
			return;
		m.phase = 3;
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		WorldState.Task t = state.startTask(m.from, "return", WorldState.posKey(x, y),
				30 * Math.max(1, distance(m.from.x, m.from.y, x, y)), () -> arrive(state, m));
		state.marches.remove(m.taskId);
		m.taskId = t.id;
		state.marches.put(t.id, m);
		CLOCK.schedule(() -> home(state, m), t.remainMs(System.currentTimeMillis()) + 5, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The survivors are home: the player hears it as after an exploration's end, by a 74 answer with the city's troops. */
	private static void home(WorldState state, March m) {
		WorldService.Conn c = new WorldService.Conn();
		c.actor = m.actor;
		ProtoPlayer.VarDatPackReq req = ProtoPlayer.VarDatPackReq.newBuilder().setCityId(m.from.id).setSyncQueue(true)
				.setSyncCorps(true).setSyncPlayerLevel(true).setSyncProd(true).setSyncRes(true).setSyncReputation(true).build();
		synchronized (state) {
			state.push(m.actor, 74, WorldService.varDat(state, c, req, ProtoBasis.Instruction.newBuilder()
					.setCmd(ProtoBasis.eCommand.GET_VAR_DAT_FOR_MILITARY).setId(m.taskId).build()));
		}
	}

	/** 42, 43: the exploration or envoy at its target ends: an event of ExploreEvent.csv / SendEnvoyEvent.csv, troops home. */
	static Message end(WorldState state, WorldService.Conn c, int cmd, ProtoPlayer.EndTask req, ProtoBasis.Instruction ins) {
		ProtoPlayer.Explore.Builder b = ProtoPlayer.Explore.newBuilder().setTaskId(req.getTaskId());
		synchronized (state) {
			state.finishDue();
			March m = state.marches.get(req.getTaskId());
			if (c.actor == null || m == null || m.actor != c.actor || m.phase != 2 || m.cmd != (cmd == 42 ? 27 : 28))
				return stamp(b, ins, FAILED);
			int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
			List<String[]> events = state.tables.table(cmd == 42 ? "ExploreEvent.csv" : "SendEnvoyEvent.csv");
			// the event whose change names what the tile yields, else one picked by the place
			ProtoBasis.eTileType type = WorldMap.typeAt(x, y);
			ProtoBasis.eResType yields = WorldMap.resOf(type);
			int pick = 1 + Math.floorMod(x * 31 + y, Math.max(1, events.size() - 1));
			for (int i = 1; i < events.size(); i++)
				if (yields != null && change(state, events.get(i)).containsKey(yields))
					pick = i;
			b.setDest(ProtoPlayer.Position.newBuilder().setX(x).setY(y)).setDestType(type)
					.setEvent(ProtoBasis.eExploreEvent.EE_NOTHING).setTime(System.currentTimeMillis());
			if (pick < events.size()) {
				String[] ev = events.get(pick);
				b.setMark(GameTables.parse(ev[0], pick));
				Map<ProtoBasis.eResType, Long> change = change(state, ev);
				// "损失部分粮食": a tenth of the city's grain is lost; "获得宝箱": the item of that name is found
				if (ev.length > 2 && ev[2].startsWith("损失部分"))
					for (ProtoBasis.eResType t : state.cost(new String[] { ev[2].substring(4) }, new String[] { "1" }).keySet())
						change.put(t, -(m.from.res.get(t).amount(System.currentTimeMillis()) / 10));
				for (GameTables.ItemRow r : state.tables.items.values())
					if (ev.length > 2 && ev[2].equals("获得" + r.name) && !b.hasChest())
						b.setEvent(ProtoBasis.eExploreEvent.FOUND_CHEST).setChest(ProtoPlayer.TreasureChest.newBuilder()
								.setId(state.addItem(m.actor, r.cfgNo, 1).id).setCfgNo(r.cfgNo).setLevel(r.level));
				for (Map.Entry<ProtoBasis.eResType, Long> e : change.entrySet()) {
					state.addRes(m.from, e.getKey(), e.getValue());
					b.addReap(ProtoBasis.ResAmount.newBuilder().setType(e.getKey()).setAmount((int) (long) e.getValue()));
				}
			}
			b.setCorps(WorldMap.corps(m.from.corpsId, new EnumMap<>(ProtoBasis.eForcesBranch.class)));
			WorldMap.addTroops(m.from.troops, m.troops);
			state.marches.remove(m.taskId);
			if (cmd == 42)
				c.actor.explored.add(System.currentTimeMillis());
		}
		return stamp(b, ins, OK);
	}

	/** The resource change an event row names in its third column ("木材+500"), by resource type. */
	private static Map<ProtoBasis.eResType, Long> change(WorldState state, String[] ev) {
		if (ev.length < 3 || !ev[2].matches(".+[+-][0-9]+"))
			return new EnumMap<>(ProtoBasis.eResType.class);
		String[] f = ev[2].split("(?=[+-][0-9])");
		return state.cost(new String[] { f[0] }, new String[] { f[1].replace("+", "") });
	}

	/** 31 type 3: the player's marches under way, with what was sent, time left and phase. */
	static void queue(WorldState state, WorldState.Actor a, ProtoPlayer.Queue.Builder b) {
		synchronized (state) {
			state.finishDue();
			long now = System.currentTimeMillis();
			for (March m : state.marches.values()) {
				if (m.actor != a || m.phase == 3)
					continue;
				WorldState.Task t = state.task(m.taskId);
				b.addTasks(ProtoPlayer.Queue.Descriptor.newBuilder().setAtkDat(m.data).setTaskId(m.taskId)
						.setPhase(m.phase).setRemainTime(t == null ? 0 : t.remainMs(now)));
			}
		}
	}

	/** 33: a march under way turns home for the RecallCorps.csv price (row 1, gold); it takes as long back as it came. */
	static Message cancel(WorldState state, WorldService.Conn c, ProtoPlayer.CancelTask req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		synchronized (state) {
			state.finishDue();
			long id = req.getTaskId() != 0 ? req.getTaskId() : ins.getId();
			March m = state.marches.get(id);
			WorldState.Task t = state.task(id);
			if (c.actor == null || m == null || m.actor != c.actor || m.phase != 1 || t == null)
				return stamp(b, ins, WorldMap.NO_TARGET);
			String[] price = state.tables.rowOf("RecallCorps.csv", 1);
			if (!state.addRes(m.from, ProtoBasis.eResType.GOLD, -(price == null ? 0 : GameTables.parse(price[2], 0))))
				return stamp(b, ins, NO_GOLD);
			long now = System.currentTimeMillis();
			long total = state.scaledMs(30 * Math.max(1, distance(m.from.x, m.from.y, m.data.getDestPos().getX(), m.data.getDestPos().getY())));
			WorldState.Actor victim = victim(state, m);
			m.phase = 3;
			t.end = now + Math.max(0, total - t.remainMs(now));
			if (victim != null)
				state.push(victim, 816, com.evnomex.protocol.ProtoAlliance.ParamForAllClear.newBuilder().setTaskId(id)
						.setConcernment(ProtoBasis.eFlagConcernment.FC_PLAYER).build());
		}
		return stamp(b, ins, OK);
	}

	/** 19: what lies at the position: level, loyalty, troops, towers and traps, a city's stock. */
	static Message scout(WorldState state, WorldService.Conn c, ProtoPlayer.ScoutReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.ScoutReport.Builder b = ProtoPlayer.ScoutReport.newBuilder();
		int x = req.getDestPos().getX(), y = req.getDestPos().getY();
		synchronized (state) {
			if (c.actor == null || x < 1 || y < 1 || x > state.mapSize || y > state.mapSize)
				return stamp(b, ins, WorldMap.NO_TARGET);
			WorldState.City city = state.cityAt(x, y);
			if (city != null) {
				long now = System.currentTimeMillis();
				b.setLevel(1).setLoyalty(city.loyalty).setCorps(WorldMap.corps(city.corpsId, city.troops));
				for (Map.Entry<ProtoBasis.eResType, WorldState.Res> e : city.res.entrySet())
					b.addReserved(ProtoBasis.ResAmount.newBuilder().setType(e.getKey()).setAmount((int) Math.min(Integer.MAX_VALUE, e.getValue().amount(now))));
				for (WorldState.Building bd : city.buildings)
					if (bd.type == ProtoBasis.eBuildingType.TOWER || bd.type == ProtoBasis.eBuildingType.PITFALL)
						b.addDefences(ProtoPlayer.Building.newBuilder().setId(bd.id).setType(bd.type).setLevel(bd.level));
			} else {
				b.setLevel(WorldMap.levelAt(x, y)).setLoyalty(0).setCorps(WorldMap.corps(0, Battle.defenders(state, x, y)));
			}
		}
		return stamp(b, ins, OK);
	}

	/** 53: resources from one own city to another, within the senders' population times the carry of GoodsCarryCap.csv row 1. */
	static Message transport(WorldState state, WorldService.Conn c, ProtoPlayer.TransportResReq req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		synchronized (state) {
			WorldState.City from = state.city(req.getFromCity()), to = state.city(req.getToCity());
			if (c.actor == null || from == null || to == null || from == to || from.leaderId != c.actor.id || to.leaderId != c.actor.id)
				return stamp(b, ins, WorldMap.NO_TARGET);
			long now = System.currentTimeMillis(), sum = 0;
			Map<ProtoBasis.eResType, Long> goods = new EnumMap<>(ProtoBasis.eResType.class);
			for (ProtoBasis.ResAmount r : req.getResAmountList())
				if (r.getAmount() > 0) {
					goods.merge(r.getType(), (long) r.getAmount(), Long::sum);
					sum += r.getAmount();
				}
			List<String[]> cap = state.tables.table("GoodsCarryCap.csv");
			long carry = cap.size() > 1 ? Math.max(1, GameTables.parse(cap.get(1)[2], 1)) : 1;
			long carriers = (sum + carry - 1) / carry;
			WorldState.Res people = from.res.get(ProtoBasis.eResType.POPULATION);
			if (sum == 0 || !state.covers(from, goods, now) || people == null || people.amount(now) < carriers)
				return stamp(b, ins, NO_RES);
			state.take(from, goods, now);
			for (Map.Entry<ProtoBasis.eResType, Long> e : goods.entrySet())
				state.addRes(to, e.getKey(), e.getValue());
		}
		return stamp(b, ins, OK);
	}
}

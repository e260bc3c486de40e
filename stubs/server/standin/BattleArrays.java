// Stand-in for the game's servers, which can't be had here: the leader's battle arrays (job 08).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 8 UPGRADE with which 3: learning or raising a battle array for BattleArrayLevel.csv's copper at
 * the next level, a research task of its time; when it ends the leader's array is one level up
 * (72 and the leader in 7 show it). 95: the array the city defends with, one the leader has learned.
 */
final class BattleArrays {

	static final String KIND = "battlearray";

	private final WorldState state;

	BattleArrays(WorldState state) {
		this.state = state;
	}

	/** The leader's learned arrays as the client reads them: BattleArray{id, type, level}. */
	static List<ProtoPlayer.BattleArray> learned(WorldState.Actor a) {
		List<ProtoPlayer.BattleArray> out = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : a.arrays.entrySet())
			out.add(array(a, e.getKey()));
		return out;
	}

	static ProtoPlayer.BattleArray array(WorldState.Actor a, int type) {
		return ProtoPlayer.BattleArray.newBuilder().setId(a.id * 10L + type)
				.setType(ProtoBasis.eBattleArray.forNumber(type))
				.setLevel(ProtoPlayer.eTacticalLevel.forNumber(a.arrays.getOrDefault(type, 0))).build();
	}

	/** 8, which 3. */
	Message learn(WorldService.Conn c, ProtoPlayer.UpgradeReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UpgradeAnswer.Builder b = ProtoPlayer.UpgradeAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCityId());
		int type = req.getBattleArray().getNumber();
		if (a == null || city == null || city.leaderId != a.id || type < 1)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		long now = System.currentTimeMillis();
		synchronized (state) {
			int next = a.arrays.getOrDefault(type, 0) + 1;
			String[] row = state.tables.rowOf("BattleArrayLevel.csv", next);
			if (row == null || ProtoPlayer.eTacticalLevel.forNumber(next) == null)
				return WorldService.stamp(b, ins, Buildings.error(9));
			List<WorldState.Task> research = state.tasks(city, KIND);
			research.addAll(state.tasks(city, Academy.KIND));
			for (WorldState.Task t : research)
				if (KIND.equals(t.kind) && t.target == type)
					return WorldService.stamp(b, ins, Buildings.error(7));
			if (research.size() >= new Buildings(state).queueSize("up_tecbatry"))
				return WorldService.stamp(b, ins, Buildings.error(7));
			Map<ProtoBasis.eResType, Long> price = new EnumMap<>(ProtoBasis.eResType.class);
			price.put(ProtoBasis.eResType.COPPER, (long) GameTables.parse(row[1], 0));
			if (!state.covers(city, price, now))
				return WorldService.stamp(b, ins, Buildings.error(4));
			state.take(city, price, now);
			int timeCol = state.tables.column("BattleArrayLevel.csv", "time");
			WorldState.Task task = state.startTask(city, KIND, type, GameTables.parse(row[timeCol], 0),
					() -> a.arrays.put(type, next));
			b.setTaskId(task.id).setRemainTime(task.remainMs(now));
			WorldService.addStock(b::addResAmount, null, city, now);
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}

	/** 95: the city's defensive array. */
	Message defend(WorldService.Conn c, ProtoPlayer.SetDefensiveBattleArray req, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCityId());
		int type = req.getBattleArray().getNumber();
		if (a == null || city == null || city.leaderId != a.id)
			return WorldService.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, WorldService.FAILED);
		synchronized (state) {
			if (a.arrays.getOrDefault(type, 0) < 1)
				return WorldService.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, Buildings.error(40));
			city.defensiveArray = type;
		}
		return WorldService.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, WorldService.OK);
	}
}

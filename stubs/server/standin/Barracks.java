// Stand-in for the game's servers, which can't be had here: training troops in the barracks (job 07).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.List;
import java.util.Map;

/**
 * 46 TRAINING_REQ: the per-soldier cost of ForceTrainingRequried.csv times the number is taken
 * from the city's stock, and a training task of number x mTime x (100 - BarrackLevel's percent at
 * the barracks' level)/100 seconds starts; when it ends its soldiers join the city's corps (which
 * every sync of the corps, 44 and 72-74, then shows). Upgrading the barracks is a building's
 * upgrade (Buildings).
 */
final class Barracks {

	static final String KIND = "training";

	private final WorldState state;

	Barracks(WorldState state) {
		this.state = state;
	}

	/** The unit types the barracks trains: eForcesBranch footman, cavalry, archer, tank (0..3). */
	static final int TYPES = 4;

	/** The city's corps as the client reads it: every unit type, with 0 for one it has none of. */
	static ProtoPlayer.Corps corps(WorldState.City city) {
		ProtoPlayer.Corps.Builder b = ProtoPlayer.Corps.newBuilder().setId(city.corpsId);
		for (int t = 0; t < TYPES; t++)
			b.addForce(ProtoPlayer.ForcesBranch.newBuilder().setType(ProtoBasis.eForcesBranch.forNumber(t))
					.setNumber(city.troops.getOrDefault(ProtoBasis.eForcesBranch.forNumber(t), 0)));
		return b.build();
	}

	/** The corps' grain use per ms as the client reads a rate: ForcesBranchStats' hourly use per soldier. */
	static ProtoPlayer.Productivity grainUse(WorldState state, WorldState.City city) {
		List<String[]> stats = state.tables.table("ForcesBranchStats.csv");
		int perHour = 0;
		for (int t = 0; t < TYPES && t + 1 < stats.size(); t++)
			perHour += city.troops.getOrDefault(ProtoBasis.eForcesBranch.forNumber(t), 0) * GameTables.parse(stats.get(t + 1)[7], 0);
		return ProtoPlayer.Productivity.newBuilder().setType(ProtoBasis.eResType.FOOD).setYield(perHour / 3_600_000.0).build();
	}

	Message train(WorldService.Conn c, ProtoPlayer.TrainCorpsReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DelayTask.Builder b = ProtoPlayer.DelayTask.newBuilder();
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCityId());
		if (a == null || city == null || city.leaderId != a.id || a.id != req.getPlayerId())
			return WorldService.stamp(b, ins, WorldService.FAILED);
		ProtoBasis.eForcesBranch branch = req.getForce().getType();
		int type = branch.getNumber();
		int number = req.getForce().getNumber();
		long now = System.currentTimeMillis();
		synchronized (state) {
			WorldState.Building barracks = null;
			for (WorldState.Building x : city.buildings)
				if (x.id == req.getBarrackId() && x.type == ProtoBasis.eBuildingType.BARRACK)
					barracks = x;
			List<String[]> table = state.tables.table("ForceTrainingRequried.csv");
			if (number < 1 || type >= TYPES || type + 1 >= table.size())
				return WorldService.stamp(b, ins, WorldService.FAILED);
			if (barracks == null)
				return WorldService.stamp(b, ins, Buildings.error(8));
			if (state.tasks(city, KIND).size() >= new Buildings(state).queueSize("train_sld"))
				return WorldService.stamp(b, ins, Buildings.error(7));
			String[] row = table.get(type + 1);
			Map<ProtoBasis.eResType, Long> price = state.cost(table.get(0), row);
			price.replaceAll((t, v) -> v * number);
			if (!state.covers(city, price, now))
				return WorldService.stamp(b, ins, Buildings.error(2));
			state.take(city, price, now);
			String[] level = state.tables.rowOf("BarrackLevel.csv", barracks.level);
			int cut = level == null ? 0 : GameTables.parse(level[1], 0);
			int timeCol = state.tables.column("ForceTrainingRequried.csv", "time");
			double seconds = (double) number * GameTables.parse(row[timeCol], 0) * (100 - cut) / 100;
			WorldState.Task task = state.startTask(city, KIND, type, seconds, () -> city.troops.merge(branch, number, Integer::sum));
			b.setTaskId(task.id).setRemainTime(task.remainMs(now));
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}
}

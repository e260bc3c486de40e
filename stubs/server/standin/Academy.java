// Stand-in for the game's servers, which can't be had here: academy research (job 06).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.Collections;

/**
 * 8 UPGRADE with which 2: learning or raising a tech. The tech's Tech*Upgrade.csv row for the next
 * level gives its copper (column 2) and time (column 4), cut by the academy's CollegeLevel.csv
 * percent (column 2); research runs as a WorldState task of kind "tech", limited together with
 * battle arrays ("battlearray") by queuesize.csv up_tecbatry; when it ends the actor's tech level rises.
 */
final class Academy {

	static final String KIND = "tech";
	private static final String[] TABLES = { "TechLumberUpgrade", "TechMetallurgyUpgrade", "TechExcavationUpgrade",
			"TechImplantationUpgrade", "TechDetectUpgrade", "TechMarchingUpgrade", "TechAtkUpgrade",
			"TechDefenceUpgrade", "TechCityDefenseUpgrade", "TechCoinageUpgrade", "TechMarksmanshipUpgrade" };

	private final WorldState state;

	Academy(WorldState state) {
		this.state = state;
	}

	Message learn(WorldState.Actor a, WorldState.City city, ProtoPlayer.UpgradeReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UpgradeAnswer.Builder b = ProtoPlayer.UpgradeAnswer.newBuilder();
		int type = req.getTech().getNumber();
		long now = System.currentTimeMillis();
		Buildings buildings = new Buildings(state);
		synchronized (state) {
			int level = a.techs.getOrDefault(type, 0);
			String[] row = type < TABLES.length ? state.tables.rowOf(TABLES[type] + ".csv", level + 1) : null;
			if (row == null || row.length < 4)
				return WorldService.stamp(b, ins, Buildings.error(9));
			int running = state.tasks(city, KIND).size() + state.tasks(city, "battlearray").size();
			for (WorldState.Task t : state.tasks(city, KIND))
				if (t.target == type)
					running = Integer.MAX_VALUE;
			if (running >= buildings.queueSize("up_tecbatry"))
				return WorldService.stamp(b, ins, Buildings.error(7));
			long copper = GameTables.parse(row[1], 0);
			if (!state.covers(city, Collections.singletonMap(ProtoBasis.eResType.COPPER, copper), now))
				return WorldService.stamp(b, ins, Buildings.error(4));
			state.take(city, Collections.singletonMap(ProtoBasis.eResType.COPPER, copper), now);
			String[] college = state.tables.rowOf("CollegeLevel.csv",
					Buildings.levelOf(city, ProtoBasis.eBuildingType.COLLEGE));
			int cut = college == null ? 0 : GameTables.parse(college[1], 0);
			double seconds = GameTables.parse(row[3], 0) * (100 - cut) / 100.0;
			WorldState.Task task = state.startTask(city, KIND, type, seconds, () -> a.techs.merge(type, 1, Integer::sum));
			b.setTaskId(task.id).setRemainTime(task.remainMs(now));
			WorldService.addStock(b::addResAmount, null, city, now);
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}
}

// Stand-in for the game's servers, which can't be had here: building and upgrading in a city (job 04).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 10 BUILDX and 8 UPGRADE of a building (which 1), from the tables under gmres: the level's cost
 * from the type's *UpgradeRes.csv, its time cut by the mansion's MansionLevel.csv percent (column
 * 5), the queue limit from queuesize.csv, max level and count from BuildingDesc.csv. An upgrade is
 * a WorldState task; when it ends the building's level rises and with it the city's output
 * (resource fields) or caps (mansion, depot). Resource fields (types 1-5) hold SUB_BUILDINGS
 * sub-buildings, which are what the player upgrades; no table names their count.
 */
final class Buildings {

	static final int SUB_BUILDINGS = 4;
	static final String KIND = "building";

	private static final Map<Integer, String> UPGRADE_RES = new HashMap<>();
	/** resource fields: type -> level table (hourly output in column 2) */
	private static final Map<Integer, String> OUTPUT = new HashMap<>();
	private static final Map<Integer, ProtoBasis.eResType> OUTPUT_RES = new HashMap<>();

	static {
		String[] up = { "MasionUpgradeRes", "LumbermillUpgradeRes", "QuarryUpgradeRes", "SmeltryUpgradeRes",
				"GrangeUpgradeRes", "ResidenceUpgradeRes", "DepotUpgradeRes", "CellarUpgradeRes", null,
				"CollegeUpgradeRes" };
		for (int t = 0; t < up.length; t++)
			if (up[t] != null)
				UPGRADE_RES.put(t, up[t] + ".csv");
		UPGRADE_RES.put(13, "BarrackUpgradeRes.csv");
		UPGRADE_RES.put(15, "TowerUpgradeRes.csv");
		UPGRADE_RES.put(16, "PitfallUpgradeRes.csv");
		field(1, "LumbermillLevel.csv", ProtoBasis.eResType.WOOD);
		field(2, "QuarryLevel.csv", ProtoBasis.eResType.STONE);
		field(3, "SmeltryLevel.csv", ProtoBasis.eResType.IRON);
		field(4, "GrangeLevel.csv", ProtoBasis.eResType.FOOD);
		field(5, "ResidenceLevel.csv", ProtoBasis.eResType.POPULATION);
	}

	private static void field(int type, String table, ProtoBasis.eResType res) {
		OUTPUT.put(type, table);
		OUTPUT_RES.put(type, res);
	}

	private final WorldState state;

	Buildings(WorldState state) {
		this.state = state;
	}

	static ProtoBasis.eErrorCode error(int errorMessageId) {
		return ProtoBasis.eErrorCode.forNumber(errorMessageId);
	}

	// ---------------------------------------------------------------- tables

	/** BuildingDesc.csv row of a building type (by its keyindex key), or null. */
	String[] desc(ProtoBasis.eBuildingType type) {
		List<String[]> t = state.tables.table("BuildingDesc.csv");
		for (int i = 1; i < t.size(); i++)
			if (type == WorldState.buildingType(state.tables.keyOf(t.get(i)[0])))
				return t.get(i);
		return null;
	}

	int maxLevel(ProtoBasis.eBuildingType type) {
		String[] d = desc(type);
		return d == null || d.length < 3 ? 0 : GameTables.parse(d[2], 0);
	}

	/** queuesize.csv's value for this name (up_blding, up_tecbatry, train_sld, ...). */
	int queueSize(String name) {
		for (String[] r : state.tables.table("queuesize.csv"))
			if (r.length >= 2 && r[0].trim().equalsIgnoreCase(name))
				return GameTables.parse(r[1], 0);
		return 0;
	}

	/** The level of the city's first building of this type, 0 without one. */
	static int levelOf(WorldState.City city, ProtoBasis.eBuildingType type) {
		for (WorldState.Building b : city.buildings)
			if (b.type == type && b.parentId == 0)
				return b.level;
		return 0;
	}

	/** Seconds times (100 - the mansion level's percent)/100, as the client shows them. */
	double mansionCut(WorldState.City city, int seconds) {
		String[] m = state.tables.rowOf("MansionLevel.csv", levelOf(city, ProtoBasis.eBuildingType.MANSION));
		int cut = m != null && m.length > 4 ? GameTables.parse(m[4], 0) : 0;
		return seconds * (100 - cut) / 100.0;
	}

	/** Hourly output of a resource field's sub-building at this level. */
	int output(int type, int level) {
		String[] r = level > 0 ? state.tables.rowOf(OUTPUT.get(type), level) : null;
		return r == null || r.length < 2 ? 0 : GameTables.parse(r[1], 0);
	}

	// ---------------------------------------------------------------- 10 BUILDX

	Message build(WorldService.Conn c, ProtoPlayer.BuildReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.BuildAnswer.Builder b = ProtoPlayer.BuildAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCityId());
		if (a == null || city == null || city.leaderId != a.id)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		int slot = req.getPos().getX();
		ProtoBasis.eBuildingType type = req.getType();
		String file = UPGRADE_RES.get(type.getNumber());
		long now = System.currentTimeMillis();
		synchronized (state) {
			String[] desc = desc(type);
			String[] cost = file == null ? null : state.tables.rowOf(file, 1);
			int count = 0;
			for (WorldState.Building bd : city.buildings) {
				if (bd.seq == slot && bd.parentId == 0) {
					Log.info("build refused: slot " + slot + " holds building " + bd.id);
					return WorldService.stamp(b, ins, error(37));
				}
				if (bd.type == type && bd.parentId == 0)
					count++;
			}
			if (desc == null || cost == null || desc.length < 5 || count >= GameTables.parse(desc[4], 0)) {
				Log.info("build refused: type " + type + " has no table row or reached its count " + count);
				return WorldService.stamp(b, ins, error(40));
			}
			Map<ProtoBasis.eResType, Long> price = state.cost(state.tables.table(file).get(0), cost);
			if (!state.covers(city, price, now))
				return WorldService.stamp(b, ins, error(2));
			state.take(city, price, now);
			WorldState.Building bd = new WorldState.Building(state.newBuildingId(), slot, type, 1);
			city.buildings.add(bd);
			if (OUTPUT.containsKey(type.getNumber())) {
				for (int i = 0; i < SUB_BUILDINGS; i++) {
					WorldState.Building sub = new WorldState.Building(state.newBuildingId(), slot, type, 1);
					sub.parentId = bd.id;
					bd.children.add(sub);
					city.buildings.add(sub);
				}
				addOutput(city, type.getNumber(), SUB_BUILDINGS * output(type.getNumber(), 1), now);
			}
			Log.info("built " + type + " " + bd.id + " at slot " + slot + " in city " + city.id);
			b.setBuilding(WorldService.building(city, bd)).setReputation(a.reputation);
			WorldService.addStock(b::addResAmount, b::addResProduct, city, now);
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}

	private void addOutput(WorldState.City city, int type, int perHour, long now) {
		WorldState.Res r = city.res.get(OUTPUT_RES.get(type));
		if (r != null)
			r.rate(r.perHour + perHour, now);
	}

	// ---------------------------------------------------------------- 8 UPGRADE, which 1

	Message upgrade(WorldService.Conn c, ProtoPlayer.UpgradeReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UpgradeAnswer.Builder b = ProtoPlayer.UpgradeAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		WorldState.City city = state.city(req.getCityId());
		if (a == null || city == null || city.leaderId != a.id)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		if (req.getWhich().getNumber() == 2)
			return new Academy(state).learn(a, city, req, ins);
		long now = System.currentTimeMillis();
		synchronized (state) {
			WorldState.Building bd = null;
			for (WorldState.Building x : city.buildings)
				if (x.id == req.getId())
					bd = x;
			if (bd == null)
				return WorldService.stamp(b, ins, error(8));
			String file = UPGRADE_RES.get(bd.type.getNumber());
			int next = bd.level + 1;
			String[] row = file == null ? null : state.tables.rowOf(file, next);
			if (row == null || next > maxLevel(bd.type))
				return WorldService.stamp(b, ins, error(9));
			for (WorldState.Task t : state.tasks(city, KIND))
				if (t.target == bd.id)
					return WorldService.stamp(b, ins, error(7));
			if (state.tasks(city, KIND).size() >= queueSize("up_blding"))
				return WorldService.stamp(b, ins, error(7));
			String[] header = state.tables.table(file).get(0);
			Map<ProtoBasis.eResType, Long> price = state.cost(header, row);
			if (!state.covers(city, price, now))
				return WorldService.stamp(b, ins, error(2));
			state.take(city, price, now);
			int timeCol = state.tables.column(file, "time");
			double seconds = mansionCut(city, timeCol < 0 ? 0 : GameTables.parse(row[timeCol], 0));
			WorldState.Building target = bd;
			WorldState.Task task = state.startTask(city, KIND, bd.id, seconds, () -> levelUp(city, target));
			b.setTaskId(task.id).setRemainTime(task.remainMs(now));
			WorldService.addStock(b::addResAmount, null, city, now);
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}

	// ---------------------------------------------------------------- 31 Q_UPGRADE

	/** The city's running building, tech and battle-array upgrades, as the login's queue request reads them. */
	void queue(WorldState.Actor a, ProtoPlayer.Queue.Builder b) {
		long now = System.currentTimeMillis();
		synchronized (state) {
			WorldState.City city = b.getCityId() != 0 ? state.city(b.getCityId()) : a.city;
			if (city == null || city.leaderId != a.id)
				return;
			for (WorldState.Task t : state.tasks(city, null)) {
				ProtoPlayer.UpgradeReq.Builder u = ProtoPlayer.UpgradeReq.newBuilder().setCityId(city.id);
				if (KIND.equals(t.kind)) {
					for (WorldState.Building bd : city.buildings)
						if (bd.id == t.target)
							u.setWhich(ProtoBasis.eUpgradable.BUILDING).setId(bd.id).setBuildingType(bd.type);
				} else if (Academy.KIND.equals(t.kind)) {
					u.setWhich(ProtoBasis.eUpgradable.TECH).setTech(ProtoBasis.eTech.forNumber((int) t.target));
				} else if ("battlearray".equals(t.kind)) {
					u.setWhich(ProtoBasis.eUpgradable.TACTICAL_DEPLOY)
							.setBattleArray(ProtoBasis.eBattleArray.forNumber((int) t.target));
				}
				if (u.hasWhich())
					b.addTasks(ProtoPlayer.Queue.Descriptor.newBuilder().setTaskId(t.id).setRemainTime(t.remainMs(now)).setUpgDat(u));
			}
		}
	}

	// ---------------------------------------------------------------- 96 BUY_LOYALTY

	/** A sub-city's loyalty bought with gold: MinXin.csv row 1's amount (column 3) for its price (column 4), up to 100. */
	Message buyLoyalty(WorldService.Conn c, ProtoPlayer.BuyLoyalty req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.City city = state.city(req.getCityId());
		String[] row = state.tables.rowOf("MinXin.csv", 1);
		if (c.actor == null || city == null || city.leaderId != c.actor.id || city.type != ProtoBasis.eTileType.TOWN
				|| row == null || city.loyalty >= 100)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		synchronized (state) {
			if (!state.addRes(city, ProtoBasis.eResType.GOLD, -GameTables.parse(row[3], 0)))
				return WorldService.stamp(b, ins, error(3));
			city.loyalty = Math.min(100, city.loyalty + GameTables.parse(row[2], 0));
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}

	/** An ended upgrade: the level rises, and with it the city's output or caps. */
	private void levelUp(WorldState.City city, WorldState.Building bd) {
		long now = System.currentTimeMillis();
		int type = bd.type.getNumber();
		bd.level++;
		if (bd.parentId != 0 && OUTPUT.containsKey(type))
			addOutput(city, type, output(type, bd.level) - output(type, bd.level - 1), now);
		if (bd.type == ProtoBasis.eBuildingType.DEPOT) {
			String[] r = state.tables.rowOf("DepotLevel.csv", bd.level);
			for (ProtoBasis.eResType t : new ProtoBasis.eResType[] { ProtoBasis.eResType.WOOD, ProtoBasis.eResType.STONE,
					ProtoBasis.eResType.IRON, ProtoBasis.eResType.FOOD })
				if (r != null && city.res.containsKey(t))
					city.res.get(t).capacity = GameTables.parse(r[1], 0);
		}
		if (bd.type == ProtoBasis.eBuildingType.MANSION) {
			String[] r = state.tables.rowOf("MansionLevel.csv", bd.level);
			WorldState.Res pop = city.res.get(ProtoBasis.eResType.POPULATION);
			WorldState.Res copper = city.res.get(ProtoBasis.eResType.COPPER);
			if (r != null && pop != null)
				pop.capacity = GameTables.parse(r[1], 0);
			if (r != null && copper != null) {
				copper.capacity = GameTables.parse(r[2], 0);
				copper.rate(GameTables.parse(r[3], 0), now);
			}
		}
	}
}

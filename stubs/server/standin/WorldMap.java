// Stand-in for the game's servers, which can't be had here: the world map's land (tiles, held land, kingdom).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.Map;

/**
 * The land of the stand-in's world: each tile's kind and level follow from its coordinates (mostly
 * open space, then the four resource kinds, lakes and a few mountain forts); cities and the held
 * tiles of WorldState.lands lie on top. Answers 5 (the player's cities and held tiles), 52 (troops
 * on a held tile go home) and 84 (a held tile is given up), and fills the tiles of 37.
 */
final class WorldMap {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	/** ErrorMessage.csv 12: the target does not exist */
	static final ProtoBasis.eErrorCode NO_TARGET = ProtoBasis.eErrorCode.forNumber(12);
	/** ErrorMessage.csv 13: too few troops */
	static final ProtoBasis.eErrorCode NO_TROOPS = ProtoBasis.eErrorCode.forNumber(13);

	private WorldMap() {
	}

	/** A number spread over the map from the coordinates, the same for each position. */
	private static int mix(int x, int y, int salt) {
		int h = x * 73_856_093 ^ y * 19_349_663 ^ salt * 83_492_791;
		h ^= h >>> 13;
		h *= 0x5bd1e995;
		return (h ^ (h >>> 15)) & 0x7fffffff;
	}

	/** The land kind at a position without a city: half open space, then forest, stone, cropland, iron, lakes, forts. */
	static ProtoBasis.eTileType typeAt(int x, int y) {
		int k = mix(x, y, 1) % 20;
		if (k < 10)
			return ProtoBasis.eTileType.TT_OPEN_SPACE;
		if (k < 18)
			return ProtoBasis.eTileType.forNumber(2 + (k - 10) / 2);
		return k == 18 ? ProtoBasis.eTileType.TT_LAKES : ProtoBasis.eTileType.MOUNTAIN_FORT;
	}

	/** The land's level, 1 to 5 (open space 0). */
	static int levelAt(int x, int y) {
		return typeAt(x, y) == ProtoBasis.eTileType.TT_OPEN_SPACE ? 0 : 1 + mix(x, y, 2) % 5;
	}

	/** What a resource tile yields: its resource, or null for land that yields nothing. */
	static ProtoBasis.eResType resOf(ProtoBasis.eTileType t) {
		switch (t) {
		case TT_FOREST:
			return ProtoBasis.eResType.WOOD;
		case TT_STONE_MINE:
			return ProtoBasis.eResType.STONE;
		case TT_CROPLAND:
		case TT_LAKES:
			return ProtoBasis.eResType.FOOD;
		case TT_IRON_MINE:
			return ProtoBasis.eResType.IRON;
		default:
			return null;
		}
	}

	static int tileId(WorldState state, int x, int y) {
		return (x - 1) * state.mapSize + y;
	}

	/** The land part of a tile without a city: kind, level, yield (level per second, sent per millisecond), holder and its troops. */
	static void fill(WorldState state, ProtoPlayer.Tile.Builder t, int x, int y) {
		ProtoBasis.eTileType type = typeAt(x, y);
		int level = levelAt(x, y);
		t.setType(type).setLevel(level);
		ProtoBasis.eResType res = resOf(type);
		if (res != null)
			t.addResProduct(ProtoPlayer.Productivity.newBuilder().setType(res).setYield(level / 1000.0));
		WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
		if (land == null)
			return;
		WorldState.Actor owner = state.actor(land.ownerId);
		t.setOwnerId(land.ownerId).setCorps(corps(land.home.corpsId, land.troops));
		if (owner != null)
			t.setOwnerName(owner.name).setOwnerCityName(land.home.name).setOwnerPeerage(owner.peerage);
	}

	static ProtoPlayer.Corps corps(long id, Map<ProtoBasis.eForcesBranch, Integer> troops) {
		ProtoPlayer.Corps.Builder c = ProtoPlayer.Corps.newBuilder().setId(id);
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : troops.entrySet())
			if (e.getValue() > 0)
				c.addForce(ProtoPlayer.ForcesBranch.newBuilder().setType(e.getKey()).setNumber(e.getValue()).setLevel(1));
		return c.build();
	}

	static void addTroops(Map<ProtoBasis.eForcesBranch, Integer> to, Map<ProtoBasis.eForcesBranch, Integer> from) {
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : from.entrySet())
			to.merge(e.getKey(), e.getValue(), Integer::sum);
	}

	/** How many forts (or other wild tiles) the player holds. */
	static int held(WorldState state, long playerId, boolean forts) {
		int n = 0;
		synchronized (state) {
			for (WorldState.Land l : state.lands.values())
				if (l.ownerId == playerId && (typeAt(l.x, l.y) == ProtoBasis.eTileType.MOUNTAIN_FORT) == forts)
					n++;
		}
		return n;
	}

	/** How many forts (or other wild tiles) the player's peerage allows (PlayerLevelVsTownNum.csv). */
	static int cap(WorldState state, WorldState.Actor a, boolean forts) {
		String[] row = state.tables.rowOf("PlayerLevelVsTownNum.csv", a.peerage);
		return row == null || row.length < 5 ? 0 : GameTables.parse(row[forts ? 4 : 3], 0);
	}

	private static ProtoPlayer.Tile tile(WorldState state, int x, int y) {
		ProtoPlayer.Tile.Builder t = ProtoPlayer.Tile.newBuilder().setId(tileId(state, x, y))
				.setPos(ProtoPlayer.Position.newBuilder().setX(x).setY(y));
		fill(state, t, x, y);
		return t.build();
	}

	/** 5: the player's cities and every tile the player holds, with its troops. */
	static Message kingdom(WorldState state, WorldService.Conn c, ProtoPlayer.KingdomInfoReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.KingdomInfoAnswer.Builder b = ProtoPlayer.KingdomInfoAnswer.newBuilder();
		if (c.actor == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			for (WorldState.City city : state.citiesOf(req.getPlayerId()))
				b.addCityInfo(WorldService.cityInfo(city));
			for (WorldState.Land land : state.lands.values())
				if (land.ownerId == req.getPlayerId())
					b.addInfluenceZone(tile(state, land.x, land.y));
		}
		return Answers.stamp(b, ins, OK).build();
	}

	/** 52: the troops on the player's tile (by tile id) go back to the city they came from. */
	static Message withdraw(WorldState state, WorldService.Conn c, ProtoPlayer.WithdrawTroopsReq req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		int id = req.getFrom() - 1;
		synchronized (state) {
			WorldState.Land land = state.lands.get(WorldState.posKey(id / state.mapSize + 1, id % state.mapSize + 1));
			if (c.actor == null || land == null || land.ownerId != c.actor.id)
				return Answers.stamp(b, ins, NO_TARGET).build();
			if (land.troops.values().stream().mapToInt(Integer::intValue).sum() == 0)
				return Answers.stamp(b, ins, NO_TROOPS).build();
			addTroops(land.home.troops, land.troops);
			land.troops.clear();
		}
		return Answers.stamp(b, ins, OK).build();
	}

	/** 84: the player's wild tile or fort at the position is let go; its troops go home. Cities are not given up. */
	static Message giveUp(WorldState state, WorldService.Conn c, ProtoPlayer.GiveLandUp req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		long key = WorldState.posKey(req.getWhere().getX(), req.getWhere().getY());
		synchronized (state) {
			WorldState.Land land = state.lands.get(key);
			if (c.actor == null || land == null || land.ownerId != c.actor.id)
				return Answers.stamp(b, ins, NO_TARGET).build();
			addTroops(land.home.troops, land.troops);
			state.lands.remove(key);
		}
		return Answers.stamp(b, ins, OK).build();
	}
}

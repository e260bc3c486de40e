// Stand-in for the game's servers, which can't be had here: founding a sub-city and moving a city (job 19).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.List;
import java.util.Map;

/**
 * 81 founds a sub-city on free open space for the RequiredResForNewTown.csv price of the next town,
 * up to the peerage's count in PlayerLevelVsTownNum.csv; 18 moves a city to free open space for
 * the Scheme4MoveCapital.csv gold (entry 1 a capital, 2 a sub-city), not while it is under attack.
 */
final class Cities {

	/** ErrorMessage.csv: 2 resources short, 3 gold short, 10 name used, 36 city cap, 37 tile taken */
	private static final ProtoBasis.eErrorCode NO_RES = ProtoBasis.eErrorCode.forNumber(2);
	private static final ProtoBasis.eErrorCode NO_GOLD = ProtoBasis.eErrorCode.forNumber(3);
	private static final ProtoBasis.eErrorCode NAME_USED = ProtoBasis.eErrorCode.forNumber(10);
	private static final ProtoBasis.eErrorCode AT_CAP = ProtoBasis.eErrorCode.forNumber(36);
	private static final ProtoBasis.eErrorCode TAKEN = ProtoBasis.eErrorCode.forNumber(37);

	private Cities() {
	}

	/** The refusal for a tile that is not free open space inside the map, or null when it is. */
	private static ProtoBasis.eErrorCode notFree(WorldState state, int x, int y) {
		if (x < 1 || y < 1 || x > state.mapSize || y > state.mapSize || WorldMap.typeAt(x, y) != ProtoBasis.eTileType.TT_OPEN_SPACE)
			return WorldMap.NO_TARGET;
		return state.cityAt(x, y) != null || state.lands.containsKey(WorldState.posKey(x, y)) ? TAKEN : null;
	}

	/** 81: a sub-city named req.name on the tile, paid from the current city. */
	static Message found(WorldState state, WorldService.Conn c, ProtoPlayer.CreateNewCity req, ProtoBasis.Instruction ins) {
		ProtoPlayer.CityInfoAnswer.Builder b = ProtoPlayer.CityInfoAnswer.newBuilder();
		int id = req.getTileId() - 1;
		int x = id / state.mapSize + 1, y = id % state.mapSize + 1;
		synchronized (state) {
			WorldState.City from = state.city(req.getCityId());
			if (c.actor == null || from == null || from.leaderId != c.actor.id || req.getName().trim().isEmpty())
				return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
			ProtoBasis.eErrorCode err = notFree(state, x, y);
			if (err != null)
				return Answers.stamp(b, ins, err).build();
			for (WorldState.Actor a : state.actors())
				for (WorldState.City city : state.citiesOf(a.id))
					if (city.name.equals(req.getName()))
						return Answers.stamp(b, ins, NAME_USED).build();
			int towns = state.citiesOf(c.actor.id).size() - 1;
			String[] allowed = state.tables.rowOf("PlayerLevelVsTownNum.csv", c.actor.peerage);
			String[] price = state.tables.rowOf("RequiredResForNewTown.csv", towns + 1);
			if (allowed == null || price == null || towns >= GameTables.parse(allowed[2], 0))
				return Answers.stamp(b, ins, AT_CAP).build();
			List<String[]> table = state.tables.table("RequiredResForNewTown.csv");
			Map<ProtoBasis.eResType, Long> cost = state.cost(table.get(0), price);
			long now = System.currentTimeMillis();
			if (!state.covers(from, cost, now))
				return Answers.stamp(b, ins, NO_RES).build();
			state.take(from, cost, now);
			b.setInfo(WorldService.cityInfo(state.addTown(c.actor, req.getName(), x, y)));
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 18: the city moves to destPos for the player's gold. */
	static Message move(WorldState state, WorldService.Conn c, ProtoPlayer.CapitalMove req, ProtoBasis.Instruction ins) {
		ProtoPlayer.CapitalMoveAnswer.Builder b = ProtoPlayer.CapitalMoveAnswer.newBuilder();
		int x = req.getDestPos().getX(), y = req.getDestPos().getY();
		synchronized (state) {
			state.finishDue();
			WorldState.City city = state.city(req.getCityId());
			if (c.actor == null || city == null || city.leaderId != c.actor.id)
				return Answers.stamp(b, ins, WorldMap.NO_TARGET).build();
			ProtoBasis.eErrorCode err = notFree(state, x, y);
			if (err != null)
				return Answers.stamp(b, ins, err).build();
			for (Marches.March m : state.marches.values())
				if (m.phase == 1 && m.actor != c.actor && m.data.getDestPos().getX() == city.x && m.data.getDestPos().getY() == city.y)
					return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
			String[] price = state.tables.rowOf("Scheme4MoveCapital.csv", city.type == ProtoBasis.eTileType.TOWN ? 2 : 1);
			if (price == null || !state.addRes(city, ProtoBasis.eResType.GOLD, -GameTables.parse(price[2], 0)))
				return Answers.stamp(b, ins, NO_GOLD).build();
			state.moveCity(city, x, y);
			b.setDestPos(ProtoPlayer.Position.newBuilder().setX(x).setY(y));
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}
}

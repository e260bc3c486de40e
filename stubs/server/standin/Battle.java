// Stand-in for the game's servers, which can't be had here: a battle between a march and what holds its target.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Fights an arrived attack: rounds in which each side's branches in turn fire at the other side's
 * first branch still standing (damage = number x attack x 100 / (100 + target's defence), dead =
 * damage / target's life, rounded up, from ForcesBranchStats.csv), until one side is gone or ten rounds have
 * passed. The defenders are the target city's or held tile's troops, or a free tile's guards
 * (level x 2 footmen; forts level x 5 footmen and archers). The attacker wins when no defender is left: a wild tile
 * or fort then changes hands (up to the peerage's count in PlayerLevelVsTownNum.csv), a city
 * loses stock as trophy; survivors carry the trophy home. The
 * report goes to both players' mailboxes and is pushed as 817.
 */
final class Battle {

	private static final int ROUNDS = 10;

	private Battle() {
	}

	/** The guards of a free wild tile or fort, or the troops of the city or held tile there. */
	static Map<ProtoBasis.eForcesBranch, Integer> defenders(WorldState state, int x, int y) {
		WorldState.City city = state.cityAt(x, y);
		if (city != null)
			return city.troops;
		WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
		if (land != null)
			return land.troops;
		Map<ProtoBasis.eForcesBranch, Integer> guards = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		int level = WorldMap.levelAt(x, y);
		boolean fort = WorldMap.typeAt(x, y) == ProtoBasis.eTileType.MOUNTAIN_FORT;
		if (level > 0)
			guards.put(ProtoBasis.eForcesBranch.FOOTMAN, level * (fort ? 5 : 2));
		if (fort)
			guards.put(ProtoBasis.eForcesBranch.ARCHER, level * 5);
		return guards;
	}

	/** Fights the march m at its target; m.troops keeps the survivors. Runs under the state's lock. */
	static void fight(WorldState state, Marches.March m) {
		int x = m.data.getDestPos().getX(), y = m.data.getDestPos().getY();
		WorldState.City city = state.cityAt(x, y);
		WorldState.Land land = state.lands.get(WorldState.posKey(x, y));
		WorldState.Actor victim = state.actor(city != null ? city.leaderId : land != null ? land.ownerId : 0);
		Map<ProtoBasis.eForcesBranch, Integer> def = defenders(state, x, y);
		Map<ProtoBasis.eForcesBranch, Integer> atk = m.troops;
		ProtoPlayer.Report.Builder r = ProtoPlayer.Report.newBuilder()
				.setCorps1(WorldMap.corps(m.from.corpsId, atk)).setCorps2(WorldMap.corps(city != null ? city.corpsId : 0, def));
		Map<ProtoBasis.eForcesBranch, Integer> lost1 = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		Map<ProtoBasis.eForcesBranch, Integer> lost2 = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		for (int round = 0; round < ROUNDS && Marches.total(atk) > 0 && Marches.total(def) > 0; round++) {
			fire(state, r, ProtoBasis.eBattleSide.BS_OFFENSIVE, atk, def, lost2);
			fire(state, r, ProtoBasis.eBattleSide.BS_DEFENSIVE, def, atk, lost1);
		}
		boolean won = Marches.total(def) == 0 && Marches.total(atk) > 0;
		int kills1 = Marches.total(lost2), kills2 = Marches.total(lost1);
		m.actor.militaryScore += kills1;
		if (victim != null)
			victim.militaryScore += kills2;

		// the trophy: a wild tile's yield of its level, or a quarter of the city's stock, as far as the survivors carry
		ProtoPlayer.Trophy.Builder trophy = ProtoPlayer.Trophy.newBuilder();
		boolean occupied = false;
		if (won) {
			long carry = 0;
			for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : atk.entrySet())
				carry += (long) e.getValue() * Marches.stat(state, e.getKey(), 6);
			long now = System.currentTimeMillis();
			if (city != null) {
				for (ProtoBasis.eResType t : new ProtoBasis.eResType[] { ProtoBasis.eResType.FOOD, ProtoBasis.eResType.WOOD,
						ProtoBasis.eResType.STONE, ProtoBasis.eResType.IRON }) {
					WorldState.Res have = city.res.get(t);
					long take = Math.min(carry / 4, have == null ? 0 : have.amount(now) / 4);
					if (take > 0 && state.addRes(city, t, -take)) {
						state.addRes(m.from, t, take);
						trophy.addRes(ProtoBasis.ResAmount.newBuilder().setType(t).setAmount((int) take));
					}
				}
			} else if (WorldMap.resOf(WorldMap.typeAt(x, y)) != null) {
				long take = Math.min(carry, WorldMap.levelAt(x, y) * 100L);
				state.addRes(m.from, WorldMap.resOf(WorldMap.typeAt(x, y)), take);
				trophy.addRes(ProtoBasis.ResAmount.newBuilder().setType(WorldMap.resOf(WorldMap.typeAt(x, y))).setAmount((int) take));
			}
			boolean fort = WorldMap.typeAt(x, y) == ProtoBasis.eTileType.MOUNTAIN_FORT;
			occupied = city == null && m.cmd != 21 && WorldMap.held(state, m.actor.id, fort) < WorldMap.cap(state, m.actor, fort);
			if (occupied) {
				WorldState.Land taken = new WorldState.Land(x, y, m.actor.id, m.from);
				state.lands.put(WorldState.posKey(x, y), taken);
			}
		}
		state.gainReputation(m.actor, won ? kills1 : 0);
		if (victim != null && !won)
			state.gainReputation(victim, kills2);

		r.setTaskId(m.taskId).setTime(System.currentTimeMillis()).setConcernment(ProtoBasis.eFlagConcernment.FC_PLAYER)
				.setAggressor(m.actor.id).setAggressorName(m.actor.name).setAvatarId1(m.actor.avatarId)
				.setVictim(victim != null ? victim.id : 0).setVictimName(victim != null ? victim.name : "")
				.setAvatarId2(victim != null ? victim.avatarId : 0)
				.setCity1Name(m.from.name).setCity1Pos(ProtoPlayer.Position.newBuilder().setX(m.from.x).setY(m.from.y))
				.setCity2Name(city != null ? city.name : "").setDestType(city != null ? city.type : WorldMap.typeAt(x, y))
				.setEngageLocation(ProtoPlayer.Position.newBuilder().setX(x).setY(y))
				.setBattleArray1(m.data.getBattleArray()).setBattleArray2(ProtoBasis.eBattleArray.BA_NONE)
				.setBattlefieldDistance((int) Math.round(Marches.distance(m.from.x, m.from.y, x, y))).setIsChangeHands(occupied)
				.setLost1(WorldMap.corps(m.from.corpsId, lost1)).setLost2(WorldMap.corps(0, lost2))
				.setWinner(won ? m.actor.id : victim != null ? victim.id : 0).setLoser(won ? (victim != null ? victim.id : 0) : m.actor.id)
				.setReputation1(won ? kills1 : 0).setReputation2(won ? 0 : kills2).setTrophy(trophy);
		deliver(state, m.actor, r);
		if (victim != null && victim != m.actor)
			deliver(state, victim, r);
	}

	/** One side's turn: each of its branches fires at the other side's first branch still standing. */
	private static void fire(WorldState state, ProtoPlayer.Report.Builder r, ProtoBasis.eBattleSide side,
			Map<ProtoBasis.eForcesBranch, Integer> own, Map<ProtoBasis.eForcesBranch, Integer> other,
			Map<ProtoBasis.eForcesBranch, Integer> otherLost) {
		for (ProtoBasis.eForcesBranch b : Marches.SOLDIERS) {
			int n = own.getOrDefault(b, 0);
			ProtoBasis.eForcesBranch target = null;
			for (ProtoBasis.eForcesBranch t : Marches.SOLDIERS)
				if (target == null && other.getOrDefault(t, 0) > 0)
					target = t;
			if (n <= 0 || target == null)
				continue;
			int damage = n * Marches.stat(state, b, 2) * 100 / (100 + Marches.stat(state, target, 3));
			int life = Math.max(1, Marches.stat(state, target, 1));
			int dead = Math.min(other.get(target), (damage + life - 1) / life);
			other.merge(target, -dead, Integer::sum);
			otherLost.merge(target, dead, Integer::sum);
			r.addBattleCourse(ProtoPlayer.BattleCourse.newBuilder().setOp(ProtoBasis.eMilitaryOperation.MO_FIRE)
					.setOffensive(side).setBranch1(b).setBranch2(target).setDamage(damage).setDead(dead).setDisplacement(0));
		}
	}

	/** Keeps the report as the actor's mail (under its id) and pushes it as 817. */
	private static void deliver(WorldState state, WorldState.Actor to, ProtoPlayer.Report.Builder r) {
		ProtoPlayer.Information.Builder b = ProtoPlayer.Information.newBuilder()
				.setType(ProtoBasis.eInfoType.BATTLE_REPORT).setReport(r.clone());
		state.mail(to, b, 817);
	}
}

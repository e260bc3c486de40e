// Stand-in for the game's servers, which can't be had here: the leader's points and talents (job 10).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 49 assigning attribute points, 50 resetting them for gold (ResetPoints.csv id 1), 8 with which 4
 * learning or raising a talent for talent points (its level table's column 2 at the next level),
 * 91 resetting the talents for gold (ResetPoints.csv id 2), 26 strengthening a worn item with
 * strengthening stones (item type 8). A leader has the attribute and talent points of
 * LevelVsReputation.csv up to its level. Strengthening draws with a random seeded by standin.seed.
 */
final class Hero {

	/** each talent's (eSkill 0..4) level table; column 2 is the talent points of a level */
	private static final String[] TALENT_TABLES = { "OpenTreasureChestLevel.csv", "LurkMarchLevel.csv",
			"Rejuvenation.csv", "SkeletonKeyLevel.csv", "PersuasionLevel.csv" };

	/** ItemsAttribute's type of the strengthening stone */
	private static final int STONE = 8;
	private static final Random RANDOM = new Random(Long.getLong("standin.seed", System.nanoTime()));

	private final WorldState state;

	Hero(WorldState state) {
		this.state = state;
	}

	/** LevelVsReputation.csv's attribute points (column 6) or talent points (7) of levels 1..level. */
	static int points(GameTables tables, int level, int column) {
		int sum = 0;
		for (int l = 1; l <= level; l++) {
			String[] r = tables.rowOf("LevelVsReputation.csv", l);
			sum += r == null || r.length <= column ? 0 : GameTables.parse(r[column], 0);
		}
		return sum;
	}

	static List<ProtoPlayer.Skill> skills(WorldState.Actor a) {
		List<ProtoPlayer.Skill> out = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : a.skills.entrySet())
			out.add(ProtoPlayer.Skill.newBuilder().setId(a.id * 10L + e.getKey())
					.setType(ProtoBasis.eSkill.forNumber(e.getKey())).setLevel(e.getValue()).build());
		return out;
	}

	private static Message answer(ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return WorldService.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
	}

	/** 49. */
	Message assign(WorldService.Conn c, ProtoPlayer.AssignAttrPoints req, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return answer(ins, WorldService.FAILED);
		int[] add = { req.getToAttack(), req.getToDefense(), req.getToSpeed(), req.getToLucky() };
		synchronized (state) {
			int sum = 0;
			for (int n : add) {
				if (n < 0)
					return answer(ins, WorldService.FAILED);
				sum += n;
			}
			if (sum > a.attrPoints)
				return answer(ins, Buildings.error(40));
			a.attack += add[0];
			a.defense += add[1];
			a.speed += add[2];
			a.lucky += add[3];
			a.attrPoints -= sum;
		}
		return answer(ins, WorldService.OK);
	}

	/** ResetPoints.csv's gold price of this id, taken from the actor's city if it has it. */
	private boolean pay(WorldState.Actor a, int id, long now) {
		String[] r = state.tables.rowOf("ResetPoints.csv", id);
		Map<ProtoBasis.eResType, Long> price = new EnumMap<>(ProtoBasis.eResType.class);
		price.put(ProtoBasis.eResType.GOLD, r == null ? 0L : GameTables.parse(r[2], 0));
		if (!state.covers(a.city, price, now))
			return false;
		state.take(a.city, price, now);
		return true;
	}

	/** 50. */
	Message resetAttributes(WorldService.Conn c, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return answer(ins, WorldService.FAILED);
		synchronized (state) {
			if (!pay(a, 1, System.currentTimeMillis()))
				return answer(ins, Buildings.error(3));
			a.attrPoints += a.attack + a.defense + a.speed + a.lucky;
			a.attack = a.defense = a.speed = a.lucky = 0;
		}
		return answer(ins, WorldService.OK);
	}

	/** The talent points a talent's levels 1..level cost. */
	private int cost(int type, int level) {
		int sum = 0;
		for (int l = 1; l <= level; l++) {
			String[] r = state.tables.rowOf(TALENT_TABLES[type], l);
			sum += r == null || r.length < 3 ? 0 : GameTables.parse(r[2], 0);
		}
		return sum;
	}

	/** 8, which 4. */
	Message talent(WorldService.Conn c, ProtoPlayer.UpgradeReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UpgradeAnswer.Builder b = ProtoPlayer.UpgradeAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		int type = req.getSkillType().getNumber();
		if (a == null || type >= TALENT_TABLES.length)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		synchronized (state) {
			int level = a.skills.getOrDefault(type, 0);
			if (state.tables.rowOf(TALENT_TABLES[type], level + 1) == null)
				return WorldService.stamp(b, ins, Buildings.error(9));
			int need = cost(type, level + 1) - cost(type, level);
			if (need > a.skillPoints)
				return WorldService.stamp(b, ins, Buildings.error(40));
			a.skillPoints -= need;
			a.skills.put(type, level + 1);
			WorldService.addStock(b::addResAmount, null, a.city, System.currentTimeMillis());
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}

	/** 91: every talent point spent comes back. */
	Message resetTalents(WorldService.Conn c, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return answer(ins, WorldService.FAILED);
		synchronized (state) {
			if (!pay(a, 2, System.currentTimeMillis()))
				return answer(ins, Buildings.error(3));
			for (Map.Entry<Integer, Integer> e : a.skills.entrySet())
				a.skillPoints += cost(e.getKey(), e.getValue());
			a.skills.clear();
		}
		return answer(ins, WorldService.OK);
	}

	/**
	 * 26: EquipStrengthenLevel.csv's row for level+1 gives, by the item's quality, the success rate
	 * and the stones it takes. The stones go either way; the item rises a level (OK), stays
	 * (FAILED) or, when it has a level to lose, drops one (EC_RESERVED25) as often as it stays.
	 */
	Message strengthen(WorldService.Conn c, ProtoPlayer.EquipStrengthen req, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return answer(ins, WorldService.FAILED);
		synchronized (state) {
			WorldState.Item item = null;
			for (WorldState.Item it : a.worn)
				if (it.id == req.getEquip().getEquipId())
					item = it;
			if (item == null)
				return answer(ins, Buildings.error(12));
			String[] row = state.tables.rowOf("EquipStrengthenLevel.csv", item.level + 1);
			int q = item.row.quality;
			if (row == null || q < 1 || 2 * q >= row.length)
				return answer(ins, Buildings.error(9));
			int rate = GameTables.parse(row[2 * q - 1], 0), need = GameTables.parse(row[2 * q], 0);
			int stones = 0;
			for (WorldState.Item it : a.knapsack)
				if (it.row.type == STONE)
					stones += it.amount;
			if (stones < need)
				return answer(ins, Buildings.error(16));
			for (java.util.Iterator<WorldState.Item> i = a.knapsack.iterator(); i.hasNext() && need > 0;) {
				WorldState.Item it = i.next();
				if (it.row.type != STONE)
					continue;
				int n = Math.min(need, it.amount);
				it.amount -= n;
				need -= n;
				if (it.amount == 0)
					i.remove();
			}
			if (RANDOM.nextInt(100) < rate) {
				item.level++;
				item.strengthenTime = System.currentTimeMillis();
				return answer(ins, WorldService.OK);
			}
			if (item.level > 0 && RANDOM.nextBoolean()) {
				item.level--;
				return answer(ins, ProtoBasis.eErrorCode.EC_RESERVED25);
			}
		}
		return answer(ins, WorldService.FAILED);
	}
}

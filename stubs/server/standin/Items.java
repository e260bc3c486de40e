// Stand-in for the game's servers, which can't be had here: the knapsack and what is done with items.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The knapsack's commands, on the actor's items in WorldState: 17 (the knapsack), 25 (put on / take
 * off), 60 (sell to the system), 104 (use), 12 with a loudspeaker, 30 (open a chest) and 115
 * (craft). Item kinds come from ItemsAttribute's type (eItemType numbers): 1-5 equipment, 6 chests,
 * the rest treasures. Chest contents are drawn with a random seeded by standin.seed (default: the clock).
 */
final class Items {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** ErrorMessage.csv ids the client shows for a refusal. */
	static final ProtoBasis.eErrorCode NO_GOLD = ProtoBasis.eErrorCode.forNumber(3);
	static final ProtoBasis.eErrorCode NO_COPPER = ProtoBasis.eErrorCode.forNumber(4);
	static final ProtoBasis.eErrorCode LEVEL_LOW = ProtoBasis.eErrorCode.forNumber(6);
	static final ProtoBasis.eErrorCode NO_ITEM = ProtoBasis.eErrorCode.forNumber(16);
	/** The loudspeaker item: its chat carries this id in cmd. */
	static final int LOUDSPEAKER = 2002;

	private final WorldState state;
	private final Random random = new Random(Long.getLong("standin.seed", System.nanoTime()));

	Items(WorldState state) {
		this.state = state;
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	static boolean isEquipment(WorldState.Item it) {
		return it.row.type >= 1 && it.row.type <= 5;
	}

	static boolean isChest(WorldState.Item it) {
		return it.row.type == 6;
	}

	static ProtoPlayer.Equipment equipment(WorldState.Item it) {
		ProtoPlayer.Equipment.Builder e = ProtoPlayer.Equipment.newBuilder().setEquipId(it.id).setCfgNo(it.row.cfgNo)
				.setLevel(it.level).setPlaceTime(it.placeTime).setQuality(it.row.quality)
				.setSellPrice(it.row.sellPrice).setUseLevel(it.row.level).setArtificer(it.artificer);
		ProtoBasis.eItemType t = ProtoBasis.eItemType.forNumber(it.row.type);
		if (t != null)
			e.setEquipType(t);
		return e.build();
	}

	static ProtoPlayer.Treasure treasure(WorldState.Item it, int amount) {
		ProtoPlayer.Treasure.Builder t = ProtoPlayer.Treasure.newBuilder().setId(it.id).setCfgNo(it.row.cfgNo)
				.setAmount(amount).setLevel(it.row.level).setName(it.row.name).setPlaceTime(it.placeTime)
				.setSellPrice(it.row.sellPrice);
		ProtoBasis.eItemType type = ProtoBasis.eItemType.forNumber(it.row.type);
		if (type != null)
			t.setType(type);
		return t.build();
	}

	/** The whole knapsack as the client reads it; a chest stack goes out one entry per chest. */
	ProtoPlayer.Knapsack knapsack(WorldState.Actor a) {
		ProtoPlayer.Knapsack.Builder k = ProtoPlayer.Knapsack.newBuilder();
		synchronized (state) {
			for (WorldState.Item it : a.knapsack) {
				if (isEquipment(it))
					k.addEquips(equipment(it));
				else if (isChest(it))
					for (int i = 0; i < it.amount; i++)
						k.addChest(ProtoPlayer.TreasureChest.newBuilder().setId(it.id).setCfgNo(it.row.cfgNo)
								.setLevel(it.row.level).setPlaceTime(it.placeTime).setSellPrice(it.row.sellPrice));
				else
					k.addTreasure(treasure(it, it.amount));
			}
		}
		return k.build();
	}

	/** 17: the actor's knapsack. */
	Message getKnapsack(WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoPlayer.PlayerInfoAnswer.Builder b = ProtoPlayer.PlayerInfoAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		return stamp(b.setKnapsack(knapsack(a)), ins, OK);
	}

	/** 25: puts on a carried piece (the worn one of that type goes back) or takes a worn one off. */
	Message fitUp(WorldState.Actor a, ProtoPlayer.EquipFitUp req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		long id = req.getEquip().getEquipId();
		synchronized (state) {
			if (req.getFlag() == ProtoBasis.eFitUpFlag.FU_DOWN) {
				WorldState.Item worn = find(a.worn, id);
				if (worn == null)
					return stamp(b, ins, NO_ITEM);
				a.worn.remove(worn);
				a.knapsack.add(worn);
				return stamp(b, ins, OK);
			}
			WorldState.Item it = state.item(a, id);
			if (it == null || !isEquipment(it))
				return stamp(b, ins, NO_ITEM);
			if (it.row.level > a.level)
				return stamp(b, ins, LEVEL_LOW);
			for (WorldState.Item w : new ArrayList<>(a.worn))
				if (w.row.type == it.row.type) {
					a.worn.remove(w);
					a.knapsack.add(w);
				}
			a.knapsack.remove(it);
			a.worn.add(it);
		}
		Log.info("player " + a.id + " puts on item " + id);
		return stamp(b, ins, OK);
	}

	private static WorldState.Item find(List<WorldState.Item> list, long id) {
		for (WorldState.Item it : list)
			if (it.id == id)
				return it;
		return null;
	}

	/** Takes n of a carried thing; false if there are fewer. */
	boolean take(WorldState.Actor a, WorldState.Item it, int n) {
		synchronized (state) {
			if (it == null || n <= 0 || it.amount < n)
				return false;
			it.amount -= n;
			if (it.amount == 0)
				a.knapsack.remove(it);
			return true;
		}
	}

	/** 60: sells salesVolume of a carried thing for its sell price in copper to the city. */
	Message sell(WorldState.Actor a, ProtoPlayer.SellToSys req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		ProtoPlayer.Commodity g = req.getGoods();
		int n = Math.max(1, g.getSalesVolume());
		synchronized (state) {
			WorldState.Item it = state.item(a, g.getId());
			if (!take(a, it, n))
				return stamp(b, ins, NO_ITEM);
			state.addRes(a.city, ProtoBasis.eResType.COPPER, (long) it.row.sellPrice * n);
			Log.info("player " + a.id + " sells " + n + " x " + it.row.cfgNo + " for " + it.row.sellPrice * n + " copper");
		}
		return stamp(b, ins, OK);
	}

	/** The first carried thing of this cfgNo. */
	private WorldState.Item carried(WorldState.Actor a, int cfgNo) {
		for (WorldState.Item it : a.knapsack)
			if (it.row.cfgNo == cfgNo)
				return it;
		return null;
	}

	/** 104: uses one item of that cfgNo; the answer lists what is left of it. */
	Message use(WorldState.Actor a, ProtoPlayer.UseItemReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.UseItemAns.Builder b = ProtoPlayer.UseItemAns.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			WorldState.Item it = carried(a, req.getItemId());
			if (!take(a, it, 1))
				return stamp(b, ins, NO_ITEM);
			if (it.amount > 0)
				b.addItems(ProtoPlayer.GeneralItem.newBuilder().setId(it.id).setCfgNo(it.row.cfgNo).setAmount(it.amount)
						.setLevel(it.row.level).setPlaceTime(it.placeTime));
		}
		return stamp(b, ins, OK);
	}

	/**
	 * 12 from the loudspeaker item: takes one; the line goes out as Chat's world line does, to every
	 * other online player. Null (not handled here) for other chat.
	 */
	Message loudspeaker(WorldState.Actor a, ProtoPlayer.ChatData req, ProtoBasis.Instruction ins) {
		if (req.getObject() != ProtoBasis.eChatObject.CHT_LOUDSPEAKER)
			return null;
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null || req.getMsg().trim().isEmpty())
			return stamp(b, ins, FAILED);
		synchronized (state) {
			if (!take(a, carried(a, LOUDSPEAKER), 1))
				return stamp(b, ins, NO_ITEM);
		}
		return stamp(b, ins, Chat.say(state, a, req));
	}

	/**
	 * 30: opens a chest: as it is while the leader's open-chest talent (0) reaches the chest's level,
	 * else with a key (type 7) of the chest's level. It holds copper and, by chance, one thing of
	 * ItemsAttribute up to its level, neither a chest nor a key.
	 */
	Message openChest(WorldState.Actor a, ProtoPlayer.SkillApply req, ProtoBasis.Instruction ins) {
		ProtoPlayer.OpenTreasureChestAnswer.Builder b = ProtoPlayer.OpenTreasureChestAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			WorldState.Item chest = state.item(a, req.getTargetId());
			if (chest == null || !isChest(chest))
				return stamp(b, ins, NO_ITEM);
			int level = chest.row.level;
			if (level > a.skills.getOrDefault(0, 0)) {
				WorldState.Item key = null;
				for (WorldState.Item it : a.knapsack)
					if (it.row.type == 7 && it.row.level == level)
						key = it;
				if (!take(a, key, 1))
					return stamp(b, ins, NO_ITEM);
			}
			take(a, chest, 1);
			int copper = (1 + random.nextInt(10)) * 100 * Math.max(1, level);
			state.addRes(a.city, ProtoBasis.eResType.COPPER, copper);
			b.addResAmount(ProtoBasis.ResAmount.newBuilder().setType(ProtoBasis.eResType.COPPER).setAmount(copper));
			List<GameTables.ItemRow> can = new ArrayList<>();
			for (GameTables.ItemRow r : state.tables.items.values())
				if (r.type != 6 && r.type != 7 && r.level <= Math.max(1, level))
					can.add(r);
			if (!can.isEmpty() && random.nextBoolean()) {
				WorldState.Item got = state.addItem(a, can.get(random.nextInt(can.size())).cfgNo, 1);
				if (isEquipment(got))
					b.addEquips(equipment(got));
				else
					b.addTreasure(treasure(got, 1));
			}
			Log.info("player " + a.id + " opens chest " + chest.id + ": " + b.getResAmountList() + " "
					+ b.getEquipsCount() + " equipment, " + b.getTreasureCount() + " treasures");
		}
		return stamp(b, ins, OK);
	}

	/**
	 * 115: crafts ArtifactRecipe's new item from its blueprint, the given old item and both
	 * materials; signed, it costs Scheme4Autograph's price for the blueprint's quality in gold.
	 */
	Message craft(WorldState.Actor a, ProtoPlayer.EquipCraftReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.EquipCraftAns.Builder b = ProtoPlayer.EquipCraftAns.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		int[] recipe = null;
		for (String[] r : GameTables.rows(state.tables.gmresDir.resolve("ArtifactRecipe.csv"), "ArtifactRecipe.csv"))
			if (r.length >= 9 && r[0].trim().equals(Integer.toString(req.getArtifactCfgNo()))) {
				recipe = new int[9];
				for (int i = 0; i < 9; i++)
					recipe[i] = Integer.parseInt(r[i].trim());
			}
		if (recipe == null || req.getIngredientCount() < 1)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			WorldState.Item blueprint = carried(a, recipe[1]), crystal = carried(a, recipe[5]), ore = carried(a, recipe[7]);
			WorldState.Item old = state.item(a, req.getIngredient(0));
			if (blueprint == null || blueprint.amount < recipe[2] || old == null || old.row.cfgNo != recipe[3]
					|| crystal == null || crystal.amount < recipe[6] || ore == null || ore.amount < recipe[8])
				return stamp(b, ins, NO_ITEM);
			int price = 0;
			if (req.getIsAutograph()) {
				for (String[] r : GameTables.rows(state.tables.gmresDir.resolve("Scheme4Autograph.csv"), "Scheme4Autograph.csv"))
					if (r.length >= 2 && r[0].trim().equals(Integer.toString(blueprint.row.quality)))
						price = Integer.parseInt(r[1].trim());
				if (!state.addRes(a.city, ProtoBasis.eResType.GOLD, -price))
					return stamp(b, ins, NO_GOLD);
			}
			take(a, blueprint, recipe[2]);
			take(a, old, 1);
			take(a, crystal, recipe[6]);
			take(a, ore, recipe[8]);
			WorldState.Item made = state.addItem(a, recipe[0], 1);
			if (req.getIsAutograph())
				made.artificer = a.name;
			Log.info("player " + a.id + " crafts " + recipe[0] + (price > 0 ? ", signed for " + price + " gold" : ""));
		}
		return stamp(b.setKnapsack(knapsack(a)), ins, OK);
	}
}

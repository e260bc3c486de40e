// Stand-in for the game's servers, which can't be had here: what the player buys with gold.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The item mall (71 new, 70 hot, 45 by kind; 61 buys a mall good), resources for gold (83), VIP
 * (78), a production boost (76), automatic food supply (102, 103) and war protection (86, 97),
 * priced by the tables (ItemsAttribute, ResPrice, Scheme4VIP, Scheme4AddYield, Scheme4AutoBuyFood,
 * Scheme4RefusalWar, CancelRefusalWar).
 * The mall sells each ItemsAttribute item that has a price, one a lot: for copper when it has a
 * copper price (those are "hot"), else for gold ("new"). Periods end by the clock.
 */
final class GoldServices {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** Mall goods per page: two rows of the client's seven-wide grid. */
	static final int PAGE = 14;
	/** Mall good ids: this plus the item's cfgNo. */
	static final long MALL_ID = 900_000;

	private final WorldState state;

	GoldServices(WorldState state) {
		this.state = state;
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	/** Rows of a gmres table that start with the given id. */
	private String[] row(String table, int id) {
		for (String[] r : GameTables.rows(state.tables.gmresDir.resolve(table + ".csv"), table + ".csv"))
			if (r.length > 1 && r[0].trim().equals(Integer.toString(id)))
				return r;
		return null;
	}

	private static int num(String[] r, int i) {
		return Integer.parseInt(r[i].trim());
	}

	/** The mall's good for an item, or null if it is not sold. */
	static ProtoPlayer.Commodity good(GameTables.ItemRow r, int index) {
		ProtoBasis.eItemType t = ProtoBasis.eItemType.forNumber(r.type);
		if (t == null || (r.copperPrice <= 0 && r.goldPrice <= 0))
			return null;
		boolean copper = r.copperPrice > 0;
		ProtoPlayer.Commodity.Builder c = ProtoPlayer.Commodity.newBuilder().setId(MALL_ID + r.cfgNo).setIndex(index)
				.setCfgNo(r.cfgNo).setUnits(1).setSalesVolume(1).setIsHot(copper).setIsNew(!copper)
				.setCurrency(copper ? ProtoBasis.ePaymentCurrency.PC_COPPER : ProtoBasis.ePaymentCurrency.PC_RMB)
				.setBuyPrice(copper ? r.copperPrice : r.goldPrice);
		if (r.type <= 5)
			c.setType(ProtoBasis.eTradableMaterial.TM_EQUIPMENT).setEquips(ProtoPlayer.Equipment.newBuilder()
					.setCfgNo(r.cfgNo).setEquipType(t).setLevel(0).setUseLevel(r.level).setQuality(r.quality));
		else if (r.type == 6)
			c.setType(ProtoBasis.eTradableMaterial.TM_TRESURE_CHEST).setChest(ProtoPlayer.TreasureChest.newBuilder()
					.setCfgNo(r.cfgNo).setLevel(r.level));
		else
			c.setType(ProtoBasis.eTradableMaterial.TM_TRESURE).setTreasure(ProtoPlayer.Treasure.newBuilder()
					.setCfgNo(r.cfgNo).setType(t).setLevel(r.level).setName(r.name));
		return c.build();
	}

	/** 71, 70, 45: one page of the goods the asked tab keeps (new, hot, or item types 1-5, 6-8, 9-11). */
	Message goods(int cmd, WorldState.Actor a, ProtoPlayer.GoodsReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.GoodsAnswer.Builder b = ProtoPlayer.GoodsAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		List<ProtoPlayer.Commodity> all = new ArrayList<>();
		for (GameTables.ItemRow r : state.tables.items.values()) {
			ProtoPlayer.Commodity c = good(r, all.size());
			boolean kept = c != null && (cmd == 71 ? c.getIsNew() : cmd == 70 ? c.getIsHot()
					: req.getIsEquipType() ? r.type <= 5 : req.getIsPropType() ? r.type >= 6 && r.type <= 8
							: req.getIsTreasureType() && r.type >= 9 && r.type <= 11);
			if (kept)
				all.add(c);
		}
		int from = Math.max(0, req.getPageNo()) * PAGE;
		for (int i = from; i < Math.min(all.size(), from + PAGE); i++)
			b.addGoods(all.get(i));
		b.setCurPage(req.getPageNo()).setHaveNext(all.size() > from + PAGE).setIsEquipType(req.getIsEquipType())
				.setIsPropType(req.getIsPropType()).setIsTreasureType(req.getIsTreasureType());
		return stamp(b, ins, OK);
	}

	/** 61 for a mall good: its price once per lot, in its currency; units x lots of the item. */
	Message buy(WorldState.Actor a, ProtoPlayer.Buy req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		long id = req.getGoods().getId();
		GameTables.ItemRow r = state.tables.items.get((int) (id - MALL_ID));
		ProtoPlayer.Commodity c = r == null ? null : good(r, 0);
		if (a == null || c == null)
			return stamp(b, ins, FAILED);
		boolean copper = c.getCurrency() == ProtoBasis.ePaymentCurrency.PC_COPPER;
		synchronized (state) {
			if (!state.addRes(a.city, copper ? ProtoBasis.eResType.COPPER : ProtoBasis.eResType.GOLD, -c.getBuyPrice()))
				return stamp(b, ins, copper ? Items.NO_COPPER : Items.NO_GOLD);
			state.addItem(a, r.cfgNo, c.getUnits() * Math.max(1, req.getGoods().getSalesVolume()));
		}
		Log.info("player " + a.id + " buys " + r.cfgNo + " from the mall for " + c.getBuyPrice() + (copper ? " copper" : " gold"));
		return stamp(b, ins, OK);
	}

	/** 83: resources for gold, amount / ResPrice unit rounded up, into the city's free depot room. */
	Message buyRes(WorldState.Actor a, ProtoPlayer.Buy req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null || req.getGoods().getResCount() == 0)
			return stamp(b, ins, FAILED);
		ProtoBasis.ResAmount want = req.getGoods().getRes(0);
		int unit = 0;
		for (String[] r : GameTables.rows(state.tables.gmresDir.resolve("ResPrice.csv"), "ResPrice.csv"))
			if (r.length >= 5 && r[1].trim().equals(want.getType().name()))
				unit = num(r, 3);
		WorldState.City city = req.getBuyerCityId() != 0 ? state.city(req.getBuyerCityId()) : a.city;
		if (unit <= 0 || want.getAmount() <= 0 || city == null || city.leaderId != a.id)
			return stamp(b, ins, FAILED);
		int gold = (want.getAmount() + unit - 1) / unit;
		synchronized (state) {
			WorldState.Res res = city.res.get(want.getType());
			if (res != null && res.capacity > 0 && res.amount(System.currentTimeMillis()) + want.getAmount() > res.capacity)
				return stamp(b, ins, FAILED);
			if (!state.addRes(city, ProtoBasis.eResType.GOLD, -gold))
				return stamp(b, ins, Items.NO_GOLD);
			state.addRes(city, want.getType(), want.getAmount());
		}
		Log.info("player " + a.id + " buys " + want.getAmount() + " " + want.getType() + " for " + gold + " gold");
		return stamp(b, ins, OK);
	}

	/** Takes the gold of a scheme (column goldCol of the table's row) from the player's city; null if the scheme is unknown. */
	private ProtoBasis.eErrorCode pay(WorldState.Actor a, String[] scheme, int goldCol) {
		if (a == null || scheme == null)
			return FAILED;
		return state.addRes(a.city, ProtoBasis.eResType.GOLD, -num(scheme, goldCol)) ? OK : Items.NO_GOLD;
	}

	/** 78: a VIP period of Scheme4VIP (gold, days), from now. */
	Message vip(WorldState.Actor a, ProtoPlayer.SelectPurchaseScheme req, ProtoBasis.Instruction ins) {
		String[] s = row("Scheme4VIP", req.getSelectedSchemeId());
		synchronized (state) {
			ProtoBasis.eErrorCode err = pay(a, s, 2);
			if (err == OK)
				a.vipUntil = System.currentTimeMillis() + num(s, 3) * 86_400_000L;
			Log.info("VIP scheme " + req.getSelectedSchemeId() + " for player " + (a == null ? 0 : a.id) + ": " + err);
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
		}
	}

	/** 76: one resource of the city yields Scheme4AddYield's effect (%) more for its hours, from now. */
	Message boost(WorldState.Actor a, ProtoPlayer.SelectPurchaseScheme req, ProtoBasis.Instruction ins) {
		String[] s = row("Scheme4AddYield", req.getSelectedSchemeId());
		WorldState.City city = state.city(req.getCityId());
		synchronized (state) {
			WorldState.Res r = city == null ? null : city.res.get(req.getResType());
			ProtoBasis.eErrorCode err = r == null || a == null || city.leaderId != a.id || s == null || s.length < 6 ? FAILED
					: pay(a, s, 2);
			if (err == OK) {
				long now = System.currentTimeMillis();
				r.add(0, now);
				r.boostPerHour = r.perHour * num(s, 5) / 100;
				r.boostUntil = now + num(s, 3) * 3_600_000L;
			}
			Log.info("boost " + req.getResType() + " scheme " + req.getSelectedSchemeId() + ": " + err);
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
		}
	}

	/** 86: war protection of Scheme4RefusalWar (gold, hours), from now. */
	Message avoidWar(WorldState.Actor a, ProtoPlayer.SelectPurchaseScheme req, ProtoBasis.Instruction ins) {
		String[] s = row("Scheme4RefusalWar", req.getSelectedSchemeId());
		synchronized (state) {
			ProtoBasis.eErrorCode err = pay(a, s, 2);
			if (err == OK)
				a.avoidWarUntil = System.currentTimeMillis() + num(s, 3) * 3_600_000L;
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
		}
	}

	/** 97: protection ends, for CancelRefusalWar scheme 1's price. */
	Message cancelAvoidWar(WorldState.Actor a, ProtoBasis.Instruction ins) {
		synchronized (state) {
			ProtoBasis.eErrorCode err = a == null || a.avoidWarUntil <= System.currentTimeMillis() ? FAILED
					: pay(a, row("CancelRefusalWar", 1), 2);
			if (err == OK)
				a.avoidWarUntil = 0;
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
		}
	}

	/** 102: automatic food supply for the city, Scheme4AutoBuyFood (hours, gold), from now. */
	Message autoBuyFood(WorldState.Actor a, ProtoPlayer.SelectPurchaseScheme req, ProtoBasis.Instruction ins) {
		String[] s = row("Scheme4AutoBuyFood", req.getSelectedSchemeId());
		WorldState.City city = state.city(req.getCityId());
		synchronized (state) {
			ProtoBasis.eErrorCode err = city == null || a == null || city.leaderId != a.id ? FAILED : pay(a, s, 3);
			if (err == OK)
				city.autoBuyFoodUntil = System.currentTimeMillis() + num(s, 2) * 3_600_000L;
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
		}
	}

	/** 103: whether the city spends gold to buy food automatically. */
	Message spendGold(WorldState.Actor a, ProtoPlayer.SpendGoldAutoBuyFood req, ProtoBasis.Instruction ins) {
		WorldState.City city = state.city(req.getCityId());
		if (city == null || a == null || city.leaderId != a.id)
			return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, FAILED);
		synchronized (state) {
			city.spendGoldAutoBuy = req.getWillSpendGold();
		}
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, OK);
	}

	/** Seconds (or milliseconds) left until a clock time, 0 when past. */
	static long left(long until, long unit) {
		return Math.max(0, until - System.currentTimeMillis()) / unit;
	}
}

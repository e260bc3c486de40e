// Stand-in for the game's servers, which can't be had here: the market between players.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Consignments: 59 puts resources of a city or a carried thing up for sale at the merchant's
 * price (at most 5 listings, 6 with VIP), 62 lists them by kind (or a player's own), 69 takes one
 * back, 61 with a consignId buys it with copper, which goes to the merchant, who gets a trade
 * report mail. standin.consign=monarch/RES/amount/price,... has other players consign resources
 * from their cities when the market starts, so that the buy tab has offers.
 */
final class Market {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** Listings per page of the buy tab. */
	static final int PAGE = 10;

	/** One consignment: the listing as the client shows it, and what it holds. */
	static final class Listing {
		final ProtoPlayer.Commodity goods;
		final WorldState.Actor merchant;
		/** A non-stackable thing handed on as it is; null for resources and stacks. */
		final WorldState.Item item;

		Listing(ProtoPlayer.Commodity goods, WorldState.Actor merchant, WorldState.Item item) {
			this.goods = goods;
			this.merchant = merchant;
			this.item = item;
		}
	}

	private final WorldState state;
	private final Map<Long, Listing> listings = new LinkedHashMap<>();
	private long nextId = 1;

	Market(WorldState state) {
		this.state = state;
		for (String e : System.getProperty("standin.consign", "").split(",")) {
			String[] f = e.trim().split("/");
			WorldState.Actor a = f.length == 4 ? state.actorByName(f[0]) : null;
			if (a == null)
				continue;
			ProtoPlayer.Commodity goods = ProtoPlayer.Commodity.newBuilder().setType(ProtoBasis.eTradableMaterial.TM_RES)
					.addRes(ProtoBasis.ResAmount.newBuilder().setType(ProtoBasis.eResType.valueOf(f[1]))
							.setAmount(Integer.parseInt(f[2])))
					.setSalesVolume(Integer.parseInt(f[2])).setTotalWorth(Integer.parseInt(f[3])).setCityId(a.city.id)
					.build();
			Log.info("consignment by " + a.name + ": " + consign(a, goods));
		}
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	/** Takes the goods from the merchant and stores the listing; OK or why not. */
	private ProtoBasis.eErrorCode consign(WorldState.Actor a, ProtoPlayer.Commodity g) {
		synchronized (state) {
			int mine = 0;
			for (Listing l : listings.values())
				if (l.merchant == a)
					mine++;
			if (mine >= (a.vipUntil > System.currentTimeMillis() ? 6 : 5) || g.getTotalWorth() <= 0)
				return FAILED;
			ProtoPlayer.Commodity.Builder b = g.toBuilder().setConsignId(nextId).setMerchantId(a.id)
					.setMerchantName(a.name);
			WorldState.Item whole = null;
			if (g.getType() == ProtoBasis.eTradableMaterial.TM_RES) {
				WorldState.City city = state.city(g.getCityId());
				if (g.getResCount() == 0 || city == null || city.leaderId != a.id || g.getRes(0).getAmount() <= 0
						|| !state.addRes(city, g.getRes(0).getType(), -g.getRes(0).getAmount()))
					return Items.NO_ITEM;
				b.setSalesVolume(g.getRes(0).getAmount());
			} else {
				WorldState.Item it = state.item(a, g.getId());
				int n = Math.max(1, g.getSalesVolume());
				if (it == null || it.amount < n)
					return Items.NO_ITEM;
				if (!it.row.stackable) {
					a.knapsack.remove(it);
					whole = it;
				} else {
					it.amount -= n;
					if (it.amount == 0)
						a.knapsack.remove(it);
				}
				b.setCfgNo(it.row.cfgNo).setSalesVolume(n).setUnits(1);
				if (Items.isEquipment(it))
					b.setEquips(Items.equipment(it));
				else if (Items.isChest(it))
					b.setChest(ProtoPlayer.TreasureChest.newBuilder().setId(it.id).setCfgNo(it.row.cfgNo)
							.setLevel(it.row.level).setSellPrice(it.row.sellPrice));
				else
					b.setTreasure(Items.treasure(it, n));
			}
			listings.put(nextId, new Listing(b.build(), a, whole));
			nextId++;
			return OK;
		}
	}

	/** The listing's goods into the actor's knapsack or the city. */
	private void hand(Listing l, WorldState.Actor to, WorldState.City city) {
		ProtoPlayer.Commodity g = l.goods;
		if (g.getType() == ProtoBasis.eTradableMaterial.TM_RES)
			state.addRes(city, g.getRes(0).getType(), g.getRes(0).getAmount());
		else if (l.item != null)
			to.knapsack.add(l.item);
		else
			state.addItem(to, g.getCfgNo(), g.getSalesVolume());
	}

	/** 59: consigns resources or a carried thing. */
	Message consign(WorldState.Actor a, ProtoPlayer.Consign req, ProtoBasis.Instruction ins) {
		ProtoBasis.eErrorCode err = a == null ? FAILED : consign(a, req.getGoods());
		Log.info("consignment by player " + (a == null ? 0 : a.id) + ": " + err);
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
	}

	/** 69: the merchant takes a listing back, to the knapsack or the listing's city. */
	Message cancel(WorldState.Actor a, ProtoPlayer.Consign req, ProtoBasis.Instruction ins) {
		synchronized (state) {
			Listing l = listings.get(req.getGoods().getConsignId());
			if (a == null || l == null || l.merchant != a)
				return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, FAILED);
			listings.remove(l.goods.getConsignId());
			WorldState.City city = state.city(l.goods.getCityId());
			hand(l, a, city != null && city.leaderId == a.id ? city : a.city);
		}
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, OK);
	}

	/** 61 for a listing: the buyer's copper to the merchant, the goods to the buyer, a trade report to the merchant. */
	Message buy(WorldState.Actor a, ProtoPlayer.Buy req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		synchronized (state) {
			Listing l = listings.get(req.getGoods().getConsignId());
			WorldState.City city = req.getBuyerCityId() != 0 ? state.city(req.getBuyerCityId()) : a == null ? null : a.city;
			if (a == null || l == null || l.merchant == a || city == null || city.leaderId != a.id)
				return stamp(b, ins, FAILED);
			int worth = l.goods.getTotalWorth();
			if (!state.addRes(city, ProtoBasis.eResType.COPPER, -worth))
				return stamp(b, ins, Items.NO_COPPER);
			listings.remove(l.goods.getConsignId());
			WorldState.City paid = state.city(l.goods.getCityId());
			state.addRes(paid != null && paid.leaderId == l.merchant.id ? paid : l.merchant.city, ProtoBasis.eResType.COPPER, worth);
			hand(l, a, city);
			state.mail(l.merchant, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.forNumber(8))
					.setTradeReport(ProtoPlayer.TransactionReport.newBuilder().setGoods(l.goods)
							.setSide(ProtoBasis.eTradeSide.TS_SELLER).setQuantity(l.goods.getSalesVolume())
							.setSumValue(worth).setTradeTime(System.currentTimeMillis())));
			Log.info("player " + a.id + " buys consignment " + l.goods.getConsignId() + " of " + l.merchant.name + " for "
					+ worth + " copper");
		}
		return stamp(b, ins, OK);
	}

	/** 62: one page of listings of the asked kind, or all of the asked player's own. */
	Message show(WorldState.Actor a, ProtoPlayer.GoodsReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.GoodsAnswer.Builder b = ProtoPlayer.GoodsAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		boolean own = req.getPlayerId() != 0;
		List<ProtoPlayer.Commodity> found = new ArrayList<>();
		synchronized (state) {
			for (Listing l : listings.values()) {
				ProtoPlayer.Commodity g = l.goods;
				GameTables.ItemRow row = state.tables.items.get(g.getCfgNo());
				boolean res = g.getType() == ProtoBasis.eTradableMaterial.TM_RES;
				boolean kept = own ? l.merchant.id == req.getPlayerId()
						: req.getIsResType() ? res && g.getRes(0).getType() == req.getResType()
								: !res && row != null && (req.getCfgNo() == 0 || req.getCfgNo() == row.cfgNo)
										&& (req.getIsEquipType() || req.getIsPropType() ? row.type == req.getItemType().getNumber()
												: req.getIsTreasureType() && row.type >= 9 && row.type <= 12);
				if (kept)
					found.add(g);
			}
		}
		int page = own ? 0 : Math.max(0, req.getPageNo());
		int size = own ? found.size() : PAGE;
		for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++)
			b.addGoods(found.get(i));
		b.setCurPage(page).setHaveNext(found.size() > (page + 1) * size).setIsResType(req.getIsResType())
				.setIsEquipType(req.getIsEquipType()).setIsPropType(req.getIsPropType())
				.setIsTreasureType(req.getIsTreasureType());
		if (req.hasResType())
			b.setResType(req.getResType());
		if (req.hasItemType())
			b.setItemType(req.getItemType());
		return stamp(b, ins, OK);
	}

}

/*
 * Keeps the shop's goods in six categories, each held twice: a LongMap from goods id for lookup,
 * and an ArrayList that keeps the order goods arrived in. Protocol Commodity lists go through
 * PutBatchGoods, which turns each one into a GmGoods via setCommodityInfo and hands it to addGoods
 * with a category code from 0xF000 to 0xF005. setCommodityInfo fills in name, icon and stats from
 * the item config. The set methods empty a category before filling it, while the put methods
 * append to what is already there. Readers get an ordered list per code from getTypeGoodsList or
 * one item by id from getGoodsById, and deleteGoods drops an id across categories.
 */
package com.evnomex.model;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute.ItemInfos;
import com.evnomex.protocol.ProtoBasis.ePaymentCurrency;
import com.evnomex.protocol.ProtoPlayer.Commodity;
import com.evnomex.protocol.ProtoPlayer.Equipment;
import com.evnomex.protocol.ProtoPlayer.Treasure;
import com.evnomex.protocol.ProtoPlayer.TreasureChest;

import gameengine.utils.LongMap;

import java.util.ArrayList;
import java.util.List;

public class GmShoppingmall {
	/**
	 * Each map and its list below are changed together, so a list holds exactly its map's values
	 * with no repeated id; code that edits one directly must edit the other too.
	 */
	public LongMap<GmGoods> mGmNewgoodsMap;// 新品
	public ArrayList<GmGoods> mGmNewgoodsList;
	public LongMap<GmGoods> mGmHotgoodsMap;// 热卖
	public ArrayList<GmGoods> mGmHotgoodsList;
	public LongMap<GmGoods> mGmEquipgoodsMap; // 兵器
	public ArrayList<GmGoods> mGmEquipgoodsList;
	public LongMap<GmGoods> mGmPropgoodsMap; // 道具
	public ArrayList<GmGoods> mGmPropgoodsList;
	public LongMap<GmGoods> mGmTreasuregoodsMap;// 珍品
	public ArrayList<GmGoods> mGmTreasuregoodsList;
	public LongMap<GmGoods> mGmNetgoodsMap;// 商城列表商品
	public ArrayList<GmGoods> mGmNetgoodsList;

	public GmShoppingmall() {
		mGmNewgoodsMap = new LongMap<GmGoods>();
		mGmNewgoodsList = new ArrayList<GmGoods>();
		mGmHotgoodsMap = new LongMap<GmGoods>();
		mGmHotgoodsList = new ArrayList<GmGoods>();

		mGmEquipgoodsMap = new LongMap<GmGoods>();
		mGmEquipgoodsList = new ArrayList<GmGoods>();
		mGmPropgoodsMap = new LongMap<GmGoods>();
		mGmPropgoodsList = new ArrayList<GmGoods>();
		mGmTreasuregoodsMap = new LongMap<GmGoods>();
		mGmTreasuregoodsList = new ArrayList<GmGoods>();
		mGmNetgoodsMap = new LongMap<GmGoods>();
		mGmNetgoodsList = new ArrayList<GmGoods>();
	}

	/**
	 * Clearing first matters because addGoods skips ids already present, so stale entries from an
	 * earlier batch would otherwise block or outlive this one.
	 */
	public void setNewGoodsList(List<Commodity> newgoodsMap) {
		clearNewGoodsList();
		PutBatchGoods(newgoodsMap, 0xF001);
	}

	/**
	 * Appends without clearing, so an id already listed keeps its old entry and the incoming copy
	 * is ignored.
	 */
	public void putNewGoodsList(List<Commodity> newgoodsMap) {
		PutBatchGoods(newgoodsMap, 0xF001);
	}

	public void clearNewGoodsList() {
		if (mGmNewgoodsMap != null || mGmNewgoodsList != null) {
			mGmNewgoodsMap.clear();
			mGmNewgoodsList.clear();
		}
	}

	public void setHotGoodsList(List<Commodity> hotgoodsMap) {
		clearHotGoodsList();
		PutBatchGoods(hotgoodsMap, 0xF002);
	}

	public void putHotGoodsList(List<Commodity> hotgoodsMap) {
		PutBatchGoods(hotgoodsMap, 0xF002);
	}

	public void clearHotGoodsList() {
		if (mGmHotgoodsMap != null || mGmHotgoodsList != null) {
			mGmHotgoodsMap.clear();
			mGmHotgoodsList.clear();
		}
	}

	public void setEquipGoodsList(List<Commodity> equipgoodsMap) {
		clearEquipGoodsList();
		PutBatchGoods(equipgoodsMap, 0xF003);
	}

	public void putEquipGoodsList(List<Commodity> equipgoodsMap) {
		PutBatchGoods(equipgoodsMap, 0xF003);
	}

	public void clearEquipGoodsList() {
		if (mGmEquipgoodsMap != null || mGmEquipgoodsList != null) {
			mGmEquipgoodsMap.clear();
			mGmEquipgoodsList.clear();
		}
	}

	public void setPropGoodsList(List<Commodity> propgoodsMap) {
		clearPropGoodsList();
		PutBatchGoods(propgoodsMap, 0xF004);
	}

	public void putPropGoodsList(List<Commodity> propgoodsMap) {
		PutBatchGoods(propgoodsMap, 0xF004);
	}

	public void clearPropGoodsList() {
		if (mGmPropgoodsMap != null || mGmPropgoodsList != null) {
			mGmPropgoodsMap.clear();
			mGmPropgoodsList.clear();
		}
	}

	public void setTreasureGoodsList(List<Commodity> treasuregoodsMap) {
		clearTreasureGoodsList();
		PutBatchGoods(treasuregoodsMap, 0xF005);
	}

	public void putTreasureGoodsList(List<Commodity> treasuregoodsMap) {
		PutBatchGoods(treasuregoodsMap, 0xF005);
	}

	public void clearTreasureGoodsList() {
		if (mGmTreasuregoodsMap != null || mGmTreasuregoodsList != null) {
			mGmTreasuregoodsMap.clear();
			mGmTreasuregoodsList.clear();
		}
	}

	/**
	 * Returns the live list itself, so callers see later adds and deletes, and any change they
	 * make alters the shop's state. Any code other than 0xF001 to 0xF005 gives null, 0xF000
	 * included, so the mall list is reachable only through its field.
	 */
	public ArrayList<GmGoods> getTypeGoodsList(int type) {
		ArrayList<GmGoods> typeGoodsList = null;
		if (0xF001 == type) {
			typeGoodsList = mGmNewgoodsList;
		} else if (0xF002 == type) {
			typeGoodsList = mGmHotgoodsList;
		} else if (0xF003 == type) {
			typeGoodsList = mGmEquipgoodsList;
		} else if (0xF004 == type) {
			typeGoodsList = mGmPropgoodsList;
		} else if (0xF005 == type) {
			typeGoodsList = mGmTreasuregoodsList;
		}
		return typeGoodsList;
	}

	public void setNetGoodsList(List<Commodity> netgoodsMap) {
		clearNetGoodsList();
		// Code 0xF000 is the one category that addGoods fills without any flag or type check, so
		// every commodity with a new id goes in.
		PutBatchGoods(netgoodsMap, 0xF000);
	}

	public void putNetGoodsList(List<Commodity> netgoodsMap) {
		PutBatchGoods(netgoodsMap, 0xF000);
	}

	public void clearNetGoodsList() {
		if (mGmNetgoodsMap != null || mGmNetgoodsList != null) {
			mGmNetgoodsMap.clear();
			mGmNetgoodsList.clear();
		}
	}

	/**
	 * Builds a fresh GmGoods from one commodity, taking id, index, flags, price and amount from
	 * the commodity and display data from the item config.
	 */
	public static GmGoods setCommodityInfo(Commodity commodity) {
		GmGoods cltGoods = new GmGoods();
		cltGoods.mId = commodity.getId();
		cltGoods.mIndex = commodity.getIndex();

		// The commodity's kind decides where mType and mLevel come from: 2 reads the treasure, 3
		// the equipment (plus its use level), and 4 a chest. Any other kind leaves them as GmGoods
		// starts them.
		int commodityType = commodity.getType().getNumber();
		switch (commodityType) {
		case 2:
			Treasure treasure = commodity.getTreasure();
			cltGoods.mType = treasure.getType().getNumber();
			cltGoods.mLevel = treasure.getLevel();
			break;
		case 3:
			Equipment equips = commodity.getEquips();
			cltGoods.mType = equips.getEquipType().getNumber();
			cltGoods.mLevel = equips.getLevel();
			cltGoods.mUsedLevel = equips.getUseLevel();
			break;
		case 4:
			TreasureChest chest = commodity.getChest();
			// A fixed 6 falls in the 6 to 8 range that addGoods gives props, so a chest passed
			// with 0xF004 lands in the prop category.
			cltGoods.mType = 6;
			cltGoods.mLevel = chest.getLevel();
			break;
		}

		cltGoods.mConfigId = commodity.getCfgNo();// 配置表ID

		cltGoods.isNew = commodity.getIsNew();
		cltGoods.isHot = commodity.getIsHot();
		// The amount is units per sale times sales volume; for example, 5 units with a volume of 3
		// gives 15.
		cltGoods.mAmount = commodity.getUnits() * commodity.getSalesVolume(); // 销售量
		// Only one price field is filled, chosen by currency: copper goes to mCopper and RMB to
		// mGold. Any other currency sets neither.
		if (commodity.getCurrency() == ePaymentCurrency.PC_COPPER) {
			cltGoods.mCopper = commodity.getBuyPrice();
		} else if (commodity.getCurrency() == ePaymentCurrency.PC_RMB) {
			cltGoods.mGold = commodity.getBuyPrice();
		}

		int goodsConfigId = cltGoods.mConfigId;
		// Name, icons, description and stats are looked up by the config number rather than read
		// from the commodity, so they follow the item config and not the server message.
		ItemInfos cltGoodsInfos = ConfigRes.instance()
				.getItemsAttribute(false)
				.getItemInfosById(goodsConfigId);
		cltGoods.mName = cltGoodsInfos.mName;
		// The small icon keeps only the file name without its extension, while the large icon URL
		// is copied as is.
		String imageName = extractImageName(cltGoodsInfos.iconName);
		cltGoods.mIconName = imageName;  // 小图标文件名
		cltGoods.mIconUrl = cltGoodsInfos.iconUrl; // 大图标网址
		cltGoods.mDesc = cltGoodsInfos.mDesc;
		
		cltGoods.mAttack = cltGoodsInfos.mAttack; 
		cltGoods.mSpeed = cltGoodsInfos.mSpeed;
		cltGoods.mDefense = cltGoodsInfos.mDefense;
		cltGoods.mLuck = cltGoodsInfos.mLuck;
		cltGoods.mQualityLevel = cltGoodsInfos.mQualityLevel;
		return cltGoods;
	}

	/**
	 * Goods are added in list order, so with duplicate ids the earliest entry decides.
	 */
	public void PutBatchGoods(List<Commodity> shopGoods, int type) {
		// An empty list adds nothing. Each element becomes a new GmGoods, so the same commodity
		// put into two categories ends up as two separate objects.
		for (int i = 0; i < shopGoods.size(); i++) {
			Commodity commodity = shopGoods.get(i);
			GmGoods gmGoods = setCommodityInfo(commodity);
			addGoods(gmGoods, type);
		}
	}

	/**
	 * New and hot only take goods carrying that flag. Every list skips an id already present, so
	 * the first copy wins. Equipment takes mType 1 to 5, props 6 to 8, treasures 9 to 11.
	 * Anything else, including an unknown type code, is dropped silently.
	 */
	public void addGoods(GmGoods gmGoods, int type) {
		switch (type) {
		case 0xF001:
			if (gmGoods.isNew) {
				if (!mGmNewgoodsMap.containsKey(gmGoods.mId)) {
					mGmNewgoodsMap.put(gmGoods.mId, gmGoods);
					mGmNewgoodsList.add(gmGoods);
				}
			}
			break;
		case 0xF002:
			if (gmGoods.isHot) {
				if (!mGmHotgoodsMap.containsKey(gmGoods.mId)) {
					mGmHotgoodsMap.put(gmGoods.mId, gmGoods);
					mGmHotgoodsList.add(gmGoods);
				}
			}
			break;
		case 0xF003:
			if (gmGoods.mType == 1 ||
					gmGoods.mType == 2 ||
					gmGoods.mType == 3 ||
					gmGoods.mType == 4 ||
					gmGoods.mType == 5) {

				if (!mGmEquipgoodsMap.containsKey(gmGoods.mId)) {
					mGmEquipgoodsMap.put(gmGoods.mId, gmGoods);
					mGmEquipgoodsList.add(gmGoods);
				}
			}
			break;

		case 0xF004:
			if (gmGoods.mType == 6 ||
					gmGoods.mType == 7 ||
					gmGoods.mType == 8) {
				if (!mGmPropgoodsMap.containsKey(gmGoods.mId)) {
					mGmPropgoodsMap.put(gmGoods.mId, gmGoods);
					mGmPropgoodsList.add(gmGoods);
				}
			}
			break;
		case 0xF005:
			if (gmGoods.mType == 9 || 
					gmGoods.mType == 10 ||
					gmGoods.mType == 11) {
				if (!mGmTreasuregoodsMap.containsKey(gmGoods.mId)) {
					mGmTreasuregoodsMap.put(gmGoods.mId, gmGoods);
					mGmTreasuregoodsList.add(gmGoods);
				}
			}
			break;
		case 0xF000:
			if (!mGmNetgoodsMap.containsKey(gmGoods.mId)) {
				mGmNetgoodsMap.put(gmGoods.mId, gmGoods);
				mGmNetgoodsList.add(gmGoods);
			}
			break;
		default:
			 break;
		}
	}

	/**
	 * Removes the id from new and hot, each checked on its own, then from only the first of
	 * equipment, props and treasures that holds it. The mall list is never touched.
	 */
	public void deleteGoods(int GoodsId) {
		if (mGmNewgoodsMap.containsKey(GoodsId)) {
			GmGoods gmGems = mGmNewgoodsMap.get(GoodsId);
			// The list entry is found by the object the map stored, then removed by position,
			// which keeps map and list in step.
			int index = mGmNewgoodsList.indexOf(gmGems);
			mGmNewgoodsList.remove(index);
			mGmNewgoodsMap.remove(GoodsId);
		}
		if (mGmHotgoodsMap.containsKey(GoodsId)) {
			GmGoods gmGems = mGmHotgoodsMap.get(GoodsId);
			int index = mGmHotgoodsList.indexOf(gmGems);
			mGmHotgoodsList.remove(index);
			mGmHotgoodsMap.remove(GoodsId);
		}

		if (mGmEquipgoodsMap.containsKey(GoodsId)) {
			GmGoods gmGems = mGmEquipgoodsMap.get(GoodsId);
			int index = mGmEquipgoodsList.indexOf(gmGems);
			mGmEquipgoodsList.remove(index);
			mGmEquipgoodsMap.remove(GoodsId);
		} else if (mGmPropgoodsMap.containsKey(GoodsId)) {
			GmGoods gmGems = mGmPropgoodsMap.get(GoodsId);
			int index = mGmPropgoodsList.indexOf(gmGems);
			mGmPropgoodsList.remove(index);
			mGmPropgoodsMap.remove(GoodsId);
		} else if (mGmTreasuregoodsMap.containsKey(GoodsId)) {
			GmGoods gmGems = mGmTreasuregoodsMap.get(GoodsId);
			int index = mGmTreasuregoodsList.indexOf(gmGems);
			mGmTreasuregoodsList.remove(index);
			mGmTreasuregoodsMap.remove(GoodsId);
		}
	}

	/**
	 * Searches new, hot, equipment, props and treasures in that order and returns the first match,
	 * or null. The mall list is not searched, so goods held only there are not found.
	 */
	public GmGoods getGoodsById(long GoodsId) {
		GmGoods gmGoods = null;
		if (mGmNewgoodsMap.containsKey(GoodsId)) {
			gmGoods = mGmNewgoodsMap.get(GoodsId);
		} else if (mGmHotgoodsMap.containsKey(GoodsId)) {
			gmGoods = mGmHotgoodsMap.get(GoodsId);
		} else if (mGmEquipgoodsMap.containsKey(GoodsId)) {
			gmGoods = mGmEquipgoodsMap.get(GoodsId);
		} else if (mGmPropgoodsMap.containsKey(GoodsId)) {
			gmGoods = mGmPropgoodsMap.get(GoodsId);
		} else if (mGmTreasuregoodsMap.containsKey(GoodsId)) {
			gmGoods = mGmTreasuregoodsMap.get(GoodsId);
		}
		return gmGoods;
	}

	/**
	 * Empties all six categories at once, the mall list included, with no null checks, unlike the
	 * per-category clear methods.
	 */
	public void clearGoodsList() {
		mGmNewgoodsMap.clear();
		mGmNewgoodsList.clear();
		mGmHotgoodsMap.clear();
		mGmHotgoodsList.clear();

		mGmEquipgoodsMap.clear();
		mGmEquipgoodsList.clear();
		mGmPropgoodsMap.clear();
		mGmPropgoodsList.clear();
		mGmTreasuregoodsMap.clear();
		mGmTreasuregoodsList.clear();
		mGmNetgoodsMap.clear();
		mGmNetgoodsList.clear();
	}
	
	/**
	 * Keeps the text before the first dot: "sword.png" gives "sword", and "a.b.png" gives "a". A
	 * name with no dot makes indexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String extractImageName(String iconName) {
		int ndx = iconName.indexOf('.');
		String imageName = iconName.substring(0, ndx);
		return imageName;
	}
}

/*
 * Reads carry capacities per goods type. Each row is stored in file order in mInfosList and also
 * in mInfosMap under the protocol enum number of its English name, so getInfos looks up by that
 * numeric type.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.protocol.ProtoBasis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsCarryCap extends CsvAble {
	public ArrayList<GoodsCarryInfos> mInfosList = new ArrayList<GoodsCarryInfos>();
	public Map<Integer, GoodsCarryInfos> mInfosMap = new HashMap<Integer, GoodsCarryInfos>();

	public static class GoodsCarryInfos {
		public String en_Name = null;
		public String ch_Name = null;
		public int mCarryNum = 0;
	}

	public int size() {
		return mInfosList.size();
	}

	public GoodsCarryInfos getInfos(int goodsType) {
		return mInfosMap.get(goodsType);
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			GoodsCarryInfos itemInfos = new GoodsCarryInfos();
			if (contents.length > 2) {
				itemInfos.en_Name = contents[0];
				itemInfos.ch_Name = contents[1];
				itemInfos.mCarryNum = Integer.parseInt(contents[2]);

			}
			// The English name in column 0 must match an eTradableMaterial constant exactly,
			// because valueOf throws otherwise. The map key is that constant's number, not the row
			// index.
			ProtoBasis.eTradableMaterial mTradableMaterial=ProtoBasis.eTradableMaterial.valueOf(itemInfos.en_Name);
			mInfosMap.put(mTradableMaterial.getNumber(), itemInfos);
			mInfosList.add(itemInfos);
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mInfosList.clear();
		mInfosMap.clear();
	}

}

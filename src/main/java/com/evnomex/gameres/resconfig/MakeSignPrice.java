/*
 * Loads seal quality and copper price pairs into a list in file order, which callers read by
 * position or search by quality.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

/**
 * 印章品质与价格配置文件
 */
public class MakeSignPrice extends CsvAble {
	public static class MakeSignPriceInfos {
		public int mQuality = 0;// 品质
		public int mPrice = 0;// 所需铜钱
	}

	public ArrayList<MakeSignPriceInfos> mMakeSignPriceInfosList = new ArrayList<MakeSignPriceInfos>();

	/**
	 * 获取当前包含印章信息数据大小
	 * @return size
	 */
	public int size() {
		return mMakeSignPriceInfosList.size();
	}

	/**
	 * 根据下标值获取配置信息
	 * @param index
	 * @return
	 */
	public MakeSignPriceInfos getMakeSignPriceInfosByIndex(int index) {
		// An index outside 0 to size()-1 makes ArrayList.get throw IndexOutOfBoundsException.
		return mMakeSignPriceInfosList.get(index);
	}
	
	/**
	 * 根据品质获取制造印章价格
	 * @param quality 品质
	 * @return 所需印章价格+铜币数
	 */
	public MakeSignPriceInfos getMakeSignPriceInfosByQuality(int quality) {
		MakeSignPriceInfos infos = null;
		// Returns the first entry whose quality matches, or null when none does.
		for(MakeSignPriceInfos temp: mMakeSignPriceInfosList){
			if(temp.mQuality == quality){
				infos = temp;
				break;
			}
		}
		return infos;
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			MakeSignPriceInfos makeSignPriceInfos = new MakeSignPriceInfos();
			// Rows with fewer than two columns are still added, with quality 0 and price 0, so
			// they take up a list position.
			if (contents.length > 1) {
				makeSignPriceInfos.mQuality = Integer
						.parseInt(contents[0].trim());
				makeSignPriceInfos.mPrice = Integer.parseInt(contents[1].trim());
			}
			mMakeSignPriceInfosList.add(makeSignPriceInfos);
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mMakeSignPriceInfosList.clear();
	}

}

/*
 * Keeps a single pair of price factors, a base part and a random part, read from the table. The
 * getters return 0 or null until a row has been read, and again after clear.
 */
package com.evnomex.gameres.resconfig;

public class ItemsPriceFactors extends CsvAble {

	public static class PriceFactor {
		public float mBaseFactor = 0f;// 基础因子
		public float mPlusFactor = 0f;// 随机因子
	}

	// 价格因子信息
	public PriceFactor mPriceFactor = null;

	/**
	 * 获取价格因子信息数据
	 * @return
	 */
	public PriceFactor getPriceFactorInfo() {
		return (mPriceFactor != null) ? mPriceFactor : null;
	}

	/**
	 * 读取算法基础因子
	 * @return
	 */
	public float getBasePriceFactor() {
		return  (mPriceFactor != null) ? mPriceFactor.mBaseFactor : 0f;
	}

	/**
	 *  读取算法随机因子
	 * @return
	 */
	public float getPlusPriceFactor() {
		return (mPriceFactor != null) ? mPriceFactor.mPlusFactor : 0f;
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			// Each row after row 0 replaces the pair, so only the last row read is kept.
			mPriceFactor = new PriceFactor();
			mPriceFactor.mBaseFactor = Float.parseFloat(contents[0].trim());
			mPriceFactor.mPlusFactor = Float.parseFloat(contents[1].trim());
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mPriceFactor = null;
	}

}

/*
 * Lazily created holder that parses TreeMoney.csv once and caches it, reparsing only when
 * getTreeMoney is called with isReload true.
 */
package com.evnomex.newfunction;

import com.evnomex.gameres.ConfigRes;

public class PrayTreeManage {
	private static PrayTreeManage mPrayTreeManage = null;
	
	private TreeMoney mTreeMoney = null;
	
	public static PrayTreeManage instance() {
		if (mPrayTreeManage == null) {
			mPrayTreeManage = new PrayTreeManage();
		}
		return mPrayTreeManage;
	}
	
	public TreeMoney getTreeMoney(boolean isReload) {
		if (mTreeMoney == null || isReload == true) {
			mTreeMoney = new TreeMoney();
			mTreeMoney.loadFile(ConfigRes.CONFIGRES_PATH + "/TreeMoney.csv");
		}
		return mTreeMoney;
	}
}

/*
 * Reads skill, tech and alliance-tech descriptions from one sheet and picks the category by row
 * number, not by any column. Each row's English name is resolved with valueOf on the matching
 * ProtoBasis enum. The entry is stored both in a list in file order and in a map keyed by that
 * enum's number, which the three getters read. clear empties all six collections.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.protocol.ProtoBasis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkillTechDesc extends CsvAble {

	public static class descInfos {
		public String en_Name = null;
		public String ch_Name = null;
		public String mDesc = null;
		public int mTopLevel = 0;
		public String mIcon = null;
	}
	
	public ArrayList<descInfos> mSkillDescInfosList = new ArrayList<descInfos>();
	
	public Map<Integer, descInfos> mSkillDescInfos = new HashMap<Integer, descInfos>();

	public ArrayList<descInfos> mTechDescInfosList = new ArrayList<descInfos>();

	public Map<Integer, descInfos> mTechDescInfos = new HashMap<Integer, descInfos>();

    public ArrayList<descInfos> mALTechDescInfosList = new ArrayList<descInfos>();

    public Map<Integer, descInfos> mALTechDescInfos = new HashMap<Integer, descInfos>();

	public descInfos getSkillDescInfos(int skillType){
		return mSkillDescInfos.get(skillType);
	}

	public descInfos getTechDescInfos(int techType){
		return mTechDescInfos.get(techType);
	}
    public descInfos getUnionTechDescInfos(int techType){
        return mALTechDescInfos.get(techType);
    }
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		if (rowCounter > 0) {
			descInfos itemInfos = new descInfos();

			if (rowValues.length > 0) {
				itemInfos.en_Name = rowValues[0];
				itemInfos.ch_Name = rowValues[1];
				itemInfos.mDesc = rowValues[2];
				// Unlike the text cells, the top level is parsed, and without trim, so surrounding
				// spaces make the row throw.
				itemInfos.mTopLevel = Integer.parseInt(rowValues[3]);
				itemInfos.mIcon = rowValues[4];
			}

			// Rows 1 to 5 are skills, 6 to 16 techs and 22 to 31 alliance techs, so row 7 goes to
			// the tech tables. Rows 17 to 21 and rows past 31 are parsed but not stored.
			if (rowCounter >= 1 && rowCounter <= 5) {
				// valueOf throws IllegalArgumentException when no constant has this exact name, so
				// en_Name must match the constant's spelling and case.
				ProtoBasis.eSkill type = ProtoBasis.eSkill.valueOf(itemInfos.en_Name);
				mSkillDescInfos.put(type.getNumber(), itemInfos);
				mSkillDescInfosList.add(itemInfos);
			} else if (rowCounter >= 6 && rowCounter <= 16) {
				ProtoBasis.eTech type = ProtoBasis.eTech.valueOf(itemInfos.en_Name);
				mTechDescInfos.put(type.getNumber(), itemInfos);
				mTechDescInfosList.add(itemInfos);
			} else if (rowCounter >= 22 && rowCounter <= 31) {
                ProtoBasis.eAllianceTech type = ProtoBasis.eAllianceTech.valueOf(itemInfos.en_Name);
                mALTechDescInfos.put(type.getNumber(), itemInfos);
                mALTechDescInfosList.add(itemInfos);
            }
		}
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
	}

	@Override
	protected void clear() {
		mSkillDescInfos.clear();
		mSkillDescInfosList.clear();
		mTechDescInfos.clear();
		mTechDescInfosList.clear();
        mALTechDescInfos.clear();
        mALTechDescInfosList.clear();
	}

}

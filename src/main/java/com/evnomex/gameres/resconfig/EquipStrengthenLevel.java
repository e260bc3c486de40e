/*
 * Expands each row into six LevelEffect entries, one per quality 1 to 6, and getLevelEffect finds
 * the one matching both a level and a quality by linear scan. mLines records which records were
 * data rows, so size() is the row count while mLevels holds six times as many entries. Both load
 * paths parse the same way.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

public class EquipStrengthenLevel extends CsvAble {

	public class LevelEffect
	{
        public int mStrongLevel = 0;
        public int mQuality;
		public int mRateSuccess;//强化成功概率
        public int mConsumeNum;//消耗材料数量
	}
	public ArrayList<LevelEffect> mLevels = new ArrayList<LevelEffect>();
    /**
     * Indexes of the data records read; the shown code uses them only for the count that size()
     * returns.
     */
    public ArrayList<Integer> mLines = new ArrayList<Integer>();

    public int size() {
        return mLines.size();
    }

	/**
	 * Returns the first entry matching both values, or null. For a quality outside 1 to 6 the
	 * result is always null.
	 */
	public LevelEffect getLevelEffect(int level, int quality) {

        LevelEffect ret = null;
        for (LevelEffect temp : mLevels ) {
            if ( level == temp.mStrongLevel && quality == temp.mQuality) {
                ret = temp;
                break;
            }
        }

        return ret;
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{
		readLine(lineIndex,tokens);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) {
        if(lineIndex>0)
        {
            // Each row needs 13 untrimmed cells. Column 0 is the level, then the pairs 1–2, 3–4
            // and so on up to 11–12 give the success rate and material count for qualities 1 to 6.
            // For example, "3,90,2,80,3,..." yields level 3 quality 1 with rate 90 and count 2,
            // then quality 2 with rate 80 and count 3.
            LevelEffect levelEffect = new LevelEffect();
            levelEffect.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect.mRateSuccess = Integer.parseInt(tokens[1]);
            levelEffect.mConsumeNum = Integer.parseInt(tokens[2]);
            levelEffect.mQuality = 1;
            mLevels.add(levelEffect);

            LevelEffect levelEffect1 = new LevelEffect();
            levelEffect1.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect1.mRateSuccess = Integer.parseInt(tokens[3]);
            levelEffect1.mConsumeNum = Integer.parseInt(tokens[4]);
            levelEffect1.mQuality = 2;
            mLevels.add(levelEffect1);

            LevelEffect levelEffect2 = new LevelEffect();
            levelEffect2.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect2.mRateSuccess = Integer.parseInt(tokens[5]);
            levelEffect2.mConsumeNum = Integer.parseInt(tokens[6]);
            levelEffect2.mQuality = 3;
            mLevels.add(levelEffect2);

            LevelEffect levelEffect3 = new LevelEffect();
            levelEffect3.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect3.mRateSuccess = Integer.parseInt(tokens[7]);
            levelEffect3.mConsumeNum = Integer.parseInt(tokens[8]);
            levelEffect3.mQuality = 4;
            mLevels.add(levelEffect3);

            LevelEffect levelEffect4 = new LevelEffect();
            levelEffect4.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect4.mRateSuccess = Integer.parseInt(tokens[9]);
            levelEffect4.mConsumeNum = Integer.parseInt(tokens[10]);
            levelEffect4.mQuality = 5;
            mLevels.add(levelEffect4);

            LevelEffect levelEffect5 = new LevelEffect();
            levelEffect5.mStrongLevel = Integer.parseInt(tokens[0]);
            levelEffect5.mRateSuccess = Integer.parseInt(tokens[11]);
            levelEffect5.mConsumeNum = Integer.parseInt(tokens[12]);
            levelEffect5.mQuality = 6;
            mLevels.add(levelEffect5);

            mLines.add(lineIndex);
        }
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();
		mLines.clear();
	}

}

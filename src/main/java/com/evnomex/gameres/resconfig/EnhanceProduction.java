/*
 * Parses scheme rows into EnhanceScheme entries kept both in an id map for getEnhanceScheme and in
 * a list in file order.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class EnhanceProduction extends CsvAble {
    public class EnhanceScheme
    {
        public int mId = 0;//方案ID
        public String mScName = null;//方案名字
        public int mScGold = 0;//方案费用
        public int mScTime = 0;//方案时间
        public String mScDesc = null;//方案描述
        public int mAddEffect = 0;
    }

    public IntMap<EnhanceScheme> mSchemesMap 		= new IntMap<EnhanceScheme>();
    public  ArrayList<EnhanceScheme> mSchemesList = new ArrayList<EnhanceScheme>();

    public EnhanceScheme getEnhanceScheme(int SchemeId)
    {
        return mSchemesMap.get(SchemeId);
    }

    @Override
    protected void readLine(int lineIndex, String[] tokens, KeyIndex key) {
        readLine(lineIndex,tokens);
    }

    @Override
    protected void readLine(int lineIndex, String[] tokens) {
        if(lineIndex>0)
        {
            EnhanceScheme scheme = new EnhanceScheme();
            // The guard only rules out empty rows, but six cells are read, so a shorter row throws
            // and fails the load.
            if(tokens.length > 0)
            {
                scheme.mId = Integer.parseInt(tokens[0]);
                scheme.mScName = tokens[1];
                scheme.mScGold = Integer.parseInt(tokens[2]);
                // Column 3 is multiplied by 3600, so a 2 in the file becomes 7200.
                scheme.mScTime = Integer.parseInt(tokens[3])*3600;
                scheme.mScDesc = tokens[4];
                scheme.mAddEffect = Integer.parseInt(tokens[5]);
            }
            // A repeated id replaces the map entry, but both copies remain in the list.
            mSchemesMap.put(scheme.mId, scheme);
            mSchemesList.add(scheme);
        }
    }

    @Override
    protected void clear() {
        mSchemesMap.clear();
        mSchemesList.clear();
    }
}

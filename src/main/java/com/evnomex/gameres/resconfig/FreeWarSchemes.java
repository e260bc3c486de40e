/*
 * Parses scheme rows into freeWarScheme entries held in an id map for getScheme and in a list in
 * file order. Both load paths parse the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class FreeWarSchemes extends CsvAble {

    public class freeWarScheme
    {
        public int mId = 0;//方案ID
        public String mScName = null;//方案名字
        public int mScGold = 0;//方案费用
        public int mScTime = 0;//方案时间
        public String mScDesc = null;//方案描述
    }

    public IntMap<freeWarScheme> mSchemesMap 		= new IntMap<freeWarScheme>();
    public  ArrayList<freeWarScheme> mSchemesList = new ArrayList<freeWarScheme>();

    public freeWarScheme getScheme(int SchemeId)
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
            freeWarScheme scheme = new freeWarScheme();
            // Only empty rows are ruled out here, yet five cells are read, so a shorter row throws
            // and fails the load.
            if(tokens.length > 0)
            {
                scheme.mId = Integer.parseInt(tokens[0]);
                scheme.mScName = tokens[1];
                scheme.mScGold = Integer.parseInt(tokens[2]);
                // Column 3 is multiplied by 3600, so a 3 in the file is stored as 10800.
                scheme.mScTime = Integer.parseInt(tokens[3])*3600;
                scheme.mScDesc = tokens[4];
            }
            // A repeated id replaces the map entry, while the list keeps both.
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

/*
 * Parses quality/effect pairs into a list that getQualityEffectInfosByQuality scans linearly. Only
 * the keyed readLine does anything, so the table fills only through loadFile(name, key).
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

public class EquipQualityEffect extends CsvAble {
    public ArrayList<QualityEffectInfos> mQualityEffectInfosList 	= new ArrayList<QualityEffectInfos>();

    public static class QualityEffectInfos
    {
        public int mQuality = 0;
        public int mEffect = 0;
    }

    /**
     * Returns the first entry whose mQuality equals quality, or null when none does.
     */
    public QualityEffectInfos getQualityEffectInfosByQuality(int quality) {

        QualityEffectInfos ret = null;
        for ( QualityEffectInfos temp : mQualityEffectInfosList) {
            if ( temp.mQuality == quality ) {
                ret = temp;
                break;
            }
        }

        return ret;
    }

    public int size() {
        return mQualityEffectInfosList.size();
    }

    @Override
    protected void readLine(int lineIndex, String[] tokens, KeyIndex key) {

        if (lineIndex>0) {
            QualityEffectInfos qualityEffectInfos = new QualityEffectInfos();
            // Rows with fewer than two cells are still added, with quality and effect 0, and they
            // count toward size().
            if (tokens.length > 1) {
                qualityEffectInfos.mQuality = Integer.parseInt(tokens[0].trim());
                qualityEffectInfos.mEffect = Integer.parseInt(tokens[1].trim());
            }
            mQualityEffectInfosList.add(qualityEffectInfos);
        }
    }

    @Override
    protected void readLine(int lineIndex, String[] tokens) {

    }

    @Override
    protected void clear() {
        mQualityEffectInfosList.clear();
    }
}

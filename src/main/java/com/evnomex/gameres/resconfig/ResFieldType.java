/*
 * Defines field type numbers 1 to 13, with the first eight matching ResColumnType in order and
 * value, followed by four troop kinds and time, plus a RESFIELD pair linking a key text to a type.
 */
package com.evnomex.gameres.resconfig;

/*
 *主城场景图片资源类别字段列表
 */
public class ResFieldType
{
    public static final int FIELDTYPE_LEVEL 	    = 1;//等级
    public static final int FIELDTYPE_IRON 		    = 2;//铁
    public static final int FIELDTYPE_WOOD			= 3;//木
    public static final int FIELDTYPE_STONE 		= 4;//石
    public static final int FIELDTYPE_GRAIN			= 5;//粮
    public static final int FIELDTYPE_COPPER		= 6;//铜钱
    public static final int FIELDTYPE_GOLD		    = 7;//金
    public static final int FIELDTYPE_POPULATION	= 8;//人口
    public static final int FIELDTYPE_FOOTMAN 		= 9;//步兵
    public static final int FIELDTYPE_CANVALRY		= 10;//骑兵
    public static final int FIELDTYPE_ARCHER		= 11;//弓兵
    public static final int FIELDTYPE_TANK 		    = 12;//战车
    public static final int FILEDTYPE_TIME          = 13;//时间

    /**
     * NewPlayerInitRes builds these pairs from header key text with literal types 1 to 5 and
     * searches them by mKey. A type of 0 is what its lookup returns when no key matches.
     */
    public static class RESFIELD
    {
        public String mKey = null;
        public int mType = 0;

        public RESFIELD()
        {
        }

        public RESFIELD(String key, int type)
        {
            mKey = key;
            mType = type;
        }
    }

    public ResFieldType()
    {
    }
}

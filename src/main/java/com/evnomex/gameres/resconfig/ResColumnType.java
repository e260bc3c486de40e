/*
 * Defines column type numbers 1 to 8 for level, iron, wood, stone, grain, copper, gold and
 * population, plus a RESCOLUMN pair that ties a key text to one of them.
 */
package com.evnomex.gameres.resconfig;

/*
 *场景图片资源类别字段列表
 */
public class ResColumnType
{

    public static final int COLUMNTYPE_LEVEL 	    = 1;//等级
    public static final int COLUMNTYPE_IRON 	    = 2;//铁
    public static final int COLUMNTYPE_WOOD			= 3;//木
    public static final int COLUMNTYPE_STONE 		= 4;//石
    public static final int COLUMNTYPE_GRAIN		= 5;//粮
    public static final int COLUMNTYPE_COPPER		= 6;//铜钱
    public static final int COLUMNTYPE_GOLD		    = 7;//金
    public static final int COLUMNTYPE_POPULATION	= 8;//人口

    /**
     * The no-argument constructor leaves the key null and the type 0, which matches none of the
     * constants.
     */
    public static class RESCOLUMN
    {
        public String mKey = null;
        public int mColumnType = 0;

        public RESCOLUMN()
        {
        }

        public RESCOLUMN(String key, int columnType)
        {
            mKey = key;
            mColumnType = columnType;
        }
    }

    public ResColumnType()
    {
    }
}

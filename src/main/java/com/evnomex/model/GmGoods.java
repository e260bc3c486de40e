/*
 * Serializable data holder for one goods item: ids, stats, prices, icon, stack amount, position
 * and quality, all public fields that start at zero or null.
 */
package com.evnomex.model;

import java.io.Serializable;

public class GmGoods implements Serializable
{
	/**
	 * Kept fixed so that stored serialized instances still match; changing it makes those
	 * instances fail to deserialize.
	 */
	public static final long serialVersionUID = -2004318072L;
	public long   mId     = 0;
    public int    mType    = 0;
    public String mName  = null;
    public int    mLevel    = 0;//等级
    public int    mUsedLevel    = 0;//使用等级
    public int    mAttack   = 0;//攻击力
    public int    mSpeed   = 0;//速度
    public int    mDefense    = 0;//防御力
    public int    mLuck    = 0;//幸运力
    public String mDesc  = null;
    public boolean   isNew = false;
    public boolean   isHot = false;
    
    public int mCopper = 0;//铜钱
    public int mGold = 0;//金币
	
    public String   mIconName  = null;
    public String   mIconUrl  = null;
    
    public int mConfigId = 0;
    
    public int    mAmount = 0;
    public int	  mIndex = 0;
    
    public int mQualityLevel = 0;
    
    /**
     * Goods type codes starting at 0xF000. mType defaults to 0, which matches none of them.
     */
    public static final int GOODSTYPE_NONE		= 0xF000;
    public static final int GOODSTYPE_NEW		= 0xF001;
    public static final int GOODSTYPE_HOT		= 0xF002;
    public static final int GOODSTYPE_EQUIPE	= 0xF003;
    public static final int GOODSTYPE_PROP		= 0xF004;
    public static final int GOODSTYPE_TREASURE	= 0xF005;
}

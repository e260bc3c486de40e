/*
 * Loads cellar levels, each holding the amount of resources protected, read from the second cell
 * of each data row.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

//地窖
public class CellarLevel extends CsvAble {

	public IntMap<LevelEffect> mLevels;
	
	public LevelEffect getLevelEffect(int level){
		return mLevels.get(level);
	}
	
	public CellarLevel() {
		mLevels=new IntMap<CellarLevel.LevelEffect>();
	}
	
	
			
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		readLine(row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if(row<=0)return;
		LevelEffect level=new LevelEffect();
		// A row without a second cell stores 0 protected.
		if(content.length>1){
			level.mNumProtected=Integer.parseInt(content[1]);
		}
		
		// The first cell is never read. The key is the row number, so row n becomes level n.
		this.mLevels.put(row, level);
	}

	
	public class LevelEffect{
		public int mNumProtected;//保护资源的数量
	}

	@Override
	protected void clear() {

		mLevels.clear();
		
	}

}

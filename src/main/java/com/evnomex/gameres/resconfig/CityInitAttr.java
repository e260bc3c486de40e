/*
 * Holds a city's starting attributes, read from a two-column table. The row number decides the
 * field and the second cell holds the value. Rows 1 to 7 fill, in order, popular feelings, idle
 * population, max population, rate of rise, official levels, market levels and storage levels.
 */
package com.evnomex.gameres.resconfig;

public class CityInitAttr extends CsvAble {

	public int mPopularFeelings; 
	public int mIdlePopulation; 
	public int mMaxPopulation; 
	public int mRateOfRise; 
	public int mOfficialLevels; 
	public int mMarketLevels;
	public int mStorageLevels;
	
	
	public CityInitAttr() {
		mPopularFeelings=0; 
		mIdlePopulation=0; 
		mMaxPopulation=0; 
		mRateOfRise=0; 
		mOfficialLevels=0; 
		mMarketLevels=0;
		mStorageLevels=0;	
	}
	
	public int getPopularFeelings(){
		return mPopularFeelings;
	}
	public int getIdlePopulation(){
		return mIdlePopulation;
	}
	public int getMaxPopulation(){
		return mMaxPopulation;
	}
	public int getRateOfRise(){
		return mRateOfRise;
	}
	public int getOfficialLevels(){
		return mOfficialLevels;
	}
	public int getMarketLevels(){
		return mMarketLevels;
	}
	public int getStorageLevels(){
		return mStorageLevels;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		// A row with fewer than two cells leaves every field unchanged.
		if(content.length<2){
			return;
		}		
		String sValue=content[1];
		// Row 0 and any row past 7 are ignored. Reordering the table rows therefore changes which
		// field receives which value.
		if(1==row){
			mPopularFeelings=Integer.parseInt(sValue);
		}else if(2==row){
			mIdlePopulation=Integer.parseInt(sValue);
		}else if(3==row){
			mMaxPopulation=Integer.parseInt(sValue);
		}else if(4==row){
			mRateOfRise=Integer.parseInt(sValue);
		}else if(5==row){
			mOfficialLevels=Integer.parseInt(sValue);
		}else if(6==row){
			mMarketLevels=Integer.parseInt(sValue);
		}else if(7==row){
			mStorageLevels=Integer.parseInt(sValue);
		}
	}
	
	

	@Override
	protected void readLine(int row, String[] content) {
		
	}


	/**
	 * Nothing is reset here, so a value from a previous load remains until its matching row is
	 * read again.
	 */
	@Override
	protected void clear() {
		
	}

	

}

/*
 * Mutable holder for six float amounts: iron, stone, wood, grain, copper and population. It has
 * setters and getters, plus copy, add, subtract and reset, each of which changes all six fields in
 * place at once.
 */
package com.evnomex.model;

import java.io.Serializable;

public class ProductivityRes implements Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable as long as the set of fields does not
	 * change.
	 */
	public static final long serialVersionUID = 1920288121L;
	
	public float mIron 	= 0;
    public float mStone 	= 0;
    public float mWood 	= 0;
    
    public float mGrain   = 0;
    public float mCopper  = 0;
 
    public float mPopulation = 0;
    
    public void setIron(float iron) {
    	mIron = iron;
    }
    
    public void setStone(float stone) {
    	mStone = stone;
    }
    
    public void setWood(float wood) {
    	mWood = wood;
    }
    
    public void setPopulation(float population) {
    	mPopulation = population;
    }
    
    public void setGrain(float grain) {
    	mGrain = grain;
    }
    
    public void setCopper(float copper) {
    	mCopper = copper;
    }
    
    public float getIron() {
    	return mIron;
    }
    
    public float getStone() {
    	return mStone;
    }
    
    public float getWood() {
    	return mWood;
    }
    
    public float getPopulation() {
    	return mPopulation;
    }
    
    public float getGrain() {
    	return mGrain;
    }
    
    public float getCopper() {
    	return mCopper;
    }
    
    /**
     * Returns the same mGrain as getGrain, since there is no separate extra amount; getExtraCopper
     * likewise returns mCopper.
     */
    public float getExtraGrain() {
    	return mGrain;
    }
    
    public float getExtraCopper() {
    	return mCopper;
    }

    /**
     * Copies the values field by field, so later changes to p do not reach this object; p must not
     * be null.
     */
    public void setProductivityRes(ProductivityRes p)
    {
    	mWood 		= p.mWood;
    	mStone 		= p.mStone;
    	mIron		= p.mIron;
    	mGrain		= p.mGrain;
    	mCopper 	= p.mCopper;
    	mPopulation = p.mPopulation;
    }

    /**
     * Adds each of p's six amounts with no upper limit; for example, wood 10 plus 2.5 gives 12.5.
     */
    public void add(ProductivityRes p)
    {
    	this.mWood 		+= p.mWood;
    	this.mCopper 	+= p.mCopper;
    	this.mGrain 	+= p.mGrain;
    	this.mIron 		+= p.mIron;
    	this.mPopulation+= p.mPopulation;
    	this.mStone 	+= p.mStone;
    }
    
    /**
     * Subtracts with no floor at zero, so wood 5 minus 8 leaves -3.
     */
    public void reduce(ProductivityRes p) {
    	this.mWood 		-= p.mWood;
    	this.mCopper 	-= p.mCopper;
    	this.mGrain 	-= p.mGrain;
    	this.mIron 		-= p.mIron;
    	this.mPopulation-= p.mPopulation;
    	this.mStone 	-= p.mStone;
    }
    
    public void clear() {
    	mWood   = 0;
    	mCopper = 0;
    	mGrain  = 0;
    	mIron   = 0;
    	mPopulation = 0;
    	mStone  = 0;
    }
}

/*
 * Public static String fields whose values equal their own names, naming jumps between screens,
 * such as getting equipment, chests or props from the knapsack, the shop or elsewhere. None is
 * final, so any code can reassign one, and comparisons against it would then see the new value.
 */
package com.evnomex.model;

public class  ActivityJumper 
{
	/**
	 * This is the only field without a route comment; like the rest, its value is its own name.
	 */
	public static String jumpIdentifier = "jumpIdentifier";
	//从主城背包获得装备
	public static String getEquipmentFromKnapsack = "getEquipmentFromKnapsack";
	//从商铺商城获得装备
	public static String getEquipmentFromShoppingMall = "getEquipmentFromShoppingMall";
	//从主城背包获得宝物宝箱
	public static String getTreasureChestFromKnapsack = "getTreasureChestFromKnapsack";
	//从商铺商城获得宝物宝箱
	public static String getTreasureChestFromShoppingMall = "getTreasureChestFromShoppingMall";
	//从主城背包获得道具
	public static String getPropFromKnapsack = "getPropFromKnapsack";
	//从商铺商城获得道具
	public static String getPropFromShoppingMall = "getPropFromShoppingMall";
	
	//从武将进入背包
	public static String enterKnapsackFromHero = "enterKnapsackFromHero";
	//从背包打开宝物宝箱
	public static String openTreasureChestFromKnapsack = "openTreasureChestFromKnapsack";
	//从背包卖出宝物宝箱
	public static String sellTreasureChestFromKnapsack = "sellTreasureChestFromKnapsack";
	//从背包进入商场
	public static String enterShoppingMallFromKnapsack = "enterShoppingMallFromKnapsack";
	
	//从其他界面获得装备界面
	public static String getEquipmentFromOther = "getEquipmentFromOther";
	//从其他界面获得宝物宝箱界面
	public static String getTreasureChestFromOther = "getTreasureChestFromOther";
	//从其他界面获得道具界面
	public static String getPropFromOther = "getPropFromOther";
	//从打造器获得道具和材料
	public static String getPropFromMakeEqt = "getPropFromMakeEqt";
}

/*
 * Holds string constants used as keys for hero data edits, grouped as attributes, skills,
 * formation methods and equipment.
 */
package com.evnomex.model;

/**
 * 游戏字符串
 *
 */
public class Gamestring {
	//编辑英雄数据变化，字符串常量
	public static String heroAttrLevel     = "heroLevel";
	/**
	 * Each key ending in add names the added part of the matching base attribute, for example
	 * heroAttackadd beside heroAttack.
	 */
	public static String heroAttrAttack    = "heroAttack";
	public static String heroAttrAttackadd = "heroAttackadd";
	public static String heroAttrDefense   = "heroDefense";
	public static String heroAttrDefenseadd= "heroDefenseadd";
	public static String heroAttrSpeed     = "heroSpeed";
	public static String heroAttrSpeedadd  = "heroSpeedadd";
	public static String heroAttrLuck      = "heroLuck";
	public static String heroAttrLuckadd   = "heroLuckadd";
	public static String heroAttrPrestige   = "heroPrestige";
	public static String heroAttrPrestigeadd   = "heroPrestigeadd";
	public static String heroAttrAssignSpots   = "heroAssignSpots";
	//技能
	public static String heroSkillOpenBox  = "heroOpenBox";
	/**
	 * The values drop the group word of the field name; for example, heroSkillMarch holds
	 * heroMarch.
	 */
	public static String heroSkillMarch    = "heroMarch";
	public static String heroSkillMedcine  = "heroMedcine";
	public static String heroSkillOpenStore= "heroOpenStore";
	public static String heroSkillCapitulate= "heroCapitulate";
	//战法
	public static String heroMethodArrows   = "heroArrows";
	/**
	 * These fields are not final, so an assignment anywhere changes the key for every later
	 * reader.
	 */
	public static String heroMethodTrigrams = "heroTrigrams";
	public static String heroMethodSnake    = "heroSnake";
	public static String heroMethodFish     = "heroFish";
	public static String heroMethodCone     = "heroCone";
	//装备
	public static String heroEquipWeapon    = "heroWeapon";
	/**
	 * The equipment keys follow the same pattern, with the hero prefix followed by the slot name.
	 */
	public static String heroEquipCorselet  = "heroCorselet";
	public static String heroEquipWarbook   = "heroWarbook";
	public static String heroEquipJade      = "heroJade";
	public static String heroEquipWarhorse  = "heroWarhorse";
	
}

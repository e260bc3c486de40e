/*
 * Integer font sizes: three named small, normal and large, plus two named after their own values.
 */
package com.evnomex.model;

public final class FontSize 
{
 	public static final int FONTSIZE_SMALL = 16;		// 小字体
 	public static final int FONTSIZE_NOMAL = 18; 		// 正常字体
 	public static final int FONTSIZE_LARGE = 24;		// 大字体
 	public static final int FONTSIZE_14 = 14;
 	public static final int FONTSIZE_15 = 15;
}

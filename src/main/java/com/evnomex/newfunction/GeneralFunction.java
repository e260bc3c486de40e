/*
 * Static helpers that turn small game values into display resources: an item quality into a
 * drawable or an ARGB text colour, a chapter into a drawable, a resource file name into its
 * drawable id by reflection, and 1 to 99 into Chinese numeral text. They share no state and can be
 * called in any order. For the three switch helpers, any value outside 1 to 6 keeps the starting
 * value: the transparent colour resource or white.
 */
package com.evnomex.newfunction;

import android.graphics.Color;

import com.evnomex.vellalin.bltx.R;

import java.lang.reflect.Field;

public class GeneralFunction {
	public static int getQualityLevelImage(final int itemQuality){
		// Quality 0, 7 or a negative value falls through the switch and returns this transparent
		// colour id instead of a drawable id.
		int img = R.color.transparent;
		switch(itemQuality){
		case 1:
			img = R.drawable.eqt_quality_1;
			break;
		case 2:
			img = R.drawable.eqt_quality_2;
			break;
		case 3:
			img = R.drawable.eqt_quality_3;
			break;
		case 4:
			img = R.drawable.eqt_quality_4;
			break;
		case 5:
			img = R.drawable.eqt_quality_5;
			break;
		case 6:
			img = R.drawable.eqt_quality_6;
			break;
		}
		return img;
	}
	
	public static int getQualityLevelTextColor(final int itemQuality){
		// ARGB ints, returned directly as colours rather than resource ids, so callers pass them
		// to setTextColor-style calls.
		int color = Color.WHITE;
		switch(itemQuality){
		case 1:
			color = Color.WHITE;
			break;
		case 2:
			color = 0xff01ff01;
			break;
		case 3:
			color = 0xff00f0ff;
			break;
		case 4:
			color = 0xffff00fc;
			break;
		case 5:
			color = 0xffffa800;
			break;
		case 6:
			color = 0xffff4e00;
			break;
		}
		return color;
	}

	public static int getTranscriptChapterImage(final int chapter){
		int img = R.color.transparent;
		switch(chapter){
		case 1:
			img = R.drawable.ts_gate_level_1;
			break;
		case 2:
			img = R.drawable.ts_gate_level_2;
			break;
		case 3:
			img = R.drawable.ts_gate_level_3;
			break;
		case 4:
			img = R.drawable.ts_gate_level_4;
			break;
		case 5:
			img = R.drawable.ts_gate_level_5;
			break;
		case 6:
			img = R.drawable.ts_gate_level_6;
			break;
		}
		return img;
	}
	
	/**
	 * Drops everything from the first dot onward and reads the matching static field of the
	 * generated drawable class. For example, "sword.png" becomes field "sword". A name with no
	 * such field makes getField throw, and the caller must catch it.
	 */
	public static int getDrawableId(final String resName) throws Exception{
	    String resDisplayName = resName.split("\\.")[0]; 
	    Class<?> bitmapRes=Class.forName("com.evnomex.vellalin.bltx.R$drawable");
	    Field field = bitmapRes.getField(resDisplayName);
	    // The null receiver works because generated resource fields are static.
	    int resourceId = field.getInt(null);
		return resourceId;
	}

	  //将1到99的阿拉伯数字转换为中文数字
	public static String getChineseNumString(int num) {
	    String string = "";
		 if ( (0 < num) && (num < 100) )
		{
			 // Index 0 is never read because the ranges below never reach it. Traced: 7 gives
			 // han[7], 10 gives han[10], 15 gives "十" + han[5], 20 gives han[2] + "十" with the
			 // zero units skipped, and 47 gives han[4] + "十" + han[7].
			 String[] han = {"十", "一", "二", "三", "四",  
		               "五", "六", "七", "八", "九" , "十"};  
		      
		               if (num >= 1 && num <= 10)  {
		               string += han[num];
		               }else if((num > 10) && (num < 20)) {
		               	string += "十";
		               	int ge = num % 10;
				        string += han[ge];
		               }else {
		               	int shi = num / 10;
		               	string += han[shi];
		               	string += "十";
		               	int ge = num % 10;
		               	if (ge != 0) {
		               		string += han[ge];
		               	}
		               }
		}
		 // Any num outside 1 to 99 returns the untouched initial string.
		 return string;
	  }
      
}

/*
 * Queues game textures into one shared AssetManager, grouped by screen: city, common, world map,
 * battle, union battle, market, union map and transcript map. Callers get the single instance
 * through instance() and call a load method. That method registers each texture under a string key
 * with a drawable id and a GmTextureParameter, and most load methods end with start().
 * isLoadedCompleted() and setCompleteListener() let a caller wait on the manager, and each unload
 * method names the keys its load counterpart registered so they can be released when the screen is
 * left. Scale comes from a caller-supplied factor, from a screen-size rule measured against 800
 * and 480, or, in the market, from explicit target sizes.
 */
package com.evnomex.gameres;

import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.newfunction.GeneralFunction;

import gameengine.assets.AssetManager;
import gameengine.assets.AssetManager.CompleteListener;
import gameengine.assets.loaders.GmTextureLoader.GmTextureParameter;
import gameengine.graphics.GmTexture;

public class TextureRes {
	/**
	 * Created lazily by instance() and never reassigned after that, so every caller shares this
	 * one object and the manager it holds.
	 */
	private static TextureRes           mGameRes = null;
			
	/**
	 * The manager that every load, unload and query method here goes through. It is created once
	 * in the constructor and never replaced, so keys that one screen's load registers stay visible
	 * to the other methods until they are unloaded or cleared.
	 */
	private AssetManager mGameAssetManager = null;
	
	/**
	 * Private, so instances come only from instance(); builds the manager the whole class relies
	 * on.
	 */
	private TextureRes() {
		mGameAssetManager = new AssetManager();
	}
	
	public static interface LoadCompleteListener {
		public void complete();
	}
	
	/**
	 * Returns the shared instance, building it and its AssetManager on the first call; later calls
	 * return the same object.
	 */
	public static TextureRes instance() {
		if (mGameRes == null)
			mGameRes = new TextureRes();
		
		return mGameRes;
	}
	
	/**
	 * Reports done when the manager's queued-asset count is zero or below, e.g. a count of 3 gives
	 * false and a count of 0 gives true.
	 */
	public boolean isLoadedCompleted() {
		int count = mGameAssetManager.getQueuedAssets();
		
		return count <= 0;
	}
	
	/**
	 * Exposes the manager so callers can fetch textures by the keys used below; anything they load
	 * or unload through it changes the same state this class works on.
	 */
	public AssetManager getAssetManager() {
		return mGameAssetManager;
	}
	
	/**
	 * Forwards the engine's CompleteListener to the manager; nothing is kept in this class, so
	 * only the manager decides when the listener fires.
	 */
	public void setCompleteListener(CompleteListener listener) {
		mGameAssetManager.setCompleteListener(listener);
	}
	
	/**
	 * Queues the city screen's textures and starts loading. roleId picks one of four portraits
	 * under the single key hero_face, for the values 1, 2, 3 or 4. Any other value, such as 0 or
	 * 5, queues no hero_face at all, so code that draws that key must not count on it.
	 */
	public void loadCity(int roleId) {
		// One parameter object, with no callback and no scale or target size set, serves every
		// texture in this method.
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		
		// Worked case: roleId 2 loads face_yyah. The ids are tested in the order 1, 3, 2, 4, which
		// changes nothing because the tests are exclusive.
		if (1 == roleId) {
			mGameAssetManager.load("hero_face", null, R.drawable.face_powerful, GmTexture.class, metParameter);
		} else if (3 == roleId) {
			mGameAssetManager.load("hero_face", null, R.drawable.face_wisdom, GmTexture.class, metParameter);
		} else if (2 ==roleId) {
			mGameAssetManager.load("hero_face", null, R.drawable.face_yyah, GmTexture.class, metParameter);
		} else if (4 == roleId) {
			mGameAssetManager.load("hero_face", null, R.drawable.face_purity, GmTexture.class, metParameter);
		}	
		
		// The rest of the set is queued for every roleId; each key string here is the name that
		// later lookups must use.
		mGameAssetManager.load("city_faceborder", null, R.drawable.city_faceborder, GmTexture.class, metParameter);
		mGameAssetManager.load("city_resleftborder", null, R.drawable.city_resleftborder, GmTexture.class, metParameter);
		mGameAssetManager.load("city_resrightborder", null, R.drawable.city_resrightborder, GmTexture.class, metParameter);
		mGameAssetManager.load("city_wood", null, R.drawable.city_wood, GmTexture.class, metParameter);
		mGameAssetManager.load("city_stone", null, R.drawable.city_stone, GmTexture.class, metParameter);
		mGameAssetManager.load("city_ironore", null, R.drawable.city_ironore, GmTexture.class, metParameter);
		mGameAssetManager.load("city_grain", null, R.drawable.city_grain, GmTexture.class, metParameter);
		mGameAssetManager.load("city_population", null, R.drawable.city_population, GmTexture.class, metParameter);
		mGameAssetManager.load("city_money", null, R.drawable.city_money, GmTexture.class, metParameter);
		mGameAssetManager.load("city_gold", null, R.drawable.city_gold, GmTexture.class, metParameter);
		mGameAssetManager.load("city_coordinfo", null, R.drawable.city_coordinfo, GmTexture.class, metParameter);
		mGameAssetManager.load("buildingtag", null, R.drawable.buildingtag, GmTexture.class, metParameter);
		
		mGameAssetManager.load("menu_bottom", null, R.drawable.menu_bottom, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_mapnonf",         null, R.drawable.menu_mapnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_chatnonf",        null, R.drawable.menu_chatnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_tasknonf",        null, R.drawable.menu_tasknonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_unionnonf",       null, R.drawable.menu_unionnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_rankingnonf",     null, R.drawable.menu_rankingnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_actionnonf",      null, R.drawable.menu_actionnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_treasurenonf",    null, R.drawable.menu_treasurenonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_citynonf",        null, R.drawable.menu_citynonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_mailnonf",        null, R.drawable.menu_mailnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_shopnonf",        null, R.drawable.menu_shopnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_sysnonf",         null, R.drawable.menu_sysnonf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("menu_chatrcvn",        null, R.drawable.menu_chatrcvn, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_mailrcvn",        null, R.drawable.menu_mailrcvn, GmTexture.class, metParameter);
		
		mGameAssetManager.load("menu_taskf",        null, R.drawable.menu_taskf, GmTexture.class, metParameter);
		mGameAssetManager.load("peerupnf",        null, R.drawable.peerupnf, GmTexture.class, metParameter);
		mGameAssetManager.load("peerupf",        null, R.drawable.peerupf, GmTexture.class, metParameter);
	
		// City map and building art share the plain parameter, so nothing on the city screen gets
		// the screen-size factor.
		mGameAssetManager.load("city_map",        null, R.drawable.city_map, GmTexture.class, metParameter);
		mGameAssetManager.load("barracks",        null, R.drawable.barracks, GmTexture.class, metParameter);
		mGameAssetManager.load("quarry",        null, R.drawable.quarry, GmTexture.class, metParameter);
		mGameAssetManager.load("storage",        null, R.drawable.storage, GmTexture.class, metParameter);
		mGameAssetManager.load("cellarage",        null, R.drawable.cellarage, GmTexture.class, metParameter);
		mGameAssetManager.load("arrowtower",        null, R.drawable.arrowtower, GmTexture.class, metParameter);
		mGameAssetManager.load("market",			null, R.drawable.market, GmTexture.class, metParameter);
		
		mGameAssetManager.load("dwellings",	null, R.drawable.dwellings, GmTexture.class, metParameter);
		mGameAssetManager.load("timbermill",	null, R.drawable.timbermill, GmTexture.class, metParameter);
		mGameAssetManager.load("farmland",	null, R.drawable.farmland, GmTexture.class, metParameter);
		mGameAssetManager.load("aocl",	null, R.drawable.aocl, GmTexture.class, metParameter);
		mGameAssetManager.load("trap",	null, R.drawable.trap, GmTexture.class, metParameter);
		mGameAssetManager.load("smeltery",	null, R.drawable.smeltery, GmTexture.class, metParameter);
		mGameAssetManager.load("hiddendoor",	null, R.drawable.hiddendoor, GmTexture.class, metParameter);
		
		// Both variants of each stamp are queued together, one key for each.
		mGameAssetManager.load("stamp_nonfreewar",        null, R.drawable.stamp_nonfreewar, GmTexture.class, metParameter);
		mGameAssetManager.load("stamp_freewar",        null, R.drawable.stamp_freewar, GmTexture.class, metParameter);
		
		mGameAssetManager.load("stamp_nonvip",        null, R.drawable.stamp_nonvip, GmTexture.class, metParameter);
		mGameAssetManager.load("stamp_vip",        null, R.drawable.stamp_vip, GmTexture.class, metParameter);
		
		mGameAssetManager.load("f_waterfall",        null, R.drawable.f_waterfall, GmTexture.class, metParameter);
		mGameAssetManager.load("f_flare",        null, R.drawable.f_flare, GmTexture.class, metParameter);
		mGameAssetManager.load("f_stove",        null, R.drawable.f_stove, GmTexture.class, metParameter);
		mGameAssetManager.load("f_smoke",        null, R.drawable.f_smoke, GmTexture.class, metParameter);
		mGameAssetManager.load("f_geezertop",        null, R.drawable.f_geezertop, GmTexture.class, metParameter);
		mGameAssetManager.load("f_geezerbottom",        null, R.drawable.f_geezerbottom, GmTexture.class, metParameter);
		mGameAssetManager.load("f_soldierright",        null, R.drawable.f_soldierright, GmTexture.class, metParameter);
		mGameAssetManager.load("f_soliderleft",        null, R.drawable.f_soliderleft, GmTexture.class, metParameter);
		
		mGameAssetManager.load("garden1",        null, R.drawable.garden1, GmTexture.class, metParameter);
		mGameAssetManager.load("garden2",        null, R.drawable.garden2, GmTexture.class, metParameter);
		mGameAssetManager.load("activities",        null, R.drawable.activities, GmTexture.class, metParameter);
		mGameAssetManager.load("recharge",        null, R.drawable.recharge, GmTexture.class, metParameter);
		mGameAssetManager.load("time_gift",        null, R.drawable.time_gift, GmTexture.class, metParameter);
		mGameAssetManager.load("money_tree",        null, R.drawable.money_tree, GmTexture.class, metParameter);
		
		// Here the key drops the nonf suffix that the drawable name carries, e.g. key menu_open is
		// backed by menu_opennonf, so lookups must use the short key.
		mGameAssetManager.load("menu_open",        null, R.drawable.menu_opennonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_close",        null, R.drawable.menu_closenonf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("menu_transcript",        null, R.drawable.menu_transcriptnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("menu_makeeqt",        null, R.drawable.menu_makeeqtnonf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("firstr_entry",        null, R.drawable.firstr_entry, GmTexture.class, metParameter);
		mGameAssetManager.load("time_manage",        null, R.drawable.time_manage, GmTexture.class, metParameter);
		
		// Called once, after the whole batch has been queued, instead of once per texture.
		mGameAssetManager.start();
	}
		
	/**
	 * Queues a few textures that several screens share, plus w_openspace1 at a screen-derived
	 * scale. Unlike the screen loaders, it queues them without calling start.
	 */
	public void loadCommon() {
		// Plain parameter for the four shared textures: no callback, no scale.
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		
		// Key and drawable names differ here, e.g. combtn_closenonf is backed by btn_close_nf, so
		// code must look these textures up by the key.
		mGameAssetManager.load("combtn_closenonf", null, R.drawable.btn_close_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("combtnl_nonf", null, R.drawable.btn_map1, GmTexture.class, metParameter);
		mGameAssetManager.load("combtnl_f", null, R.drawable.btn_map2, GmTexture.class, metParameter);
		mGameAssetManager.load("market_default", null, R.drawable.market_default, GmTexture.class, metParameter);
		
		// A second parameter object keeps the scale away from the four textures above; only
		// w_openspace1 uses it.
		GmTextureParameter metParameterScale = new GmTextureParameter();
		metParameterScale.loadedCallback = null;

        // Scale rule: each axis ratio is the screen size over 800 wide or 480 high, capped at 1.0,
        // and the larger of the two capped ratios wins. Example: a 640 by 400 screen gives 0.8 and
        // 0.833, so 0.833 is used; a 1280 by 720 screen gives 1.0 on both axes.
        float widthMinScale = 1.0f;
		float heightMinScale = 1.0f;
		
		// Dividing by a float literal keeps the ratio fractional even if the screen size is an
		// int. A screen wider than 800 leaves the factor at 1.0, so this factor never exceeds 1.0.
		if (Resource.SCREEN_WIDTH / 800.F < 1.0f) {
			widthMinScale = Resource.SCREEN_WIDTH / 800.F;
		}
		
		if (Resource.SCREEN_HEIGHT / 480.F < 1.0f) {
			heightMinScale = Resource.SCREEN_HEIGHT / 480.F;
		}
		
		// Copies the width factor over when it is the larger one, so despite its name
		// heightMinScale ends as the larger of the two. Example: 480 by 400 gives 0.6 and 0.833,
		// and 0.833 is kept.
		if (widthMinScale > heightMinScale) {
			heightMinScale = widthMinScale;
		}
		
		// Only mScale is set; the target width and height that the market uses are left alone
		// here.
		metParameterScale.mScale   = heightMinScale;
		
		// Queued here rather than in loadWorldMap next to w_openspace2 to 4, so unloadWorldMap
		// leaves this key in place.
		mGameAssetManager.load("w_openspace1", null, R.drawable.w_openspace1, GmTexture.class, metParameterScale);
		
	}
	
	/**
	 * Queues the world map textures in two groups, then starts loading. Frame, menu and button art
	 * take the plain parameter. Terrain, city, fort, flag, selection and freewar tiles take the
	 * screen-derived scale.
	 */
	public void loadWorldMap() {
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		
		// Same scale rule as loadCommon. A screen of 800 by 480 or larger gives exactly 1.0; a 400
		// by 240 screen gives 0.5 on both axes, so 0.5 is used.
		GmTextureParameter metParameterScale = new GmTextureParameter();
		metParameterScale.loadedCallback = null;

        float widthMinScale = 1.0f;
		float heightMinScale = 1.0f;
		
		if (Resource.SCREEN_WIDTH / 800.F < 1.0f) {
			widthMinScale = Resource.SCREEN_WIDTH / 800.F;
		}
		
		if (Resource.SCREEN_HEIGHT / 480.F < 1.0f) {
			heightMinScale = Resource.SCREEN_HEIGHT / 480.F;
		}
		
		if (widthMinScale > heightMinScale) {
			heightMinScale = widthMinScale;
		}
		
		metParameterScale.mScale   = heightMinScale;
		
		// Frame pieces take the parameter without a scale, so the screen factor does not touch
		// them.
		mGameAssetManager.load("w_border", null, R.drawable.w_border, GmTexture.class, metParameter);
		mGameAssetManager.load("w_btmenubg", null, R.drawable.w_btmenubg, GmTexture.class, metParameter);
		mGameAssetManager.load("w_coordbg", null, R.drawable.w_coordbg, GmTexture.class, metParameter);
		
		// Map tiles take the scaled parameter; on a 640 by 400 screen they are queued with mScale
		// 0.833.
		mGameAssetManager.load("w_farmland", null, R.drawable.w_farmland, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_ironmine", null, R.drawable.w_ironmine, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_lakes", null, R.drawable.w_lakes, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_mineral", null, R.drawable.w_mineral, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_openspace2", null, R.drawable.w_openspace2, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_openspace3", null, R.drawable.w_openspace3, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_openspace4", null, R.drawable.w_openspace4, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_highplace", null, R.drawable.w_highplace, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_bog", null, R.drawable.w_bog, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_forest", null, R.drawable.w_forest, GmTexture.class, metParameterScale);
		
		mGameAssetManager.load("w_subcity", null, R.drawable.w_subcity, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity1", null, R.drawable.w_maincity1, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity2", null, R.drawable.w_maincity2, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity3", null, R.drawable.w_maincity3, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity4", null, R.drawable.w_maincity4, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity5", null, R.drawable.w_maincity5, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity6", null, R.drawable.w_maincity6, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity7", null, R.drawable.w_maincity7, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_maincity8", null, R.drawable.w_maincity8, GmTexture.class, metParameterScale);
		
		mGameAssetManager.load("w_mountainfort", null, R.drawable.w_mountainfort, GmTexture.class, metParameterScale);
		
		mGameAssetManager.load("w_mineflag", null, R.drawable.w_mineflag, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_friendflag", null, R.drawable.w_friendflag, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_unionflag", null, R.drawable.w_unionflag, GmTexture.class, metParameterScale);
		mGameAssetManager.load("w_enemyflag", null, R.drawable.w_enemyflag, GmTexture.class, metParameterScale);
		
		mGameAssetManager.load("w_mapselected", null, R.drawable.w_mapselected, GmTexture.class, metParameterScale);
        	     
		mGameAssetManager.load("w_freewar",			null, R.drawable.w_freewar, GmTexture.class, metParameterScale);
		
		// Search, favourite and action buttons go back to the parameter without a scale.
		mGameAssetManager.load("w_searchnonf", null, R.drawable.w_searchnonf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_favorite_nf", null, R.drawable.w_favorite_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_lefttop_bg", null, R.drawable.w_lefttop_bg, GmTexture.class, metParameter);
		mGameAssetManager.load("w_myland_nf", null, R.drawable.w_myland_nf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("w_create_nf", null, R.drawable.w_create_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_explore_nf", null, R.drawable.w_explore_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_collect_nf", null, R.drawable.w_collect_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_move_nf", null, R.drawable.w_move_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_attack_nf", null, R.drawable.w_attack_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_mail_nf", null, R.drawable.w_mail_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_detect_nf", null, R.drawable.w_detect_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_recall_nf", null, R.drawable.w_recall_nf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("w_transport_nf", null, R.drawable.w_transport_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_dispatch_nf", null, R.drawable.w_dispatch_nf, GmTexture.class, metParameter);
		
		mGameAssetManager.load("w_enter_nf", null, R.drawable.w_enter_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_giveup_nf", null, R.drawable.w_giveup_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_envoy_nf", null, R.drawable.w_envoy_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_lookup_nf", null, R.drawable.w_lookup_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("w_default_nf", null, R.drawable.w_default_nf, GmTexture.class, metParameter);
		
		// The key is f_waracts but the drawable is w_waracts, while loadUnionMap binds the same
		// key to the f_waracts drawable, so which image the key holds depends on which loader
		// queued it.
		mGameAssetManager.load("f_waracts", null, R.drawable.w_waracts, GmTexture.class, metParameter);
		
		// Started once, after both parameter groups have been queued.
		mGameAssetManager.start();
	}
	
	/**
	 * Releases the keys that loadWorldMap queued, naming each by key only. The order differs a
	 * little from the load order, which does not matter because each call names a single key.
	 */
	public void unloadWorldMap() {
		// w_border and w_btmenubg are also queued by loadUnionMap, so this call also names keys
		// that the union map screen uses.
		mGameAssetManager.unload("w_border");
		mGameAssetManager.unload("w_btmenubg");
		mGameAssetManager.unload("w_coordbg");
		
		mGameAssetManager.unload("w_farmland");
		mGameAssetManager.unload("w_ironmine");
		mGameAssetManager.unload("w_lakes");
		mGameAssetManager.unload("w_mineral");
		mGameAssetManager.unload("w_openspace2");
		mGameAssetManager.unload("w_openspace3");
		mGameAssetManager.unload("w_openspace4");
		mGameAssetManager.unload("w_highplace");
		mGameAssetManager.unload("w_bog");
		mGameAssetManager.unload("w_searchnonf");
		mGameAssetManager.unload("w_forest");
		
		mGameAssetManager.unload("w_subcity");
		mGameAssetManager.unload("w_maincity1");
		mGameAssetManager.unload("w_maincity2");
		mGameAssetManager.unload("w_maincity3");
		mGameAssetManager.unload("w_maincity4");
		mGameAssetManager.unload("w_maincity5");
		mGameAssetManager.unload("w_maincity6");
		mGameAssetManager.unload("w_maincity7");
		mGameAssetManager.unload("w_maincity8");
		
		
		mGameAssetManager.unload("w_mountainfort");
		
		mGameAssetManager.unload("w_mineflag");
		mGameAssetManager.unload("w_friendflag");
		mGameAssetManager.unload("w_unionflag");
		mGameAssetManager.unload("w_enemyflag");
		
		mGameAssetManager.unload("w_mapselected");
		
		mGameAssetManager.unload("w_freewar");
		
		mGameAssetManager.unload("w_favorite_nf");
		mGameAssetManager.unload("w_lefttop_bg");
		mGameAssetManager.unload("w_myland_nf");
		
		mGameAssetManager.unload("w_create_nf");
		mGameAssetManager.unload("w_explore_nf");
		mGameAssetManager.unload("w_collect_nf");
		mGameAssetManager.unload("w_move_nf");
		mGameAssetManager.unload("w_attack_nf");
		mGameAssetManager.unload("w_mail_nf");
		mGameAssetManager.unload("w_detect_nf");
		mGameAssetManager.unload("w_recall_nf");
		
		mGameAssetManager.unload("w_transport_nf");
		mGameAssetManager.unload("w_dispatch_nf");
		
		mGameAssetManager.unload("w_enter_nf");
		mGameAssetManager.unload("w_giveup_nf");
		mGameAssetManager.unload("w_envoy_nf");
		mGameAssetManager.unload("w_lookup_nf");
		mGameAssetManager.unload("w_default_nf");
		
		mGameAssetManager.unload("f_waracts");
		
	}
	
	/**
	 * Queues one battle's textures, all at the caller's scale, and starts loading. chapter selects
	 * the background and defender portrait: a negative chapter picks them by posType and
	 * defRoldeId, while zero or above always uses the mountfort background with the transcript
	 * portrait. atkRoleId picks the attacker portrait.
	 */
	public void loadBattle(int posType, int atkRoleId, int defRoldeId, int chapter, float scale) {
		// A fresh parameter object on each call, so one battle's scale does not carry into the
		// next call.
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		// Every texture in this battle set, the background included, is queued with this one scale
		// factor.
		metParameter.mScale        = scale;
		
		// Traced: chapter -1, posType 7 and defRoldeId 3 give bat_city and batface_wisdom; chapter
		// 2 with any posType gives bat_mountfort and batface_transcript.
		if (chapter < 0)  {
			// posType 6 reuses the mountfort art and does not read defRoldeId.
			if (6 == posType) {
				mGameAssetManager.load("bat_bg", null, R.drawable.bat_mountfort, GmTexture.class, metParameter);
				mGameAssetManager.load("defense_face", null, R.drawable.batface_mfort, GmTexture.class, metParameter);
			} else if ((7 == posType) || (8 == posType)) {
				mGameAssetManager.load("bat_bg", null, R.drawable.bat_city, GmTexture.class, metParameter);
				
				if (1 == defRoldeId) {
					mGameAssetManager.load("defense_face", null, R.drawable.batface_power, GmTexture.class, metParameter);
				} else if (3 == defRoldeId) {
					mGameAssetManager.load("defense_face", null, R.drawable.batface_wisdom, GmTexture.class, metParameter);
				} else if (2 == defRoldeId) {
					mGameAssetManager.load("defense_face", null, R.drawable.batface_yyah, GmTexture.class, metParameter);
				} else if (4 == defRoldeId) {
					mGameAssetManager.load("defense_face", null, R.drawable.batface_purity, GmTexture.class, metParameter);
				} else {
					mGameAssetManager.load("defense_face", null, R.drawable.batface_power, GmTexture.class, metParameter);
				}
			} else {
				// Any other posType, e.g. 0 or 9, takes the wilder background and wilder portrait.
				mGameAssetManager.load("bat_bg", null, R.drawable.bat_wilder, GmTexture.class, metParameter);
				mGameAssetManager.load("defense_face", null, R.drawable.batface_wilder, GmTexture.class, metParameter);
			}
		} else {
			mGameAssetManager.load("bat_bg", null, R.drawable.bat_mountfort, GmTexture.class, metParameter);
			mGameAssetManager.load("defense_face", null, R.drawable.batface_transcript, GmTexture.class, metParameter);
		}		
		
		// The attacker portrait is chosen without regard to chapter or posType, with the same 1,
		// 3, 2, 4 mapping and the same power fallback, so atk_face is queued for every input.
		if (1 == atkRoleId) {
			mGameAssetManager.load("atk_face", null, R.drawable.batface_power, GmTexture.class, metParameter);
		} else if (3 == atkRoleId) {
			mGameAssetManager.load("atk_face", null, R.drawable.batface_wisdom, GmTexture.class, metParameter);
		} else if (2 == atkRoleId) {
			mGameAssetManager.load("atk_face", null, R.drawable.batface_yyah, GmTexture.class, metParameter);
		} else if (4 == atkRoleId) {
			mGameAssetManager.load("atk_face", null, R.drawable.batface_purity, GmTexture.class, metParameter);
		} else {
			mGameAssetManager.load("atk_face", null, R.drawable.batface_power, GmTexture.class, metParameter);
		}
			
		
		// From here the set is fixed: player markers and the pane, then for each of four unit
		// kinds two base frames, two move frames, attack send, attack suffer and baoji.
		mGameAssetManager.load("bat_player1", null, R.drawable.bat_player1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_player2", null, R.drawable.bat_player2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_pane", null, R.drawable.bat_pane, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_footman1", null, R.drawable.bat_footman1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman1_move", null, R.drawable.bat_footman1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman2", null, R.drawable.bat_footman2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman2_move", null, R.drawable.bat_footman2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_atk_send", null, R.drawable.bat_footman_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_atk_suffer", null, R.drawable.bat_footman_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_baoji", null, R.drawable.bat_footman_baoji, GmTexture.class, metParameter);
	
		mGameAssetManager.load("bat_cavalry1", null, R.drawable.bat_cavalry1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry1_move", null, R.drawable.bat_cavalry1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry2", null, R.drawable.bat_cavalry2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry2_move", null, R.drawable.bat_cavalry2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_atk_send", null, R.drawable.bat_cavalry_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_atk_suffer", null, R.drawable.bat_cavalry_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_baoji", null, R.drawable.bat_cavalry_baoji, GmTexture.class, metParameter);
		
		
		mGameAssetManager.load("bat_archer1", null, R.drawable.bat_archer1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer1_move", null, R.drawable.bat_archer1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer2", null, R.drawable.bat_archer2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer2_move", null, R.drawable.bat_archer2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_atk_send", null, R.drawable.bat_archer_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_atk_suffer", null, R.drawable.bat_archer_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_baoji", null, R.drawable.bat_archer_baoji, GmTexture.class, metParameter);
		
		
		mGameAssetManager.load("bat_chariot1", null, R.drawable.bat_chariot1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot1_move", null, R.drawable.bat_chariot1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot2", null, R.drawable.bat_chariot2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot2_move", null, R.drawable.bat_chariot2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_atk_send", null, R.drawable.bat_chariot_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_atk_suffer", null, R.drawable.bat_chariot_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_baoji", null, R.drawable.bat_chariot_baoji, GmTexture.class, metParameter);
		
		// Arrowtower and trap follow with their own attack frames, then the word overlays and
		// bat_shan.
		mGameAssetManager.load("bat_arrowtower", null, R.drawable.bat_arrowtower, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_arrowtower_atk_send", null, R.drawable.bat_arrowtower_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_arrowtower_atk_suffer", null, R.drawable.bat_arrowtower_atk_suffer, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_trap", null, R.drawable.bat_trap, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_trap_atk", null, R.drawable.bat_trap_atk, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_word_qianjin", null, R.drawable.bat_word_qianjin, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_baoji", null, R.drawable.bat_word_baoji, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_fanji", null, R.drawable.bat_word_fanji, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_shan", null, R.drawable.bat_word_shan, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_shan", null, R.drawable.bat_shan, GmTexture.class, metParameter);
		
		// Started after both the conditional group and the fixed group have been queued.
		mGameAssetManager.start();
	}
	
	/**
	 * Clears the whole manager in one call. That includes keys from loadCity and loadCommon, which
	 * have no unload method of their own here.
	 */
	public void unloadAll() {
		mGameAssetManager.clear();
	}
	
	/**
	 * Releases the keys queued by loadBattle. bat_bg, atk_face and defense_face each sit under one
	 * key whichever drawable was chosen, so no battle arguments are needed to undo a load.
	 */
	public void unloadBattle() {
		mGameAssetManager.unload("bat_bg");
		mGameAssetManager.unload("atk_face");
		mGameAssetManager.unload("defense_face");
		
		mGameAssetManager.unload("bat_player1");
		mGameAssetManager.unload("bat_player2");
		mGameAssetManager.unload("bat_pane");
		
		
		mGameAssetManager.unload("bat_footman1");
		mGameAssetManager.unload("bat_footman1_move");
		mGameAssetManager.unload("bat_footman2");
		mGameAssetManager.unload("bat_footman2_move");
		mGameAssetManager.unload("bat_footman_atk_send");
		mGameAssetManager.unload("bat_footman_atk_suffer");
		mGameAssetManager.unload("bat_footman_baoji");
	
		mGameAssetManager.unload("bat_cavalry1");
		mGameAssetManager.unload("bat_cavalry1_move");
		mGameAssetManager.unload("bat_cavalry2");
		mGameAssetManager.unload("bat_cavalry2_move");
		mGameAssetManager.unload("bat_cavalry_atk_send");
		mGameAssetManager.unload("bat_cavalry_atk_suffer");
		mGameAssetManager.unload("bat_cavalry_baoji");
		
		mGameAssetManager.unload("bat_archer1");
		mGameAssetManager.unload("bat_archer1_move");
		mGameAssetManager.unload("bat_archer2");
		mGameAssetManager.unload("bat_archer2_move");
		mGameAssetManager.unload("bat_archer_atk_send");
		mGameAssetManager.unload("bat_archer_atk_suffer");
		mGameAssetManager.unload("bat_archer_baoji");
		
		mGameAssetManager.unload("bat_chariot1");
		mGameAssetManager.unload("bat_chariot1_move");
		mGameAssetManager.unload("bat_chariot2");
		mGameAssetManager.unload("bat_chariot2_move");
		mGameAssetManager.unload("bat_chariot_atk_send");
		mGameAssetManager.unload("bat_chariot_atk_suffer");
		mGameAssetManager.unload("bat_chariot_baoji");
		
		mGameAssetManager.unload("bat_arrowtower");
		mGameAssetManager.unload("bat_arrowtower_atk_send");
		mGameAssetManager.unload("bat_arrowtower_atk_suffer");
		
		mGameAssetManager.unload("bat_trap");
		mGameAssetManager.unload("bat_trap_atk");
		
		mGameAssetManager.unload("bat_word_qianjin");
		mGameAssetManager.unload("bat_word_baoji");
		mGameAssetManager.unload("bat_word_fanji");
		mGameAssetManager.unload("bat_word_shan");
		mGameAssetManager.unload("bat_shan");
	}
	 
	/**
	 * Queues the union battle set at the caller's scale, then starts loading. It uses the wilder
	 * background and two fixed union portraits in place of the role-based ones. The unit, tower,
	 * trap and word textures are the same as in loadBattle.
	 */
	public void loadUnionBattle(float scale) {
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		metParameter.mScale        = scale;
		
		// bat_bg is the same key that loadBattle uses, so the two battle sets share it, and both
		// unloadBattle and unloadUnionBattle release it.
		mGameAssetManager.load("bat_bg", null, R.drawable.bat_wilder, GmTexture.class, metParameter);
		
		// These two keys take the place of atk_face and defense_face, so code drawing a union
		// battle must look up these names instead.
		mGameAssetManager.load("ubatface_attack", null, R.drawable.ubatface_attack, GmTexture.class, metParameter);
		mGameAssetManager.load("ubatface_defence", null, R.drawable.ubatface_defence, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_player1", null, R.drawable.bat_player1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_player2", null, R.drawable.bat_player2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_pane", null, R.drawable.bat_pane, GmTexture.class, metParameter);
				
		mGameAssetManager.load("bat_footman1", null, R.drawable.bat_footman1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman1_move", null, R.drawable.bat_footman1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman2", null, R.drawable.bat_footman2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman2_move", null, R.drawable.bat_footman2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_atk_send", null, R.drawable.bat_footman_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_atk_suffer", null, R.drawable.bat_footman_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_footman_baoji", null, R.drawable.bat_footman_baoji, GmTexture.class, metParameter);
	
		mGameAssetManager.load("bat_cavalry1", null, R.drawable.bat_cavalry1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry1_move", null, R.drawable.bat_cavalry1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry2", null, R.drawable.bat_cavalry2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry2_move", null, R.drawable.bat_cavalry2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_atk_send", null, R.drawable.bat_cavalry_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_atk_suffer", null, R.drawable.bat_cavalry_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_cavalry_baoji", null, R.drawable.bat_cavalry_baoji, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_archer1", null, R.drawable.bat_archer1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer1_move", null, R.drawable.bat_archer1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer2", null, R.drawable.bat_archer2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer2_move", null, R.drawable.bat_archer2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_atk_send", null, R.drawable.bat_archer_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_atk_suffer", null, R.drawable.bat_archer_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_archer_baoji", null, R.drawable.bat_archer_baoji, GmTexture.class, metParameter);
		
		
		mGameAssetManager.load("bat_chariot1", null, R.drawable.bat_chariot1, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot1_move", null, R.drawable.bat_chariot1_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot2", null, R.drawable.bat_chariot2, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot2_move", null, R.drawable.bat_chariot2_move, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_atk_send", null, R.drawable.bat_chariot_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_atk_suffer", null, R.drawable.bat_chariot_atk_suffer, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_chariot_baoji", null, R.drawable.bat_chariot_baoji, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_arrowtower", null, R.drawable.bat_arrowtower, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_arrowtower_atk_send", null, R.drawable.bat_arrowtower_atk_send, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_arrowtower_atk_suffer", null, R.drawable.bat_arrowtower_atk_suffer, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_trap", null, R.drawable.bat_trap, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_trap_atk", null, R.drawable.bat_trap_atk, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_word_qianjin", null, R.drawable.bat_word_qianjin, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_baoji", null, R.drawable.bat_word_baoji, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_fanji", null, R.drawable.bat_word_fanji, GmTexture.class, metParameter);
		mGameAssetManager.load("bat_word_shan", null, R.drawable.bat_word_shan, GmTexture.class, metParameter);
		
		mGameAssetManager.load("bat_shan", null, R.drawable.bat_shan, GmTexture.class, metParameter);
		
		mGameAssetManager.start();
	}
	
	/**
	 * Mirrors loadUnionBattle key for key, including the shared bat_bg and the union portrait keys
	 * in place of atk_face and defense_face.
	 */
	public void unloadUnionBattle() {
		mGameAssetManager.unload("bat_bg");
		mGameAssetManager.unload("ubatface_attack");
		mGameAssetManager.unload("ubatface_defence");
		
		mGameAssetManager.unload("bat_player1");
		mGameAssetManager.unload("bat_player2");
		mGameAssetManager.unload("bat_pane");

		mGameAssetManager.unload("bat_footman1");
		mGameAssetManager.unload("bat_footman1_move");
		mGameAssetManager.unload("bat_footman2");
		mGameAssetManager.unload("bat_footman2_move");
		mGameAssetManager.unload("bat_footman_atk_send");
		mGameAssetManager.unload("bat_footman_atk_suffer");
		mGameAssetManager.unload("bat_footman_baoji");
	
		mGameAssetManager.unload("bat_cavalry1");
		mGameAssetManager.unload("bat_cavalry1_move");
		mGameAssetManager.unload("bat_cavalry2");
		mGameAssetManager.unload("bat_cavalry2_move");
		mGameAssetManager.unload("bat_cavalry_atk_send");
		mGameAssetManager.unload("bat_cavalry_atk_suffer");
		mGameAssetManager.unload("bat_cavalry_baoji");
		
		mGameAssetManager.unload("bat_archer1");
		mGameAssetManager.unload("bat_archer1_move");
		mGameAssetManager.unload("bat_archer2");
		mGameAssetManager.unload("bat_archer2_move");
		mGameAssetManager.unload("bat_archer_atk_send");
		mGameAssetManager.unload("bat_archer_atk_suffer");
		mGameAssetManager.unload("bat_archer_baoji");
		
		mGameAssetManager.unload("bat_chariot1");
		mGameAssetManager.unload("bat_chariot1_move");
		mGameAssetManager.unload("bat_chariot2");
		mGameAssetManager.unload("bat_chariot2_move");
		mGameAssetManager.unload("bat_chariot_atk_send");
		mGameAssetManager.unload("bat_chariot_atk_suffer");
		mGameAssetManager.unload("bat_chariot_baoji");
		
		mGameAssetManager.unload("bat_arrowtower");
		mGameAssetManager.unload("bat_arrowtower_atk_send");
		mGameAssetManager.unload("bat_arrowtower_atk_suffer");
		
		mGameAssetManager.unload("bat_trap");
		mGameAssetManager.unload("bat_trap_atk");
		
		mGameAssetManager.unload("bat_word_qianjin");
		mGameAssetManager.unload("bat_word_baoji");
		mGameAssetManager.unload("bat_word_fanji");
		mGameAssetManager.unload("bat_word_shan");
		
		mGameAssetManager.unload("bat_shan");
	}
	
	/**
	 * Queues the market textures and starts loading: four resource icons with no parameter, and
	 * one icon per configured item sized to width by height. Each item key is its icon name up to
	 * the first dot, and unloadMarket rebuilds the keys the same way.
	 */
	public void loadMarket(int width, int height) {
		// Root path plus a slash, with each item's iconUrl appended later, e.g. a root of /game
		// and an iconUrl of icons/sword.png give /game/icons/sword.png.
		String rootPath = GmFilePath.getRootPath() + "/";
		// unloadMarket rereads this list, so the two methods derive the same keys only if the list
		// is unchanged between the calls.
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		ItemsAttribute.ItemInfos tmpItemInfos = null;
		
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		// Sets an explicit target height and width instead of mScale; only the item icons receive
		// this parameter.
		metParameter.mHeightScaleTo = height;
		metParameter.mWidthScaleTo  = width;
		
		// These four pass a null parameter, so the width and height targets do not apply to them;
		// their keys also drop the 1 that ends the drawable names.
		mGameAssetManager.load("reswood", null, R.drawable.res_wood1, GmTexture.class, null);
		mGameAssetManager.load("resiron", null, R.drawable.res_iron1, GmTexture.class, null);
		mGameAssetManager.load("resstone", null, R.drawable.res_stone1, GmTexture.class, null);
		mGameAssetManager.load("resgrain", null, R.drawable.res_grain1, GmTexture.class, null);
		
		// A single try wraps the whole loop. An exception on any item, such as a null iconName,
		// ends the loop there and skips the remaining items, yet start below still runs for
		// whatever was already queued.
		try {
			// size() is read on each pass. An empty list means only the four resource icons are
			// queued before start.
			for(int i = 0; i < itemsAttribute.size(); i++) {
				tmpItemInfos = itemsAttribute.getItemInfosByIndex(i);
				
				String name = tmpItemInfos.iconName;
				
				// split takes a regular expression, so the dot is escaped. Examples: sword.png
				// gives sword, a.b.png gives a, and a name with no dot, such as sword, comes back
				// whole.
				String []subs = name.split("\\.");
				
				name = subs[0];

                // The item's file location goes to the manager together with a drawable id, so
                // each item carries both.
                final String filePath = rootPath + tmpItemInfos.iconUrl;

                // Stays 0 if the lookup throws, and the item is still queued with its file path,
                // so an unknown drawable name does not drop the item.
                int resId = 0;
				
				// The inner try limits a failed id lookup to this one item instead of ending the
				// loop.
				try {
					resId = GeneralFunction.getDrawableId(name);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// The same sized metParameter object is passed for every item.
				mGameAssetManager.load(name, filePath, resId, GmTexture.class, metParameter);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Reached after the loop even when the outer catch has run.
		mGameAssetManager.start();
	}
	
	/**
	 * Releases the market keys, rebuilding each item key with the same split as loadMarket, so
	 * shield.v2.png maps to shield in both places. Unlike loadMarket, this loop has no try, so an
	 * exception from an item reaches the caller.
	 */
	public void unloadMarket() {
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		ItemsAttribute.ItemInfos tmpItemInfos = null;
		
		// The order of these four differs from loadMarket, which does not matter because each call
		// names one key.
		mGameAssetManager.unload("reswood");
		mGameAssetManager.unload("resstone");
		mGameAssetManager.unload("resiron");
		mGameAssetManager.unload("resgrain");
		
		// Walks the item list by index, the same way loadMarket does.
		for(int i = 0; i < itemsAttribute.size(); i++) {
			tmpItemInfos = itemsAttribute.getItemInfosByIndex(i);
			String[] subs = tmpItemInfos.iconName.split("\\.");
			String name = subs[0];
			
			mGameAssetManager.unload(name);
		}
	}

	/**
	 * Queues the union map screen and starts loading. Several u_ keys are backed by world map
	 * drawables, e.g. u_detect uses w_detect_nf and u_giveup uses w_giveup_nf, while their gray
	 * variants have drawables of their own.
	 */
	public void loadUnionMap() {
		GmTextureParameter metParameter = new GmTextureParameter();
		metParameter.loadedCallback = null;
		
		mGameAssetManager.load("union_map", null, R.drawable.union_map, GmTexture.class, metParameter);
		// Same keys and drawables as in loadWorldMap; unloadUnionMap releases them too, so
		// unloading either map screen names them.
		mGameAssetManager.load("w_border", null, R.drawable.w_border, GmTexture.class, metParameter);
		mGameAssetManager.load("w_btmenubg", null, R.drawable.w_btmenubg, GmTexture.class, metParameter);
		
		mGameAssetManager.load("f_arrowhead", null, R.drawable.f_arrowhead, GmTexture.class, metParameter);

		mGameAssetManager.load("u_detect", null, R.drawable.w_detect_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("u_detect_gray", null, R.drawable.u_detect_gray, GmTexture.class, metParameter);
		mGameAssetManager.load("u_attack", null, R.drawable.w_attack_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("u_attack_gray", null, R.drawable.u_attack_gray, GmTexture.class, metParameter);
		mGameAssetManager.load("u_reinforce", null, R.drawable.u_reinforce, GmTexture.class, metParameter);
		mGameAssetManager.load("u_reinforce_gray", null, R.drawable.u_reinforce_gray, GmTexture.class, metParameter);
		
		mGameAssetManager.load("u_withdraw", null, R.drawable.u_withdraw, GmTexture.class, metParameter);
		mGameAssetManager.load("u_withdraw_gray", null, R.drawable.u_withdraw_gray, GmTexture.class, metParameter);
		
		mGameAssetManager.load("u_giveup", null, R.drawable.w_giveup_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("u_giveup_gray", null, R.drawable.u_giveup_gray, GmTexture.class, metParameter);
		
		mGameAssetManager.load("u_lookup", null, R.drawable.w_lookup_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("u_arrayset", null, R.drawable.u_arrayset_nf, GmTexture.class, metParameter);
		mGameAssetManager.load("u_default", null, R.drawable.w_default_nf, GmTexture.class, metParameter);
		
		// Binds the f_waracts drawable to the key that both unloadWorldMap and unloadUnionMap
		// release.
		mGameAssetManager.load("f_waracts", null, R.drawable.f_waracts, GmTexture.class, metParameter);
		
		mGameAssetManager.start();
	}
	
	/**
	 * Mirrors loadUnionMap key for key, including the shared w_border and w_btmenubg.
	 */
	public void unloadUnionMap() {
		mGameAssetManager.unload("union_map");
		mGameAssetManager.unload("w_border");
		mGameAssetManager.unload("w_btmenubg");
		
		mGameAssetManager.unload("f_arrowhead");
		
		mGameAssetManager.unload("u_detect");
		mGameAssetManager.unload("u_detect_gray");
		mGameAssetManager.unload("u_attack");
		mGameAssetManager.unload("u_attack_gray");
		mGameAssetManager.unload("u_reinforce");
		mGameAssetManager.unload("u_reinforce_gray");
		
		mGameAssetManager.unload("u_withdraw");
		mGameAssetManager.unload("u_withdraw_gray");
		
		mGameAssetManager.unload("u_giveup");
		mGameAssetManager.unload("u_giveup_gray");		
		
		mGameAssetManager.unload("u_lookup");
		mGameAssetManager.unload("u_arrayset");
		mGameAssetManager.unload("u_default");
		
		mGameAssetManager.unload("f_waracts");
	}

    /**
     * Queues the transcript map, six gate level images and the menu pieces, then starts loading.
     * The ts_ keys reuse existing drawables under their own names, e.g. ts_btmenubg uses
     * w_btmenubg and ts_detect uses w_detect_nf.
     */
    public void loadTranscriptMap() {
        GmTextureParameter metParameter = new GmTextureParameter();
        metParameter.loadedCallback = null;

        mGameAssetManager.load("transcript_map", null, R.drawable.transcript_map, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_1", null, R.drawable.ts_gate_level_1, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_2", null, R.drawable.ts_gate_level_2, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_3", null, R.drawable.ts_gate_level_3, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_4", null, R.drawable.ts_gate_level_4, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_5", null, R.drawable.ts_gate_level_5, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_gate_level_6", null, R.drawable.ts_gate_level_6, GmTexture.class, metParameter);

        // The border has a transcript drawable of its own, while the bottom menu and the detect
        // button reuse world map art.
        mGameAssetManager.load("ts_border", null, R.drawable.transcript_map_border, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_btmenubg", null, R.drawable.w_btmenubg, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_detect", null, R.drawable.w_detect_nf, GmTexture.class, metParameter);
        mGameAssetManager.load("ts_subjugate", null, R.drawable.t_subjugate_nf, GmTexture.class, metParameter);
        mGameAssetManager.start();
    }

    /**
     * Mirrors loadTranscriptMap key for key. Its keys all carry the ts_ prefix, so it never names
     * the world map's w_btmenubg or w_detect_nf keys.
     */
    public void unloadTranscriptMap() {
        mGameAssetManager.unload("transcript_map");
        mGameAssetManager.unload("ts_gate_level_1");
        mGameAssetManager.unload("ts_gate_level_2");
        mGameAssetManager.unload("ts_gate_level_3");
        mGameAssetManager.unload("ts_gate_level_4");
        mGameAssetManager.unload("ts_gate_level_5");
        mGameAssetManager.unload("ts_gate_level_6");

        mGameAssetManager.unload("ts_border");
        mGameAssetManager.unload("ts_btmenubg");
        mGameAssetManager.unload("ts_detect");
        mGameAssetManager.unload("ts_subjugate");
    }
}

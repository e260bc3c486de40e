/*
 * Shows a draggable grid of world-map tiles under a top bar, a bottom info and action panel and a
 * full-screen border, and while the player's guide is unfinished it finds a wild resource tile to
 * point the guide at. Tiles live in mWorldCoord, keyed by the decimal "x,y" string that also names
 * each tile actor, and server answers fill that cache. Socket answers, and requests over a fully
 * cached window, push integer events and post this object to postRunnable; run then redraws from
 * the cache, relocates the grid or leaves the screen. Dragging appends edge tiles as the content
 * scrolls, and the release recomputes the visible window and requests its missing tiles. A tile
 * click selects it, moves the marker and rebuilds the five bottom buttons from the tile type and
 * its owner's relation to the player.
 */
package com.evnomex.gameguider;

import android.os.Message;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.ErrorMessage.ErrorInfo;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.model.City.GmCityInfo;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.City.GmTile;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player.GmPlayer;
import com.evnomex.model.Resource;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoPlayer.CapitalMoveAnswer;
import com.evnomex.protocol.ProtoPlayer.CityInfoAnswer;
import com.evnomex.protocol.ProtoPlayer.IamHere;
import com.evnomex.protocol.ProtoPlayer.Position;
import com.evnomex.protocol.ProtoPlayer.Tile;
import com.evnomex.protocol.ProtoPlayer.TilesAnswer;
import com.evnomex.protocol.ProtoPlayer.VarDatPackReq;

import gameengine.Game;
import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.MathUtils;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.GmTools;
import gameengine.utils.IntArray;
import gameengine.utils.ObjectMap;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the screen, the socket listener and the Runnable at once. Socket handlers append event
 * codes with pushEvent and hand this object to GmEnter.app.postRunnable, and run drains those
 * codes later, so most map rebuilding that follows a network answer happens inside run rather than
 * inside socketHandleMsg. Touch input is swallowed without effect until the player's mGuideFinish
 * flag is set.
 */
public class WorldMapGuider implements SocketMsgListener,Screen,Runnable {
	/**
	 * Holds one ImageActor per laid-out tile, each named with its world coordinate as "x,y" in
	 * decimal. That name is the key into mWorldCoord and is what findActor, getWorldCoord and
	 * getHitImageActor rely on. The stage also holds the "mapselected" marker and overlays named
	 * x+"flag"+y and x+"freewar"+y, which contain no comma and so are never taken for tiles.
	 */
	private FrameStage mWorldMap;
	/**
	 * Tile size in pixels, taken from the w_openspace1 texture in initWorldMap; every layout and
	 * hit computation divides by these, so they must be set before any drag or flush.
	 */
	private int mTileWidth = 0;
	private int mTileHeight = 0;
	/**
	 * Columns and rows of the window that requestTileData walks; initWorldMap sets them to cover
	 * the screen and calculateTilesReqData replaces them with the counts covering the scrolled
	 * viewport.
	 */
	private int mTileXCount = 0;
	private int mTileYCount = 0;
	/**
	 * Raised by moveWorldMap once a drag passes the 20-pixel threshold and cleared by touchUp
	 * after it requests data for the new window, so one drag leads to one tile request.
	 */
	private boolean mIsMove = false;
	/**
	 * Inclusive world bounds. The defaults already satisfy min < max on both axes, so
	 * initMapTilesData adopts the server's bounds only if the setters left them equal or inverted;
	 * with the defaults (0,0) to (999,999), 0 >= 999 is false and the server bounds are ignored.
	 */
	private Vector2 mMinWorldPos = new Vector2(0,0);
	private Vector2 mMaxWorldPos = new Vector2(999,999);
	/**
	 * Target of a search: onWhereYouAreResp stores the server's answer here, and event 186 in run
	 * recentres the grid on it when it lies inside the world bounds.
	 */
	private Vector2 mSearchPos = new Vector2(0,0);
	private Vector2 mDefaultPos = new Vector2(0,0);
	/**
	 * Extra coordinates to refresh; requestTileData sends them even when they are cached and then
	 * empties the list.
	 */
	public ArrayList<Vector2> mUpdateTileList = new ArrayList<Vector2>();
	/**
	 * Tile cache keyed by the same decimal "x,y" string as the tile actors. Entries are only added
	 * or overwritten by server answers, so a coordinate missing here is exactly what
	 * requestTileData asks for.
	 */
	private ObjectMap<String,GmTile> mWorldCoord = new ObjectMap<String,GmTile>();
	private TileClick mTileClick = new TileClick();
	private FrameStage mTopTheme;   
	private FrameStage mBottomMenu;
	private FrameStage mBorder;
	/**
	 * Own city position, set with setCityPos before initialize. It centres the first grid, decides
	 * whether Enter City just leaves the screen, is the origin of the distance text and is the
	 * centre of the random guide search.
	 */
	private Vector2    mMyCityPos = new Vector2();
	/**
	 * World coordinate of the grid's top-left tile, written by initWorldMap and
	 * calculateTilesReqData and read whenever the current window's tiles are requested again.
	 */
	private Vector2    mStartWorldPos = new Vector2(); //start x,y 
	/**
	 * Selected tile, null until a tile click or the guide position picks one; the bottom buttons
	 * pass it along with their messages.
	 */
	private GmTile mCurGmTile;
	/**
	 * Touch-down point, used only to measure how far a drag has gone.
	 */
	private Vector2    mTouchDownPoint = new Vector2();
	/**
	 * Pending event codes, shared by pushEvent, popEvent and run under its own monitor. The touch
	 * handlers check it for code 9, so input is ignored between a tile answer and the redraw that
	 * follows it.
	 */
	private IntArray mEvents = new IntArray();
	/**
	 * Bottom menu scale, capped at 1 in initBottomMenu and reused by adjustBottomButtonPos so
	 * recentred buttons keep the spacing they were first laid out with.
	 */
	private float mBottomXScale = 1.0f;
	//引导点击的.
	private Vector2   mGuiderPos = null;
	/**
	 * Set by dispose; run and touchUp check it so queued work and drag requests stop once the
	 * screen is gone.
	 */
	private boolean mIsDispose = false;
	/**
	 * Button ids stored on the bottom menu actors with setId by the show*Btn methods and
	 * dispatched on in ButtonClick; hidden buttons get id 0, which matches none of them.
	 */
	public final static int BTN_ID_CREATECITY = 100;
	public final static int BTN_ID_MOVECITY = 101;
	public final static int BTN_ID_ENTERCITY = 102;
	public final static int BTN_ID_COLLECT = 103;
	public final static int BTN_ID_DETECT = 104;
	public final static int BTN_ID_ATTACK = 105;
	public final static int BTN_ID_SENDMAIL = 106;
	public final static int BTN_ID_RECALLCORPS = 107;
	public final static int BTN_ID_EXPLORE = 108;
	public final static int BTN_ID_LOOKUP = 109;
	public final static int BTN_ID_OCCUPY = 110;
	public final static int BTN_ID_DISPATCH = 111;
	public final static int BTN_ID_ENVOY = 112;
	public final static int BTN_ID_GIVEUP = 113;
	public final static int BTN_ID_TRANSPORT = 114;
	public final static int BOTTOM_RESERVE_SPACE = 2;
	public final static int TOP_RESERVE_SPACE = 1;
	/**
	 * Static handle to the screen, published at the end of initialize and cleared when event 200
	 * closes the screen.
	 */
	public static WorldMapGuider instance = null;

	/**
	 * Order matters here: initWorldMap lays out the grid around mMyCityPos, so setCityPos must
	 * come first, and initMapTilesData runs last because it queues event 9, whose flush reads the
	 * bottom menu built just before. Registering as socket listener first routes answers here from
	 * the start; CloseClick, keyDown and events 171 and 200 unregister it again.
	 */
	public void initialize(TilesAnswer ta) {
		NetBusiness.PutSokcetListener(this);
		initWorldMap(mMyCityPos);
		initTopTheme();
		initBottomMenu();
		initBorder();
		initMapTilesData(ta);
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(65540, 0, 0, null,null);
		// Published last, once all four stages and the first cache contents exist.
		instance = this;
	}
	
	public void setCityPos(int x,int y) {
		mMyCityPos.set(x,y);
	}

	public void setMinWorldPos(int x, int y) {
		mMinWorldPos.set(x,y);
	}

	public void setMaxWorldPos(int x, int y) {
		mMaxWorldPos.set(x,y);
	}

	public void setSearchPos(int x, int y) {
		mSearchPos.set(x,y);
	}

	public Vector2 getSearchPos() {
		return mSearchPos;
	}

	public Vector2 getMinWorldPos(){
		return mMinWorldPos;
	}

	public Vector2 getMaxWorldPos(){
		return mMaxWorldPos;
	}
	public Vector2 getStartWorldPos(){
		return mStartWorldPos;
	}

	public int getTileXCount() {
		return mTileXCount;
	}

	public int getTileYCount() {
		return mTileYCount;
	}
	
	/**
	 * Returns the selection as is; the conditional yields null exactly when the field is null, so
	 * callers must handle null before a tile has been chosen.
	 */
	public GmTile getCurGmTile(){
		return ((mCurGmTile!=null) ? mCurGmTile : null);
	}
	/**
	 * Fills the cache with a 99 by 99 block, coordinates 0 through 98, of random tiles.
	 * (Math.random()*100)%9 is a double below 9, so the cast gives types 0 to 8; for example 0.734
	 * gives 73.4 % 9 = 1.4, type 1. Type 9 is never produced, and type 0 has no branch in
	 * flushWorldMapOnScreen or updateTileInfoShow.
	 */
	protected void generateWorldMap() {
		for(int i = 0;i<99;i++) {
			for(int k =0;k<99;k++) {
				int mapType = (int)((Math.random() * 100)%9);
				GmTile tmpTile = new GmTile();
				tmpTile.mPos.set(i,k);
				tmpTile.mType = mapType;
				mWorldCoord.put(Integer.toString(i,10) + ","+Integer.toString(k,10),tmpTile);
			}
		}
	}

	/**
	 * Seeds the cache from the initial answer. Each tile is stored under the key built from its
	 * own position, so a repeated coordinate keeps the last one. A null answer only shows the
	 * mapupdatefail text; event 9 is queued either way, so the grid is still drawn from whatever
	 * the cache holds and the guide search still runs. Returns true on every path.
	 */
	protected boolean initMapTilesData(TilesAnswer ta) {
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if (ta != null) {
			// Server bounds replace the current ones only when those are degenerate on one axis,
			// for instance both set to (0,0) through setMinWorldPos and setMaxWorldPos.
			if(mMinWorldPos.x >= mMaxWorldPos.x || mMinWorldPos.y >= mMaxWorldPos.y) {
				mMinWorldPos.set(ta.getMin().getX(),ta
						.getMin().getY());
				mMaxWorldPos.set(ta.getMax().getX(),ta
						.getMax().getY());
			}
			int count = ta.getTilesCount();
			for (int i = 0; i < count; i++) {
				GmTile gmTile = new GmTile();
				Tile tmpTile = ta.getTiles(i);
				gmTile.setTile(tmpTile);
				String coord = Integer.toString((int) gmTile.mPos.x, 10) + ","
						+ Integer.toString((int) gmTile.mPos.y, 10);
				mWorldCoord.put(coord, gmTile);
			}
		} else {
			ma.postMessage(4, 0, 0, ConfigRes
					.instance().getGameText(false).get("mapupdatefail"), null);
		}
		pushEvent(9);
		GmEnter.app.postRunnable(this);
		return true;
	}

	/**
	 * Rebuilds the whole grid around cityPos on the existing stage, sized to cover the screen: an
	 * 800x480 screen with 96-pixel tiles needs ceil(8.33) = 9 columns and ceil(5) = 5 rows, so a
	 * centre of (50,40) gives a top-left of (50-4, 40-2) = (46,38). Initialize, the search jump
	 * and the guide relocation all come through here.
	 */
	public void initWorldMap(Vector2 cityPos) {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		AssetManager res = TextureRes.instance().getAssetManager();
		int posX = 0;
		int posY = 0;
		// The stage is created once and cleared on later calls, which also drops the selection
		// marker and the flag overlays; flushWorldMapOnScreen recreates them.
		if(mWorldMap == null) {
			mWorldMap = new FrameStage("worldmap",new Rectangle(0,0,screenWidth,screenHeight));
		}
		mWorldMap.clear();
		mDefaultPos.set(cityPos);
		GmTexture texture01 = res.get("w_openspace1", GmTexture.class);
		GmTextureRegion tr01 = new GmTextureRegion(texture01, 0, 0,
				texture01.getWidth(), texture01.getHeight());
		GmTexture texture02 = res.get("w_openspace1", GmTexture.class);
		GmTextureRegion tr02 = new GmTextureRegion(texture02, 0, 0,
				texture02.getWidth(), texture02.getHeight());
		GmTexture texture03 = res.get("w_openspace1", GmTexture.class);
		GmTextureRegion tr03 = new GmTextureRegion(texture03, 0, 0,
				texture03.getWidth(), texture03.getHeight());
		GmTexture texture04 = res.get("w_openspace1", GmTexture.class);
		GmTextureRegion tr04 = new GmTextureRegion(texture04, 0, 0,
				texture04.getWidth(), texture04.getHeight());
		mTileWidth = texture01.getWidth();
		mTileHeight = texture01.getHeight();
		mTileXCount = (int) Math.ceil((double)screenWidth/mTileWidth);
		mTileYCount = (int) Math.ceil((double)screenHeight/mTileHeight);
		int startWorldX = mTileXCount/2;
		int startWorldY = mTileYCount/2;
		startWorldX = (int)cityPos.x -startWorldX;
		startWorldY = (int)cityPos.y - startWorldY;
		// Clamping only happens when the bounds are valid. The minimum is applied first and the
		// maximum second, so when the world is narrower than the grid the maximum wins. With max x
		// 999 and 9 columns, a start of 995 gives 995+9 > 999 and becomes 999-9+1 = 991, so the
		// last column is exactly 999.
		if(mMinWorldPos.x < mMaxWorldPos.x && mMinWorldPos.y < mMaxWorldPos.y) {
			if(startWorldX < (int)mMinWorldPos.x) {
				startWorldX = (int)mMinWorldPos.x;
			}
			if(startWorldY < (int)mMinWorldPos.y) {
				startWorldY = (int)mMinWorldPos.y;
			}
			if(mTileXCount+startWorldX > mMaxWorldPos.x) {
				startWorldX = (int)mMaxWorldPos.x - mTileXCount+1;
			}
			if(mTileYCount+startWorldY > mMaxWorldPos.y) {
				startWorldY = (int)mMaxWorldPos.y - mTileYCount+1;
			}
		}
		int offsetWorldX = startWorldX;
		int offsetWorldY = startWorldY;
		// Records the clamped corner, not the requested centre, so later requests cover exactly
		// what is drawn.
		mStartWorldPos.set(startWorldX, startWorldY);
		// Tiles are laid out column by column: i walks x and resets posY and the world y after
		// each column, j walks y downward.
		for(int i = 0;i<mTileXCount;i++) {
			for(int j=0;j<mTileYCount;j++) {
				posY = j * mTileHeight;
				ImageActor imgActor = null;
				// The double (Math.random()*100)%4 lies from 0 up to 4, so the cast plus one picks
				// 1 to 4 with equal chance; it only chooses which open-space region the tile shows
				// until a cached type replaces it.
				int seq = (int)((Math.random() * 100)%4) + 1;
				if(4 == seq) {
					imgActor = new ImageActor(mWorldMap,tr04,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(posX,posY,mTileWidth,mTileHeight));	
				} else if(3 == seq) {
					imgActor = new ImageActor(mWorldMap,tr03,Scaling.stretch,Integer.toString(offsetWorldX,10) + "," + Integer.toString(offsetWorldY,10),new Rectangle(posX,posY,mTileWidth,mTileHeight));	
				} else if(2 == seq) {
					imgActor = new ImageActor(mWorldMap,tr02,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+ Integer.toString(offsetWorldY,10),new Rectangle(posX,posY,mTileWidth,mTileHeight));	
				} else {
					imgActor = new ImageActor(mWorldMap,tr01,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(posX,posY,mTileWidth,mTileHeight));
				}
			        
				// Only tiles inside the inclusive world bounds react to clicks; tiles outside are
				// drawn as filler but TileClick never sees them.
				if((offsetWorldX >= mMinWorldPos.x) && (offsetWorldX <= mMaxWorldPos.x)&& (offsetWorldY >= mMinWorldPos.y) && (offsetWorldY <= mMaxWorldPos.y)) {
					imgActor.setClickListener(mTileClick);
				}
				posY += mTileHeight;
				offsetWorldY +=1 ;
				mWorldMap.addActor(imgActor);
			}
			posY = 0;
			posX += mTileWidth;
			offsetWorldY = startWorldY;
			offsetWorldX +=1;
		}
		// Applies cached tile types, flags and the selection to the new actors; with an empty
		// cache the tiles keep their random open-space look.
		flushWorldMapOnScreen();
	}

	/**
	 * Builds the top bar: a background, search and favorite buttons centred on it, and a close
	 * button at the right edge. Scale is capped at 1 so art is only ever shrunk. The background
	 * sits 20*scale from the left and is vertically centred on the search button's height.
	 */
	protected void initTopTheme() {
		GameText gameText = ConfigRes.instance().getGameText(false);
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if(scale > 1.0f) scale = 1.0f;
		Rectangle viewport = new Rectangle(0,0,screenWidth,screenHeight);
		mTopTheme = new FrameStage("toptheme",viewport);

		TopMenuClick topClick = new TopMenuClick();

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture textureProto = res.get("w_searchnonf", GmTexture.class);
		float protoWidth = textureProto.getWidth()*scale;
		float protoHeight = textureProto.getHeight()*scale;

		res = TextureRes.instance().getAssetManager();
		GmTexture texture08 = res.get("w_lefttop_bg", GmTexture.class);
		int texture08Width = texture08.getWidth();
		int texture08Height = texture08.getHeight();
		GmTextureRegion tr08 = new GmTextureRegion(texture08, 0, 0, texture08Width, texture08Height);
		float topThemeHeight = texture08.getHeight()*scale;
		float topThemeWidth = texture08.getWidth()*scale;
		float topThemePosX = 20.0f*scale;
		float topThemePosY = (protoHeight-topThemeHeight)/2;
		ImageActor imgActor03 = new ImageActor(mTopTheme,tr08,Scaling.stretch,"corrdbg",new Rectangle(topThemePosX,topThemePosY,topThemeWidth,topThemeHeight));
		mTopTheme.addActor(imgActor03);

		// Centres the two buttons and their 10*scale gap inside the background: with a 300-pixel
		// background, 100-pixel buttons and scale 1, (300-200-10)/2 = 45, so search starts at 65
		// and favorite at 65+100+10 = 175. The spacing is computed from the w_searchnonf width for
		// both buttons.
		float spaceOffset = (topThemeWidth-2*protoWidth-10*scale)/2;
		float posX = topThemePosX+ spaceOffset;
		float posY = 0.0f;

		GmTexture texture01 = res.get("w_searchnonf", GmTexture.class);
		int texture01Width = texture01.getWidth();
		int texture01Height = texture01.getHeight();
		GmTextureRegion tr01 = new GmTextureRegion(texture01, 0, 0, texture01Width, texture01Height);
		ImageActor imgActor06;
			
		float texture01scaleWidth = texture01.getWidth()*scale;
		float texture01scaleHeight = texture01.getHeight()*scale;
		imgActor06 = new ImageActor(mTopTheme,tr01,Scaling.stretch,"search",new Rectangle(posX,posY,texture01scaleWidth,texture01scaleHeight));
		imgActor06.setClickListener(topClick);
		mTopTheme.addActor(imgActor06);

		float texture02OffX = posX + imgActor06.getViewportWidth()+10*scale;
		float texture02OffY = posY;
		GmTexture texture02 = res.get("w_favorite_nf", GmTexture.class);
		int texture02Width = texture02.getWidth();
		int texture02Height = texture02.getHeight();
		GmTextureRegion tr02 = new GmTextureRegion(texture02, 0, 0, texture02Width, texture02Height);
		texture01scaleWidth = texture02.getWidth()*scale;
		texture01scaleHeight = texture02.getHeight()*scale;
		imgActor06 = new ImageActor(mTopTheme,tr02,Scaling.stretch,"favorite",new Rectangle(texture02OffX,texture02OffY,texture01scaleWidth,texture01scaleHeight));
		imgActor06.setClickListener(topClick);
		mTopTheme.addActor(imgActor06);

		GmTexture textureClose = res.get("combtn_closenonf", GmTexture.class);
		int textureCloseWidth = textureClose.getWidth();
		int textureCloseHeight = textureClose.getHeight();
		GmTextureRegion trbtnclose = new GmTextureRegion(textureClose, 0, 0, textureCloseWidth, textureCloseHeight);

		texture01scaleWidth = textureClose.getWidth()*scale;
		texture01scaleHeight = textureClose.getHeight()*scale;
		// Right-aligns the close button with a 10*scale margin; getGuideIconInfo case 28 reports
		// this actor's bounds.
		posX = screenWidth-textureClose.getWidth()*scale-10*scale;
		posY = 0.0f;
		imgActor06 = new ImageActor(mTopTheme,trbtnclose,Scaling.stretch,"btnclose",new Rectangle(posX,posY,texture01scaleWidth,texture01scaleHeight));
		imgActor06.setClickListener(new CloseClick());
		mTopTheme.addActor(imgActor06);
	}

	/**
	 * Leaves the world map; the socket listener is removed before finishScreen so no further
	 * answers are dispatched to this screen.
	 */
	public class CloseClick implements ClickListener {
		public void click(Actor actor){
			NetBusiness.RemoveSocketListener(WorldMapGuider.this);
			Game gmGame = (Game)GmEnter.app.getAppListener();
			gmGame.finishScreen();

		}
	}
	/**
	 * Builds the bottom panel: a background centred horizontally and flush with the screen bottom,
	 * five equal action buttons in a row at its bottom, and six label and value text pairs in two
	 * rows above the buttons. The buttons start hidden and get their ids and art from the show*Btn
	 * methods; the value actors are filled by updateTileInfoShow.
	 */
	protected void initBottomMenu() {
		GameText gameText = ConfigRes.instance().getGameText(false);
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if(scale > 1.0f) scale = 1.0f;
		this.mBottomXScale = scale;
		Rectangle viewport = new Rectangle(0,0,screenWidth,screenHeight);
		mBottomMenu = new FrameStage("bottommenu",viewport);

		ButtonClick btnClick = new ButtonClick();

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture04 = res.get("w_btmenubg", GmTexture.class);
		int texture04Width = texture04.getWidth();
		int texture04Height = texture04.getHeight();
		GmTextureRegion tr04 = new GmTextureRegion(texture04, 0, 0, texture04Width, texture04Height);
		ImageActor imgActor04 = null;
		float texture04ScaleWidth = texture04.getWidth()*scale;
		float texture04ScaleHeight = texture04.getHeight()*scale;
		float posX = (screenWidth-texture04ScaleWidth)/2;
		float posY = screenHeight-texture04ScaleHeight;

		// The stage viewport is shrunk to the panel, so its getViewportY is the panel's top edge;
		// flushWorldMapOnScreen uses that to keep the guide tile above the panel.
		mBottomMenu.setViewport(posX,posY,texture04ScaleWidth,texture04ScaleHeight);
		imgActor04 = new ImageActor(mBottomMenu,tr04,Scaling.stretch,"btmenubg",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		mBottomMenu.addActor(imgActor04);

		GmTexture texture05 = res.get("w_default_nf", GmTexture.class);
		int texture05Width = texture05.getWidth();
		int texture05Height = texture05.getHeight();
		GmTextureRegion tr05 = new GmTextureRegion(texture05, 0, 0, texture05Width, texture05Height);

		texture04ScaleWidth = texture05.getWidth()*scale;
		texture04ScaleHeight = texture05.getHeight()*scale;
		float interval = 5.0f*scale;
		// Spreads five buttons with a 5*scale margin at each end and four equal gaps: for a
		// 480-pixel panel and 80-pixel buttons at scale 1, (480-10-400)/4 = 17.5, giving x offsets
		// 5, 102.5, 200, 297.5 and 395 from the panel's left.
		float btnInterval = (texture04.getWidth()*scale-interval*2-texture04ScaleWidth*5)/4;
		float btnStartX = posX + interval;
		posX = btnStartX;
		posY = screenHeight-texture04ScaleHeight-interval;
		ImageActor imgActor05;
		imgActor05 = new ImageActor(mBottomMenu,tr05,Scaling.stretch,"button1",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		imgActor05.setClickListener(btnClick);
		imgActor05.setVisible(false);
		mBottomMenu.addActor(imgActor05);

		posX += texture04ScaleWidth+btnInterval;
		imgActor05 = new ImageActor(mBottomMenu,tr05,Scaling.stretch,"button2",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		imgActor05.setClickListener(btnClick);
		imgActor05.setVisible(false);
		mBottomMenu.addActor(imgActor05);

		posX += texture04ScaleWidth+btnInterval;
		imgActor05 = new ImageActor(mBottomMenu,tr05,Scaling.stretch,"button3",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		imgActor05.setClickListener(btnClick);
		imgActor05.setVisible(false);
		mBottomMenu.addActor(imgActor05);

		posX += texture04ScaleWidth+btnInterval;
		imgActor05 = new ImageActor(mBottomMenu,tr05,Scaling.stretch,"button4",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		imgActor05.setClickListener(btnClick);
		imgActor05.setVisible(false);
		mBottomMenu.addActor(imgActor05);

		posX += texture04ScaleWidth+btnInterval;
		imgActor05 = new ImageActor(mBottomMenu,tr05,Scaling.stretch,"button5",new Rectangle(posX,posY,texture04ScaleWidth,texture04ScaleHeight));
		imgActor05.setClickListener(btnClick);
		imgActor05.setVisible(false);
		mBottomMenu.addActor(imgActor05);
		
		// Font and row height shrink with the scale: at scale 0.75 the font is 12 and each row 16
		// pixels high.
		int fontSize = 16;
		if(scale < 1.0f) {
			fontSize = (int)(fontSize * scale);
		} 
		int wordingHeight = fontSize + 4;
		// text rows sit in the menu space above the buttons
		float menuWidth = texture04.getWidth()*scale;
		float menuHeight = texture04.getHeight()*scale;
		float menuPosX = (screenWidth-menuWidth)/2;
		float menuPosY = screenHeight-menuHeight;
		// Splits the height left above the buttons into three equal gaps around two text rows.
		// With a 150-pixel panel, 80-pixel buttons, interval 5 and 20-pixel rows, blank is 65 and
		// the gap (65-40)/3, about 8.3, so the rows start about 8.3 and 36.7 pixels below the
		// panel top.
		float blankHeight = menuHeight-texture04ScaleHeight-interval;

		interval = (blankHeight-wordingHeight*2)/3;

		// Label columns sit at 11, 42 and 67 percent of the panel width; each value actor starts
		// right after its label's width, and only the value actors' names are looked up later.
		posX = menuPosX+0.11f*menuWidth;
		posY = menuPosY+interval;
		float wordingWidth = 50;
		float wordingWidth2 = 140;

		wordingWidth = (int)(wordingWidth * scale);
		wordingWidth2 = (int)(wordingWidth2 * scale);

		String s = ""+gameText.get("power");
		String tmpString = s+" ";
		TextActor imgActor = new TextActor(mBottomMenu,"txtforce",tmpString,1,fontSize,-1,new Rectangle(posX,posY,wordingWidth,wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu,"txtforcedesc"," ",1,fontSize,-1,new Rectangle(posX,posY,wordingWidth2,wordingHeight));
		mBottomMenu.addActor(imgActor);

		posX = menuPosX+0.11f*menuWidth;
		posY = menuPosY+interval+wordingHeight+interval;
		s = ""+gameText.get("alliance");
		tmpString = s+" ";
		imgActor = new TextActor(mBottomMenu,"txtunion",tmpString,1,fontSize,-1,new Rectangle(posX,posY,wordingWidth,wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu,"txtuniondesc"," ",1,fontSize,-1,new Rectangle(posX,posY,wordingWidth2,wordingHeight));
		mBottomMenu.addActor(imgActor);

		posX = menuPosX+0.42f*menuWidth;
		posY = menuPosY+interval;
		s = ""+gameText.get("level");
		tmpString = s+" ";
		imgActor = new TextActor(mBottomMenu,"txtlevel",tmpString,1,fontSize,-1,new Rectangle(posX,posY,wordingWidth,wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu,"txtlevelvalue"," ",1,fontSize,-1,new Rectangle(posX,posY,wordingWidth2,wordingHeight));
		mBottomMenu.addActor(imgActor);

		posX = menuPosX+0.42f*menuWidth;
		posY = menuPosY+interval+wordingHeight+interval;
		s = ""+gameText.get("coord");
		tmpString = s+" ";
		imgActor = new TextActor(mBottomMenu,"txtcrd",tmpString,1,fontSize,-1,new Rectangle(posX,posY,wordingWidth,wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu,"txtcrdvalue"," ",1,fontSize,-1,new Rectangle(posX,posY,wordingWidth2,wordingHeight));
		mBottomMenu.addActor(imgActor);

		posX = menuPosX+0.67f*menuWidth;
		posY = menuPosY+interval;
		s = ""+gameText.get("name");
		tmpString = s+" ";
		imgActor = new TextActor(mBottomMenu, "txtname", tmpString, 1, fontSize, -1,
				new Rectangle(posX, posY, wordingWidth, wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu, "txtnamedesc", " ", 1, fontSize, -1,
				new Rectangle(posX, posY, wordingWidth2, wordingHeight));
		mBottomMenu.addActor(imgActor);

		posX = menuPosX+0.67f*menuWidth;
		posY = menuPosY+interval+wordingHeight+interval;
		s = "" + gameText.get("distance");
		tmpString = s + " ";
		imgActor = new TextActor(mBottomMenu, "txtdis", tmpString, 1, fontSize, -1,new Rectangle(posX, posY, wordingWidth, wordingHeight));
		mBottomMenu.addActor(imgActor);
		posX += imgActor.getViewportWidth();
		imgActor = new TextActor(mBottomMenu, "txtdisvalue", " ", 1, fontSize, -1,new Rectangle(posX, posY, wordingWidth2, wordingHeight));
		mBottomMenu.addActor(imgActor);
	}

	/**
	 * Carries out the action of whichever button was pressed, keyed by the id the last show*Btn
	 * call gave it, mostly by posting a message to the activity with mCurGmTile. Actions that
	 * start a timed job first compare the matching GmTimerQueue count with the VIP or normal limit
	 * from QueueSize and post a refusal message instead when the queue is full.
	 */
	public class ButtonClick implements ClickListener {
		public void click(Actor actor){
			if(actor.getId() == BTN_ID_DETECT || actor.getId() == BTN_ID_LOOKUP) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(1, 20, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_ATTACK || actor.getId() == BTN_ID_OCCUPY) {
				MainActivity ma = (MainActivity) GmEnter.app;
				GmPlayer player = GmCenter.instance().getPlayer();
				GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				int queue_size = gmTimerQueue.getAtkSize();
				 
				boolean is_vip = GmCenter.instance().getPlayer().mIsVip;
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				// Free-war tiles, and owned tiles while the player is in free war, get a separate
				// message with the tile and skip the queue check.
				if(mCurGmTile.mIsFreeWar) {
					 ma.postMessage(10, 2, 2, mCurGmTile, null);
				} else if(player.mIsFreeWar && mCurGmTile.mOwerId != 0) {
				 	ma.postMessage(10, 2, 2, mCurGmTile, null);
				 } else {
					 // A queue at the limit blocks: with a normal limit of 2 and 2 attacks queued,
					 // 2 >= 2 and the request is refused.
					 if(is_vip)
					    {
						     if(queue_size >= queueSize.mMiliVipAtk)
					              {
					                ma.postMessage(10, 2, 1, null, null);
					                return;
					              }
					     }
				         else
				         {
				     	   if(queue_size >= queueSize.mMiliAtk)
				             {
				                ma.postMessage(10, 2, 1, null, null);
				                return;
				             }
				         }
				 		ma.postMessage(1, 22, 0, mCurGmTile, null);
				 }
		        } else if(actor.getId() == BTN_ID_EXPLORE) {
				MainActivity ma = (MainActivity) GmEnter.app;
				GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				// Explore and dispatch count only actions of their own type from the current city,
				// while attack and envoy use the player's whole attack and mission queues.
				int queue_size = gmTimerQueue.getMiliActionkSize(cityInfo.mCityId,MiliActionType.MILIACTION_EXPLORE);
				boolean is_vip = GmCenter.instance().getPlayer().mIsVip;
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				if(is_vip) {
					if(queue_size >= queueSize.mMiliVipExplore) {
						ma.postMessage(10, 1, 0, null, null);
						return;
					}
				} else {
					if(queue_size >= queueSize.mMiliExplore) {
						ma.postMessage(10, 1, 0, null, null);
						return;
					}
				}
				ma.postMessage(1, 21, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_CREATECITY) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(1, 51, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_MOVECITY) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(9, 4097, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_ENTERCITY) {
		        		// Entering the tile where the own city stands just closes the map, since
		        		// that city is already the current one; positions are compared as ints.
		        		if(((int)mMyCityPos.x == (int)mCurGmTile.mPos.x) && ((int)mMyCityPos.y == (int)mCurGmTile.mPos.y)) {
					NetBusiness.RemoveSocketListener(WorldMapGuider.this);
					Game gmGame = (Game)GmEnter.app.getAppListener();
					gmGame.finishScreen();
					return;
		        		}
		        		GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		        		// For another city the target id is stored in mBakCityId and a request is
		        		// queued; when a city-info answer with errno 0 later arrives,
		        		// onCityInfoResp pushes event 171 and run closes this screen.
		        		cityInfo.mBakCityId.set(mCurGmTile.mCityId);
                                Resource.putNetEvent(2737);
                                NetBusiness.queue(0L,31,3);
                                MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(2, 0, 0, ConfigRes
					.instance().getGameText(false).get("netgetting"), null);
                        } else if (actor.getId() == BTN_ID_RECALLCORPS) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(9, 4098, 0, mCurGmTile, null);
		        } else if (actor.getId() == BTN_ID_SENDMAIL) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(1, 65, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_DISPATCH) {
				MainActivity ma = (MainActivity) GmEnter.app;
				GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				int queue_size = gmTimerQueue.getMiliActionkSize(cityInfo.mCityId,MiliActionType.MILIACTION_DISPATCH);
				boolean is_vip = GmCenter.instance().getPlayer().mIsVip;
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				if(is_vip) {
					if(queue_size >= queueSize.mMiliVipDispatch) {
						ma.postMessage(10, 1, 0, null, null);
						return;
					}
				} else {
					if(queue_size >= queueSize.mMiliDispatch) {
						ma.postMessage(10, 1, 0, null, null);
						return;
					}
				}
				ma.postMessage(1, 66, 0, mCurGmTile, null);
		        } else if(actor.getId() == BTN_ID_TRANSPORT) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(1, 67, 0, mCurGmTile, null);
		        } else if (actor.getId() == BTN_ID_GIVEUP) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(9, 4099, 0, mCurGmTile, null);
		        } else if (actor.getId() == BTN_ID_ENVOY) {
				MainActivity ma = (MainActivity) GmEnter.app;
			   	GmPlayer player = GmCenter.instance().getPlayer();
				GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				int queue_size = gmTimerQueue.getMissionSize(); 
			   	boolean is_vip = player.mIsVip;
				 QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				if(is_vip)
				{
				     if(queue_size >= queueSize.mMiliVipMission)
		                 {
		                     ma.postMessage(10, 3, 1, null, null);
		                     return;
		                 }
				}	
				   else
				   {
					   if(queue_size >= queueSize.mMiliMission)
		                  {
		                      ma.postMessage(10, 3, 1, null, null);
		                      return;
		                  }
				  }
				ma.postMessage(1, 68, 0, mCurGmTile, null);
		 	} else if(actor.getId() == BTN_ID_COLLECT) {
				MainActivity ma = (MainActivity) GmEnter.app;
				ma.postMessage(9, 4100, 0, mCurGmTile, null);
			}
		}
	}

	/**
	 * Scrolls the grid by the drag delta and, when that would reveal empty space on any side,
	 * first adds columns or rows of tile actors there so the view stays covered. Moves of 20
	 * pixels or less from the touch-down point are ignored so taps on tiles do not scroll. Each
	 * side can also shrink the delta so the content stops at the world edge.
	 */
	protected void moveWorldMap(int x, int y, int pointer) {
		int deltaX = GmEnter.input.getDeltaX(pointer);
		int deltaY = GmEnter.input.getDeltaY(pointer);
		int dis = (int)Vector2.dst(mTouchDownPoint.x, mTouchDownPoint.y, x, y);

		if(mWorldMap != null &&  dis > 20) {
			float curX = this.mWorldMap.getScrollX();
			float curY = this.mWorldMap.getScrollY();
			float curContentWidth = this.mWorldMap.getContentWidth();
			float curContentHeight = this.mWorldMap.getContentHeight();
			float curViewportW = this.mWorldMap.getViewportWidth();
			float curViewportH = this.mWorldMap.getViewportHeight();
			float curViewportX = this.mWorldMap.getViewportX();
			float curViewportY = this.mWorldMap.getViewportY();

			// Scroll values are the content's offset against the viewport; adding the delta gives
			// where the left and top edges would land, and a positive result means a gap would
			// open on that side.
			int moveX = (int)(deltaX+curX); //left 
			int moveY = (int)(deltaY+curY);
			mIsMove = true;
			int startWorldX = 0;
			int startWorldY = 0;
			if(moveX > 0) {
				// left 
				int countX = (int)Math.ceil((double)moveX/mTileWidth);
				int countY = (int) Math.ceil((double)curContentHeight/mTileHeight);
				// The tile at the content's top-left corner anchors the new block, which starts
				// countX tile widths to its left and countX world columns lower.
				ImageActor startActor = getHitImageActor(curX,curY);
				if(startActor != null) {
					Vector2 worldXY = getWorldCoord(startActor.getName());
					startWorldX = (int)worldXY.x;
					startWorldY = (int)worldXY.y;
					curX = startActor.getViewportX();
					curY = startActor.getViewportY();
					curX -= mTileWidth*countX;
					startWorldX-=countX;
					// Near the left edge the block is cut at the minimum: anchor world x 3, count
					// 5 and min 0 give a start of -2, so the count becomes 5 - 0 + (-2) = 3 and
					// the start 0. deltaX is then capped at the distance from the block's left
					// edge to the viewport's left, so the content stops there.
					if(startWorldX < (int)mMinWorldPos.x) {
						countX = countX-(int)mMinWorldPos.x+startWorldX;
						startWorldX = (int)mMinWorldPos.x;
						curX = startActor.getViewportX();
						curX -= mTileWidth*countX;
						if(((int)(curViewportX-curX)) < deltaX) {
							deltaX = (int)(curViewportX-curX);
						}
					}
					addTileImageActor(curX,curY,startWorldX,startWorldY,countX,countY);
				}
			}
			// The same for the top, with scroll values read again because a left block may have
			// grown the content. Here the limit is one row above the minimum y, so a row at
			// mMinWorldPos.y-1 can be added.
			if(moveY > 0) {
				// up 
				curX = this.mWorldMap.getScrollX();
				curY = this.mWorldMap.getScrollY();
				curContentWidth = this.mWorldMap.getContentWidth();
				int countY = (int) Math.ceil((double)moveY/mTileHeight);
				int countX = (int) Math.ceil((double) curContentWidth/mTileWidth);
				ImageActor startActor = getHitImageActor(curX,curY);
				if(startActor != null) {
					Vector2 worldXY = getWorldCoord(startActor.getName());
					startWorldX = (int)worldXY.x;
					startWorldY = (int) worldXY.y;
					curX = startActor.getViewportX();
					curY = startActor.getViewportY();
					curY -= mTileHeight * countY;
					startWorldY-=countY;
					if(startWorldY < (int)mMinWorldPos.y-1) {
						countY = countY - ((int)mMinWorldPos.y-1)+startWorldY;
						startWorldY = (int)mMinWorldPos.y-1;
						curY = startActor.getViewportY();
						curY -= mTileHeight * countY;
						if(((int)(curViewportY-curY)) < deltaY) {
							deltaY = (int)(curViewportY-curY);
						}
					}
					addTileImageActor(curX,curY,startWorldX,startWorldY,countX,countY);
				}
			}
			curContentWidth = this.mWorldMap.getContentWidth();
			float lastesRightX = curViewportX+curViewportW;
			// Gap on the right: the viewport's right edge minus where the content's right edge
			// would land. For a 0 to 800 viewport, 864 pixels of content and moveX -100,
			// 800+100-864 = 36 > 0, so one column is appended.
			float lastedOffsetX = lastesRightX - moveX - curContentWidth;
			if(lastedOffsetX > 0) {
				// right 
				curX = this.mWorldMap.getScrollX();
				curY = this.mWorldMap.getScrollY();
				curContentHeight = this.mWorldMap.getContentHeight();
				int countX = (int) Math.ceil((double)lastedOffsetX/mTileWidth);
				int countY = (int) Math.ceil((double) curContentHeight/mTileHeight);
				// The anchor is the tile at the content's top-right corner; new columns start at
				// its right edge with the next world x.
				ImageActor startActor = getHitImageActor(curX+curContentWidth,curY);
				if(startActor != null) {
					Vector2 worldXY = getWorldCoord(startActor.getName());
					startWorldX = (int)worldXY.x;
					startWorldY = (int) worldXY.y;
					curX = startActor.getViewportX();
					curY = startActor.getViewportY();
					curX += startActor.getViewportWidth();
					startWorldX+=1;
					// Past the maximum x no column is added (count 0), and deltaX becomes the
					// distance from the viewport's right edge to the content's right edge when
					// that distance is at least deltaX.
					if(startWorldX > (int)mMaxWorldPos.x) {
						countX = 0;
						startWorldX = (int)mMaxWorldPos.x;
						float lasterRightX = curViewportX + curViewportW ;
						if(((int)(lasterRightX - curX)) >= deltaX) {
							deltaX = (int)(lasterRightX-curX);
						}

					} 
					addTileImageActor(curX,curY,startWorldX,startWorldY,countX,countY);
				}
			}
			curContentHeight = this.mWorldMap.getContentHeight();
			float lastesRightY = curViewportY+curViewportH;
			float lastedOffsetY = lastesRightY - moveY - curContentHeight;
			// The same below, except that the limit is two rows past the maximum y.
			if(lastedOffsetY > 0) {
				// down 
				curX = this.mWorldMap.getScrollX();
				curY = this.mWorldMap.getScrollY();
				curContentWidth = this.mWorldMap.getContentWidth();
				int countY = (int) Math.ceil((double)lastedOffsetY/mTileHeight);
				int countX = (int) Math.ceil((double) curContentWidth/mTileWidth);
				ImageActor startActor = getHitImageActor(curX,curY+curContentHeight);
				if(startActor != null) {
					Vector2 worldXY = getWorldCoord(startActor.getName());
					startWorldX = (int)worldXY.x;
					startWorldY = (int) worldXY.y;
					curX = startActor.getViewportX();
					curY = startActor.getViewportY();
					curY += startActor.getViewportHeight();
					startWorldY+=1;
					if(startWorldY > (int)mMaxWorldPos.y+2) {
						countY = 0;
						startWorldY = (int)mMaxWorldPos.y+2;
						float lasterRightY = curViewportY + curViewportH ;
						if(((int)(lasterRightY - curY)) >= deltaY) {
							deltaY = (int)(lasterRightY-curY);
						}
					} 
					addTileImageActor(curX,curY,startWorldX,startWorldY,countX,countY);
				}
			}
			// The possibly reduced deltas are applied in one step after all new actors exist.
			this.mWorldMap.moveContentBy(deltaX,deltaY);
		}
	}

	/**
	 * Adds xcount by ycount tile actors column by column from the given pixel and world position;
	 * a count of 0 adds nothing. Each gets one of four open-space regions at random, which
	 * flushWorldMapOnScreen may later replace, and only in-bounds coordinates get the click
	 * listener.
	 */
	protected void addTileImageActor(float viewportX,float viewportY,int worldx,int worldy,int xcount,int ycount) {
		if(mWorldMap != null) {
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture01 = res.get("w_openspace1", GmTexture.class);
			GmTextureRegion tr01 = new GmTextureRegion(texture01, 0, 0,
					texture01.getWidth(), texture01.getHeight());
			GmTexture texture02 = res.get("w_openspace2", GmTexture.class);
			GmTextureRegion tr02 = new GmTextureRegion(texture02, 0, 0,
					texture02.getWidth(), texture02.getHeight());
			GmTexture texture03 = res.get("w_openspace3", GmTexture.class);
			GmTextureRegion tr03 = new GmTextureRegion(texture03, 0, 0,
					texture03.getWidth(), texture03.getHeight());
			GmTexture texture04 = res.get("w_openspace4", GmTexture.class);
			GmTextureRegion tr04 = new GmTextureRegion(texture04, 0, 0,
					texture04.getWidth(), texture04.getHeight());
			float offsetX = viewportX;
			float offsetY = viewportY;
			int offsetWorldX = worldx;
			int offsetWorldY = worldy;
			for(int i=0;i<xcount;i++) {
				offsetWorldY = worldy;
				offsetY = viewportY;
				for(int k =0;k<ycount;k++) {
					ImageActor tmpActor = null;	
					int seq = (int)((Math.random() * 100)%4) + 1;
					if(4 == seq) {
						tmpActor = new ImageActor(mWorldMap,tr04,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(offsetX,offsetY,mTileWidth,mTileHeight));	
					} else if(3 == seq) {
						tmpActor = new ImageActor(mWorldMap,tr03,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(offsetX,offsetY,mTileWidth,mTileHeight));	
					} else if(2 == seq) {
						tmpActor = new ImageActor(mWorldMap,tr02,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(offsetX,offsetY,mTileWidth,mTileHeight));	
					} else {
						tmpActor = new ImageActor(mWorldMap,tr01,Scaling.stretch,Integer.toString(offsetWorldX,10) + ","+Integer.toString(offsetWorldY,10),new Rectangle(offsetX,offsetY,mTileWidth,mTileHeight));
					}
					if((offsetWorldX >= mMinWorldPos.x) && (offsetWorldX <= mMaxWorldPos.x)&& (offsetWorldY >= mMinWorldPos.y) && (offsetWorldY <= mMaxWorldPos.y)) {
						tmpActor.setClickListener(mTileClick);
					}	
					this.mWorldMap.addActor(tmpActor);
					offsetWorldY+=1;
					offsetY+=mTileHeight;
				}
				offsetX+=mTileWidth;
				offsetWorldX+=1;
			}
		}
	}

	/**
	 * Maps a pixel position to the tile actor there by arithmetic rather than a scan: it takes the
	 * first ImageActor whose name contains a comma as reference, converts the pixel distance from
	 * it into whole tiles and looks the result up by name. If no actor has that name it falls back
	 * to the stage's hit test, returning null when that finds nothing or a non-ImageActor.
	 */
	protected ImageActor getHitImageActor(float x,float y) {
		ImageActor hitImageActor = null;
		if(mWorldMap != null) {
			List<Actor>   actors = mWorldMap.getActors();
			ImageActor anyActor = null;
			for(int i=0;i<actors.size();i++) {
				Actor tmpActor = actors.get(i);
				String name = tmpActor.getName();
				if(tmpActor instanceof ImageActor) {
					if(name.contains(",")) {
						anyActor = (ImageActor)tmpActor;
						break;
					}
				}
			}
			String worldCoord = anyActor.getName();
			Vector2 worldVector2 = getWorldCoord(worldCoord);
			int curWorldX = (int)worldVector2.x;
			int curWorldY = (int)worldVector2.y;
			float curX = anyActor.getViewportX();
			float curY = anyActor.getViewportY();
			float disX = x-curX;
			float disY = y-curY;
			float absX = Math.abs(disX);
			float absY = Math.abs(disY);
			// The reference tile covers one tile width from its own corner, so positive distances
			// count one tile less than the ceiling and negative ones the full ceiling. With the
			// reference at pixel 0, world x 10 and 96-pixel tiles: x 200 gives ceil(2.08) = 3,
			// world 12; x -50 gives 1, world 9; x exactly 96 gives 1, world 10, so an edge belongs
			// to the earlier tile.
			int xCount = (int)Math.ceil((double)absX/mTileWidth);
			int yCount = (int)Math.ceil((double)absY/mTileHeight);
			if(disX >=0 && disY >=0 ) {
				if( yCount != 0) {
					curWorldY=curWorldY + yCount - 1;
				}
				if(xCount != 0) {
					curWorldX = curWorldX+ xCount - 1;
				}
			} else if(disX >=0 && disY <=0) {
				if(xCount !=0) {
					curWorldX = curWorldX + xCount - 1;
				}
				curWorldY-=yCount;
			} else if(disX <=0 && disY >=0) {
				curWorldX-=xCount;
				if(yCount != 0) {
					curWorldY = curWorldY + yCount - 1;
				}
			} else {
				curWorldX-=xCount;
				curWorldY-=yCount;
			}
			hitImageActor = (ImageActor)this.mWorldMap.findActor(Integer.toString(curWorldX,10) + ","+Integer.toString(curWorldY,10));
			if(hitImageActor == null) {
				Actor retActor = mWorldMap.hit(x, y);
				if(retActor != null) {
					if(retActor instanceof ImageActor) {
						hitImageActor  = (ImageActor)retActor;
					}
				}
			}
		}
		return hitImageActor;
	}

	/**
	 * Parses a tile name back into coordinates; null gives null, and a name without two base-10
	 * numbers around the comma throws from Integer.valueOf, so only tile names should be passed.
	 */
	protected Vector2  getWorldCoord(String xy) {
		Vector2 rect = null;
		if(xy != null) {
			String [] world = xy.split(",");
			rect =new Vector2();
			rect.x = Integer.valueOf(world[0], 10);
			rect.y = Integer.valueOf(world[1], 10);
		}
		return rect;
	}

	protected ImageActor getSelected() {
		ImageActor imageActor = (ImageActor)this.mWorldMap.findActor("mapselected");
		return imageActor;
	}

	/**
	 * Moves the selection marker onto the selected tile and refreshes the bottom panel. While a
	 * guide position exists it replaces mCurGmTile on every call, so a clicked tile is overridden
	 * by the guide tile. Nothing happens when the tile is not cached or its actor is not in the
	 * grid.
	 */
	protected void resetSelected() {
		if((mGuiderPos!=null)) {
			mCurGmTile = mWorldCoord.get(Integer.toString((int)mGuiderPos.x,10) + ","+ Integer.toString((int)mGuiderPos.y,10));
		}
		if(mCurGmTile != null) {
			Vector2 selectedPos = mCurGmTile.mPos;
			ImageActor curActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)selectedPos.x,10) + ","+Integer.toString((int)selectedPos.y,10));
			if(curActor != null) {
				AssetManager res = TextureRes.instance().getAssetManager();
				ImageActor selectedActor = (ImageActor)this.mWorldMap.findActor("mapselected");
				// An existing marker is removed and added again at the new spot so it is appended
				// after actors added since, such as flags; a new one is made untouchable so clicks
				// reach the tile below.
				if(selectedActor != null) {
					this.mWorldMap.removeActor(selectedActor);
					selectedActor.setViewportX(curActor.getViewportX());
					selectedActor.setViewportY(curActor.getViewportY());
				} else {
					GmTexture texture01 = res.get("w_mapselected", GmTexture.class);
					GmTextureRegion tr01 = new GmTextureRegion(texture01, 0, 0,texture01.getWidth(), texture01.getHeight());
					selectedActor = new ImageActor(mWorldMap,tr01,Scaling.stretch,"mapselected",new Rectangle(curActor.getViewportX(),curActor.getViewportY(),mTileWidth,mTileHeight));
					selectedActor.setTouchable(false);
				}
				mWorldMap.addActor(selectedActor);
				updateTileInfoShow(mCurGmTile);
			}
		}
	}
	
	/**
	 * Redraws the ownership overlays of one tile. Old flag and free-war badge are removed, then a
	 * flag is chosen by relation in this priority: own, friend, same union (only for a union id
	 * above 0), any other owner. Unowned tiles get no flag and so no badge. The tile level is
	 * written as text on the tile, except for type 1, whose text is cleared.
	 */
	protected void identifyRelation(GmTile tile) {
		ImageActor imgActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)tile.mPos.x,10) + "flag"+Integer.toString((int)tile.mPos.y,10));
		if(imgActor != null) {
			this.mWorldMap.removeActor(imgActor);
		}
		imgActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)tile.mPos.x,10) + "freewar"+Integer.toString((int)tile.mPos.y,10));
		if(imgActor != null) {
			this.mWorldMap.removeActor(imgActor);
		}
		
		GmPlayer player = GmCenter.instance().getPlayer();
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		ImageActor curActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)tile.mPos.x,10) + ","+Integer.toString((int)tile.mPos.y,10));
		if(tile.mOwerId == player.mPlayerId) {
			texture = res.get("w_mineflag", GmTexture.class);
		} else if(GmCenter.instance().getFriendsList().isMyFriend(tile.mOwerId)) {
			texture = res.get("w_friendflag", GmTexture.class);
		} else if(tile.mUnionId == player.mUnionId && player.mUnionId > 0) {
			texture = res.get("w_unionflag", GmTexture.class);
		} else if(tile.mOwerId != 0 && tile.mOwerId != player.mPlayerId) {
			texture = res.get("w_enemyflag", GmTexture.class);
		}
		if(curActor != null) {
			if(texture != null) {
				float textureW = texture.getWidth();
				float textureH = texture.getHeight();
				// The flag is inset 2.7% of the tile width from the left and 3.3% of the height
				// from the bottom and clipped to fit: on a 96-pixel tile a 40x30 flag lands at
				// x+2.6 and y+96-30-3.2 = y+62.8.
				float offsetW = curActor.getViewportWidth()*0.027f;
				float offsetH = curActor.getViewportHeight()*0.033f;
				if(offsetW+textureW > curActor.getViewportWidth()) {
					textureW = curActor.getViewportWidth()-offsetW-1;
				}
				if(offsetH+textureH > curActor.getViewportHeight()) {
					textureH = curActor.getViewportHeight()-offsetH-1;
				}
				imgActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)tile.mPos.x,10) + "flag"+Integer.toString((int)tile.mPos.y,10));
				float posX = curActor.getViewportX()+offsetW;
				float posY = curActor.getViewportY()+curActor.getViewportHeight()-textureH-offsetH;
				if(imgActor != null) {
					imgActor.setViewportX(posX);
					imgActor.setViewportY(posY);
				} else {
					GmTextureRegion tr01 = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					imgActor = new ImageActor(mWorldMap,tr01,Scaling.stretch,Integer.toString((int)tile.mPos.x,10) + "flag"+Integer.toString((int)tile.mPos.y,10),new Rectangle(posX,posY,textureW,textureH));
					imgActor.setTouchable(false);
					mWorldMap.addActor(imgActor);
				}
				// The free-war badge is centred horizontally at the same bottom inset and clipped
				// to the tile width.
				if(tile.mIsFreeWar) {
					texture = res.get("w_freewar", GmTexture.class);
					textureW = texture.getWidth();
					textureH = texture.getHeight();
					imgActor = (ImageActor)this.mWorldMap.findActor(Integer.toString((int)tile.mPos.x,10) + "freewar"+Integer.toString((int)tile.mPos.y,10));
					if(textureW > curActor.getViewportWidth()) {
						textureW = curActor.getViewportWidth()-1;
					}
					if(offsetH+textureH > curActor.getViewportHeight()) {
						textureH = curActor.getViewportHeight()-offsetH-1;
					}
					posX = curActor.getViewportX()+(curActor.getViewportWidth()-textureW)/2;
					posY = curActor.getViewportY()+curActor.getViewportHeight()-textureH-offsetH;
					if(imgActor != null) {
						imgActor.setViewportX(posX);
						imgActor.setViewportY(posY);
					} else {
						GmTextureRegion tr01 = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						imgActor = new ImageActor(mWorldMap,tr01,Scaling.stretch,Integer.toString((int)tile.mPos.x,10) + "freewar"+Integer.toString((int)tile.mPos.y,10),new Rectangle(posX,posY,textureW,textureH));
						imgActor.setTouchable(false);
						mWorldMap.addActor(imgActor);
					}
					
				}
			}
			if(tile.mType != 1) {
				// Level text size follows Resource.SCALE: 14 below 1, otherwise 16.
				curActor.setTextPadding((curActor.getViewportWidth())*0.9f, 10, 10, (curActor.getViewportHeight())*0.9f);
				curActor.setTextColor(-1);
				if(Resource.SCALE < 1) {
					curActor.setTextSize(14);
				} else {
					curActor.setTextSize(16);
				}
				curActor.setText(Integer.toString(tile.mLevel));
			} else {
				curActor.setText("");
			}
		}
			
	}
	/**
	 * Brings the visible tiles in line with the cache. Starting from the tile at the viewport's
	 * top-left corner it visits enough columns and rows to reach the far edges, swaps each cached
	 * tile's image by type, picks the guide tile, redraws ownership overlays and finally re-places
	 * the selection. On a first initialize it runs before initBottomMenu while the cache is still
	 * empty, so the step reading mBottomMenu has nothing to visit.
	 */
	protected void flushWorldMapOnScreen() {
		float viewportX = this.mWorldMap.getViewportX();
		float viewportY = this.mWorldMap.getViewportY();
		ImageActor imgActor = getHitImageActor(viewportX,viewportY);
		if(imgActor != null) {
			float viewportW = this.mWorldMap.getViewportWidth();
			float viewportH = this.mWorldMap.getViewportHeight();
			float imgX = imgActor.getViewportX();
			float imgY = imgActor.getViewportY();
			float imgWidth = imgActor.getViewportWidth();
			float imgheight = imgActor.getViewportHeight();
			// Width left after the anchor tile, divided into tiles, plus one for the anchor: an
			// 800-pixel viewport with a 96-wide anchor at x -30 leaves 734 pixels, ceil(7.65) = 8,
			// so 9 columns are visited.
			float offsetX = viewportW-imgX-imgWidth;
			float offsetY = viewportH-imgY-imgheight;
			int yCount = (int) Math.ceil((double)offsetY/mTileHeight);
			int xCount = (int) Math.ceil((double)offsetX/mTileWidth);
			xCount +=1; //current 
			yCount +=1; //current
			Vector2 worldXY = getWorldCoord(imgActor.getName());
			int worldX = (int)worldXY.x;
			int worldY = (int)worldXY.y;
			ImageActor tmpImageActor;
			GmTile    tmpTile;
			AssetManager res = TextureRes.instance().getAssetManager();
			for(int i=0;i<xCount;i++) {
				worldY = (int)worldXY.y;
				for(int k=0;k<yCount;k++) {
				        String worldcoord = Integer.toString(worldX,10) + ","+Integer.toString(worldY, 10);
					tmpImageActor = (ImageActor)this.mWorldMap.findActor(worldcoord);
					tmpTile = mWorldCoord.get(worldcoord);
					if(tmpTile != null && tmpImageActor != null) {
						if(tmpTile.mType == 4) {
							GmTexture texture = res.get("w_farmland", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 2){
							GmTexture texture = res.get("w_forest", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 5){
							GmTexture texture = res.get("w_ironmine", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 3){
							GmTexture texture = res.get("w_mineral", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 9){
							GmTexture texture = res.get("w_lakes", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 6){
							GmTexture texture = res.get("w_mountainfort", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 7){
							GmTexture texture = res.get("w_maincity1", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 8){
							GmTexture texture = res.get("w_subcity", GmTexture.class);
							GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
							tmpImageActor.setImgRegionSrc(tr);
						} else if(tmpTile.mType == 1){
							GmTextureRegion tr = tmpImageActor.getImgRegionSrc();
							if(tr != null) {
								GmTexture texture = tr.getGmTexture();
								if(texture != null && (texture.equals(res.get("w_maincity1",GmTexture.class)) || texture.equals(res.get("w_subcity",GmTexture.class)))) {
									int seq = (int)((Math.random() * 100)%4) + 1;
									if(4 == seq) {
										texture = res.get("w_openspace1", GmTexture.class);
									} else if(3 == seq) {
										texture = res.get("w_openspace2", GmTexture.class);
									} else if(2 == seq) {
										texture = res.get("w_openspace3", GmTexture.class);
									} else {
										texture = res.get("w_openspace4", GmTexture.class);
									}
									GmTextureRegion tr1 = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
									tmpImageActor.setImgRegionSrc(tr1);
								}
							}
						}
						GmPlayer player = GmCenter.instance().getPlayer();
						// While the guide is unfinished, the first wild resource tile (types 2, 3,
						// 4, 5 or 9) that lies wholly inside the viewport width, strictly right of
						// and below 0, and above the bottom panel's top edge becomes the guide
						// position. Visiting goes down each column from the left, so the leftmost,
						// then topmost, candidate wins; once set it is not replaced here.
						if( !(player.mGuideFinish) && (tmpTile.mType == 2 ||tmpTile.mType == 3 ||tmpTile.mType == 4 || tmpTile.mType == 5 || tmpTile.mType == 9))
						{
							if(mGuiderPos == null )
							{
								if(tmpImageActor.getViewportX() > 0 && tmpImageActor.getViewportY() > 0 &&( tmpImageActor.getViewportX()+tmpImageActor.getViewportWidth()<  viewportW) && (tmpImageActor.getViewportY()+tmpImageActor.getViewportHeight() <  this.mBottomMenu.getViewportY()))
								{
								    mGuiderPos = getWorldCoord(tmpImageActor.getName());
								}
							}
						}
						
						identifyRelation(tmpTile);
					}
					worldY+=1;
				}
				worldX+=1;
			}
			// Runs after all overlays so the marker is added last.
			resetSelected();
		}
	}

	/**
	 * Guide fallback run after each flush for event 9: when no guide tile was found on screen, it
	 * jumps the grid to a random point within 50 tiles of the own city, clamped to 1 through
	 * max-1, clears the selection and requests that window. Each answer queues event 9 again, so
	 * the jumps repeat until a wild resource tile is visible. With the city at (20,700) and max
	 * 999, x is drawn from 1 to 70 and y from 650 to 750.
	 */
	public void checkIsFindCanExploreWild() {
		int radius = 50;
		if(mGuiderPos == null) {
			Log.e("maptrace", "I have not find the place");
                        Vector2  mNewPos = new Vector2(mMyCityPos);
                        float minX = mMyCityPos.x - radius;
			float maxX =  mMyCityPos.x + radius;
                        float minY = mMyCityPos.y - radius;
                        float maxY = mMyCityPos.y + radius;
                        minX = Math.max(1,minX);
			maxX = Math.min(mMaxWorldPos.x-1,maxX);
			minY = Math.max(1,minY);
			maxY = Math.min(mMaxWorldPos.y-1,maxY);		
			Log.e("maptrace", "minX " + minX + ";maxX " + maxX + ";minY " +minY + ";" + "maxY " + maxY+";");
                        float x = (int)MathUtils.random(minX,maxX);
			float y = (int)MathUtils.random(minY,maxY);
			Log.e("maptrace", "mNewPos is " + x + " " + y);
                        mNewPos.set(x,y);
			initWorldMap(mNewPos);
			mCurGmTile = null;
			requestTileData(mStartWorldPos.x,mStartWorldPos.y,mTileXCount,mTileYCount);
		}
                else
                {
                        Log.e("maptrace", "I find the place");
                }
        }

	
	/**
	 * Open space offers create, move and collect; the two unused buttons get id 0 and are hidden
	 * before the row is recentred.
	 */
	protected void showOpenSpaceBtn() {
		if(mBottomMenu != null) {
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture = null;
			ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
			if(imgActor != null) {
			         imgActor.setVisible(true);
			         imgActor.setId(BTN_ID_CREATECITY);
				 texture = res.get("w_create_nf", GmTexture.class);
				 GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				 imgActor.setImgRegionSrc(tr);
			}
			imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
			if(imgActor != null) {
			         imgActor.setVisible(true);
				 imgActor.setId(BTN_ID_MOVECITY);
				 texture = res.get("w_move_nf", GmTexture.class);
				 GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				 imgActor.setImgRegionSrc(tr);
			}
			imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
			if(imgActor != null) {
			        imgActor.setVisible(true);
				 imgActor.setId(BTN_ID_COLLECT);
				 texture = res.get("w_collect_nf", GmTexture.class);
				 GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				 imgActor.setImgRegionSrc(tr);
			}
			imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
			if(imgActor != null) {
			    imgActor.setVisible(false);
			    imgActor.setId(0);
			}
			imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
			if(imgActor != null) {
			    imgActor.setVisible(false);  
			    imgActor.setId(0);
			}
			adjustBottomButtonPos();
		}
	}

	/**
	 * Actions for a city tile by relation. On the player's own tile, the current city gets lookup
	 * and collect and another own city gets enter, lookup, transport, dispatch and collect.
	 * Friends get detect, envoy, mail and collect; union members detect, mail and collect; other
	 * owners detect, attack, mail and collect. The friend test comes before the union test. If no
	 * test matches, which the nonzero-owner check allows for unowned tiles, the buttons keep their
	 * previous ids and art.
	 */
	protected void showCityBtn(GmTile gmTile) {
		if(mBottomMenu != null) {
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture = null;
			GmPlayer player = GmCenter.instance().getPlayer();
			if(player.mPlayerId == gmTile.mOwerId) {
				if(GmCenter.instance().getGmCityInfo().mCityId == gmTile.mCityId) {
					ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
					if(imgActor != null) {
					         imgActor.setVisible(true);
					     	imgActor.setId(BTN_ID_LOOKUP);
						  texture = res.get("w_lookup_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
					if(imgActor != null) {
					     imgActor.setVisible(true);
					       imgActor.setId(BTN_ID_COLLECT);
						  texture = res.get("w_collect_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
					if(imgActor != null) {
					     imgActor.setVisible(false);
					     imgActor.setId(0);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
					if(imgActor != null) {
					     imgActor.setVisible(false);
					     imgActor.setId(0);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
					if(imgActor != null) {
					     imgActor.setVisible(false);
					     imgActor.setId(0);
					}	
				} else {
					ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
					if(imgActor != null) {
					     imgActor.setVisible(true);
					     imgActor.setId(BTN_ID_ENTERCITY);
						  texture = res.get("w_enter_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
					if(imgActor != null) {
					       imgActor.setVisible(true);
					      imgActor.setId(BTN_ID_LOOKUP);
						  texture = res.get("w_lookup_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
					if(imgActor != null) {
					 imgActor.setVisible(true);
					 imgActor.setId(BTN_ID_TRANSPORT);
					   texture = res.get("w_transport_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
					if(imgActor != null) {
					 imgActor.setVisible(true);
					 imgActor.setId(BTN_ID_DISPATCH);
					   texture = res.get("w_dispatch_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
					imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
					if(imgActor != null) {
					 imgActor.setVisible(true);
					 imgActor.setId(BTN_ID_COLLECT);
						texture = res.get("w_collect_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
				}
			} else if(GmCenter.instance().getFriendsList().isMyFriend(gmTile.mOwerId)) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				         imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				     imgActor.setVisible(true);
				  imgActor.setId(BTN_ID_ENVOY);
					  texture = res.get("w_envoy_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				     imgActor.setId(0);
				}
			} else if(gmTile.mUnionId == player.mUnionId && player.mUnionId > 0) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				         imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				     imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				         imgActor.setVisible(true);
				imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			} else if(gmTile.mOwerId != 0 && gmTile.mOwerId != player.mPlayerId) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				         imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				     imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_ATTACK);
					  texture = res.get("w_attack_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				      imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				   imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			}
			adjustBottomButtonPos();
		}
	}

	/**
	 * Actions for a type 6 tile. The owner gets lookup, then recall or dispatch, then give up and
	 * collect. Friends and union members get detect, mail and collect; other owners detect,
	 * occupy, mail and collect; unowned tiles detect, occupy and collect. Occupy reuses the attack
	 * art but carries BTN_ID_OCCUPY.
	 */
	protected void showCheapCopyBtn(GmTile gmTile) {
		if(mBottomMenu != null) {
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture = null;
			GmPlayer player = GmCenter.instance().getPlayer();
			if(player.mPlayerId == gmTile.mOwerId) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
					imgActor.setVisible(true);
					imgActor.setId(BTN_ID_LOOKUP);
					  texture = res.get("w_lookup_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
					// Recall is offered when any soldier entry on the tile has a count of at least
					// 1; an empty corps list means dispatch.
					boolean isHaveCorps = false;
					GmCorps mCorps = gmTile.mCorps;
					for(int i=0;i<mCorps.getCount();i++) {
						GmSoldier gmSoldier = mCorps.getByIndex(i);
						if(gmSoldier.mNumber >= 1) {
							isHaveCorps = true;
							break;
						}
					}
					if(isHaveCorps) {
				         imgActor.setVisible(true);
				         imgActor.setId(BTN_ID_RECALLCORPS);
					  texture = res.get("w_recall_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
					} else {
						 imgActor.setVisible(true);
						 imgActor.setId(BTN_ID_DISPATCH);
						   texture = res.get("w_dispatch_nf", GmTexture.class);
						  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				         imgActor.setVisible(true);
				         imgActor.setId(BTN_ID_GIVEUP);
					  texture = res.get("w_giveup_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
					imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
				           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}		
			} else if(GmCenter.instance().getFriendsList().isMyFriend(gmTile.mOwerId)) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			} else if(gmTile.mUnionId == player.mUnionId && player.mUnionId > 0) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	 texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			} else if(gmTile.mOwerId != 0 && gmTile.mOwerId != player.mPlayerId) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_OCCUPY);
					  texture = res.get("w_attack_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				   imgActor.setVisible(true);
				imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				   imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			} else {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_OCCUPY);
					  texture = res.get("w_attack_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
			              imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);  
				    imgActor.setId(0);
				}
			}
			adjustBottomButtonPos();
		}
	}

	/**
	 * Actions for a wild resource tile, the only set that can fill all five slots. The owner gets
	 * lookup, recall or dispatch as for type 6, explore, give up and collect; friends and union
	 * members get detect, explore, mail and collect; other owners detect, explore, occupy, mail
	 * and collect; unowned tiles detect, explore, occupy and collect. getExploreImageActorBtn
	 * later finds whichever slot got explore.
	 */
	protected void showWildResBtn(GmTile gmTile) {
		if(mBottomMenu != null) {
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture = null;
			GmPlayer player = GmCenter.instance().getPlayer();
			if(player.mPlayerId == gmTile.mOwerId) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
					imgActor.setVisible(true);
					imgActor.setId(BTN_ID_LOOKUP);
					  texture = res.get("w_lookup_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
					boolean isHaveCorps = false;
					GmCorps mCorps = gmTile.mCorps;
					for(int i=0;i<mCorps.getCount();i++) {
						GmSoldier gmSoldier = mCorps.getByIndex(i);
						if(gmSoldier.mNumber >= 1) {
							isHaveCorps = true;
							break;
						}
					}
					if(isHaveCorps) {
			                 imgActor.setVisible(true);
					imgActor.setId(BTN_ID_RECALLCORPS);
					  texture = res.get("w_recall_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
					} else {
						 imgActor.setVisible(true);
				           	imgActor.setId(BTN_ID_DISPATCH);
					           texture = res.get("w_dispatch_nf", GmTexture.class);
					         GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
						  imgActor.setImgRegionSrc(tr);
					}
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				   imgActor.setVisible(true);
				imgActor.setId(BTN_ID_EXPLORE);
					  texture = res.get("w_explore_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_GIVEUP);
					  texture = res.get("w_giveup_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				     imgActor.setVisible(true);
				imgActor.setId(BTN_ID_COLLECT);
					  texture = res.get("w_collect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}		
			} else if(GmCenter.instance().getFriendsList().isMyFriend(gmTile.mOwerId)) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
			                imgActor.setVisible(true);
				        imgActor.setId(BTN_ID_DETECT);
					     texture = res.get("w_detect_nf", GmTexture.class);
					    GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
			                 imgActor.setVisible(true);
				     imgActor.setId(BTN_ID_EXPLORE);
					  texture = res.get("w_explore_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
			             imgActor.setVisible(true);
				        imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	     texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
			} else if(gmTile.mUnionId == player.mUnionId && player.mUnionId > 0) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				     imgActor.setId(BTN_ID_EXPLORE);
					  texture = res.get("w_explore_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_COLLECT);
			           	  texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
			} else if(gmTile.mOwerId != 0 && gmTile.mOwerId != player.mPlayerId) {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				       imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				     imgActor.setId(BTN_ID_EXPLORE);
					  texture = res.get("w_explore_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				      imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_OCCUPY);
					  texture = res.get("w_attack_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				      imgActor.setId(BTN_ID_SENDMAIL);
					  texture = res.get("w_mail_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				     imgActor.setVisible(true);
				imgActor.setId(BTN_ID_COLLECT);
					  texture = res.get("w_collect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
			} else {
				ImageActor imgActor = (ImageActor)this.mBottomMenu.findActor("button1");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_DETECT);
					  texture = res.get("w_detect_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button2");
				if(imgActor != null) {
				    imgActor.setVisible(true);
				     imgActor.setId(BTN_ID_EXPLORE);
					  texture = res.get("w_explore_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button3");
				if(imgActor != null) {
				      imgActor.setVisible(true);
				   imgActor.setId(BTN_ID_OCCUPY);
					  texture = res.get("w_attack_nf", GmTexture.class);
					  GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
					  imgActor.setImgRegionSrc(tr);
				}
				imgActor = (ImageActor)this.mBottomMenu.findActor("button4");
				if(imgActor != null) {
				  imgActor.setVisible(true);
				  imgActor.setId(BTN_ID_COLLECT);
			           	  texture = res.get("w_collect_nf", GmTexture.class);
				            GmTextureRegion tr = new GmTextureRegion(texture, 0, 0,texture.getWidth(), texture.getHeight());
				            imgActor.setImgRegionSrc(tr);
			       }
				imgActor = (ImageActor)this.mBottomMenu.findActor("button5");
				if(imgActor != null) {
				    imgActor.setVisible(false);
				    imgActor.setId(0);
				}
			}
			adjustBottomButtonPos();
		}
	}

	/**
	 * Recentres the visible buttons as a group with the same gap initBottomMenu computed; hidden
	 * buttons keep their old x. The running x advances on every visible button after slot 0, which
	 * lays them out contiguously as long as button1 is visible, as every branch of the show*Btn
	 * methods makes it.
	 */
	protected void adjustBottomButtonPos() {
		int buttonNum = 0;
		String [] buttonStrings = {"button1","button2","button3","button4","button5"};
		ImageActor imgActor;
		int i;
		for(i=0;i<buttonStrings.length;i++) {
			imgActor = (ImageActor)mBottomMenu.findActor(buttonStrings[i]);
			if(imgActor.isVisible()) {
				buttonNum++;
			}
		}

		int screenWidth = GmEnter.graphics.getWidth();
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("w_btmenubg", GmTexture.class);
		float texture04ScaleWidth = texture.getWidth()*mBottomXScale;
		float posX = (screenWidth-texture04ScaleWidth)/2;
		GmTexture texture05 = res.get("w_default_nf", GmTexture.class);
		texture04ScaleWidth = texture05.getWidth()*mBottomXScale;
		float interval = 5.0f*mBottomXScale;
		float btnInterval = (texture.getWidth()*mBottomXScale-interval*2-texture04ScaleWidth*5)/4;
		// Offset of the group inside the panel: with a 480-pixel panel, 80-pixel buttons, a 17.5
		// gap and three visible buttons, (480-240-35)/2 = 102.5.
		float startPosX = (texture.getWidth()*mBottomXScale-texture04ScaleWidth*buttonNum-(buttonNum-1)*btnInterval)/2;

		// posy carries an x position: the panel's left edge plus that offset.
		float posy = posX+startPosX;
		for(i=0;i<buttonStrings.length;i++) {
			imgActor = (ImageActor)mBottomMenu.findActor(buttonStrings[i]);
			if(imgActor.isVisible()) {
				if(i!=0) {
					posy = posy+ texture04ScaleWidth + btnInterval;
				}
				imgActor.setViewportX(posy);
			}
		}
	}

	/**
	 * Fills the bottom panel for a tile and swaps the action buttons by type: 2, 3, 4, 5 and 9 are
	 * wild resources, 6 uses showCheapCopyBtn, 7 and 8 show the city name and city actions, 1 is
	 * open space. Other types leave the name text and buttons as they were. Owner and union fall
	 * back to the nothing text when their id is 0.
	 */
	protected void updateTileInfoShow(GmTile tile) {
		if(mBottomMenu != null && tile != null) {
			GameText gameText = ConfigRes.instance().getGameText(false);
			TextActor txtActor = (TextActor)this.mBottomMenu.findActor("txtcrdvalue");
			String coord = "("+(int)tile.mPos.x+","+(int)tile.mPos.y+")";
			txtActor.setText(coord);
			txtActor = (TextActor)this.mBottomMenu.findActor("txtnamedesc");
			if(tile.mType == 4) {
				txtActor.setText(gameText.get("cropland"));
				showWildResBtn(tile);
			} else if(tile.mType == 2){
				txtActor.setText(gameText.get("forest"));
				showWildResBtn(tile);
			} else if(tile.mType == 5){
				txtActor.setText(gameText.get("ironmine"));
				showWildResBtn(tile);
			} else if(tile.mType == 3){
				txtActor.setText(gameText.get("stonemine"));
				showWildResBtn(tile);
			} else if(tile.mType == 9){
				txtActor.setText(gameText.get("lakes"));
				showWildResBtn(tile);
			} else if(tile.mType == 6){
				txtActor.setText(gameText.get("mountainfort"));
				showCheapCopyBtn(tile);
			} else if(tile.mType == 7){
				txtActor.setText(tile.mCityName);
				showCityBtn(tile);
			} else if(tile.mType == 8){
				txtActor.setText(tile.mCityName);
				showCityBtn(tile);
			} else if(tile.mType == 1){
				txtActor.setText(gameText.get("space"));
				showOpenSpaceBtn();
			}
			txtActor = (TextActor)this.mBottomMenu.findActor("txtforcedesc");
			if(tile.mOwerId != 0) {
				txtActor.setText(tile.mOwerName);
			} else {
				txtActor.setText(gameText.get("nothing"));
			}
			txtActor = (TextActor)this.mBottomMenu.findActor("txtuniondesc");
			if(tile.mUnionId != 0) {
				txtActor.setText(tile.mUnionName);
			} else {
				txtActor.setText(gameText.get("nothing"));
			}
			txtActor = (TextActor)this.mBottomMenu.findActor("txtlevelvalue");
			txtActor.setText(Integer.toString(tile.mLevel));
			txtActor = (TextActor)this.mBottomMenu.findActor("txtdisvalue");
			// Distance text is the straight-line tile distance times 30 passed to formatTime: city
			// (10,10) and tile (13,14) are 5 apart, giving 150.
			String disTime = GmTools.formatTime((long)(Vector2.dst(mMyCityPos.x, mMyCityPos.y, tile.mPos.x,tile.mPos.y)*30));
			txtActor.setText(disTime);
		}
	}

	/**
	 * Requests tiles for the window whose top-left is (startX, startY), walking mTileXCount
	 * columns by mTileYCount rows and keeping only in-bounds coordinates absent from the cache. If
	 * nothing is missing and no extra refresh is pending it queues event 9 so cached data is
	 * drawn; otherwise it sends one getTiles request. With a 9-wide window starting at x 995 and
	 * max 999, only columns 995 to 999 are considered.
	 */
	public void requestTileData(float startX, float startY, int counterX,
			int counterY) {
		ArrayList<Position> worldList = new ArrayList<Position>();
		int offsetWorldX = (int) startX;
		int offsetWorldY = (int) startY;
		boolean isInCache = true;
		int i;
		for (i = 0; i < mTileXCount; i++) {
			offsetWorldY = (int) startY;
			for (int k = 0; k < mTileYCount; k++) {
				if ((offsetWorldX >= mMinWorldPos.x)&& (offsetWorldX <= mMaxWorldPos.x) && (offsetWorldY >= mMinWorldPos.y)&& (offsetWorldY <= mMaxWorldPos.y)) {
					Position.Builder pos = Position.newBuilder();
					pos.setX(offsetWorldX);
					pos.setY(offsetWorldY);
					String coord = Integer.toString(offsetWorldX, 10) + ","+ Integer.toString(offsetWorldY, 10);
					offsetWorldY += 1;
					if (!mWorldCoord.containsKey(coord)) {
						isInCache = false;
						worldList.add(pos.build());
					}
				} else {
					offsetWorldY += 1;
				}
			}
			offsetWorldX += 1;
		}
		Vector2 vector;
		// Explicit refresh coordinates are sent even if cached, forcing a network round; the list
		// is emptied so each is sent once.
		for (i = 0; i < mUpdateTileList.size(); i++) {
			vector = mUpdateTileList.get(i);
			Position.Builder pos = Position.newBuilder();
			pos.setX((int) vector.x);
			pos.setY((int) vector.y);
			worldList.add(pos.build());
			isInCache = false;
		}
		mUpdateTileList.clear();
		if (isInCache) {
			// check cache data 
			pushEvent(9);
			GmEnter.app.postRunnable(this);
		} else {
			// On a network round the selected tile is added even though it is cached, so its panel
			// data is refreshed by the answer.
			if (mCurGmTile != null) {
				Position.Builder pos = Position.newBuilder();
				pos.setX((int) mCurGmTile.mPos.x);
				pos.setY((int) mCurGmTile.mPos.y);
				worldList.add(pos.build());
			}
			// net update data 
			NetBusiness.getTiles(worldList);
			MainActivity ma = (MainActivity) GmEnter.app;
			ma.postMessage(2,0,0, ConfigRes.instance().getGameText(false).get("netgetting"),null);
		}
	}

	/**
	 * Routes socket messages: for what 61442, arg1 selects the answer handler, obj is the payload
	 * and arg2 the error number; 61441 with arg1 37 and a nonzero arg2 goes to onSendError; 61446
	 * goes to onNetTimeout. Returns true when a handler took the message and false for anything
	 * else.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch(msg.what) {
                case 61441:
                        if(37 == msg.arg1 && msg.arg2 != 0) {
                                return onSendError();
                        }
                        break;
		case 61442:
			if(37 == msg.arg1) {
				return onTileDataResp((TilesAnswer)msg.obj,msg.arg2);
			} else if(44 == msg.arg1) { //CITYINFO_ANSWER
				return onCityInfoResp((CityInfoAnswer)msg.obj,msg.arg2);
			} else if(18 == msg.arg1) {
				return onMigrateCityResp((CapitalMoveAnswer) msg.obj,msg.arg2);
			} else if(52 == msg.arg1) {
				return onWithdrawResp((CommonAnswer)msg.obj,msg.arg2);
			} else if(84 == msg.arg1) {
				return onGiveuplandResp((CommonAnswer)msg.obj,msg.arg2);
			} else if(88 == msg.arg1) {
				return onWhereYouAreResp((IamHere)msg.obj,msg.arg2);
			}
			break;
		case 61446:
			return onNetTimeout();
		}
		return false;
	}
        /**
         * Send and timeout failures post message 3 and then message 4 with their text, returning
         * true so the message counts as handled.
         */
        protected boolean onSendError() {
                MainActivity ma = (MainActivity) GmEnter.app;
                ma.postMessage(3, 0, 0, null, null);
                ma.postMessage(4, 0, 0, ConfigRes
                    .instance().getGameText(false).get("sendfail"), null);
                return true;
        }

	protected boolean onNetTimeout() {
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		ma.postMessage(4, 0, 0, ConfigRes
				.instance().getGameText(false).get("nettimeout"), null);
		return true;
	}

	/**
	 * Only a successful answer queues 171, the event that closes the screen; on failure the screen
	 * stays.
	 */
	protected boolean onCityInfoResp(CityInfoAnswer ca,int errno) {
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if(ca != null && 0 == errno) {
			pushEvent(171);
			GmEnter.app.postRunnable(this);
		}
		return true;
	}

	/**
	 * Merges tiles into the cache, overwriting by coordinate. Event 9 is queued even on failure so
	 * the redraw and the guide search still run with what the cache holds.
	 */
	protected boolean onTileDataResp(TilesAnswer ta,int errno) {
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if(ta != null && 0==errno) {
			int count = ta.getTilesCount();
			for (int i = 0; i < count; i++) {
				GmTile gmTile = new GmTile();
				Tile tmpTile = ta.getTiles(i);
				gmTile.setTile(tmpTile);
				String coord = Integer.toString((int) gmTile.mPos.x, 10) + ","+ Integer.toString((int) gmTile.mPos.y, 10);
				mWorldCoord.put(coord, gmTile);
			}
		} else {
			ma.postMessage(4, 0, 0, ConfigRes
					.instance().getGameText(false).get("mapupdatefail"), null);
		}
		pushEvent(9);
		GmEnter.app.postRunnable(this);
		return true;
	}

	/**
	 * Re-requests the current window after a successful move; cached coordinates are skipped
	 * there, so besides missing tiles only mCurGmTile, if set, is fetched again.
	 */
	protected boolean onMigrateCityResp(CapitalMoveAnswer ca,int errno) {

		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if(ca != null && 0 == errno) {
			requestTileData(mStartWorldPos.x,mStartWorldPos.y,mTileXCount,mTileYCount);
		}
		return true;
	}

	protected boolean onGiveuplandResp(CommonAnswer ca,int errno) {

		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if(ca != null && 0 == errno) {
			updateWorldMap();
		}
		return true;
	}

	/**
	 * Unlike the other handlers, message 3 is posted only on failure, where the errno's configured
	 * description is shown, or netdatafail when none exists. On success the position becomes the
	 * search target and event 186 recentres the map in run.
	 */
	protected boolean onWhereYouAreResp(IamHere ca,int errno) {
		if(ca == null || (0 != errno)) {
			
			    MainActivity ma = (MainActivity) GmEnter.app;
			    ma.postMessage(3, 0, 0, null, null);
			    ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
			    ErrorInfo errorInfo = errorMessage.getErrorInfo(errno);
			    String errorText = null;
			    if(errorInfo != null) {
			    	 errorText = errorInfo.mDesc;
			    } else {
			    	 errorText = ConfigRes.instance().getGameText(false).get("netdatafail");
			    }
			    ma.postMessage(4, 0, 0,errorText, null);
				return true;
			}
		Position pos = ca.getPos();

		int posX = pos.getX();
		int posY = pos.getY();
		setSearchPos(posX, posY);
		pushEvent(186);
		GmEnter.app.postRunnable(this);
		return true;
	}

	protected boolean onWithdrawResp(CommonAnswer ca,int errno) {
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		if(ca != null && 0 == errno) {
			updateWorldMap();
		}
		return true;
	}

	/**
	 * Drains the event queue. 9 redraws from the cache and checks the guide; 171 and 200 leave the
	 * screen, 200 also clearing instance; 181 refreshes tiles and city data; 186 recentres on the
	 * search position when it lies inside the bounds, compared as ints; 176 does nothing. Events
	 * pushed while draining, such as a 9 from requestTileData over a cached window, re-enter the
	 * reentrant lock and, since the loop re-reads size, run in the same pass before clear.
	 */
	@Override
	public void run() {
		if(!mIsDispose) {
			synchronized(mEvents) {
				for(int k=0;k<mEvents.size;k++) {
					int event = mEvents.get(k);
					if(9 == event) {
						flushWorldMapOnScreen();
						checkIsFindCanExploreWild();
					} else if(171 == event) {
						NetBusiness.RemoveSocketListener(WorldMapGuider.this);
						Game gmGame = (Game)GmEnter.app.getAppListener();
						gmGame.finishScreen();
					} else if(176 == event) { 
						
					} else if(181 == event) {
						updateWorldMap();
					} else if (186==event){
						if(((int)mSearchPos.x>=(int)mMinWorldPos.x)&&
				       	   ((int)mSearchPos.y>=(int)mMinWorldPos.y)&&
				               ((int)mSearchPos.x<=(int)mMaxWorldPos.x)&& 
				               ((int)mSearchPos.y<=(int)mMaxWorldPos.y))
						{
							initWorldMap(mSearchPos);
							mCurGmTile = null;
							requestTileData(mStartWorldPos.x,mStartWorldPos.y,mTileXCount,mTileYCount);
						}
					} else if(200 == event ) {
						NetBusiness.RemoveSocketListener(WorldMapGuider.this);
						Game gmGame = (Game)GmEnter.app.getAppListener();
						gmGame.finishScreen();
						WorldMapGuider.instance = null;
					}
				}
				mEvents.clear();
			}
		}
	}
	/**
	 * Re-requests the current window and asks the server to sync corps, player level, production,
	 * resources and reputation for the current city.
	 */
	protected void updateWorldMap() {
		requestTileData(mStartWorldPos.x,mStartWorldPos.y,mTileXCount,mTileYCount);
		GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
		eCommand ec = eCommand.SYNC_STH;
		Instruction.Builder cmdBuilder = Instruction.newBuilder();
		cmdBuilder.setCmd(ec);
		varDatPackReq.setCityId(gmCityInfo.mCityId);
		varDatPackReq.setCmd(cmdBuilder);
		varDatPackReq.setSyncCorps(true);
		varDatPackReq.setSyncPlayerLevel(true);
		varDatPackReq.setSyncProd(true);
		varDatPackReq.setSyncRes(true);
		varDatPackReq.setSyncReputation(true);
		VarDatPackReq varDatPackReq2 = varDatPackReq.build();
		NetBusiness.getVarData(varDatPackReq2,82);
	}
	/**
	 * Writes the search coordinates as text onto the top-bar actors named posx and posy.
	 */
	protected void updateSearchCoordInfo() {
		ImageActor imgActor =  (ImageActor)this.mTopTheme.findActor("posx");
		imgActor.setText(Integer.toString((int)mSearchPos.x));
		imgActor =  (ImageActor)this.mTopTheme.findActor("posy");
		imgActor.setText(Integer.toString((int)mSearchPos.y));
	}

	protected void updateTileData() {

	}
	/**
	 * Keycode 4 is the Android back key; it leaves the map the same way CloseClick does and
	 * reports the key handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		boolean handled = false;
		if(keycode == 4) {
			NetBusiness.RemoveSocketListener(WorldMapGuider.this);
			Game gmGame = (Game)GmEnter.app.getAppListener();
			gmGame.finishScreen();
			handled = true;
		} 
		return handled;
	}
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Until the player's guide is finished, touches are swallowed and reported handled. Afterwards
	 * the bottom panel, then the top bar, then the map get the touch, the first taker winning, and
	 * all are skipped while an event 9 is pending.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer,int button) {
		boolean handled = true;
		GmPlayer player = GmCenter.instance().getPlayer();
		if(player.mGuideFinish) {
			// Recorded before the pending-event check so the next drag measures from this point.
			mTouchDownPoint.set(x,y);
			if(!mEvents.contains(9)) {
				handled = false;
				if(mBottomMenu != null) {
					handled = mBottomMenu.touchDown(x,y,pointer,button);
				}
				if(!handled && (mTopTheme != null)) {
					handled = mTopTheme.touchDown(x, y, pointer, button);
				}
				if(!handled && (mWorldMap != null)) {
					handled = mWorldMap.touchDown(x, y, pointer, button);
				}
			}
		}
		return handled;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean handled = true;
		GmPlayer player = GmCenter.instance().getPlayer();
		if(player.mGuideFinish) {
			if(!mEvents.contains(9)) {
				handled = false;
				if(mBottomMenu != null) {
					handled = mBottomMenu.touchUp(x,y,pointer,button);
				}
				if(!handled && (mTopTheme != null)) {
					handled = mTopTheme.touchUp(x, y, pointer, button);
				}
		
				if(!handled && (mWorldMap != null)) {
					handled = mWorldMap.touchUp(x, y, pointer, button);
				}
		
				// Only a release that no stage claimed ends a drag: actors outside the view are
				// cleared and the window now visible is requested once.
				if(!handled) {
					if(mIsMove && !mIsDispose) {
						mWorldMap.clearSpillActor();
						calculateTilesReqData();
						mIsMove = false;
					}
				}
			}
		}
			return handled;
	}

	/**
	 * Scrolling happens here before the map stage gets the drag; the stage's result decides what
	 * is reported.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean handled = true;
		GmPlayer player = GmCenter.instance().getPlayer();
		if(player.mGuideFinish) {
				if(!mEvents.contains(9)) {
					moveWorldMap(x,y,pointer);
					handled = false;
					if(mWorldMap != null) {
						handled = mWorldMap.touchDragged(x, y, pointer);
					}
				}
			}
			return handled;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Draw order is map, top bar, bottom panel, border, so the border lies over everything and
	 * both panels over the tiles.
	 */
	@Override
	public void render(float delta) {
		if(mWorldMap != null)
		{
			mWorldMap.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if(mTopTheme != null) {
			mTopTheme.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if(mBottomMenu != null) {
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if(mBorder != null) {
			mBorder.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
	}

	@Override
	public void resize(int width, int height) {		
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Marks the screen disposed so a run already posted does nothing, empties the event queue and
	 * unloads the world map textures.
	 */
	@Override
	public void dispose() {
		mIsDispose = true;
		mEvents.clear();
		MainActivity ma = (MainActivity) GmEnter.app;
		ma.postMessage(3, 0, 0, null, null);
		TextureRes.instance().unloadWorldMap();
	}

	/**
	 * Appends under the mEvents monitor, the same lock run holds while draining, so a code pushed
	 * from the socket side waits until a drain and its clear have finished.
	 */
	public void pushEvent(int ev) {
		synchronized(mEvents) {
			mEvents.add(ev);
		}
	}

	/**
	 * Removes the oldest code, or returns -1 when the queue is empty.
	 */
	public int popEvent() {
		int ev = -1;
		synchronized(mEvents) {
			if(mEvents.size > 0) {
				ev = mEvents.removeIndex(0);
			}
		}
		return ev;
	}
	/**
	 * Full-screen border image drawn last by render; no click listener is set on it.
	 */
	protected void initBorder() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		mBorder = new FrameStage("border",new Rectangle(0,0,screenWidth,screenHeight));
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture08 = res.get("w_border", GmTexture.class);
		GmTextureRegion tr08 = new GmTextureRegion(texture08, 0, 0, texture08.getWidth(), texture08.getHeight());
		ImageActor imageActor = new ImageActor(mBorder,tr08,new Rectangle(0,0,screenWidth,screenHeight));
		mBorder.addActor(imageActor);
	}
	/**
	 * Search posts its request without a tile; favorite passes mCurGmTile, which is null before
	 * any selection.
	 */
	public class TopMenuClick implements ClickListener {
		public void click(Actor actor){
			 if(actor.getName() == "search") {
			         MainActivity ma = (MainActivity) GmEnter.app;
				  ma.postMessage(9, 4101, 0, null, null);
			} else if(actor.getName() == "favorite") {
				 MainActivity ma = (MainActivity) GmEnter.app;
				 ma.postMessage(1, 69, 0, mCurGmTile, null);
			}
		}
	}
	/**
	 * Only tiles inside the world bounds carry this listener. A tile not yet in the cache is
	 * ignored; otherwise it becomes the selection, the panel is filled and the marker moved,
	 * though resetSelected swaps in the guide tile when a guide position exists.
	 */
	public class TileClick implements ClickListener {
		public void click(Actor actor){
			String coord = actor.getName();
			GmTile tmpTile = mWorldCoord.get(coord);
			if(tmpTile != null) {
				mCurGmTile = tmpTile;
				updateTileInfoShow(mCurGmTile);
				mDefaultPos.set(mCurGmTile.mPos);
				resetSelected();
			}
		}
	}
	/**
	 * Returns the first of button1 to button5 whose id is BTN_ID_EXPLORE; if none has it, the loop
	 * ends on button5, which is returned.
	 */
	private ImageActor getExploreImageActorBtn()
	{
	   ImageActor btnActor=null;
	   String name;
	   for(int i=1;i<=5;i++)
	   {
	     name="button"+i;
	     btnActor = (ImageActor)this.mBottomMenu.findActor(name);
	     if( BTN_ID_EXPLORE == btnActor.getId())
	     {
	        break ;
	     }
	   }
	   return  btnActor;
	}
	/**
	 * Screen bounds of the element a guide step points at: 24 is the guide tile actor, which needs
	 * mGuiderPos set and that tile in the grid, 25 the explore button, 28 the close button. Any
	 * other number returns null.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo)
	{
			gameGuider.guideIconInfo iconInfo =null;
			String name=null;
			ImageActor iconActor;
			ImageActor temIconActor=null;
			switch(gIconNo)
			{
				case 24: //引导的野地
					iconInfo = new gameGuider.guideIconInfo();
					
					name=  ""+((int)mGuiderPos.x)+","+((int)mGuiderPos.y);
					iconActor = (ImageActor)this.mWorldMap.findActor(name);
					iconInfo.mIconWidth =iconActor.getViewportWidth(); 
					iconInfo.mIconHeight = iconActor.getViewportHeight();
					iconInfo.mIconX = iconActor.getViewportX();
					iconInfo.mIconY = iconActor.getViewportY();
					break;
				case 25: //点击探测界面的按钮
					iconInfo = new gameGuider.guideIconInfo();
					temIconActor = getExploreImageActorBtn();
					iconInfo.mIconWidth = temIconActor.getViewportWidth(); 
					iconInfo.mIconHeight = temIconActor.getViewportHeight();
					iconInfo.mIconX = temIconActor.getViewportX();
					iconInfo.mIconY =temIconActor.getViewportY();
					iconInfo.mTextSize =	temIconActor.getTextSize();
					break;
				case 28: //点击探测界面的退出 按钮
					iconInfo = new gameGuider.guideIconInfo();
					temIconActor = (ImageActor)this.mTopTheme.findActor("btnclose");
					iconInfo.mIconWidth = temIconActor.getViewportWidth(); 
					iconInfo.mIconHeight = temIconActor.getViewportHeight();
					iconInfo.mIconX = temIconActor.getViewportX();
					iconInfo.mIconY =temIconActor.getViewportY();
					iconInfo.mTextSize =	temIconActor.getTextSize();
					break;
				default:
					break;
			}
			return iconInfo;
		}
	
	/**
	 * After a drag, finds the tile at the viewport's top-left and counts the columns and rows
	 * needed to reach the far edges plus the anchor, as flushWorldMapOnScreen does, stores them as
	 * the new window and requests it. For a 480-pixel-high viewport, an anchor at y -40 and
	 * 96-pixel tiles, 480+40-96 = 424 gives ceil(4.42) = 5, plus one makes 6 rows.
	 */
	protected void calculateTilesReqData() {
		float viewportX = mWorldMap.getViewportX();
		float viewportY = mWorldMap.getViewportY();
		ImageActor imgActor = getHitImageActor(viewportX, viewportY);
		if (imgActor != null) {
			float viewportW = mWorldMap.getViewportWidth();
			float viewportH = mWorldMap.getViewportHeight();
			float imgX = imgActor.getViewportX();
			float imgY = imgActor.getViewportY();
			float imgWidth = imgActor.getViewportWidth();
			float imgheight = imgActor.getViewportHeight();
			float offsetX = viewportW - imgX - imgWidth;
			float offsetY = viewportH - imgY - imgheight;
			int yCount = (int) Math.ceil((double) offsetY / mTileHeight);
			int xCount = (int) Math.ceil((double) offsetX / mTileWidth);
			xCount += 1; // current
			yCount += 1; // current
			Vector2 worldXY = getWorldCoord(imgActor.getName());
			int worldX = (int) worldXY.x;
			int worldY = (int) worldXY.y;
			mStartWorldPos.x = worldX;
			mStartWorldPos.y = worldY;
			mTileXCount = xCount;
			mTileYCount = yCount;
			requestTileData(worldX, worldY, xCount, yCount);
		}
	}
	/**
	 * Reports the flag set by dispose.
	 */
	@Override
	public boolean isDispose() {
		return mIsDispose;
	}
}

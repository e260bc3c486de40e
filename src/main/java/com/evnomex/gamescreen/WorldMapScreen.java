/*
 * Drives a scrollable world map screen that shows a grid of tile image actors named by their "x,y"
 * world coordinate and a bottom panel of five reusable buttons whose actions depend on the
 * selected tile's type and owner. Tile records are fetched through NetBusiness by requestTileData
 * and cached in mWorldCoord by onTileDataResp, which then queues event 9 into mEvents and posts
 * this object as a Runnable. run() drains mEvents under its own lock and redraws, rebuilds or
 * closes the screen, so mEvents is the state shared between the socket handlers and run().
 * Dragging first adds placeholder tile actors along the edges it is about to expose and then
 * scrolls the map stage, and lifting the finger after a drag requests tiles for the new window.
 * Button clicks check timed action queue limits where needed and post messages to MainActivity.
 * initialize reads mMyCityPos and the world bounds, so setCityPos and the bound setters belong
 * before it.
 */
package com.evnomex.gamescreen;

import android.os.Message;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.gameguider.gameGuider;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import dataeye.DataEye;

import gameengine.Game;
import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.GmTools;
import gameengine.utils.IntArray;
import gameengine.utils.ObjectMap;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

public class WorldMapScreen implements SocketMsgListener, Screen, Runnable {
	
    public static final int TOP_RESERVE_SPACE = 1;
    /**
     * Row offset used by moveWorldMap when a downward drag reaches past mMaxWorldPos.y: the next
     * row is then pinned at mMaxWorldPos.y + 2.
     */
    public static final int BOTTOM_RESERVE_SPACE = 2;
    
    /**
     * Ids assigned to the five bottom buttons by the show...Btn methods; ButtonClick dispatches on
     * them, and a hidden button gets id 0 so it matches none of them.
     */
    public static final int BTN_ID_CREATECITY = 0x64;
    public static final int BTN_ID_MOVECITY = 0x65;
    public static final int BTN_ID_ENTERCITY = 0x66;
    public static final int BTN_ID_COLLECT = 0x67;
    public static final int BTN_ID_DETECT = 0x68;
    public static final int BTN_ID_ATTACK = 0x69;
    public static final int BTN_ID_SENDMAIL = 0x6A;
    public static final int BTN_ID_RECALLCORPS = 0x6B;
    public static final int BTN_ID_EXPLORE = 0x6C;
    public static final int BTN_ID_LOOKUP = 0x6D;
    public static final int BTN_ID_OCCUPY = 0x6E;
    public static final int BTN_ID_DISPATCH = 0x6F;
    public static final int BTN_ID_ENVOY = 0x70;
    public static final int BTN_ID_GIVEUP = 0x71;
    public static final int BTN_ID_TRANSPORT = 0x72;
    
    /**
     * Pixel size of one tile, copied from the w_openspace4 texture in initWorldMap. All grid
     * arithmetic divides by these, so initWorldMap must run before any drag, hit test or redraw.
     */
    private int mTileWidth = 0;
    private int mTileHeight = 0;
    /**
     * Column and row counts of the current request window. initWorldMap sets them to cover the
     * screen, e.g. an 800x480 screen with 100x100 tiles gives ceil(8.0) = 8 columns and ceil(4.8)
     * = 5 rows, and calculateTilesReqData replaces them after each drag.
     */
    private int mTileXCount = 0;
    private int mTileYCount = 0;
    
    /**
     * Set by moveWorldMap once a drag passes the 20 pixel threshold; touchUp only requests new
     * tile data when it is set, then clears it.
     */
    private boolean mIsMove = false;
    
    /**
     * World coordinate of the player's city; it centres the first map, feeds the distance text in
     * updateTileInfoShow and decides whether the enter button just closes the screen.
     */
    private Vector2 mMyCityPos = new Vector2();
    /**
     * Inclusive world bounds. Tiles outside them are still drawn as placeholders but get no click
     * listener and are never requested from the server.
     */
    private Vector2 mMinWorldPos = new Vector2(0, 0);
    private Vector2 mMaxWorldPos = new Vector2(999, 999);
    /**
     * World coordinate of the top-left tile of the current request window; paired with mTileXCount
     * and mTileYCount it defines what requestTileData asks for.
     */
    private Vector2 mStartWorldPos = new Vector2();
    /**
     * Position returned by the search reply; event 186 in run() rebuilds the map around it when it
     * lies inside the bounds.
     */
    private Vector2 mSearchPos = new Vector2(0, 0);
    /**
     * Tile coordinate that resetSelected moves the selection frame to; set to the map centre on
     * rebuild and to the clicked tile on each tile click.
     */
    private Vector2 mDefaultPos = new Vector2(0, 0);
    /**
     * Screen point of the latest touch down, used as the origin of the 20 pixel drag threshold.
     */
    private Vector2 mTouchDownPoint = new Vector2();
    
    //需要强制刷新的图块坐标,下次请求图块数据时一并请求
    public ArrayList<Vector2> mUpdateTileList = new ArrayList<Vector2>();
    
    /**
     * Four independent stages; render draws them in the order map, top bar, bottom panel, border,
     * and touch input is offered to bottom panel, top bar and map in that order.
     */
    private FrameStage mTopTheme;
    private FrameStage mBottomMenu;
    private FrameStage mWorldMap;
    private FrameStage mBorder;
    /**
     * Queue of event numbers handed from the socket handlers to run(); every access is
     * synchronized on this object.
     */
    private IntArray mEvents = new IntArray();
    /**
     * Tile record the bottom panel currently describes and the buttons act on. It is null until a
     * cached record is selected and after a search rebuild.
     */
    private City.GmTile mCurGmTile;
    /**
     * Resource.SCALE capped at 1, saved by initBottomMenu so adjustBottomButtonPos can repeat the
     * same layout arithmetic.
     */
    private float mBottomXScale = 1.0f;
    
    /**
     * Cache of tile records keyed by "x,y" with integer coordinates; onTileDataResp overwrites
     * entries by key and nothing here removes them, so requestTileData skips any key already
     * present.
     */
    private ObjectMap<String,City.GmTile> mWorldCoord = new ObjectMap<String,City.GmTile>();
    
    /**
     * Set first in dispose so that later run() calls and touch releases do nothing once teardown
     * has begun.
     */
    private boolean mIsDispose = false;
    /**
     * Set when the enter button asks the server for another city; run() only closes the screen on
     * event 171 when this is set.
     */
    private boolean mIsEntryCity = false;
    private float mDeltaTime = 0f;
    
    
    /**
     * One listener shared by every in-bounds tile actor; it finds the tile through the actor's
     * name.
     */
    private TileClick mTileClick = new TileClick();
    
    /**
     * Turns a tap on a tile actor into a selection. The actor name is the cache key, so a
     * placeholder whose record has not arrived yet ignores the tap. On a hit the record becomes
     * current, the panel is refilled, and mDefaultPos is moved there so resetSelected places the
     * frame on that tile.
     */
    public class TileClick implements ClickListener {
        @Override
        public void click(Actor actor) {
            String coord = actor.getName();
            City.GmTile tempTile = mWorldCoord.get(coord);
            if(tempTile != null) {
                mCurGmTile = tempTile;
                updateTileInfoShow(mCurGmTile);
                mDefaultPos.set(mCurGmTile.mPos);
                resetSelected();
            }
        }
    }
    /**
     * Top bar buttons are matched by the actor names given in initTopTheme. favorite and myland
     * pass mCurGmTile along, which is null when nothing is selected, for example right after a
     * search rebuild.
     */
    public class TopMenuClick implements ClickListener {
        @Override
        public void click(Actor actor) {
            if(actor.getName() == "search") {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(9, 4101, 0, null, null);
            } else if(actor.getName() == "favorite") {
                MainActivity main = (MainActivity)GmEnter.app;
                main.postMessage(1, 69, 0, mCurGmTile, null);
            } else if(actor.getName() == "myland") {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(1, 83, 0, mCurGmTile, null);
            } 
        }
    }
    
    /**
     * Leaves the map: the socket listener is removed before the screen is finished so later
     * replies no longer reach handlers of a closing screen. keyDown and the enter button repeat
     * these two steps.
     */
    public class CloseClick implements ClickListener {
        @Override
        public void click(Actor actor) {
            NetBusiness.RemoveSocketListener(WorldMapScreen.this);
            Game gmGame = (Game)GmEnter.app.getAppListener();
            gmGame.finishScreen();
        }
    }
    
    /**
     * Runs the action behind a bottom button according to the id the show...Btn methods gave it.
     * Actions that start a timed action compare the current queue length with the VIP or normal
     * limit from QueueSize and post a queue-full message instead when the limit is reached; the
     * others post their message directly with the current tile.
     */
    public class ButtonClick implements ClickListener {
        @Override
        public void click(Actor actor) {
            // Detect and look up open the same view for the current tile.
            if(actor.getId() == BTN_ID_DETECT || actor.getId() == BTN_ID_LOOKUP) {
                MainActivity main = (MainActivity)GmEnter.app;
                main.postMessage(1, 20, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_ATTACK || actor.getId() == BTN_ID_OCCUPY) {
            	MainActivity main = (MainActivity)GmEnter.app;
                //queue event checking
            	Player.GmPlayer player = GmCenter.instance().getPlayer();
                // Attack and occupy share one path. The free-war tests run before the queue test:
                // a free-war tile, or a player in free war aiming at an owned tile, gets the
                // free-war message and no queue check at all.
                GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                int size = queue.getAtkSize();
                boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
                QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
                // mCurGmTile is read without a null test, so this button relies on a tile having
                // been selected before it became visible.
                if(mCurGmTile.mIsFreeWar == true){
                	main.postMessage(10, 2, 2, mCurGmTile, null);
                }else if(player.mIsFreeWar && mCurGmTile.mOwerId != 0){
                	main.postMessage(10, 2, 2, mCurGmTile, null);
                }else{
                	// Limit check, e.g. a non-VIP player with mMiliAtk = 2 and two attacks already
                	// queued gives size 2 >= 2, so the queue-full message is posted and the attack
                	// view is not opened.
                	if(isVIP) {
	                    if(size >= queueSize.mMiliVipAtk) {
	                    	main.postMessage(10, 2, 1, null, null);
	                        return;
	                    }
	                } else {
	                    if(size >= queueSize.mMiliAtk) {
	                    	main.postMessage(10, 2, 1, null, null);
	                        return;
	                    }
	                }
                	
                	// Reached only when no free-war case applied and the queue still has room.
                	main.postMessage(1, 22, 0, mCurGmTile, null);
                }
            } else if(actor.getId() == BTN_ID_SENDMAIL) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(1, 65, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_DISPATCH) {
            	MainActivity main = (MainActivity)GmEnter.app;
                //queue event checking
                GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                // Dispatch counts only dispatch actions of the city held in GmCityInfo, unlike the
                // attack path, which uses getAtkSize.
                City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
                // The count is compared with mMiliVipDispatch or mMiliDispatch below; size equal
                // to the limit already blocks.
                int size = queue.getMiliActionkSize(cityInfo.mCityId, GmDelayEvent.MiliActionType.MILIACTION_DISPATCH);
                boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
                QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
                if(isVIP) {
                    if(size >= queueSize.mMiliVipDispatch) {
                        main.postMessage(10, 1, 0, null, null);
                        return;
                    }
                } else {
                    if(size >= queueSize.mMiliDispatch) {
                        main.postMessage(10, 1, 0, null, null);
                        return;
                    }
                }
            	
            	main.postMessage(1, 66, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_TRANSPORT) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(1, 67, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_RECALLCORPS) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(9, 4098, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_GIVEUP) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(9, 4099, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_EXPLORE) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	
            	//queue event checking
                GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                // Explore follows the dispatch pattern but counts explore actions of the current
                // city against the explore limits.
                City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
                int size = queue.getMiliActionkSize(cityInfo.mCityId, GmDelayEvent.MiliActionType.MILIACTION_EXPLORE);
                boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
                QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
                if(isVIP) {
                    if(size >= queueSize.mMiliVipExplore) {
                        main.postMessage(10, 1, 0, null, null);
                        return;
                    }
                } else {
                    if(size >= queueSize.mMiliExplore) {
                        main.postMessage(10, 1, 0, null, null);
                        return;
                    }
                }
            	
            	main.postMessage(1, 21, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_COLLECT) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(9, 4100, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_CREATECITY) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(1, 51, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_MOVECITY) {
            	MainActivity main = (MainActivity)GmEnter.app;
            	main.postMessage(9, 4097, 0, mCurGmTile, null);
            } else if(actor.getId() == BTN_ID_ENTERCITY) {
            	// Coordinates are compared as truncated ints. Choosing the tile at the player's
            	// own city position only closes the map and returns to the current city without
            	// any request.
            	if((int)mMyCityPos.x == (int)mCurGmTile.mPos.x && (int)mMyCityPos.y == (int)mCurGmTile.mPos.y) {
            		NetBusiness.RemoveSocketListener(WorldMapScreen.this);
            		Game gmGame = (Game)GmEnter.app.getAppListener();
            		gmGame.finishScreen();
            	} else {
            		// Another own city: its id is stored in mBakCityId and a request is queued;
            		// the screen closes later, when onCityInfoResp queues event 171 and run() sees
            		// mIsEntryCity.
            		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
            		cityInfo.mBakCityId.set(mCurGmTile.mCityId);
            		Resource.putNetEvent(2737);
            		NetBusiness.queue(0, 31, 3);
            		MainActivity main = (MainActivity)GmEnter.app;
            		main.postMessage(2, 0, 0, 
            				ConfigRes.instance().getGameText(false).get("netgetting"), null);
            		// Without this flag event 171 would be ignored by run() and the screen would
            		// stay open after the city reply.
            		mIsEntryCity = true;
            	}
            } else if(actor.getId() == BTN_ID_ENVOY) {
            	// Envoy is limited by the mission queue length, compared with mMiliVipMission or
            	// mMiliMission.
            	MainActivity main = (MainActivity)GmEnter.app;
            	Player.GmPlayer player = GmCenter.instance().getPlayer();
                GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                int size = queue.getMissionSize();
                boolean isVIP = player.mIsVip;
                QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
                if(isVIP) {
                    if(size >= queueSize.mMiliVipMission) {
                    	main.postMessage(10, 3, 1, null, null);
                        return;
                    }
                } else {
                    if(size >= queueSize.mMiliMission) {
                    	main.postMessage(10, 3, 1, null, null);
                        return;
                    }
                }
            	
                main.postMessage(1, 68, 0, mCurGmTile, null);
            }
            
        }
    }
    
    /**
     * Sets the screen up in a fixed order. The listener is registered first so the first tile
     * reply is not lost; initWorldMap must precede requestTileData because it sets the tile size,
     * the window counts and mStartWorldPos that the request reads. The map redraw inside
     * initWorldMap runs while mBottomMenu is still null, so no tile info is shown until the first
     * reply is drawn.
     */
    public void initialize() {
        NetBusiness.PutSokcetListener(this);
        initWorldMap(mMyCityPos);
        initTopTheme();
        initBottomMenu();
        initBorder();
        // Asks only for tiles of the first window that are not cached yet; if all are cached,
        // event 9 is queued instead.
        requestTileData(mStartWorldPos.x, mStartWorldPos.y, mTileXCount, mTileYCount);
        
        // Switches the background track to the fight music; dispose switches it back.
        SoundPlayer.instance().changeMusic(R.raw.fight, true);
        //统计界面打开事件
        DataEye.onEventOpenUI(this);
        
    }
        
    /**
     * Only stores the position; the map is centred on it when initialize calls initWorldMap.
     */
    public void setCityPos(int x, int y) {
        mMyCityPos.set(x,y);
    }
    
    /**
     * Bounds take effect in initWorldMap only when min is below max on both axes; elsewhere they
     * are compared as given.
     */
    public void setMinWorldPos(int x, int y) {
        mMinWorldPos.set(x, y);
    }
    
    public void setMaxWorldPos(int x, int y) {
        mMaxWorldPos.set(x, y);
    }
    
    public void setSearchPos(int x, int y) {
    	mSearchPos.set(x, y);
    }
    
    /**
     * Returns the field itself, so a caller that changes the vector changes the search position
     * seen by run().
     */
    public Vector2 getSearchPos() {
    	return mSearchPos;
    }
    
    public Vector2 getMinWorldPos() {
        return mMinWorldPos;
    }
    
    public Vector2 getMaxWorldPos() {
        return mMaxWorldPos;
    }

    public Vector2 getStartWorldPos() {
    	return mStartWorldPos;
    }
    
    public int getTileXCount() {
    	return mTileXCount;
    }
    
    public int getTileYCount() {
    	return mTileYCount;
    }
        
    protected void generateWorldMap() {
        //测试用,随机生成99 * 99的地图
        int mapType = 0;
        // Keys run from "0,0" to "98,98", and each type is a random percent taken modulo 9, giving
        // 0 to 8.
        for(int i = 0; i < 99; i++) {
            for(int k = 0; k < 99; k++) {
                mapType = ((int)(Math.random() * 100)) % 9;
                City.GmTile tmpTile = new City.GmTile();
                tmpTile.mPos.set(i, k);
                tmpTile.mType = mapType;
                mWorldCoord.put(i + "," + k, tmpTile);
            }
        }
    }
    
    /**
     * Rebuilds the whole map stage around cityPos: removes every actor, sizes the grid to cover
     * the screen, clamps the window into the world bounds, adds one placeholder actor per cell
     * named by its world key, and then applies cached records through flushWorldMapOnScreen.
     */
    public void initWorldMap(Vector2 cityPos) {
        int width = GmEnter.graphics.getWidth();
        int height = GmEnter.graphics.getHeight();
        int x = 0;
        int y = 0;
        // The stage is created once and cleared on later calls, such as the rebuild for a search
        // result.
        if(mWorldMap == null) {
            mWorldMap = new FrameStage("worldmap", new Rectangle(0, 0, width, height));
        }
        mWorldMap.clear();
        // The selection frame goes back to the centre coordinate, before clamping, on each
        // rebuild.
        mDefaultPos.set(cityPos);
        AssetManager res = TextureRes.instance().getAssetManager();
        GmTexture tmpTexture = res.get("w_openspace1", GmTexture.class);
        GmTextureRegion imgRegion1 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        tmpTexture = res.get("w_openspace2", GmTexture.class);
        GmTextureRegion imgRegion2 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        tmpTexture = res.get("w_openspace3", GmTexture.class);
        GmTextureRegion imgRegion3 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        tmpTexture = res.get("w_openspace4", GmTexture.class);
        GmTextureRegion imgRegion4 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        
        // The tile size comes from the last of the four open-ground textures; every tile actor is
        // stretched to this size whatever texture it shows later.
        mTileWidth = tmpTexture.getWidth();
        mTileHeight = tmpTexture.getHeight();
        // Rounding up adds a partial column or row so the screen edge is always covered.
        mTileXCount = (int)Math.ceil((double)width / (double)mTileWidth);
        mTileYCount = (int)Math.ceil((double)height / (double)mTileHeight);
        
        //转换为世界坐标
        int startX = mTileXCount / 2;
        int startY = mTileYCount / 2;
        
        // Centre the window on cityPos, e.g. cityPos (10,10) with 8x5 tiles gives start (10-4,
        // 10-2) = (6,8).
        startX = (int) cityPos.x - startX;
        startY = (int) cityPos.y - startY;
        
        //最小世界坐标处理
        if(mMinWorldPos.x < mMaxWorldPos.x && mMinWorldPos.y < mMaxWorldPos.y) {
            // Clamps run only when the bounds form a real box. The minimum is applied first and
            // the maximum second, so when the window is wider than the world the maximum decides.
            if(startX < (int)mMinWorldPos.x) {
                startX = (int)mMinWorldPos.x;
            }
            if(startY < (int)mMinWorldPos.y) {
                startY = (int)mMinWorldPos.y;
            }
            
            //最大世界坐标处理
            if((mTileXCount + startX) > mMaxWorldPos.x) {
                // Example with max x 999 and 8 columns: start 995 gives 8 + 995 > 999, so start
                // becomes 999 - 8 + 1 = 992 and columns 992 to 999 end at the edge.
                startX = (int) mMaxWorldPos.x - mTileXCount + 1;
            }
            if((mTileYCount + startY) > mMaxWorldPos.y) {
                startY = (int)mMaxWorldPos.y - mTileYCount + 1;
            }
        }
        
        int startWorldX = startX;
        int startWorldY = startY;
        
        // Stored before the loop changes startX and startY, so it holds the window's top-left
        // world coordinate.
        mStartWorldPos.set(startX, startY);
        // Fills column by column: pixel x and world x advance per column, pixel y and world y per
        // row, from pixel (0,0).
        int seq = 0;
        for(int i = 0; i < mTileXCount; i++) {
            for(int k = 0; k < mTileYCount; k++) {
                ImageActor tmpImgActor;    
                // A random value 1 to 4 picks one of the open-ground images; flushWorldMapOnScreen
                // replaces it once a record is cached for the tile.
                seq = ((int)(Math.random() * 100)) % 4 + 1;
                if(4 == seq) {
                    tmpImgActor = new ImageActor(mWorldMap, imgRegion4, Scaling.stretch, startX + "," + startY, new Rectangle(x, y, mTileWidth, mTileHeight));    
                } else if(3 == seq) {
                    tmpImgActor = new ImageActor(mWorldMap, imgRegion3, Scaling.stretch, startX + "," + startY, new Rectangle(x, y, mTileWidth, mTileHeight));
                } else if(2 == seq) {
                    tmpImgActor = new ImageActor(mWorldMap, imgRegion2, Scaling.stretch, startX + "," + startY, new Rectangle(x, y, mTileWidth, mTileHeight));
                } else {
                    tmpImgActor = new ImageActor(mWorldMap, imgRegion1, Scaling.stretch, startX + "," + startY, new Rectangle(x, y, mTileWidth, mTileHeight));
                }
                
                // Only tiles inside the inclusive bounds take clicks; tiles outside stay visible
                // as filler.
                if(!(startX < mMinWorldPos.x) && !(startX > mMaxWorldPos.x) && !(startY < mMinWorldPos.y) && !(startY > mMaxWorldPos.y)) {
                	tmpImgActor.setClickListener(mTileClick);
                }
                y += mTileHeight;
                startY++;
                mWorldMap.addActor(tmpImgActor);
            }
            // Back to the top row for the next column.
            y = 0;
            x += mTileWidth;
            startY = startWorldY;
            startX++;
        }
        
        // Applies whatever records are already cached for the visible area and places the
        // selection frame.
        flushWorldMapOnScreen();
    }
    
    /**
     * Builds the top bar stage: a background panel at the left holding the search, favourite and
     * own-land buttons side by side, and a close button at the right edge. Sizes are multiplied by
     * Resource.SCALE capped at 1, so images are scaled down on small screens but never up.
     */
    protected void initTopTheme() {
        float width = GmEnter.graphics.getWidth();
        float height = GmEnter.graphics.getHeight();
        float xScale = Resource.SCALE;
        
        if(xScale > 1.0f) {
            xScale = 1.0f;
        }
        
        Rectangle viewport = new Rectangle(0, 0, width, height);
        // The top bar stage covers the whole screen.
        mTopTheme = new FrameStage("toptheme", viewport);
        
        TopMenuClick clickListener = new TopMenuClick();
        
        GmTexture tmpTexture = null;
        Actor actor = null;
        GmTextureRegion imgRegion;
        
        //获得标准的图片大小
        float stdWidth = 0;
        // The search button image serves as the standard button size for centring the row and the
        // background.
        float stdHeight = 0;
        AssetManager res = TextureRes.instance().getAssetManager();
        tmpTexture = res.get("w_searchnonf", GmTexture.class);
        stdWidth = tmpTexture.getWidth() * xScale;
        stdHeight = tmpTexture.getHeight() * xScale;
        
        //背景
        res = TextureRes.instance().getAssetManager();
        tmpTexture = res.get("w_lefttop_bg", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        float parentWidth = tmpTexture.getWidth() * xScale;
        float parentHeight = tmpTexture.getHeight() * xScale;
        float parentX = 20 * xScale;
        // Centres the background vertically on the button height; it becomes negative when the
        // background is taller than the buttons.
        float parentY = (stdHeight - parentHeight) / 2; 
        actor = new ImageActor(mTopTheme, imgRegion, Scaling.stretch, "corrdbg", new Rectangle(parentX, parentY, parentWidth, parentHeight));
        mTopTheme.addActor(actor);
        
        float space = 10 * xScale;
        float space2 = 10 * xScale;
        // Centres three standard buttons with two gaps inside the background, e.g. parentWidth
        // 300, stdWidth 80 and space 10 give an inset of (300 - 240 - 20) / 2 = 20.
        float x = parentX + (parentWidth - 3 * stdWidth - space * 2) / 2;
        float y = 0;

        //search
        tmpTexture = res.get("w_searchnonf", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        float width0 = tmpTexture.getWidth() * xScale;
        float height0 = tmpTexture.getHeight() * xScale;
        actor = new ImageActor(mTopTheme, imgRegion, Scaling.stretch, "search", new Rectangle(x,y,width0,height0));
        actor.setClickListener(clickListener);
        mTopTheme.addActor(actor);
        
        //favorite
        x += actor.getViewportWidth() + space;
        // Each next button starts after the previous actor's actual width plus the gap.
        tmpTexture = res.get("w_favorite_nf", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        width0 = tmpTexture.getWidth() * xScale;
        height0 = tmpTexture.getHeight() * xScale;
        actor = new ImageActor(mTopTheme, imgRegion, Scaling.stretch, "favorite", new Rectangle(x,y,width0,height0));
        actor.setClickListener(clickListener);
        mTopTheme.addActor(actor);
        
        //my city
        x += actor.getViewportWidth() + space;
        tmpTexture = res.get("w_myland_nf", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        width0 = tmpTexture.getWidth() * xScale;
        height0 = tmpTexture.getHeight() * xScale;
        actor = new ImageActor(mTopTheme, imgRegion, Scaling.stretch, "myland", new Rectangle(x,y,width0,height0));
        actor.setClickListener(clickListener);
        mTopTheme.addActor(actor);
        
        //关闭
        tmpTexture = res.get("combtn_closenonf", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        width0 = tmpTexture.getWidth() * xScale;
        height0 = tmpTexture.getHeight() * xScale;
        // Right-aligned close button with a space2 margin from the screen edge.
        x = width - tmpTexture.getWidth()  * xScale - space2;
        y = 0;
        actor = new ImageActor(mTopTheme, imgRegion, Scaling.stretch, "btnclose", new Rectangle(x,y,width0,height0));
        actor.setClickListener(new CloseClick());
        mTopTheme.addActor(actor);
        
    }
    
    /**
     * Builds the bottom panel: a background centred at the screen bottom, five hidden buttons
     * sharing a default image in a row along its lower edge, and three columns of label and value
     * text lines above them. The value actors get fixed names that updateTileInfoShow looks up.
     */
    protected void initBottomMenu() {
        GameText gameText = ConfigRes.instance().getGameText(false);
        int width = GmEnter.graphics.getWidth();
        int height = GmEnter.graphics.getHeight();
        float xScale = Resource.SCALE;
        
        if(xScale > 1.0f) {
            xScale = 1.0f;
        }
        // adjustBottomButtonPos redoes this layout later and needs the same scale.
        mBottomXScale = xScale;
        
        Rectangle viewport = new Rectangle(0, 0, width, height);
        mBottomMenu = new FrameStage("bottommenu", viewport);
        
        ButtonClick clickListener = new ButtonClick();
        
        GmTexture tmpTexture = null;
        Actor actor = null;
        GmTextureRegion imgRegion;
        
        AssetManager res = TextureRes.instance().getAssetManager();
        tmpTexture = res.get("w_btmenubg", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        float tmpWidth = tmpTexture.getWidth() * xScale;
        float tmpHeight = tmpTexture.getHeight() * xScale;
        float x = (width - tmpWidth) / 2;
        // Anchors the panel to the bottom edge of the screen.
        float y = height - tmpHeight;
        // Unlike the other stages, this stage's viewport is narrowed to the panel rectangle.
        mBottomMenu.setViewport(x, y, tmpWidth, tmpHeight);
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "btmenubg", new Rectangle(x, y, tmpWidth, tmpHeight));
        mBottomMenu.addActor(actor);
        
        //将buttonx向前移一点
        tmpTexture = res.get("w_default_nf", GmTexture.class);
        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        float tmpWidth1 = tmpTexture.getWidth() * xScale;
        float tmpHeight1 = tmpTexture.getHeight() * xScale;
        float space = 5 * xScale;
        // Gap between buttons so five buttons plus two edge margins fill the panel, e.g. panel
        // 600, button 100 and space 5 give (600 - 10 - 500) / 4 = 22.5.
        float space2 = (tmpWidth - 2 * space - 5 * tmpWidth1) / 4;
        float btnX = x + space;
        
        // Buttons sit space pixels above the bottom edge of the screen.
        float btnY = height - tmpHeight1 - space;
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "button1", new Rectangle(btnX, btnY, tmpWidth1, tmpHeight1));
        actor.setClickListener(clickListener);
        // Every button starts hidden; a show...Btn method gives it an id, an image and visibility
        // when a tile is selected.
        actor.setVisible(false);        
        mBottomMenu.addActor(actor);
        
        btnX += tmpWidth1 + space2;
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "button2", new Rectangle(btnX, btnY, tmpWidth1, tmpHeight1));
        actor.setClickListener(clickListener);
        actor.setVisible(false);      
        mBottomMenu.addActor(actor);
        
        btnX += tmpWidth1 + space2;
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "button3", new Rectangle(btnX, btnY, tmpWidth1, tmpHeight1));
        actor.setClickListener(clickListener);
        actor.setVisible(false);      
        mBottomMenu.addActor(actor);
        
        btnX += tmpWidth1 + space2;
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "button4", new Rectangle(btnX, btnY, tmpWidth1, tmpHeight1));
        actor.setClickListener(clickListener);
        actor.setVisible(false);      
        mBottomMenu.addActor(actor);
        
        btnX += tmpWidth1 + space2;
        actor = new ImageActor(mBottomMenu, imgRegion, Scaling.stretch, "button5", new Rectangle(btnX, btnY, tmpWidth1, tmpHeight1));
        actor.setClickListener(clickListener);
        actor.setVisible(false);   
        mBottomMenu.addActor(actor);
        
        // The compound assignment truncates, e.g. 16 * 0.8 = 12.8 becomes 12.
        int fontSize = 16;
        if(xScale < 1.0f) {
            fontSize *= xScale;
        }
        
        // Line height is the font size plus 4 pixels.
        int textHeight = fontSize + 4;
        float tmpHeight2 = tmpHeight - tmpHeight1 - space;
        // The text area is the panel height above the buttons, split into three equal gaps around
        // two lines, e.g. 150 - 100 - 5 = 45 and (45 - 2 * 20) / 3 ≈ 1.67.
        float y2 = (tmpHeight2 - textHeight * 2) / 3;
        String strFormat = "";
        
        //第一行
        float x2 = x + 0.11f * tmpWidth;
        // Columns start at 11, 42 and 67 percent of the panel width; each label is followed by its
        // value actor placed after the label's width.
        float y3 = y + y2;
        // Label boxes are 50 and value boxes 140 pixels wide before scaling.
        int fixWidth = (int)(50 * xScale);
        int fixWidth2 = (int)(140 * xScale);
        strFormat = String.valueOf(gameText.get("power")) + " ";
        TextActor txtActor = new TextActor(mBottomMenu, "txtforce", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtforcedesc", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
        x2 = x + 0.11f * tmpWidth;
        y3 = y + y2 + textHeight + y2;
        strFormat = String.valueOf(gameText.get("alliance")) + " ";
        txtActor = new TextActor(mBottomMenu, "txtunion", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtuniondesc", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
        x2 = x +  0.42f * tmpWidth;
        y3 = y + y2;
        strFormat = String.valueOf(gameText.get("level")) + " ";
        txtActor = new TextActor(mBottomMenu, "txtlevel", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtlevelvalue", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
        x2 = x +  0.42f * tmpWidth;
        y3 = y + y2 + textHeight + y2;
        strFormat = String.valueOf(gameText.get("coord")) + " ";
        txtActor = new TextActor(mBottomMenu, "txtcrd", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtcrdvalue", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
        x2 = x + 0.67f * tmpWidth;
        y3 = y + y2;
        strFormat = String.valueOf(gameText.get("name")) + " ";
        txtActor = new TextActor(mBottomMenu, "txtname", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtnamedesc", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
        x2 = x + 0.67f * tmpWidth;
        y3 = y + y2 + textHeight + y2;
        strFormat = String.valueOf(gameText.get("distance")) + " ";
        txtActor = new TextActor(mBottomMenu, "txtdis", strFormat, 1, fontSize, -1, new Rectangle(x2, y3, fixWidth, textHeight));
        mBottomMenu.addActor(txtActor);
        x2 += txtActor.getViewportWidth();
        actor = new TextActor(mBottomMenu, "txtdisvalue", " ", 1, fontSize, -1, new Rectangle(x2, y3, fixWidth2, textHeight));
        mBottomMenu.addActor(actor);
        
    }

    protected void initBorder() {
        int width = GmEnter.graphics.getWidth();
        int height = GmEnter.graphics.getHeight();
        
        mBorder = new FrameStage("border", new Rectangle(0, 0, width, height));
        
        AssetManager res = TextureRes.instance().getAssetManager();
        GmTexture tmpTexture = res.get("w_border", GmTexture.class);
        GmTextureRegion imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
        // Full-screen image; render draws it last, over the map, top bar and panel.
        ImageActor imgActor = new ImageActor(mBorder, imgRegion, new Rectangle(0, 0, width, height));
        mBorder.addActor(imgActor);
        
    }
    
    /**
     * Finds the tile actor under point (x,y) without a stage-wide hit test. It takes the first
     * actor whose name contains a comma as a reference, counts whole tiles between the reference's
     * top-left and the point, derives that tile's world key and looks it up by name; a plain hit
     * test is the fallback when no actor has that key.
     */
    protected ImageActor getHitImageActor(float x, float y) {
        ImageActor imageActor = null;
        if(mWorldMap != null) {    
            List<Actor> actorList = mWorldMap.getActors();
            Actor tmpActor = null;
            String actorName = null;
            // Flags, overlays and the selection frame have no comma in their names, so only tile
            // actors can serve as the reference.
            for(int i = 0; i < actorList.size(); i++) {
                tmpActor = actorList.get(i);
                actorName = tmpActor.getName();
                
                if(tmpActor instanceof ImageActor) {
                	if(actorName.contains(",")) {
                		imageActor = (ImageActor)tmpActor;
                		break;
                	}
                }
            }
            
            ImageActor hitImageActor = null;
            String worldCoord = imageActor.getName();
            Vector2 worldVector2 = getWorldCoord(worldCoord);
            int curWorldX = (int)worldVector2.x;
            int curWorldY = (int)worldVector2.y;
            float curX = imageActor.getViewportX();
            float curY = imageActor.getViewportY();
            float disX = x - curX;
            float disY = y - curY;
            float absX = Math.abs(disX);
            float absY = Math.abs(disY);
            // Tile counts from the distance, e.g. reference at pixel 100 with world x 6 and 100
            // pixel tiles: x = 250 gives distance 150, ceil(1.5) = 2, world x 6 + 1 = 7; x = 30
            // gives distance -70, ceil(0.7) = 1, world x 6 - 1 = 5.
            int xCount = (int)Math.ceil((double)absX / mTileWidth);
            int yCount = (int)Math.ceil((double)absY / mTileHeight);
            // Right of or below the reference the count includes the reference tile itself, hence
            // minus one; left or above it does not.
            if(disX >= 0 && disY >= 0) {
                if(yCount != 0) {
                    curWorldY += yCount - 1; 
                }
                if(xCount != 0) {
                    curWorldX += xCount - 1;
                }
            } else if(disX >= 0 && disY <= 0) {
                if(xCount != 0) {
                    curWorldX += xCount - 1;
                }
                
                curWorldY -= yCount;
            } else if(disX <= 0 && disY >= 0) {
                curWorldX -= xCount;
                
                if(yCount != 0) {
                    curWorldY += yCount - 1;
                }
            } else {
                curWorldX -= xCount;
                curWorldY -= yCount;
            }
            
            // A key that has no actor means the point lies outside the tiles built so far.
            hitImageActor = (ImageActor)mWorldMap.findActor(curWorldX + "," + curWorldY);
            if(hitImageActor == null) {
            	Actor retActor = mWorldMap.hit(x, y);
                if(retActor != null && retActor instanceof ImageActor) {
                	hitImageActor = (ImageActor) retActor;
                }
            }
            
            return hitImageActor;
        }
        
        // Reached only when mWorldMap is null, giving null.
        return imageActor;
    }
    
    /**
     * Scrolls the map by the pointer delta once the finger is more than 20 pixels from where it
     * went down. Before scrolling it checks all four edges: where the move would expose empty
     * space it adds enough columns or rows of placeholder tiles, clamped to the world bounds, and
     * at a bound it reduces the delta so the map stops at the last tile. The scroll itself comes
     * last, after the new actors exist.
     */
    protected void moveWorldMap(int x, int y, int pointer) {
        int deltaX = GmEnter.input.getDeltaX(pointer);
        int deltaY = GmEnter.input.getDeltaY(pointer);
        // Distance from the touch-down point, not from the previous drag event, so once past 20
        // pixels every further drag event scrolls.
        int dis = (int)Vector2.dst(mTouchDownPoint.x,mTouchDownPoint.y,x, y);
        
        //仅当移动超过一定距离才能实现移动
        if(mWorldMap != null && dis > 20) {
            // Scroll offsets and content size are read before any tiles are added; the right and
            // bottom checks re-read the content size because the left and top checks may have
            // grown it.
            float curX = mWorldMap.getScrollX();
            float curY = mWorldMap.getScrollY();
            float curContentWidth = mWorldMap.getContentWidth();
            float curContentHeight = mWorldMap.getContentHeight();
            float curViewportW = mWorldMap.getViewportWidth();
            float curViewportH = mWorldMap.getViewportHeight();
            float curViewportX = mWorldMap.getViewportX();
            float curViewportY = mWorldMap.getViewportY();
            
            // Scroll position after this move; a positive value means the content's left or top
            // edge would leave a gap of that many pixels.
            int moveX =(int)(deltaX + curX);
            int moveY =(int)(deltaY + curY);
            
            // Marks a real drag so touchUp requests data for the new window.
            mIsMove = true;
            
            if(moveX > 0) {
                int xAddCount = (int)Math.ceil((double)moveX / mTileWidth);
                int yAddCount = (int)Math.ceil((double)curContentHeight / mTileHeight);
                // The tile at the current scroll origin is the left-most visible column; new
                // columns go to its left and span the full content height.
                ImageActor startActor = getHitImageActor(curX, curY);
                if(startActor != null) {
                    Vector2 worldXY = getWorldCoord(startActor.getName());
                    int worldX = (int)worldXY.x;
                    int worldY = (int)worldXY.y;
                    
                    curX = startActor.getViewportX();
                    curY = startActor.getViewportY();
                    // Example with 100 pixel tiles: moveX 130 needs ceil(1.3) = 2 columns, so
                    // drawing starts 200 pixels left of the reference and its world x minus 2.
                    curX -= mTileWidth * xAddCount;
                    worldX -= xAddCount;
                    
                    //最小坐标的处理
                    if(worldX < (int)mMinWorldPos.x) {
                        // Clamp at the minimum: e.g. reference world x 1 and 2 columns gives -1,
                        // one short of min 0, so only 1 column is added starting at 0, and deltaX
                        // is cut so the content edge stops at the viewport's left edge.
                        xAddCount -= ((int)mMinWorldPos.x - worldX);
                        worldX = (int)mMinWorldPos.x;
                        curX = startActor.getViewportX();
                        curX -= mTileWidth * xAddCount;
                        if((int)(curViewportX - curX) < deltaX) {
                        	deltaX = (int)(curViewportX - curX);
                        }
                    }
                    
                    addTileImageActor(curX, curY, worldX, worldY, xAddCount, yAddCount);
                }
            }
            
            // Upward gap: the same steps as the left edge, with rows added above the reference
            // tile across the full content width.
            if(moveY > 0) {
                curX = mWorldMap.getScrollX();
                curY = mWorldMap.getScrollY();
                curContentWidth = mWorldMap.getContentWidth();
                int yAddCount = (int)Math.ceil((double)moveY / mTileHeight);
                int xAddCount = (int)Math.ceil((double)curContentWidth / mTileWidth);
                ImageActor startActor = getHitImageActor(curX, curY);
                if(startActor != null) {
                    Vector2 worldXY = getWorldCoord(startActor.getName());
                    int worldX = (int)worldXY.x;
                    int worldY = (int)worldXY.y;
                    
                    curX = startActor.getViewportX();
                    curY = startActor.getViewportY();
                    curY -= mTileHeight * yAddCount;
                    worldY -= yAddCount;
                    
                    //最小坐标的处理
                    if(worldY < (int)mMinWorldPos.y - 1) {
                        // Rows may reach one above mMinWorldPos.y, e.g. min 0 allows row -1, which
                        // is drawn as non-clickable filler.
                        yAddCount -= ((int)mMinWorldPos.y - 1 - worldY);
                        worldY = (int)mMinWorldPos.y - 1;
                        curY = startActor.getViewportY();
                        curY -= mTileHeight * yAddCount;
                        if((int)(curViewportY - curY) < deltaY) {
                            deltaY = (int)(curViewportY - curY);
                        }
                    }
                    
                    addTileImageActor(curX, curY, worldX, worldY, xAddCount, yAddCount);
                }
            }
            
            // right
            curContentWidth = mWorldMap.getContentWidth();
            // Gap that the move would open at the right, e.g. viewport 0 + 800, moveX -50 and
            // content 800 give 800 + 50 - 800 = 50 pixels, so one more column is needed.
            float offsetX = curViewportX + curViewportW - moveX - curContentWidth; 
            if(offsetX > 0) {
                curX = mWorldMap.getScrollX();
                curY = mWorldMap.getScrollY();
                curContentHeight = mWorldMap.getContentHeight();
                int xAddCount = (int)Math.ceil((double)offsetX / mTileWidth);
                int yAddCount = (int)Math.ceil((double)curContentHeight / mTileHeight);
                // The reference is the tile at the content's right edge; new columns start just
                // after its right side at world x + 1.
                ImageActor startActor = getHitImageActor(curX + curContentWidth, curY);
                if(startActor != null) {
                    Vector2 worldXY = getWorldCoord(startActor.getName());
                    int worldX = (int)worldXY.x;
                    int worldY = (int)worldXY.y;
                    
                    curX = startActor.getViewportX();
                    curY = startActor.getViewportY();
                    curX += startActor.getViewportWidth();
                    worldX += 1;
                 
                    //最大坐标的处理
                    if(worldX > (int)mMaxWorldPos.x) {
                        // Past the maximum no columns are added, and deltaX is recomputed from the
                        // distance between the viewport's right edge and that column edge.
                        xAddCount = 0;
                        worldX = (int)mMaxWorldPos.x;
                        float viewportRightX = curViewportX + curViewportW;
                        if((int)(curViewportX + curViewportW - curX) >= deltaX) {
                        	deltaX = (int)(viewportRightX - curX);
                        }
                    }
                    
                    addTileImageActor(curX, curY, worldX, worldY, xAddCount, yAddCount);
                }
            }
            
            // bottom
            curContentHeight = mWorldMap.getContentHeight();
            // Gap that the move would open at the bottom, handled like the right edge with rows
            // added below the last row.
            float offsetY = curViewportY + curViewportH - moveY - curContentHeight; 
            if(offsetY > 0) {
                curX = mWorldMap.getScrollX();
                curY = mWorldMap.getScrollY();
                curContentWidth = mWorldMap.getContentWidth();
                int yAddCount = (int)Math.ceil((double)offsetY / mTileHeight);
                int xAddCount = (int)Math.ceil((double)curContentWidth / mTileWidth);
                ImageActor startActor = getHitImageActor(curX, curY + curContentHeight);
                if(startActor != null) {
                    Vector2 worldXY = getWorldCoord(startActor.getName());
                    int worldX = (int)worldXY.x;
                    int worldY = (int)worldXY.y;
                    
                    curX = startActor.getViewportX();
                    curY = startActor.getViewportY();
                    curY += startActor.getViewportHeight();
                    worldY += 1;
                 
                    //最大坐标的处理
                    if(worldY > (int)mMaxWorldPos.y + 2) {
                        // Rows are allowed up to two past mMaxWorldPos.y; past that nothing is
                        // added and deltaY is recomputed from the viewport's bottom edge.
                        yAddCount = 0;
                        worldY = (int)mMaxWorldPos.y + BOTTOM_RESERVE_SPACE;
                        float viewportRightY = curViewportY + curViewportH;
                        if((int)(viewportRightY - curY) >= deltaY) {
                            deltaY = (int)(viewportRightY - curY);
                        }
                    }
                    
                    addTileImageActor(curX, curY, worldX, worldY, xAddCount, yAddCount);
                }
            }
            
            // The deltas may have been reduced by the clamps above.
            mWorldMap.moveContentBy(deltaX, deltaY);
        }
    }
    
    /**
     * Adds xAddCount by yAddCount placeholder tile actors column by column, starting at pixel
     * (x,y) and world (worldX,worldY), each named by its world key and given a random open-ground
     * image as in initWorldMap. Zero counts add nothing; only tiles inside the bounds get the tile
     * click listener.
     */
    protected void addTileImageActor(float x, float y, int worldX, int worldY, int xAddCount, int yAddCount) {
        if(mWorldMap != null) {
            ImageActor tmpImgActor = null;
            float tmpX = x;
            float tmpY = y;
            int tmpWorldX = worldX;
            int tmpWorldY = worldY;
            GmTexture tmpTexture = null;
            int seq = 0;
            
            AssetManager res = TextureRes.instance().getAssetManager();
            tmpTexture = res.get("w_openspace1", GmTexture.class);
            GmTextureRegion imgRegion1 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
            tmpTexture = res.get("w_openspace2", GmTexture.class);
            GmTextureRegion imgRegion2 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
            tmpTexture = res.get("w_openspace3", GmTexture.class);
            GmTextureRegion imgRegion3 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
            tmpTexture = res.get("w_openspace4", GmTexture.class);
            GmTextureRegion imgRegion4 = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
            
            // Each column restarts at the first row's pixel y and world y.
            for(int i = 0; i < xAddCount; i++) {
                tmpWorldY = worldY;
                tmpY = y;
                for(int k = 0; k < yAddCount; k++) {
                    seq = ((int)(Math.random() * 100)) % 4 + 1;
                    if(4 == seq) {
                        tmpImgActor = new ImageActor(mWorldMap, imgRegion4, Scaling.stretch, tmpWorldX + "," + tmpWorldY, new Rectangle(tmpX, tmpY, mTileWidth, mTileHeight));    
                    } else if(3 == seq) {
                        tmpImgActor = new ImageActor(mWorldMap, imgRegion3, Scaling.stretch, tmpWorldX + "," + tmpWorldY, new Rectangle(tmpX, tmpY, mTileWidth, mTileHeight));
                    } else if(2 == seq) {
                        tmpImgActor = new ImageActor(mWorldMap, imgRegion2, Scaling.stretch, tmpWorldX + "," + tmpWorldY, new Rectangle(tmpX, tmpY, mTileWidth, mTileHeight));
                    } else {
                        tmpImgActor = new ImageActor(mWorldMap, imgRegion1, Scaling.stretch, tmpWorldX + "," + tmpWorldY, new Rectangle(tmpX, tmpY, mTileWidth, mTileHeight));
                    }
                    
                    // Bounds are inclusive, matching initWorldMap and requestTileData.
                    if(!(tmpWorldX < mMinWorldPos.x) && !(tmpWorldX > mMaxWorldPos.x) 
                            && !(tmpWorldY < mMinWorldPos.y) && !(tmpWorldY > mMaxWorldPos.y)) {
                    	tmpImgActor.setClickListener(mTileClick);
                    }
                    
                    mWorldMap.addActor(tmpImgActor);
                    tmpWorldY++;
                    tmpY += mTileHeight; 
                }
                tmpX += mTileWidth;
                tmpWorldX++;
            }
        }
    }
    
    /**
     * Parses an actor name "x,y" into a vector with base-10 integers; null gives null. A name
     * without a comma throws ArrayIndexOutOfBoundsException and a non-numeric part throws
     * NumberFormatException, so only tile actor names belong here.
     */
    protected Vector2 getWorldCoord(String xy) {
        Vector2 vector2 = null;
        if(xy != null) {
            String[] worldList = xy.split(",");
            vector2 = new Vector2();
            vector2.x = Integer.valueOf(worldList[0], 10).intValue();
            vector2.y = Integer.valueOf(worldList[1], 10).intValue();
        }
        return vector2;
    }
    
    //获得选中的actor
    protected ImageActor getSelected() {
        // Null until resetSelected has created the frame once.
        ImageActor curImageActor = null;
        curImageActor = (ImageActor)mWorldMap.findActor("mapselected");
        return curImageActor;
    }
    
    //将选中框移到默认位置的图块上
    protected void resetSelected() {
        // Overwrites the current selection with the record cached at mDefaultPos, so mCurGmTile
        // becomes null when that tile has no record yet.
        mCurGmTile = mWorldCoord.get(((int)mDefaultPos.x) + "," + ((int)mDefaultPos.y));
        // Nothing moves when the record or its actor is missing, e.g. the default tile was
        // scrolled out of the built area.
        if(mCurGmTile != null) {
                
                Vector2 selectedPos = mCurGmTile.mPos;
                ImageActor curActor = (ImageActor)mWorldMap.findActor(((int)selectedPos.x) + "," + ((int)selectedPos.y));
                if(curActor != null) {
                    ImageActor selectedActor = (ImageActor)mWorldMap.findActor("mapselected");
                    if(selectedActor != null) {
                        // The existing frame is removed and added again so it ends up after the
                        // tile and flag actors added since the last call.
                        mWorldMap.removeActor(selectedActor);
                        selectedActor.setViewportX(curActor.getViewportX());
                        selectedActor.setViewportY(curActor.getViewportY());
                    } else {
                        GmTexture tmpTexture = null;
                        GmTextureRegion imgRegion = null;
                        
                        AssetManager res = TextureRes.instance().getAssetManager();
                        tmpTexture = res.get("w_mapselected", GmTexture.class);
                        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        selectedActor = new ImageActor(mWorldMap, imgRegion, Scaling.stretch, "mapselected", 
                                new Rectangle(curActor.getViewportX(), curActor.getViewportY(), mTileWidth, mTileHeight));
                        // Not touchable, so taps go to the tile under the frame.
                        selectedActor.setTouchable(false);
                    }
                    // The panel is refilled here as well, so every redraw keeps the buttons in
                    // step with the selected tile's latest record.
                    mWorldMap.addActor(selectedActor);
                    updateTileInfoShow(mCurGmTile);
                }
        }
    }
    //根据玩家的联系,标识玩家的关系
    protected void identifyRelation(City.GmTile tile) {
        // Overlays are named by the tile position with a tag between the two numbers, e.g.
        // "12flag7"; all three kinds are removed first so a changed owner, state or war flag never
        // leaves a stale image.
        ImageActor flagActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "flag" + ((int)tile.mPos.y));
        if(flagActor != null) {
        	mWorldMap.removeActor(flagActor);
        }
        ImageActor stateFlagActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "freewar" + ((int)tile.mPos.y));
        if(stateFlagActor != null) {
        	mWorldMap.removeActor(stateFlagActor);
        }
        ImageActor warActActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "waract" + ((int)tile.mPos.y));
        if(warActActor != null) {
        	mWorldMap.removeActor(warActActor);
        }
        
        // The first matching case picks the flag: own tile, friend's tile, same union when the
        // player is in one (id > 0), then any other owner. A tile with mOwerId 0 gets no flag
        // unless an earlier case matched.
        Player.GmPlayer player = GmCenter.instance().getPlayer();
        GmTexture tmpTexture = null;
        GmTextureRegion imgRegion = null;
        AssetManager res = TextureRes.instance().getAssetManager();
        
        tmpTexture = null;
        ImageActor curActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "," + ((int)tile.mPos.y)); 
        if(tile.mOwerId == player.mPlayerId) {
            tmpTexture = res.get("w_mineflag", GmTexture.class);
        } else if(GmCenter.instance().getFriendsList().isMyFriend(tile.mOwerId)) {
            tmpTexture = res.get("w_friendflag", GmTexture.class);
        } else if(tile.mUnionId == player.mUnionId && player.mUnionId > 0) {
            tmpTexture = res.get("w_unionflag", GmTexture.class);
        } else if(tile.mOwerId != 0 && tile.mOwerId != player.mPlayerId) {
            tmpTexture = res.get("w_enemyflag", GmTexture.class);
        }
        
        if(curActor != null) {
            if(tmpTexture != null) {
                float texWidth = tmpTexture.getWidth();
                float texHeight = tmpTexture.getHeight();
                // The flag is inset 2.7 percent of the tile width and 3.3 percent of its height,
                // and shrunk when it would not fit, e.g. a 100 pixel tile gives offsets 2.7 and
                // 3.3.
                float typeWidthOffset = curActor.getViewportWidth() * 0.027f;
                float typeHeightOffset = curActor.getViewportHeight() * 0.033f;
                
                if(typeWidthOffset + texWidth > curActor.getViewportWidth()) {
                    texWidth = curActor.getViewportWidth() - typeWidthOffset - 1f;
                }
                if(typeHeightOffset + texHeight > curActor.getViewportHeight()) {
                    texHeight = curActor.getViewportHeight() - typeHeightOffset - 1f;
                }
                ImageActor typeActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "flag" + ((int)tile.mPos.y));
                float flagX = curActor.getViewportX() + typeWidthOffset;
                // flagY = tile y + tile height - flag height - offset, e.g. 0 + 100 - 20 - 3.3 =
                // 76.7 for a 20 pixel flag.
                float flagY = curActor.getViewportY() + curActor.getViewportHeight() - texHeight - typeHeightOffset;
                
                if(typeActor != null) {
                    typeActor.setViewportX(flagX);
                    typeActor.setViewportY(flagY);
                } else {
                    imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ImageActor imgActor = new ImageActor(mWorldMap, imgRegion, Scaling.stretch, ((int)tile.mPos.x) + "flag" 
                            + ((int)tile.mPos.y), new Rectangle(flagX, flagY, texWidth, texHeight));
                    imgActor.setTouchable(false);
                    mWorldMap.addActor(imgActor);
                }
                
                //状态旗的显示
                if(tile.mIsFreeWar == true) {
                	tmpTexture = res.get("w_freewar", GmTexture.class);
                	texWidth = tmpTexture.getWidth();
                    texHeight = tmpTexture.getHeight();
                    ImageActor stateActor = (ImageActor)mWorldMap.findActor(((int)tile.mPos.x) + "freewar" + ((int)tile.mPos.y));
                    if(texWidth > curActor.getViewportWidth()) {
                        texWidth = curActor.getViewportWidth() - 1f;
                    }
                    if(typeHeightOffset + texHeight > curActor.getViewportHeight()) {
                        texHeight = curActor.getViewportHeight() - typeHeightOffset - 1f;
                    }
                    // The free-war mark is centred horizontally and uses the same vertical offset
                    // as the flag; it is only drawn when an owner flag was chosen.
                    flagX = curActor.getViewportX() + ((curActor.getViewportWidth() - texWidth) / 2);
                    flagY = curActor.getViewportY() + curActor.getViewportHeight() - texHeight - typeHeightOffset;
                    
                    if(stateActor != null) {
                    	stateActor.setViewportX(flagX);
                    	stateActor.setViewportY(flagY);
                    } else {
                    	imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ImageActor imgActor = new ImageActor(mWorldMap, imgRegion, Scaling.stretch, ((int)tile.mPos.x) + "freewar" 
                                + ((int)tile.mPos.y), new Rectangle(flagX, flagY, texWidth, texHeight));
                        imgActor.setTouchable(false);
                        mWorldMap.addActor(imgActor);
                    }
                }
            } 
            // Every type except 1 shows its level as text near one corner of the tile, at size 14
            // when the screen scale is below 1 and 16 otherwise; type 1 clears the text.
            if(tile.mType != 1) {
            	curActor.setTextPadding(curActor.getViewportWidth() * 0.9f, 10f, 10f, curActor.getViewportHeight() * 0.9f);
                curActor.setTextColor(-1);
                if(Resource.SCALE < 1.0f) {
                	curActor.setTextSize(14);
                } else {
                	curActor.setTextSize(16);
                }
                curActor.setText(Integer.toString(tile.mLevel));
            } else {
            	curActor.setText("");
            }
            
            // State 1 adds an animated overlay cut from a horizontal strip, each frame being the
            // texture width divided by UnionMapScreen.WARACTS_FRAMECOUNT, e.g. 400 pixels over 4
            // frames gives 100 pixel frames, centred on the tile.
            if(tile.mState == 1) {
            	tmpTexture = res.get("f_waracts", GmTexture.class);

                int each_WIDTH = tmpTexture.getWidth()/UnionMapScreen.WARACTS_FRAMECOUNT;
                int each_HEIGHT = tmpTexture.getHeight();
                
                float offsetX = (curActor.getViewportWidth() - each_WIDTH)/2;
                float offsetY = (curActor.getViewportHeight() - each_HEIGHT)/2;
            	ImageActor warAct = new ImageActor(mWorldMap, null, Scaling.stretch, 
            			((int)tile.mPos.x) + "waract" + ((int)tile.mPos.y),
                        new Rectangle(curActor.getViewportX() +  offsetX, 
                        		curActor.getViewportY() +  offsetY, 
                        		each_WIDTH, 
                        		each_HEIGHT));

                 //java版的帧动画
                 ArrayList<GmTextureRegion> waractRegionList = new ArrayList<GmTextureRegion>();
                 for(int i=0; i<UnionMapScreen.WARACTS_FRAMECOUNT; i++){
                 	GmTextureRegion waractRegion = new GmTextureRegion(tmpTexture, each_WIDTH*i, 0, each_WIDTH, each_HEIGHT);
                 	waractRegionList.add(waractRegion);
                 }
                 
                 // The first argument is randomised in [0,1) for each overlay.
                 warAct.action(FrameByFrame.$( 0 + (float)Math.random(), 0.2f,true, waractRegionList));
                 warAct.setTouchable(false);
                 mWorldMap.addActor(warAct);
            } 
        }
    }
    
    /**
     * Applies cached records to the visible tiles. It finds the tile at the viewport's top-left,
     * counts the columns and rows needed to reach the viewport's right and bottom plus one spare,
     * and for each tile that has both an actor and a record swaps its image by type and redraws
     * its overlays. It ends by placing the selection frame, which also refills the panel.
     */
    protected void flushWorldMapOnScreen() {
        
        float viewportX = mWorldMap.getViewportX(); 
        float viewportY = mWorldMap.getViewportY() ;
        
        // Nothing is drawn when no tile actor lies under the viewport origin.
        ImageActor imgActor = getHitImageActor(viewportX, viewportY);
        if(imgActor != null) {
            float viewportW = mWorldMap.getViewportWidth();
            float viewportH = mWorldMap.getViewportHeight();
            float imgX = imgActor.getViewportX();
            float imgY = imgActor.getViewportY();
            float imgWidth = imgActor.getViewportWidth();
            float imgheight = imgActor.getViewportHeight();
            
            // Example: viewport width 800 and a first tile at x 0, 100 wide: 800 - 0 - 100 = 700
            // gives ceil(7.0) = 7 columns, plus one spare makes 8.
            float offsetX = viewportW - imgX - imgWidth;
            float offsetY = viewportH - imgY - imgheight;
            
            int yCount = (int)Math.ceil((double)offsetY / mTileHeight);
            int xCount = (int)Math.ceil((double)offsetX / mTileWidth);
            xCount += 1;
            yCount += 1;
            
            Vector2 worldXY = getWorldCoord(imgActor.getName());
            int worldX = (int)worldXY.x;
            int worldY = (int)worldXY.y;
            
            int baseWorldY = (int)worldXY.y;
            
            GmTexture tmpTexture = null;
            GmTextureRegion imgRegion = null;
            
            AssetManager res = TextureRes.instance().getAssetManager();
            for(int xIndex = 0; xIndex < xCount; xIndex++) {
                worldY = baseWorldY;
                for(int k = 0; k < yCount; k++) {
                    String coord = worldX + "," + worldY;
                    ImageActor tmpImageActor =  (ImageActor)mWorldMap.findActor(coord);
                    City.GmTile tmpTile = mWorldCoord.get(coord);
                    
                    // Placeholders without a record keep their random image until a reply caches
                    // one.
                    if(tmpTile != null && tmpImageActor != null) {
                        
                        // Types 2 to 6, 8 and 9 each get one fixed image, type 7 an image chosen
                        // by the owner's peerage level and type 1 open ground; any other type
                        // keeps its current image.
                        if(tmpTile.mType == 4) {
                            tmpTexture = res.get("w_farmland", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }else if(tmpTile.mType == 2) {
                            tmpTexture = res.get("w_forest", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }
                        else if(tmpTile.mType == 5) {
                            tmpTexture = res.get("w_ironmine", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }
                        else if(tmpTile.mType == 3) {
                            tmpTexture = res.get("w_mineral", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }
                        else if(tmpTile.mType == 9) {
                            tmpTexture = res.get("w_lakes", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }
                        else if(tmpTile.mType == 6) {
                            tmpTexture = res.get("w_mountainfort", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        }
                        else if(tmpTile.mType == 7) {
                            //这里就是主城了,根据创建玩家的皇位变化不同的皇城图片
                        	int peerageLevel = Player.GmPlayer.CheckPlayerPeerageLevel(tmpTile.mOwnerPeerage);
                            // The image name is w_maincity followed by the level from
                            // CheckPlayerPeerageLevel; the type 1 branch below tests levels 1 to 8
                            // when reverting.
                            String imgResname = "w_maincity"+peerageLevel;
                            tmpTexture = res.get(imgResname, GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        } else if(tmpTile.mType == 8) {
                            tmpTexture = res.get("w_subcity", GmTexture.class);
                            imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                            tmpImageActor.setImgRegionSrc(imgRegion);    
                        } else if(tmpTile.mType == 1) {
                            //空地,需要将原来的主城图片或者分城图片切换回来
                            imgRegion = tmpImageActor.getImgRegionSrc();
                            // Open ground keeps its random image unless the tile still shows a
                            // city, e.g. after the city moved or was abandoned.
                            if(imgRegion != null) {
                                GmTexture curTexture = imgRegion.getGmTexture();
                                if(curTexture != null) {
                                    if(curTexture.equals(res.get("w_maincity1", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity2", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity3", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity4", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity5", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity6", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity7", GmTexture.class))
                                            || curTexture.equals(res.get("w_maincity8", GmTexture.class))
                                            || curTexture.equals(res.get("w_subcity", GmTexture.class))) {
                                        //原来是城池图片,切换回空地图片
                                        int seq = ((int)(Math.random() * 100)) % 4 + 1;
                                        // Random value 1 to 4 picks one of the open-ground images.
                                        if(4 == seq) {
                                            tmpTexture = res.get("w_openspace1", GmTexture.class);    
                                        } else if(3 == seq) {
                                            tmpTexture = res.get("w_openspace2", GmTexture.class);
                                        } else if(2 == seq) {
                                            tmpTexture = res.get("w_openspace3", GmTexture.class);
                                        } else {
                                            tmpTexture = res.get("w_openspace4", GmTexture.class);
                                        }
                                        
                                        
                                        imgRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                                        tmpImageActor.setImgRegionSrc(imgRegion);
                                    }
                                }
                            }
                        }
                        
                        //根据玩家联系,标识玩家的关系
                        identifyRelation(tmpTile);
                    }
                    worldY++;
                }
                worldX++;
            }
            
            // Runs after every record is applied so the frame and panel reflect the new data.
            resetSelected();
        }
    }
    
    //当选择到空地时候可显示的按钮
    protected void showOpenSpaceBtn() {
        // Open ground offers create, move and collect; the last two slots are hidden with id 0.
        if(mBottomMenu != null){
            GmTexture tmpTexture = null;
            Actor actor = null;
            GmTextureRegion textureRegion;
            AssetManager res = TextureRes.instance().getAssetManager();
            
            actor = mBottomMenu.findActor("button1");
            if(actor != null) {
                actor.setVisible(true);
                actor.setId(BTN_ID_CREATECITY);
                tmpTexture = res.get("w_create_nf", GmTexture.class);
                textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                ((ImageActor)actor).setImgRegionSrc(textureRegion);
            }
            
            actor = mBottomMenu.findActor("button2");
            if(actor != null) {
                actor.setVisible(true);
                actor.setId(BTN_ID_MOVECITY);
                tmpTexture = res.get("w_move_nf", GmTexture.class);
                textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                ((ImageActor)actor).setImgRegionSrc(textureRegion);
            }
            
            actor = mBottomMenu.findActor("button3");
            if(actor != null) {
                actor.setVisible(true);
                actor.setId(BTN_ID_COLLECT);
                tmpTexture = res.get("w_collect_nf", GmTexture.class);
                textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                ((ImageActor)actor).setImgRegionSrc(textureRegion);
            }
            
            actor = mBottomMenu.findActor("button4");
            if(actor != null) {
                actor.setVisible(false);
                actor.setId(0);
            }
            
            actor = mBottomMenu.findActor("button5");
            if(actor != null) {
                actor.setVisible(false);
                actor.setId(0);
            }
            
            // Each show...Btn method ends here so the visible buttons are centred for their count.
            adjustBottomButtonPos();
        }
    }
    
    //当选择到自己的城市或者别人或者联盟的城市时候可显示的按钮
    protected void showCityBtn(City.GmTile tile) {
        // The first match decides: own tile, friend's tile, same union when the player is in one,
        // then another owner. If no case matches, the five buttons keep the ids, images and
        // visibility of the previous selection and are only recentred.
        if(mBottomMenu != null){
            GmTexture tmpTexture = null;
            Actor actor = null;
            GmTextureRegion textureRegion;
            AssetManager res = TextureRes.instance().getAssetManager();
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            
            if(player.mPlayerId == tile.mOwerId) {
                // The city the player is in now is told apart from the player's other cities by
                // city id.
                if(GmCenter.instance().getGmCityInfo().mCityId == tile.mCityId) { //自己当前所在的城池:查看,收集
                    actor = mBottomMenu.findActor("button1");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_LOOKUP);
                        tmpTexture = res.get("w_lookup_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button2");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_COLLECT);
                        tmpTexture = res.get("w_collect_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button3");
                    if(actor != null) {
                        actor.setVisible(false);
                        actor.setId(0);
                    }
                    
                    actor = mBottomMenu.findActor("button4");
                    if(actor != null) {
                        actor.setVisible(false);
                        actor.setId(0);
                    }
                    
                    actor = mBottomMenu.findActor("button5");
                    if(actor != null) {
                        actor.setVisible(false);
                        actor.setId(0);
                    }
                } else { //自己的其他城池:进入,查看,运输,派遣,收集
                    actor = mBottomMenu.findActor("button1");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_ENTERCITY);
                        tmpTexture = res.get("w_enter_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button2");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_LOOKUP);
                        tmpTexture = res.get("w_lookup_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button3");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_TRANSPORT);
                        tmpTexture = res.get("w_transport_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button4");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_DISPATCH);
                        tmpTexture = res.get("w_dispatch_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                    
                    actor = mBottomMenu.findActor("button5");
                    if(actor != null) {
                        actor.setVisible(true);
                        actor.setId(BTN_ID_COLLECT);
                        tmpTexture = res.get("w_collect_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                    }
                }
            } else if(GmCenter.instance().getFriendsList().isMyFriend(tile.mOwerId)) {
            	//好友的城池:侦查,使节,送信,收集
                actor = mBottomMenu.findActor("button1");
                // A friend's city offers detect, envoy, mail and collect.
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_ENVOY);
                    tmpTexture = res.get("w_envoy_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            } else if(tile.mUnionId == player.mUnionId && player.mUnionId > 0) {
            	//同盟的城池:侦查,送信,收集
            	   actor = mBottomMenu.findActor("button1");
                   // A union member's city offers detect, mail and collect.
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_DETECT);
                       tmpTexture = res.get("w_detect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button2");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_SENDMAIL);
                       tmpTexture = res.get("w_mail_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button3");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_COLLECT);
                       tmpTexture = res.get("w_collect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button4");
                   if(actor != null) {
                       actor.setVisible(false);
                       actor.setId(0);
                   }
                   
                   actor = mBottomMenu.findActor("button5");
                   if(actor != null) {
                       actor.setVisible(false);
                       actor.setId(0);
                   }
            } else if(tile.mOwerId != 0 && tile.mOwerId != player.mPlayerId){
            	 //他人的城池:侦查,攻击,送信,收集
                actor = mBottomMenu.findActor("button1");
                // Another player's city offers detect, attack, mail and collect.
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_ATTACK);
                    tmpTexture = res.get("w_attack_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            }
            
            adjustBottomButtonPos();
        }
    }
    
    //选择山寨时显示的按钮
    protected void showCheapCopyBtn(City.GmTile gmTile) {
        // Same case order as showCityBtn, but every case sets all five slots, and the final else
        // covers a fort matching none of them, such as an unowned one. Forts owned by others and
        // unowned forts get BTN_ID_OCCUPY, which ButtonClick treats like attack.
        if(mBottomMenu != null){
            GmTexture tmpTexture = null;
            Actor actor = null;
            GmTextureRegion textureRegion;
            AssetManager res = TextureRes.instance().getAssetManager();
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            
            if(player.mPlayerId == gmTile.mOwerId) {//山寨是自己的,有驻军时显示召回按钮,否则显示派遣按钮
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_LOOKUP);
                    tmpTexture = res.get("w_lookup_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                	City.GmCorps mCorps = gmTile.mCorps;
                	boolean isHaveCorps = false;
                	// The garrison counts as present when any soldier entry has at least one unit;
                	// recall is offered then, dispatch otherwise.
                	for(int i=0; i<mCorps.getCount(); i++)
            		{
            			City.GmSoldier gmSoldier = mCorps.getByIndex(i);
            			if(gmSoldier.mNumber >= 1) {
            				isHaveCorps = true;
            				break;
            			}
            		}
                	if(isHaveCorps){
	                    actor.setVisible(true);
	                    actor.setId(BTN_ID_RECALLCORPS);
	                    tmpTexture = res.get("w_recall_nf", GmTexture.class);
	                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
	                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                	}else{
                		actor.setVisible(true);
                        actor.setId(BTN_ID_DISPATCH);
                        tmpTexture = res.get("w_dispatch_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                	}
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_GIVEUP);
                    tmpTexture = res.get("w_giveup_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            } else if(GmCenter.instance().getFriendsList().isMyFriend(gmTile.mOwerId)) {
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            } else if(gmTile.mUnionId == player.mUnionId && player.mUnionId > 0) {
            	   actor = mBottomMenu.findActor("button1");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_DETECT);
                       tmpTexture = res.get("w_detect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button2");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_SENDMAIL);
                       tmpTexture = res.get("w_mail_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button3");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_COLLECT);
                       tmpTexture = res.get("w_collect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button4");
                   if(actor != null) {
                       actor.setVisible(false);
                       actor.setId(0);
                   }
                   
                   actor = mBottomMenu.findActor("button5");
                   if(actor != null) {
                       actor.setVisible(false);
                       actor.setId(0);
                   }
            } else if(gmTile.mOwerId != 0 && gmTile.mOwerId != player.mPlayerId){
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_OCCUPY);
                    tmpTexture = res.get("w_attack_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            } else {
            	
            	// A fort matching no owner case offers detect, occupy and collect.
            	actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_OCCUPY);
                    tmpTexture = res.get("w_attack_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            }
            
            adjustBottomButtonPos();
        }
    }
    
    
    //显示野外资源的按钮
    protected void showWildResBtn(City.GmTile gmTile) {
        // Resource tiles always offer explore. The owner gets look up, recall or dispatch,
        // explore, give up and collect; friends, union members, others and the unowned get detect,
        // explore and other sets below.
        if(mBottomMenu != null){
            GmTexture tmpTexture = null;
            Actor actor = null;
            GmTextureRegion textureRegion;
            AssetManager res = TextureRes.instance().getAssetManager();
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            
            
            // As for forts, one soldier entry with mNumber of at least 1 switches the second slot
            // from dispatch to recall.
            if(player.mPlayerId == gmTile.mOwerId) {//资源地是自己的,有驻军时显示召回按钮,否则显示派遣按钮
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_LOOKUP);
                    tmpTexture = res.get("w_lookup_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                	City.GmCorps mCorps = gmTile.mCorps;
                	boolean isHaveCorps = false;
                	for(int i=0; i<mCorps.getCount(); i++)
            		{
            			City.GmSoldier gmSoldier = mCorps.getByIndex(i);
            			if(gmSoldier.mNumber >= 1) {
            				isHaveCorps = true;
            				break;
            			}
            		}
                	if(isHaveCorps){
	                    actor.setVisible(true);
	                    actor.setId(BTN_ID_RECALLCORPS);
	                    tmpTexture = res.get("w_recall_nf", GmTexture.class);
	                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
	                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                	}else{
                		actor.setVisible(true);
                        actor.setId(BTN_ID_DISPATCH);
                        tmpTexture = res.get("w_dispatch_nf", GmTexture.class);
                        textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                        ((ImageActor)actor).setImgRegionSrc(textureRegion);
                	}
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_EXPLORE);
                    tmpTexture = res.get("w_explore_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_GIVEUP);
                    tmpTexture = res.get("w_giveup_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
            } else if(GmCenter.instance().getFriendsList().isMyFriend(gmTile.mOwerId)) {
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_EXPLORE);
                    tmpTexture = res.get("w_explore_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            } else if(gmTile.mUnionId == player.mUnionId && player.mUnionId > 0) {
            	   actor = mBottomMenu.findActor("button1");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_DETECT);
                       tmpTexture = res.get("w_detect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button2");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_EXPLORE);
                       tmpTexture = res.get("w_explore_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button3");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_SENDMAIL);
                       tmpTexture = res.get("w_mail_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button4");
                   if(actor != null) {
                       actor.setVisible(true);
                       actor.setId(BTN_ID_COLLECT);
                       tmpTexture = res.get("w_collect_nf", GmTexture.class);
                       textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                       ((ImageActor)actor).setImgRegionSrc(textureRegion);
                   }
                   
                   actor = mBottomMenu.findActor("button5");
                   if(actor != null) {
                       actor.setVisible(false);
                       actor.setId(0);
                   }
            } else if(gmTile.mOwerId != 0 && gmTile.mOwerId != player.mPlayerId){
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_EXPLORE);
                    tmpTexture = res.get("w_explore_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_OCCUPY);
                    tmpTexture = res.get("w_attack_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_SENDMAIL);
                    tmpTexture = res.get("w_mail_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
            } else {
                actor = mBottomMenu.findActor("button1");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_DETECT);
                    tmpTexture = res.get("w_detect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button2");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_EXPLORE);
                    tmpTexture = res.get("w_explore_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button3");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_OCCUPY);
                    tmpTexture = res.get("w_attack_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button4");
                if(actor != null) {
                    actor.setVisible(true);
                    actor.setId(BTN_ID_COLLECT);
                    tmpTexture = res.get("w_collect_nf", GmTexture.class);
                    textureRegion = new GmTextureRegion(tmpTexture, 0, 0, tmpTexture.getWidth(), tmpTexture.getHeight());
                    ((ImageActor)actor).setImgRegionSrc(textureRegion);
                }
                
                actor = mBottomMenu.findActor("button5");
                if(actor != null) {
                    actor.setVisible(false);
                    actor.setId(0);
                }
            }
            
            adjustBottomButtonPos();
        }
    }
    
    //调整底部按钮的位置,按照按钮个数均匀分布
    protected void adjustBottomButtonPos() {
        // Centres the visible buttons in the panel with the same gap as initBottomMenu. Hidden
        // buttons keep their old x; the loop adds a gap before every visible button except index
        // 0, so the positions assume button1 is visible, as every show...Btn case makes it.
        int buttonNum = 0;
        String[] buttonStrings = {"button1","button2","button3","button4","button5"};
        Actor actor = null;
        
        // findActor is trusted to return each of the five buttons, all created by initBottomMenu.
        for(int i = 0; i < buttonStrings.length; i++) {
            actor = mBottomMenu.findActor(buttonStrings[i]);
            if(actor.isVisible()) {
                buttonNum += 1;
            }
        }
        
        int width = GmEnter.graphics.getWidth();
        GmTexture tmpTexture = null;
        
        AssetManager res = TextureRes.instance().getAssetManager();
        tmpTexture = res.get("w_btmenubg", GmTexture.class);
        float tmpWidth = tmpTexture.getWidth() * mBottomXScale;
        float x = (width - tmpWidth) / 2;
        tmpTexture = res.get("w_default_nf", GmTexture.class);
        
        float tmpWidth1 = tmpTexture.getWidth() * mBottomXScale;
        float space = 5 * mBottomXScale;
        float space2 = (tmpWidth - 2 * space - 5 * tmpWidth1) / 4;
        // Margin that centres the row, e.g. panel 600, button 100, gap 22.5 and 3 visible buttons
        // give (600 - 300 - 45) / 2 = 127.5.
        float space3 = (tmpWidth - buttonNum * tmpWidth1 - (buttonNum - 1) * space2) / 2;
        x += space3;
        
        for(int i = 0; i < buttonStrings.length; i++) {
            actor = mBottomMenu.findActor(buttonStrings[i]);
            if(actor.isVisible()) {
                if(i != 0) {
                    x += space2 + tmpWidth1;
                }
                actor.setViewportX(x);
            }
        }
    }
    
    
    //在底部菜单显示图块信息并切换可用按钮
    protected void updateTileInfoShow(City.GmTile tile){
        // Fills the value texts for a tile and switches the button set by its type: 2 to 5 and 9
        // are wild resources, 6 forts, 7 and 8 cities, 1 open ground. Any other type leaves the
        // name text and the buttons as they were.
        if(mBottomMenu != null && tile != null) {
            //坐标
            GameText gameText = ConfigRes.instance().getGameText(false);
            TextActor textActor = (TextActor)mBottomMenu.findActor("txtcrdvalue");
            // Coordinates are shown truncated to ints, e.g. "(12,7)".
            String coord = "(" + (int)tile.mPos.x + "," + (int)tile.mPos.y + ")";
            textActor.setText(coord);
            //名称
            textActor = (TextActor)mBottomMenu.findActor("txtnamedesc");
            if(tile.mType == 4) {
                textActor.setText(gameText.get("cropland"));
                showWildResBtn(tile);
            } else if(tile.mType == 2) {
                textActor.setText(gameText.get("forest"));
                showWildResBtn(tile);
            } else if(tile.mType == 5) {
                textActor.setText(gameText.get("ironmine"));
                showWildResBtn(tile);
            } else if(tile.mType == 3) {
                textActor.setText(gameText.get("stonemine"));
                showWildResBtn(tile);
            } else if(tile.mType == 9) {
                textActor.setText(gameText.get("lakes"));
                showWildResBtn(tile);
            } else if(tile.mType == 6) {
                textActor.setText(gameText.get("mountainfort"));
                showCheapCopyBtn(tile);
            } else if(tile.mType == 7) {
                textActor.setText(tile.mCityName);
                showCityBtn(tile);
            } else if(tile.mType == 8) {
                textActor.setText(tile.mCityName);
                showCityBtn(tile);
            } else if(tile.mType == 1) {
                textActor.setText(gameText.get("space"));
                showOpenSpaceBtn();
            }
            
            //玩家
            textActor = (TextActor)mBottomMenu.findActor("txtforcedesc");
            if(tile.mOwerId != 0) {
                textActor.setText(tile.mOwerName);
            } else {
                textActor.setText(gameText.get("nothing"));
            }
            
            //联盟
            textActor = (TextActor)mBottomMenu.findActor("txtuniondesc");
            if(tile.mUnionId != 0) {
                textActor.setText(tile.mUnionName);
            } else {
                textActor.setText(gameText.get("nothing"));
            }
            
            //等级
            TextActor textActor2= (TextActor)mBottomMenu.findActor("txtlevelvalue");
            textActor2.setText(Integer.toString(tile.mLevel));
            
            //与主城的距离
            TextActor txtActor3 = (TextActor)mBottomMenu.findActor("txtdisvalue");
            // Straight-line distance in tiles from the player's city times 30 goes to
            // GmTools.formatTime, e.g. city (10,10) and tile (13,14) give 5 * 30 = 150.
            String disTime = GmTools.formatTime((long)(Vector2.dst(mMyCityPos.x,mMyCityPos.y,tile.mPos.x,tile.mPos.y) * 30));
            txtActor3.setText(disTime);
        }
    }
    
    /**
     * Builds the position list for a tile request. It walks mTileXCount columns by mTileYCount
     * rows from (x,y), keeps in-bounds positions whose key is not cached, and adds every forced
     * position from mUpdateTileList. With nothing to ask for it only queues event 9 for a redraw;
     * otherwise it adds the current tile, sends the list and shows the waiting text.
     */
    public void requestTileData(float x, float y, int xCount, int yCount){
        ArrayList<ProtoPlayer.Position> worldList = new ArrayList<ProtoPlayer.Position>();
        int baseWorldX = (int)x;
        int baseWorldY = (int)y;
        int worldX = baseWorldX;
        int worldY = baseWorldY;
        boolean isInCache = true;
        for(int i = 0; i < mTileXCount; i++) {
            worldY = baseWorldY;
            for(int k = 0; k < mTileYCount; k++) {
                // Out-of-bounds positions are never requested, though they are still counted so
                // world y keeps step with the row index.
                if((worldX >= mMinWorldPos.x) && (worldX <= mMaxWorldPos.x)
                        && (worldY >= mMinWorldPos.y) && (worldY <= mMaxWorldPos.y)) {
                    ProtoPlayer.Position.Builder pos = ProtoPlayer.Position.newBuilder();
                    pos.setX(worldX);
                    pos.setY(worldY);
                    String coord = worldX + "," + worldY;
                    worldY++;
                    // A cached key is skipped even if its record is old; stale tiles are refreshed
                    // only through mUpdateTileList or after a redraw misses them.
                    if(!mWorldCoord.containsKey(coord)) {
                        isInCache = false;
                        worldList.add(pos.build());
                    }
                } else {
                    worldY++;
                }
            }
            worldX++;
        }
        
        Vector2 tmpVector2 = new Vector2();
        // Forced positions are sent whether or not they are cached and make the request go to the
        // network.
        for(int i = 0; i < mUpdateTileList.size(); i++){
            tmpVector2 = mUpdateTileList.get(i);
            ProtoPlayer.Position.Builder pos = ProtoPlayer.Position.newBuilder();
            pos.setX((int)tmpVector2.x);
            pos.setY((int)tmpVector2.y);
            worldList.add(pos.build());
            isInCache = false;
        }
        // Each forced position is sent once; the list is emptied after being copied.
        mUpdateTileList.clear();
        
        
        // Event 9 makes touch input wait until run() has redrawn the map.
        if(isInCache) {
            pushEvent(9);
            GmEnter.app.postRunnable(this);
        } else {
            // The selected tile is always requested with a network call so its panel data is
            // refreshed by the reply.
            if(mCurGmTile != null) {
                ProtoPlayer.Position.Builder pos = ProtoPlayer.Position.newBuilder();
                pos.setX((int)mCurGmTile.mPos.x);
                pos.setY((int)mCurGmTile.mPos.y);
                worldList.add(pos.build());
            }
            
            NetBusiness.getTiles(worldList);
            MainActivity main = (MainActivity)GmEnter.app;
            main.postMessage(2, 0, 0, 
                    ConfigRes.instance().getGameText(false).get("netgetting"), null);
        }
    }
    
    /**
     * Dispatches a socket message first on msg.what and then on msg.arg1, the request kind,
     * passing msg.obj and the error code in msg.arg2 to the matching handler. Handled messages
     * return true; everything else, and a zero arg2 in the 61441 case, returns false.
     */
    @Override
    public boolean socketHandleMsg(Message msg) {
        switch(msg.what) {
        case 61446:
            if(37 == msg.arg1) {
               return onNetTimeout();
            }
            break;
        case 61441:
            if(37 == msg.arg1) {
                if(msg.arg2 != 0) {
                    return onSendError();
                }
            }
            break;
        case 61442:
            if(37 == msg.arg1) {
                return onTileDataResp((ProtoPlayer.TilesAnswer)msg.obj, msg.arg2);
            } else if(44 == msg.arg1) {
                return onCityInfoResp((ProtoPlayer.CityInfoAnswer)msg.obj, msg.arg2);
            } else if(18 == msg.arg1) {
                return onMigrateCityResp((ProtoPlayer.CapitalMoveAnswer)msg.obj, msg.arg2);
            } else if(52 == msg.arg1) {
                return onWithdrawResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
            } else if(84 == msg.arg1) {
                return onGiveuplandResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
            } else if(88 == msg.arg1) {
                return onWhereYouAreResp((ProtoPlayer.IamHere)msg.obj, msg.arg2);
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Posts message 3 to the activity and then the sendfail text with message 11.
     */
    protected boolean onSendError() {
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        main.postMessage(11, 0, 0, 
                ConfigRes.instance().getGameText(false).get("sendfail"), null);
        return true;
    }
    
    /**
     * Posts message 3 and then the nettimeout text with message 4.
     */
    protected boolean onNetTimeout() {
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        main.postMessage(4, 0, 0, 
                ConfigRes.instance().getGameText(false).get("nettimeout"), null);
        
        return true;
    }
    
    //城池信息返回,进入城池
    protected boolean onCityInfoResp(ProtoPlayer.CityInfoAnswer answer, int error) {
        
        // Every response handler starts by posting message 3, the same message dispose posts.
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        
        // Success queues event 171, which only closes the screen when mIsEntryCity was set by the
        // enter button.
        if(answer != null && error == 0) {
            pushEvent(171);
            GmEnter.app.postRunnable(this);
        } else {
            showNetErrorDialog(error);
        }
        return true;
    }
    
    //地图信息返回
    protected boolean onTileDataResp(ProtoPlayer.TilesAnswer answer, int error) {
        // Stores each returned tile into the cache under its truncated "x,y" key, replacing any
        // older record for that key.
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        
        if(answer != null && error == 0) {
            int count = answer.getTilesCount();
            for(int i = 0; i < count; i++){
                City.GmTile gmTile = new City.GmTile();
                ProtoPlayer.Tile tmpTile = answer.getTiles(i);
                gmTile.setTile(tmpTile);
                // The key is built from the record's own position, so tiles the server returns are
                // cached even if they were not asked for.
                String coord = ((int)gmTile.mPos.x) + "," + ((int)gmTile.mPos.y);
                mWorldCoord.put(coord, gmTile);
            }
        } else {
            showNetErrorDialog(error);
        }
        // Event 9 is queued on failure as well, so the map redraws from the cache and touch input,
        // blocked while 9 is pending, is released.
        pushEvent(9);
        GmEnter.app.postRunnable(this);
        return true;
    }
    
    //迁城
    protected boolean onMigrateCityResp(ProtoPlayer.CapitalMoveAnswer answer, int error) {
        // A successful move triggers a new request for the current window, not a rebuild of the
        // map.
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        
        if(answer != null && error == 0) {
            // Only uncached and forced tiles are asked for here, so the changed tiles are
            // requested only when they appear in mUpdateTileList.
            requestTileData(mStartWorldPos.x, mStartWorldPos.y, mTileXCount, mTileYCount);
        } else {
            showNetErrorDialog(error);
        }
        
        return true;
    }
    
    /**
     * An error code that ErrorMessage does not know shows nothing.
     */
    protected void showNetErrorDialog(int error) {
        
        ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
        ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(error);
        if(errorInfo != null) {
            MainActivity main = (MainActivity)GmEnter.app;
            main.postMessage(4, 0, 0, errorInfo.mDesc, null);
        }
    }
    
    //放弃土地
    protected boolean onGiveuplandResp(ProtoBasis.CommonAnswer answer, int error) {
        // A successful give-up refreshes the map window and asks the server to sync city data.
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        
        if(answer != null && error == 0) {
            //更新地图信息
            updateWorldMap();
        } else {
            showNetErrorDialog(error);
        }
        
        return true;
    }
    
    //搜索信息
    protected boolean onWhereYouAreResp(ProtoPlayer.IamHere answer, int error) {
        // The waiting message is dismissed here; event 186 rebuilds the map and shows it again
        // while it requests tiles.
        MainActivity main = (MainActivity)GmEnter.app;
        // The search position is stored before event 186 is queued; run() checks it against the
        // bounds.
        main.postMessage(3, 0, 0, null, null);
        if(answer != null && error == 0) {
            ProtoPlayer.Position pos = answer.getPos();
            int posX = pos.getX();
            int posY = pos.getY();
            
            setSearchPos(posX, posY);
            pushEvent(186);
            GmEnter.app.postRunnable(this);
        } else {
            showNetErrorDialog(error);
        }
        
        return true;
    }
    
    //撤回部队
    protected boolean onWithdrawResp(ProtoBasis.CommonAnswer answer, int error) {
        // A successful withdrawal refreshes the map window and syncs city data, like giving up
        // land.
        MainActivity main = (MainActivity)GmEnter.app;
        main.postMessage(3, 0, 0, null, null);
        
        if(answer != null && error == 0) {
            //更新地图信息
            updateWorldMap();
        } else {
            showNetErrorDialog(error);
        }
        
        return true;
    }
    
    //计算视图内的图块范围并请求图块数据
    protected void calculateTilesReqData() {
        
        // Derives the new request window from the tile at the viewport origin with the same
        // counting as flushWorldMapOnScreen, e.g. viewport 800 wide starting on a tile at x 0 and
        // 100 wide gives 8 columns.
        float viewportX = mWorldMap.getViewportX(); 
        float viewportY = mWorldMap.getViewportY();
        ImageActor imageActor = getHitImageActor(viewportX, viewportY);
        if(imageActor != null) {
            float viewportW = mWorldMap.getViewportWidth();
            float viewportH = mWorldMap.getViewportHeight();
            float imgX = imageActor.getViewportX();
            float imgY = imageActor.getViewportY();
            float imgWidth = imageActor.getViewportWidth();
            float imgheight = imageActor.getViewportHeight();
            
            
            // Space from the first tile's right edge to the viewport's right edge; ceil plus one
            // spare covers a partial tile at each end.
            float offsetX = viewportW - imgX - imgWidth;
            float offsetY = viewportH - imgY - imgheight;
            
            int yCount = (int)Math.ceil((double)offsetY / mTileHeight);
            int xCount = (int)Math.ceil((double)offsetX / mTileWidth);
            xCount += 1;
            yCount += 1;
            
            Vector2 worldXY = getWorldCoord(imageActor.getName());
            int worldX = (int)worldXY.x;
            int worldY = (int)worldXY.y;
            
            // The window fields are set before the call because requestTileData and later updates
            // read mStartWorldPos, mTileXCount and mTileYCount.
            mStartWorldPos.x = worldX;
            mStartWorldPos.y = worldY;
            mTileXCount = xCount;
            mTileYCount = yCount;
            
            requestTileData(worldX, worldY, xCount, yCount);
        }
    }
    
    /**
     * Handles queued events in order while holding the lock. Since the loop re-reads mEvents.size
     * on each pass and Java locks are re-entrant, an event this thread pushes mid-loop, such as 9
     * from requestTileData, is handled in the same pass before the final clear. When the screen is
     * disposed the queue is left as dispose cleared it.
     */
    @Override
    public void run() {
        // A run posted before dispose can still arrive; the flag turns it into a no-op.
        if(!mIsDispose) {
            synchronized(mEvents) {
                int event = 0;
                for(int i = 0; i < mEvents.size; i++) {
                    event = mEvents.get(i);
                    if(9 == event) {
                    	flushWorldMapOnScreen();
                    } else if(171 == event) {
                    	//跳转到自己城池的场景,需要先移除网络监听
                    	if(mIsEntryCity) {
                    		NetBusiness.RemoveSocketListener(this);
                    		Game gmGame = (Game)GmEnter.app.getAppListener();
                    		gmGame.finishScreen();
                    	}
                    } else if(176 == event) {
                    	
                    } else if(181 == event) {
                    	// Event 181 refreshes the window and requests a city data sync.
                    	updateWorldMap();
                    } else if(186 == event) {
                    	//绘制地图
                    	if((int)mSearchPos.x < (int)mMinWorldPos.x 
                    			|| (int)mSearchPos.y < (int)(mMinWorldPos.y) 
                    			|| (int)mSearchPos.x > (int)mMaxWorldPos.x
                    			|| (int)mSearchPos.y > (int)mMaxWorldPos.y) {
                    		
                    	} else {
                    		// A search result inside the bounds rebuilds the map centred on it;
                    		// one outside is ignored.
                    		initWorldMap(mSearchPos);
                    		// Cleared before the request so the previous selection's position is
                    		// not added to it; resetSelected then picks the record at the new
                    		// centre once cached.
                    		mCurGmTile = null;
                    		requestTileData(mStartWorldPos.x, mStartWorldPos.y, mTileXCount, mTileYCount);
                    	}
                    } else if(213 == event) {
                    	//刷新地图数据
                    	Log.e("WorldMapScreen","GMEVENT.UPDATEEVENT.EVENT_UPDATE_WORLDMAP_TILE");
                    	// Event 213 re-requests the current window without rebuilding it.
                    	requestTileData(mStartWorldPos.x, mStartWorldPos.y, mTileXCount, mTileYCount);
                    }
                }
                // Clearing after the loop keeps events pushed by other threads waiting on the lock
                // until this pass ends.
                mEvents.clear();
            }
        }
    }
    
    //地图发生变化，更新地图信息
    protected void updateWorldMap() {
        //请求当前地图的图块信息
    	requestTileData(mStartWorldPos.x, mStartWorldPos.y, mTileXCount, mTileYCount);
        //向服务器请求同步城池数据
        City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
        // Sync request for the current city asking for corps, player level, production, resources
        // and reputation in one packet; the request for the current window goes out first.
        ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
        ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
        cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
        varDatPackReq.setCityId(gmCityInfo.mCityId);
        varDatPackReq.setCmd(cmdBuilder);
        varDatPackReq.setSyncCorps(true);
        varDatPackReq.setSyncPlayerLevel(true);
        varDatPackReq.setSyncProd(true);
        varDatPackReq.setSyncRes(true);
        varDatPackReq.setSyncReputation(true);
        NetBusiness.getVarData(varDatPackReq.build(), 82);
    }
    
    /**
     * Writes the search coordinates as text on the top stage actors named posx and posy.
     */
    protected void updateSearchCoordInfo(){
    	//坐标
        ImageActor imgActor = (ImageActor)mTopTheme.findActor("posx");
        imgActor.setText(Integer.toString((int)mSearchPos.x));
        ImageActor imgActor1 = (ImageActor)mTopTheme.findActor("posy");
        imgActor1.setText(Integer.toString((int)mSearchPos.y));
    }
    
    protected void updateTileData() {
    	
    }
    
	@Override
	public boolean keyDown(int keycode) {
		boolean isProcess = false;

		//返回键
		if (keycode == 4) {
		    // Key code 4 follows the close button's path: the listener is removed, then the screen
		    // is finished.
		    NetBusiness.RemoveSocketListener(this);
		    Game gmGame = (Game)GmEnter.app.getAppListener();
		    gmGame.finishScreen();
			isProcess = true;
		}

		return isProcess;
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
	 * Records the touch-down point for the drag threshold, then lets the first stage that handles
	 * the touch claim it.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
        mTouchDownPoint.set(x, y);
        
        // While event 9 is queued every touch is swallowed, so the map is not used between a reply
        // and its redraw; the bottom panel is asked before the top bar and the map so its buttons
        // win where they overlap the tiles.
        if(hasPendingRedraw()
                || (mBottomMenu != null && mBottomMenu.touchDown(x, y, pointer, button))
                || (mTopTheme != null && mTopTheme.touchDown(x, y, pointer, button))
                || (mWorldMap != null && mWorldMap.touchDown(x, y, pointer, button))){
            return true;
        } else {
            return false;
        }
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
        // The same pending-redraw guard applies to releases.
        if(!hasPendingRedraw()
                && !(mBottomMenu != null && mBottomMenu.touchUp(x, y, pointer, button))
                && !(mTopTheme != null && mTopTheme.touchUp(x, y, pointer, button))
                && !(mWorldMap != null && mWorldMap.touchUp(x, y, pointer, button))){
            // Only a release that no stage claimed, after a real drag, requests data for the new
            // window.
            if(mIsMove && !mIsDispose) {
            	// clearSpillActor is called on the map stage before the window is recomputed.
            	mWorldMap.clearSpillActor();
                calculateTilesReqData();
                mIsMove = false;
            }
            return false;
        } else {
            return true;
        }
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
	    boolean retVal = true;
	    // While a redraw is pending the drag is swallowed and the map does not move.
	    if(!hasPendingRedraw()) {
    	    moveWorldMap(x, y, pointer);
    	    retVal = false;
    	    if(mWorldMap != null && mWorldMap.touchDragged(x, y, pointer)) {
    	        retVal = true;
    	    }
	    }
		return retVal;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void render(float delta) {
	    // The map stage is the only one that is acted each frame, which drives the animated
	    // overlays.
	    mDeltaTime += delta;
	    if(mWorldMap != null) {
	        mWorldMap.act(delta);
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

	@Override
	public void dispose() {
		// The flag goes up first so queued runs and touch releases stop before the textures are
		// unloaded below.
		mIsDispose = true;
		mEvents.clear();
		MainActivity main = (MainActivity)GmEnter.app;
	    main.postMessage(3, 0, 0, null, null);
	    
		TextureRes.instance().unloadWorldMap();
		SoundPlayer.instance().changeMusic(R.raw.bgmusic, true);
	}

	/**
	 * Called from the socket handlers and from run() on the same lock.
	 */
	@Override
	public void pushEvent(int event) {
		synchronized(mEvents) {
	    	mEvents.add(event);
	    }
	}

	/**
	 * True from the moment event 9 is queued until run() clears the queue; the touch handlers use
	 * it to pause input.
	 */
	private boolean hasPendingRedraw() {
		synchronized(mEvents) {
			return mEvents.contains(9);
		}
	}

	/**
	 * Takes the oldest event, or -1 when the queue is empty.
	 */
	@Override
	public int popEvent() {
		int event = -1;
		synchronized(mEvents) {
	    	if(mEvents.size > 0) {
	    		event = mEvents.removeIndex(0);
			}
		}
	    return event;
	}

	/**
	 * The switch has only a default case, so every gIconNo gives null.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
		
		gameGuider.guideIconInfo mGuideIconInfo = null;
		switch(gIconNo){
		default:
			break;
		}
		return mGuideIconInfo;
	}

    @Override
    public boolean isDispose() {
        return mIsDispose;
    }
}

/*
 * Shows the alliance territory map: a pannable, pinch-zoomable map stage with a tappable hotspot
 * and a hidden war animation for each configured city, an arrow marker on the selected city, a
 * close button, a bottom bar of five action buttons with info labels, and a border frame.
 * LoadAsset starts texture loading; the completion listener queues event 10 and posts this
 * Runnable, whose run builds the stages, registers for socket messages and requests the territory
 * list. Socket replies update the territory data held by GmCenter, then refresh the war icons, the
 * selected city's labels and the buttons' images and touchability. Tapping a city moves the arrow
 * and changes UcityId, which the labels, the buttons and the messages they post all read. Events
 * pushed from other threads wait in mEvents under its lock until run drains them.
 */
package com.evnomex.gamescreen;

import android.os.Message;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.model.Union;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import dataeye.DataEye;

import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.IntArray;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

/**
 * 同盟领土地图
 */
public class UnionMapScreen implements SocketMsgListener, Screen, Runnable {

	/**
	 * SetOPtbtnStatus resets the attack button to this id on every call and switches it to
	 * BTN_ID_ARRAYSET only for a city owned by the player's own alliance; ButtonClick branches on
	 * the id.
	 */
	public static final int BTN_ID_ATTACK = 0; //战争按钮ID
	public static final int BTN_ID_ARRAYSET = 1; //排兵按钮
	/**
	 * Static and non-final, so it is shared by every instance; the war-effect texture is cut into
	 * this many equal-width frames.
	 */
	public static int WARACTS_FRAMECOUNT = 6;// 战争提示动画的帧数

	private GameText gmGameText = null; //游戏文字资源引用
	private ArrayList<UnionCityInfo.UcityInfo> mUnionCityList;  //领土列表
	/**
	 * Read by the label, button and war-icon methods; the network responses change territory data
	 * through methods on GmCenter's territory list and never reassign this field.
	 */
	private Union.GmTerritoryList territoryList = GmCenter.instance()
			.getTerritoryList(); // 领土列表信息
	/**
	 * Captured once when the screen object is created; updateOwnUcityWaracts fetches the player
	 * again instead of using this field.
	 */
	private Player.GmPlayer player = GmCenter.instance().getPlayer();

	private FrameStage mUnionMap; // 同盟领地地图
	/**
	 * Gate checked by scaleUnionMap before any pinch zoom is applied.
	 */
	private boolean isScale = true; // 地图缩放标志
	private float mCurScale = 1f; // 地图当前的缩放比例
	/**
	 * Replaced in initUnionMap by the larger of the viewport/content ratios, so zooming out stops
	 * once the map would no longer cover the viewport on both axes.
	 */
	private float mMinScale = 0.5f; // 地图最小的缩放比例
	/**
	 * Pointer indices of a pinch; while both hold the same index a drag pans the map, and while
	 * they differ a drag zooms it.
	 */
	private int mTouchPoint1 = 0; // 触屏点
	private int mTouchPoint2 = 0; // 触屏点
	private float mStartDistance = 0.0f; // 缩放手势开始时两个触屏点的间距
	private float mDeltaTime = 0f;  //累计的帧时间
	/**
	 * Arrow frame size, set only when the default city is found in initUnionMap; CityClick reuses
	 * these values to recenter the arrow on another city.
	 */
	private int ARROWHEAD_WIDTH = 0; // 领地箭头提示动画的图片宽
	private int ARROWHEAD_HEIGHT = 0; // 领地箭头提示动画的图片高
	private int ARROWHEAD_FRAMECOUNT = 6;// 领地箭头提示动画的帧数
	private int WARACT_WIDTH = 0; // 战争提示动画的图片宽
	private int WARACT_HEIGHT = 0; // 战争提示动画的图片高


	private FrameStage mTopTheme; //顶部标题栏
	private TextActor UnionNameActor;//所属同盟名称
	private TextActor UcityLevelActor;//领土等级
	private TextActor UcitySpecialtyActor;//领土特产
	private TextActor UcityReputationActor;//领土提供的声望

	private FrameStage mBottomMenu; //底部菜单按钮
	private ImageActor detectActor;//侦察按钮
	private ImageActor attackActor;//攻击按钮
	private ImageActor reinforceActor;//增援按钮
	private ImageActor withdrawActor;//撤退按钮
	private ImageActor abandonaActor;//放弃按钮

	private FrameStage mBorder;// 最底层的边框

	/**
	 * Created only for the city whose name equals the "luoyang" game text; CityClick moves this
	 * one actor instead of creating new arrows.
	 */
	private ImageActor mArrowActor;  //领地箭头
	/**
	 * Selected territory id, read by SetTerritoryInfoItems, SetOPtbtnStatus, every button click
	 * and the abandon reply; CityClick is what changes it after setup.
	 */
	private int UcityId = 0;//当前选择的领地ID
	/**
	 * Owner alliance of the selected city, 0 when the city has no entry in the territory list;
	 * sent in attack and reinforce requests.
	 */
	private long BeUnionId = 0;//选择领地所属的同盟ID

	/**
	 * Filled by pushEvent and drained by run; every access is synchronized on this object, so
	 * pushes from other threads are serialized with processing.
	 */
	private IntArray mEvents = new IntArray();// 事件队列
	/**
	 * Set by dispose; run checks it before touching any stage.
	 */
	private boolean mIsDispose = false; // 该对象是否被释放了


	/**
	 * Runs from run when event 10 arrives after assets finish loading. initUnionMap must come
	 * before initBottomMenu because it sets gmGameText, which the bottom menu reads; the socket
	 * listener is registered before the list is requested so the reply reaches socketHandleMsg.
	 */
	public void initialize() {
		initUnionMap();  //初始化同盟领土地图帖图层
		initTopTheme();  //初始化标题栏帖图层
		initBottomMenu(); //初始化底部按钮帖图层
		initBorder();  //初始化底层边框帖图层

		NetBusiness.PutSokcetListener(this);
		requestUnionMapCityInfo(); //请求同盟领地信息
		DataEye.onEventOpenUI(this);
	}

	/**
	 * Sends the territory-list request and posts message 2 with the "netgetting" text; every reply
	 * handler posts message 3 before reading its answer.
	 */
	protected void requestUnionMapCityInfo() {
		NetBusiness.getUnionTerritoryList();
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(2, 0, 0, ConfigRes.instance().getGameText(false)
				.get("netgetting"), null); // 显示提示信息
	}

	/**
	 * 初始化同盟领土地图
	 */
	protected void initUnionMap() {
		// Each config entry supplies a city's position, touch size, id and name, which become the
		// hotspot and war-icon placement below.
		mUnionCityList = ConfigRes.instance().getUnionCityInfo(false).mUnionCityList;
		gmGameText = ConfigRes.instance().getGameText(false);
		int UNIONMAP_WIDTH = GmEnter.graphics.getWidth();
		int UNIONMAP_HEIGHT = GmEnter.graphics.getHeight();
		// The map stage covers the whole screen; the map image is added at its full texture size
		// and may extend past the screen.
		mUnionMap = new FrameStage("unionmap", new Rectangle(0, 0,UNIONMAP_WIDTH, UNIONMAP_HEIGHT)); 
		AssetManager res = TextureRes.instance().getAssetManager();
		
		GmTexture texture = res.get("union_map",GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture,0, 0,texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mUnionMap,region, new Rectangle(0, 0, texture.getWidth(),texture.getHeight()));
		mUnionMap.addActor(imgActor);
		
		//set the scale 
		float widthMinScale = 0.5f;
		float heightMinScale = 0.5f;
		// The zero checks avoid dividing by an empty content size; in that case the 0.5 defaults
		// remain.
		if(mUnionMap.getContentWidth() != 0){
			widthMinScale = mUnionMap.getViewportWidth()/mUnionMap.getContentWidth();
		}
		if(mUnionMap.getContentHeight() != 0){
			heightMinScale = mUnionMap.getViewportHeight()/mUnionMap.getContentHeight();
		}
		// Example: viewport 800x480 over content 1600x1200 gives 0.5 and 0.4, so mMinScale is 0.5
		// and the map at that scale is 800x600, still covering the screen.
		mMinScale = widthMinScale > heightMinScale?widthMinScale:heightMinScale;
		
		// 视图中加入领土城市
		CityClick cityListener = new CityClick();
		float posX = 0f;
		float posY = 0f;
		float width = 0f;
		float height = 0f;

		for (int i = 0; i < mUnionCityList.size(); i++) {
			UnionCityInfo.UcityInfo cityInfo = mUnionCityList.get(i);
			if(cityInfo != null){
				posX = cityInfo.mPOSX;
				posY = cityInfo.mPOSY;
				width = cityInfo.mTouchWidth;
				height = cityInfo.mTouchHeight;
				// The hotspot has no image region, only a clickable rectangle named after the
				// city.
				ImageActor cityActor = new ImageActor(mUnionMap, null,Scaling.stretch,cityInfo.mCityName,new Rectangle(posX, posY, width, height));
				cityActor.setClickListener(cityListener);
				cityActor.setId(cityInfo.mCityId);
				mUnionMap.addActor(cityActor);
				
				float centerX = posX+width/2;
				float centerY = posY+height/2;
				int UcityID = cityInfo.mCityId;
				GmTexture waractsTexture = res.get("f_waracts", GmTexture.class);
				// Integer division drops leftover pixel columns: a 605-pixel-wide texture with 6
				// frames gives 100-pixel frames.
				WARACT_WIDTH = waractsTexture.getWidth()/WARACTS_FRAMECOUNT;
				WARACT_HEIGHT = waractsTexture.getHeight();
				// Centered horizontally on the city with its bottom edge at the city center, since
				// y grows downward on this screen; e.g. center (300,200) with a 100x80 frame gives
				// (250,120).
				float waractX = centerX - WARACT_WIDTH / 2;
				float waractY = centerY - WARACT_HEIGHT;
				// The name carries the city id; SetUcityWaracts, updateUcityWarStatus and
				// updateOwnUcityWaracts find the actor again by building the same string from a
				// territory id, so territory ids and config city ids must match.
				String actname = "UcityWaract"+UcityID;
				ImageActor UcityWarAct = new ImageActor(mUnionMap,null , Scaling.stretch,actname, new Rectangle(waractX,waractY,WARACT_WIDTH,WARACT_HEIGHT));
				//building the ucity waract animation
				ArrayList<GmTextureRegion> waractRegionList = new ArrayList<GmTextureRegion>();
				for(int j = 0; j < WARACTS_FRAMECOUNT; j++)
				{
					GmTextureRegion waractRegion = new GmTextureRegion(
							waractsTexture, j * WARACT_WIDTH, 0, WARACT_WIDTH,WARACT_HEIGHT);
					waractRegionList.add(waractRegion);
				}
				// Attaches a frame-by-frame action over the sliced regions; the actor stays hidden
				// until a territory reports war state 1 or a war event shows it.
				UcityWarAct.action(FrameByFrame.$(0.0f,0.2f,true,waractRegionList));
				UcityWarAct.setVisible(false);
				mUnionMap.addActor(UcityWarAct);
				
				// 初始默认选中的领土城市是洛阳
				if (cityInfo.mCityName.equals(gmGameText.get("luoyang"))) {
					GmTexture arrowTexture = res.get("f_arrowhead", GmTexture.class);
					ARROWHEAD_WIDTH = arrowTexture.getWidth()/ARROWHEAD_FRAMECOUNT;
					ARROWHEAD_HEIGHT = arrowTexture.getHeight();
					float arrowX = centerX - ARROWHEAD_WIDTH / 2;
					float arrowY = centerY - ARROWHEAD_HEIGHT;
					mArrowActor = new ImageActor(mUnionMap, null,Scaling.stretch, "arrowhead",new Rectangle(arrowX, arrowY, ARROWHEAD_WIDTH, ARROWHEAD_HEIGHT));
					//building the arrowhead animation
					ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>();
					for (int j = 0; j < ARROWHEAD_FRAMECOUNT; j++) {
						GmTextureRegion arrowrRegion = new GmTextureRegion(arrowTexture,j * ARROWHEAD_WIDTH, 0, ARROWHEAD_WIDTH,ARROWHEAD_HEIGHT);
						regionList.add(arrowrRegion);
					}
					mArrowActor.action(FrameByFrame.$(0.0f,0.2f,true, regionList));
					mUnionMap.addActor(mArrowActor);
				}
			}
		}
		
		//如果超出屏幕转回中间，以便于观察
		float mapWidth = texture.getWidth();
		float mapHeight = texture.getHeight();
		// Shifts the map so its center lines up with the screen center: a 1600x1200 map on an
		// 800x480 screen moves by (-400, -360).
		float offsetX = -(mapWidth-UNIONMAP_WIDTH)/2;
		float offsetY = -(mapHeight-UNIONMAP_HEIGHT)/2;
		mUnionMap.moveContentBy(offsetX, offsetY);
	}

	/**
	 * 初始化底层的图边框
	 */
	protected void initBorder() {
		// The border image is stretched to the full screen and drawn last in render, so it
		// overlays the other stages.
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		mBorder = new FrameStage("border", new Rectangle(0, 0, screenWidth,
				screenHeight));
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("w_border", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mBorder, region, new Rectangle(0,
				0, screenWidth, screenHeight));
		mBorder.addActor(imgActor);
	}

	/**
	 * 上部主题图片按钮初始化
	 * 
	 */
	protected void initTopTheme() {
		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();
		// Capping at 1 means the close button is never drawn larger than its texture.
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1f;
		}

		mTopTheme = new FrameStage("toptheme", new Rectangle(0, 0, screenWidth,
				screenHeight));
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("combtn_closenonf", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		float width = texture.getWidth() * scale;
		float height = texture.getHeight() * scale;
		float btnY = 0.0f;
		// Right-aligned with a 10*scale margin at the top edge: screen 800, texture width 60,
		// scale 0.8 gives 800 - 48 - 8 = 744.
		float btnX = screenWidth - texture.getWidth() * scale - 10 * scale;
		ImageActor imgActor = new ImageActor(mTopTheme, region,Scaling.stretch, "btnclose", new Rectangle(btnX, btnY, width, height));
		imgActor.setClickListener(new CloseClick());
		mTopTheme.addActor(imgActor);
	}

	/**
	 * 底部菜单按钮初始化
	 * 
	 */
	protected void initBottomMenu() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1f;
		}

		Rectangle rectangle = new Rectangle(0, 0, screenWidth, screenHeight);
		mBottomMenu = new FrameStage("bottommenu", rectangle);

		ButtonClick btnClick = new ButtonClick();

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("w_btmenubg", GmTexture.class);
		int width = texture.getWidth();
		int height = texture.getHeight();
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, width,
				height);

		float imgW = texture.getWidth() * scale;
		float imgH = texture.getHeight() * scale;

		// The background is centered horizontally and sits on the screen bottom, and the stage
		// viewport is set to that same rectangle; e.g. screen 800x480 with a 700x150 image at
		// scale 1 gives (50, 330).
		float posX = (screenWidth - imgW) / 2;
		float posY = screenHeight - imgH;

		mBottomMenu.setViewport(posX, posY, imgW, imgH);
		
		ImageActor imgActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "btmenubg", new Rectangle(posX, posY, imgW, imgH));
		mBottomMenu.addActor(imgActor);

		//初始化领土信息部分
		String UcityName = gmGameText.get("luoyang");
		UnionCityInfo.UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoByName(UcityName);
		UcityId = ucityInfo.mCityId;

		// 添加底部按钮
		texture = res.get("u_default", GmTexture.class);
		width = texture.getWidth();
		height = texture.getHeight();
		region = new GmTextureRegion(texture, 0, 0, width, height);

		float btnW = texture.getWidth() * scale;
		float btnH = texture.getHeight() * scale;
		float blankw = 5 * scale;
		// Five buttons with a blankw margin at each end and four equal gaps: imgW 700, btnW 100,
		// blankw 5 gives (700 - 10 - 500) / 4 = 47.5.
		float spaw = (imgW -2*blankw -5*btnW)/4;
		float btnX = posX + blankw;
		// Buttons sit 5*scale above the screen bottom, inside the background image.
		float btnY = screenHeight - btnH - 5*scale;
		detectActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "detect", new Rectangle(btnX, btnY, btnW, btnH));
		detectActor.setClickListener(btnClick);
		mBottomMenu.addActor(detectActor);
		
		btnX += btnW+spaw;
		attackActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "attack", new Rectangle(btnX, btnY, btnW, btnH));
		attackActor.setClickListener(btnClick);
		mBottomMenu.addActor(attackActor);
		
		btnX += btnW+spaw;
		reinforceActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "reinforce", new Rectangle(btnX, btnY, btnW, btnH));
		reinforceActor.setClickListener(btnClick);
		mBottomMenu.addActor(reinforceActor);
		
		btnX += btnW+spaw;
		withdrawActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "withdraw", new Rectangle(btnX, btnY, btnW, btnH));
		withdrawActor.setClickListener(btnClick);
		mBottomMenu.addActor(withdrawActor);
		
		btnX += btnW+spaw;
		abandonaActor = new ImageActor(mBottomMenu, region,Scaling.stretch, "abandon", new Rectangle(btnX, btnY, btnW, btnH));
		abandonaActor.setClickListener(btnClick);
		mBottomMenu.addActor(abandonaActor);

		//领土标签信息列表
		int fontSize = 16;// 单位PX
		// The 16-pixel font only shrinks: scale 0.75 gives 12, and each text row is 4 pixels
		// taller than the font.
		if (scale < 1) {
			fontSize = (int) (fontSize * scale);
		}
		int wordHeight = fontSize + 4;		
		// Space above the buttons left after two text rows, split into three equal gaps so the
		// rows are evenly spaced: imgH 150, btnH 60, scale 1, font 16 gives 150 - 60 - 5 - 40 =
		// 45, so each gap is 15.
		float wordsegh = imgH - btnH -5 * scale - 2*wordHeight;
		float intervalH = wordsegh/3;
		
		// The left column starts at 20% of the background width and the right column at 60%; each
		// value actor is placed at its label's right edge.
		float textX = posX + imgW*0.2f;
		float textY = posY + intervalH;
		int wordwidth1 = (int)(50*scale);
		int wordwidth2 = (int)(140*scale);
		int wordwidth3 = (int)(160*scale);

		// 领土等级
		TextActor textActor = new TextActor(mBottomMenu, "txtterritory", gmGameText.get("territoryLabel"),
				 1, fontSize,0xFFFFFFFF,
				new Rectangle(textX, textY, wordwidth1, wordHeight));
		mBottomMenu.addActor(textActor);
		textX = textX + textActor.getViewportWidth();
		UcityLevelActor = new TextActor(mBottomMenu, "txtcitylevel", "",
				 1,fontSize, 0xFFFFAE00,
				new Rectangle(textX, textY, wordwidth2, wordHeight));
		mBottomMenu.addActor(UcityLevelActor);

		
		textX = posX + imgW*0.2f;
		textY = posY + intervalH + wordHeight + intervalH;
		// 出产特产
		TextActor textActor1 = new TextActor(mBottomMenu, "txtspecialty", gmGameText.get("specialtyLabel"),
				 1, fontSize, 0xFFFFFFFF, new Rectangle(textX, textY, wordwidth1, wordHeight));
		mBottomMenu.addActor(textActor1);
		textX = textX + textActor1.getViewportWidth();
		UcitySpecialtyActor = new TextActor(mBottomMenu, "txtSpecialtydetail", "",
				 1,fontSize, 0xFFFFFFFF, new Rectangle(textX, textY, wordwidth3, wordHeight));
		mBottomMenu.addActor(UcitySpecialtyActor);

		
		textX = posX + imgW*0.6f;
		textY = posY + intervalH;
		// 所属同盟
		TextActor textActor2 = new TextActor(mBottomMenu, "txtbelongsunion", gmGameText.get("belongsUnionLabel"),
				 1,fontSize,0xFFFFFFFF, new Rectangle(textX, textY, wordwidth1, wordHeight));
		mBottomMenu.addActor(textActor2);
		textX = textX + textActor2.getViewportWidth();
		UnionNameActor = new TextActor(mBottomMenu, "txtunionname", "",
				 1,fontSize,0xFF60FF00, new Rectangle(textX, textY, wordwidth2, wordHeight));
		mBottomMenu.addActor(UnionNameActor);

		textX = posX + imgW*0.6f;
		textY = posY + intervalH + wordHeight + intervalH;
		// 提供声望
		TextActor textActor3 = new TextActor(mBottomMenu, "txtreputation",gmGameText.get("reputationLabel"),
				 1, fontSize,0xFFFFFFFF,new Rectangle(textX, textY, wordwidth1, wordHeight) );
		mBottomMenu.addActor(textActor3);
		textX = textX + textActor3.getViewportWidth();
		UcityReputationActor = new TextActor(mBottomMenu, "txtreputationvalue", "",
				1, fontSize,0xFFFFFFFF,new Rectangle(textX, textY, wordwidth2, wordHeight));
		mBottomMenu.addActor(UcityReputationActor);
		
		// Both calls write into the actors created above, so they must come after them; they show
		// the default city before any server data arrives.
		SetTerritoryInfoItems();
		SetOPtbtnStatus();
	}

	/**
	 * 设置焦点城市的信息项
	 * 
	 * 
	 */
	public void SetTerritoryInfoItems(){
		// Static data comes from the config by UcityId and ownership from the territory list; a
		// city with no territory entry shows an empty alliance name and resets BeUnionId to 0.
		UnionCityInfo.UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(UcityId);
		
		// 设置领土等级
		String UcityLevelText = new StringBuilder(String.valueOf(ucityInfo.mCityName)).append(" ").append(gmGameText.get("LVLabel")).append(ucityInfo.mLevel).toString();
 		UcityLevelActor.setText(UcityLevelText);
 		
 		// 设置特产信息
		String specialtyText = "";
		ArrayList<Player.GmProps> OutPropsList = ucityInfo.mOutPropsList;
		if (OutPropsList != null) {
			for (int i = 0; i < OutPropsList.size(); i++) {
				Player.GmProps gmProps = OutPropsList.get(i);
				specialtyText=new StringBuilder(specialtyText).append(gmProps.mName).toString();
				if(i < OutPropsList.size()-1)
				{
					specialtyText=new StringBuilder(specialtyText).append(",").toString();
				}
			}
		}
		UcitySpecialtyActor.setText(specialtyText);
		
		//设置领土所属同盟信息和同盟ID
		Union.GmTerritory territory = territoryList.getTerritoryFromId(UcityId);
		if(territory != null)
		{
			UnionNameActor.setText(territory.mBeUnionName);
			BeUnionId = territory.mBeUnionId;
		}else
		{
			UnionNameActor.setText("");
			BeUnionId = 0;
		}
 		
 		// 设置声望信息
		String ReputationText = new StringBuilder(String.valueOf(ucityInfo.mOutReputation)).append(gmGameText.get("perhour")).toString();
		UcityReputationActor.setText(ReputationText);
	}
	/**
	 * 设置操作按钮的状态
	 * 
	 * 
	 */
	public void SetOPtbtnStatus()
	{
		// Sets each button's image and touchability from player.mUnionAuthority and whether the
		// selected territory's owner id equals the player's alliance id; a city with no territory
		// entry counts as not owned.
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture;
		GmTextureRegion region;
		Union.GmTerritory territory = territoryList.getTerritoryFromId(UcityId);
		
		//设置侦查按钮
		if(player.mUnionAuthority == 0)
		{
			detectActor.setTouchable(false);
			texture = res.get("u_detect_gray", GmTexture.class);
			region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			detectActor.setImgRegionSrc(region);
		}else if(player.mUnionAuthority == 3 || player.mUnionAuthority == 2)
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					detectActor.setTouchable(true);
					texture = res.get("u_lookup", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					detectActor.setImgRegionSrc(region);
				}else
				{
					detectActor.setTouchable(true);
					texture = res.get("u_detect", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					detectActor.setImgRegionSrc(region);
				}
			}else
			{
				detectActor.setTouchable(true);
				texture = res.get("u_detect", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				detectActor.setImgRegionSrc(region);
			}
		}else if(player.mUnionAuthority == 1)
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					detectActor.setTouchable(true);
					texture = res.get("u_lookup", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					detectActor.setImgRegionSrc(region);
				}else
				{
					detectActor.setTouchable(false);
					texture = res.get("u_detect_gray", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					detectActor.setImgRegionSrc(region);
				}
			}else
			{
				detectActor.setTouchable(false);
				texture = res.get("u_detect_gray", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				detectActor.setImgRegionSrc(region);
			}
		}
		
		
		//设置进攻按钮
		attackActor.setId(BTN_ID_ATTACK);
		// Authority 0 or 1 disables it; any other value enables it, as troop arrangement on an own
		// territory and as attack on every other city, owned or not.
		if(player.mUnionAuthority == 0 || player.mUnionAuthority == 1)
		{
			attackActor.setTouchable(false);
			texture = res.get("u_attack_gray", GmTexture.class);
			region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			attackActor.setImgRegionSrc(region);
		}else
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					attackActor.setTouchable(true);
					texture = res.get("u_arrayset", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					attackActor.setImgRegionSrc(region);
					attackActor.setId(BTN_ID_ARRAYSET);
					
				}else
				{
					attackActor.setTouchable(true);
					texture = res.get("u_attack", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					attackActor.setImgRegionSrc(region);
				}
			}else
			{
				attackActor.setTouchable(true);
				texture = res.get("u_attack", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				attackActor.setImgRegionSrc(region);
			}
		}
		
		
		//设置增援按钮
		if(player.mUnionAuthority == 0 || player.mUnionAuthority == 1)
		{
			reinforceActor.setTouchable(false);
			texture = res.get("u_reinforce_gray", GmTexture.class);
			region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			reinforceActor.setImgRegionSrc(region);
		}else
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					reinforceActor.setTouchable(true);
					texture = res.get("u_reinforce", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					reinforceActor.setImgRegionSrc(region);
				}else
				{
					reinforceActor.setTouchable(false);
					texture = res.get("u_reinforce_gray", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					reinforceActor.setImgRegionSrc(region);
				}
			}else
			{
				reinforceActor.setTouchable(false);
				texture = res.get("u_reinforce_gray", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				reinforceActor.setImgRegionSrc(region);
			}
		}

		
		
		//设置撤退按钮
		if(player.mUnionAuthority == 0 || player.mUnionAuthority == 1)
		{
			withdrawActor.setTouchable(false);
			texture = res.get("u_withdraw_gray", GmTexture.class);
			region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			withdrawActor.setImgRegionSrc(region);
		}else
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					withdrawActor.setTouchable(true);
					texture = res.get("u_withdraw", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					withdrawActor.setImgRegionSrc(region);
				}else
				{
					withdrawActor.setTouchable(false);
					texture = res.get("u_withdraw_gray", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					withdrawActor.setImgRegionSrc(region);
				}
			}else
			{
				withdrawActor.setTouchable(false);
				texture = res.get("u_withdraw_gray", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				withdrawActor.setImgRegionSrc(region);
			}
		}
		
		
		//设置放弃按钮
		if(player.mUnionAuthority == 0 || player.mUnionAuthority == 1)
		{
			abandonaActor.setTouchable(false);
			texture = res.get("u_giveup_gray", GmTexture.class);
			region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			abandonaActor.setImgRegionSrc(region);
		}else
		{
			if(territory != null)
			{
				if(player.mUnionId == territory.mBeUnionId)
				{
					abandonaActor.setTouchable(true);
					texture = res.get("u_giveup", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					abandonaActor.setImgRegionSrc(region);
				}else
				{
					abandonaActor.setTouchable(false);
					texture = res.get("u_giveup_gray", GmTexture.class);
					region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
					abandonaActor.setImgRegionSrc(region);
				}
			}else
			{
				abandonaActor.setTouchable(false);
				texture = res.get("u_giveup_gray", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
				abandonaActor.setImgRegionSrc(region);
			}
		}
		
	}
	/**
	 * 设置地图上所有领地的战争提示图标
	 * 
	 * 
	 */
	private void SetUcityWaracts()
	{
		// Shows the icon for each listed territory with war state 1 and hides it for other listed
		// territories; cities missing from the list keep their current visibility.
		ArrayList<Union.GmTerritory> territories = territoryList.mTerritoryList;
		for(int i = 0; i <territories.size(); i++)
		{
			Union.GmTerritory territory = territories.get(i);
			// The icon is shown for war state 1 and hidden otherwise.
			String waractname = "UcityWaract"+territory.mId;
			ImageActor waract = (ImageActor)mUnionMap.findActor(waractname);
			waract.setVisible(territory.mWarState == 1);
		}
	}
	
	/**
	 * Handles event 211: marks the selected territory as at war in the local list and shows its
	 * icon; it does nothing when the selected city has no territory entry.
	 */
	private void updateUcityWarStatus() {
		Union.GmTerritory territory = territoryList.getTerritoryFromId(UcityId);
		if (territory == null) {
			return;
		}
		territory.mWarState = 1;
		String waractname =  "UcityWaract" + territory.mId;
		ImageActor waract = (ImageActor) mUnionMap.findActor(waractname);
		waract.setVisible(true);
	}

	/**
	 * 更新本同盟领土的战争提示图标
	 * 
	 * @param event : 战争开始或结束事件
	 */
	private void updateOwnUcityWaracts(int event) {
		// Players with authority 0 are skipped. The loop does not stop at the first match, so if
		// several territories belong to the player's alliance only the last one found is updated.
		Union.GmTerritory ownTerritory = null;
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		if (player.mUnionAuthority != 0) {
			ArrayList<Union.GmTerritory> territories = territoryList.mTerritoryList;
			for (int i = 0; i < territories.size(); i++) {
				Union.GmTerritory territory = territories.get(i);
				if (territory.mBeUnionId == player.mUnionId) {
					ownTerritory = territory;
				}
			}
			if (ownTerritory != null) {
				String waractname = new StringBuilder("UcityWaract")
						.append(ownTerritory.mId).toString();
				ImageActor waract = (ImageActor) mUnionMap.findActor(waractname);
				// Event 209 shows the icon and 210 hides it; any other value changes nothing.
				if(event == 209)
				{
					waract.setVisible(true);
				}else if(event == 210)
				{
					waract.setVisible(false);
				}
			}
		}
	}

	/**
	 * Entry point of the screen: the listener is set before loading starts so that completion
	 * reaches LoadAssetListener, which triggers initialize through run.
	 */
	public void LoadAsset() {
		TextureRes.instance().setCompleteListener(new LoadAssetListener());
		TextureRes.instance().loadUnionMap();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean keyDown(int keycode) {
		boolean bln = false;
		// Only key code 4 is consumed: the screen stops receiving socket messages and posts
		// message 6, the same steps as the close button.
		if (keycode == 4) {
			NetBusiness.RemoveSocketListener(this);
			MainActivity main = ((MainActivity) GmEnter.app);
			main.postMessage(6, 0, 0, null, null); // 返回到上一级界面
			bln = true;
		}
		return bln;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	protected float pointDistance(float startX, float startY, float endX,
			float endY) {
		// Straight-line distance computed in double and narrowed to float: (0,0) to (3,4) gives 5.
		double offX = endX - startX;
		double offY = endY - startY;
		float dis = (float) Math.sqrt(offX * offX + offY * offY);
		return dis;
	}

	/**
	 * 触屏按下事件
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean bln = false;
		// 获得当前的触屏点索引
		if (pointer != mTouchPoint1) {
			mTouchPoint2 = pointer;
			// 获取缩放手势的两点的间距
			mStartDistance = pointDistance(
					GmEnter.input.getX(mTouchPoint1),
					GmEnter.input.getY(mTouchPoint1),
					GmEnter.input.getX(mTouchPoint2),
					GmEnter.input.getY(mTouchPoint2));
			if (mUnionMap != null) {
				mCurScale = mUnionMap.getContentScaleX();// 获得当前的缩放比例
			}
		} else {
			mTouchPoint1 = pointer;
			mTouchPoint2 = pointer;
		}

		// Overlay stages get the touch before the map, and the first stage to consume it stops the
		// chain, so the top button and bottom menu block map hotspots under them.
		if (mTopTheme != null && mTopTheme.touchDown(x, y, pointer, button)) {
			bln = true;
		} else if (mBottomMenu != null
				&& mBottomMenu.touchDown(x, y, pointer, button)) {
			bln = true;
		} else if (mUnionMap != null
				&& mUnionMap.touchDown(x, y, pointer, button)) {
			bln = true;
		}
		return bln;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Any release collapses the second pointer onto the first, ending pinch mode so the next
		// drag pans.
		mTouchPoint2 = mTouchPoint1;

		boolean bln = false;
		if (mTopTheme != null && mTopTheme.touchUp(x, y, pointer, button)) {
			bln = true;
		} else if (mBottomMenu != null
				&& mBottomMenu.touchUp(x, y, pointer, button)) {
			bln = true;
		} else if (mUnionMap != null
				&& mUnionMap.touchUp(x, y, pointer, button)) {
			bln = true;
		}

		return bln;
	}

	/**
	 * 地图缩放处理
	 * 
	 * @param pointer
	 *            触屏点
	 */
	protected void scaleUnionMap(int pointer) {
		// The zoom factor is the current finger distance divided by the starting distance; a start
		// distance of 10 or less is ignored, which also keeps the division away from zero.
		if (isScale && mUnionMap != null) {
			// 获取两个触屏点的滑动距离
			float dis = pointDistance(
					GmEnter.input.getX(mTouchPoint1),
					GmEnter.input.getY(mTouchPoint1),
					GmEnter.input.getX(mTouchPoint2),
					GmEnter.input.getY(mTouchPoint2));
			if (mStartDistance > 10) {
				// 地图缩放
				// 用一个极小的容差判断当前比例是否不大于1
				float scale = dis / mStartDistance;
				// Zoom in only while the scale captured at touch-down is at most 1: the result is
				// ratio times that scale, capped at 1. E.g. mCurScale 0.6 with fingers spread 1.5
				// times gives 0.9; spread 2 times gives 1.2, capped to 1.
				if (scale > 1f && mCurScale < 1f + 0.0000001f) {
					float exScale = scale * mCurScale;
					if (exScale > 1f) {
						exScale = 1f;
					}
					mUnionMap.contentScaleto(exScale, exScale);
				} else {
					// Otherwise the ratio itself is the new absolute scale, raised to mMinScale if
					// smaller, and it is applied only if it does not exceed the current scale on
					// either axis, so this branch can only shrink the map; ratio 0.3 with
					// mMinScale 0.5 gives 0.5.
					if (scale < mMinScale)
						scale = mMinScale;
					// 缩小时必须是当前缩放比例，不能继续放大
					if (scale > mUnionMap.getContentScaleX()
							|| scale > mUnionMap.getContentScaleY())
						return;
					mUnionMap.contentScaleto(scale, scale);
				}

				// 判断边界
				float offsetx = 0f;
				float offsety = 0f;
				float scalex = mUnionMap.getContentScaleX();
				float scaley = mUnionMap.getContentScaleY();
				float curx = mUnionMap.getScrollX() * scalex;
				float cury = mUnionMap.getScrollY() * scaley;
				float curWidth = mUnionMap.getContentWidth() * scalex;
				float curHeight = mUnionMap.getContentHeight() * scaley;
				float viewportW = mUnionMap.getViewportWidth();
				float viewportH = mUnionMap.getViewportHeight();
				
				if (curx > 0) {
					offsetx = -curx;
				} else if (curx + curWidth < viewportW) {
					offsetx = viewportW - curx - curWidth;
				}
				Log.i("MapTrace", new StringBuilder("scaleCityMap--curx:")
						.append(curx).append("--curWidth:").append(curWidth)
						.append("--viewportW:").append(viewportW)
						.append("--offsetx:").append(offsetx).toString());

				if (cury > 0) {
					offsety = -cury;
				} else if (cury + curHeight < viewportH) {
					offsety = viewportH - cury - curHeight;
				}

				// Truncated to int, so corrections under one pixel on both axes are skipped.
				if ((int) offsetx != 0 || (int) offsety != 0) {
					mUnionMap.moveContentBy(offsetx, offsety);
				}
			}
		}
	}

	/**
	 * 地图移动处理
	 * 
	 * @param pointer
	 *            触屏点
	 */
	protected void moveUnionMap(int pointer) {
		// Clamps the drag so the scaled scroll stays between minus the overflow and 0: content
		// 1600 at scale 1, viewport 800, curx -700 and delta -200 give a limit of -800, so the
		// delta becomes -100; curx -50 with delta +100 becomes +50.
		int deltax = GmEnter.input.getDeltaX(pointer);
		int deltay = GmEnter.input.getDeltaY(pointer);
		if (mUnionMap != null) {
			float scalex = mUnionMap.getContentScaleX();// 获得当前的缩放比例
			float scaley = mUnionMap.getContentScaleY();// 获得当前的缩放比例
			int curx = (int) (mUnionMap.getScrollX() * scalex);
			int cury = (int) (mUnionMap.getScrollY() * scaley);
			int minx = (int) (mUnionMap.getContentWidth() * scalex)
					- (int) mUnionMap.getViewportWidth();
			int miny = (int) (mUnionMap.getContentHeight() * scaley)
					- (int) mUnionMap.getViewportHeight();

			if (curx + deltax > 0)
				deltax = -curx;
			if (cury + deltay > 0)
				deltay = -cury;
			if (curx + deltax < -minx)
				deltax = -minx - curx;
			if (cury + deltay < -miny)
				deltay = -miny - cury;
			mUnionMap.moveContentBy(deltax, deltay);
		}
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// 缩放
		if (mTouchPoint1 != mTouchPoint2) {
			scaleUnionMap(pointer);
		} else {
			moveUnionMap(pointer);
		}

		if (mUnionMap != null && mUnionMap.touchDragged(x, y, pointer)) {
			return true;
		}

		return false;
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
	 * 根据消息队列中消息的处理
	 */
	@Override
	public void run() {
		// After dispose, queued events are left unprocessed. Inside the lock every queued event is
		// handled in order and the queue is cleared, so a push that arrives meanwhile waits for
		// the lock and stays queued for the next run.
		if (!mIsDispose) {// 确保在图像资源未释放前继续有效
			synchronized (mEvents) {
				for (int i = 0; i < mEvents.size; i++) {
					int event = mEvents.get(i);
					if (10 == event) {
						initialize();
					}else if(event == 209)
					{
						updateOwnUcityWaracts(event);
					}else if(event == 210)
					{
						updateOwnUcityWaracts(event);
					}else if(event == 211)
					{
						updateUcityWarStatus();
					}
				}
				mEvents.clear();
			}
		}
	}

	/**
	 * 地图更新处理
	 * 
	 * @param delta
	 *            帧间隔事件
	 */
	@Override
	public void render(float delta) {
		// Only the map stage is advanced by act, so only its animations move; drawing order map,
		// top, bottom, border puts the border on top.
		mDeltaTime += delta;
		if (mUnionMap != null) {
			mUnionMap.act(delta);
			mUnionMap
					.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mTopTheme != null) {
			mTopTheme.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mBottomMenu != null) {
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mBorder != null) {
			mBorder
					.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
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
	 * 释放资源
	 */
	@Override
	public void dispose() {
		// The flag is set before textures are unloaded, so any later run skips the stages that use
		// them.
		mIsDispose = true;
		TextureRes.instance().unloadUnionMap();
	}

	public class LoadAssetListener implements AssetManager.CompleteListener {

		@Override
		public void complete() {
			// The event is queued before the Runnable is posted, so run finds event 10 when it
			// executes.
			pushEvent(10);
			GmEnter.app.postRunnable(UnionMapScreen.this);
		}

	}

	/**
	 * 将事件加入队列
	 * @param event
	 */
	@Override
	public void pushEvent(int event) {
		synchronized (mEvents) {
			mEvents.add(event);
		}
	}

	/**
	 * 从队列头部取出事件，队列为空时返回-1
	 * @return
	 */
	@Override
	public int popEvent() {
		// Removes from the head, so events come out in push order; -1 means the queue was empty.
		synchronized (mEvents) {
			if (mEvents.size > 0)
				return mEvents.removeIndex(0);
			return -1;
		}
	}

	/**
	 * 网络套接字非阻塞回调
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Dispatches on msg.what, then on msg.arg1 for the request kind. For 61441 only a nonzero
		// arg2 on request 2041 or 2029 is handled; 61446 also handles only those two. Returning
		// true marks the message handled; 2501 refreshes the buttons but still returns false.
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {
				if (2041 == msg.arg1
						|| 2029 == msg.arg1) {
					return onSendError();
				}
			}
			break;
		case 61442:
			if (2041 == msg.arg1) {
				return UnionTerritoryListResponse(
						(ProtoAlliance.Territories) msg.obj, msg.arg2);
			} else if (15 == msg.arg1) {
				return UnionMilitaryActionResponse((ProtoPlayer.Maillist) msg.obj);
			} else if (2029 == msg.arg1) {
				return UnionAbandonTerritoryResponse(
						(ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
			} else if(2501 == msg.arg1)
			{
				SetOPtbtnStatus();
			}
			break;
		case 61446:
			if (2041 == msg.arg1
					|| 2029 == msg.arg1) {
				return onNetTimeout();
			}
		}
		return false;
	}

	/**
	 * 发送失败处理
	 */
	protected boolean onSendError() {
		// Posts message 3 and then message 11 with the "sendfail" text.
		MainActivity main = ((MainActivity) GmEnter.app);
		main.postMessage(3, 0, 0, null, null);
		main.postMessage(11, 0, 0, ConfigRes.instance().getGameText(false)
				.get("sendfail"), null);
		return true;
	}

	/**
	 * 弹出错误信息
	 * 
	 * @param error
	 *            : 错误ID
	 */
	protected void showNetErrorDialog(int error) {
		// Error ids with no entry in the error config show nothing.
		ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
		ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(error);
		if (errorInfo != null) {
			MainActivity main = (MainActivity) GmEnter.app;
			main.postMessage(4, 0, 0,
					errorInfo.mDesc, null);
		}
	}

	/**
	 * 处理同盟领土信息的返回
	 * 
	 * @param answer
	 * @param error
	 * @return
	 */
	protected boolean UnionTerritoryListResponse(
			ProtoAlliance.Territories answer, int error) {
		// Message 3 is posted in both outcomes. On failure the error id comes from arg2, not from
		// the answer.
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		if (answer == null || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
			showNetErrorDialog(error);
		} else {
			// 更新领地的信息
			List<ProtoAlliance.Territory> territoryList = answer.getTerrisList();
			// The shared list is replaced first, then war icons, labels and buttons are refreshed,
			// since all three read the updated list.
			GmCenter.instance().getTerritoryList().SetTerritoryList(territoryList);
			SetUcityWaracts();  //设置领地的战争提示图标
			SetTerritoryInfoItems(); //设置焦点领地信息
			SetOPtbtnStatus();
		}
		return true;
	}

	/**
	 * 处理军事行动消息的返回
	 * 
	 * @param answer
	 * @return
	 */
	protected boolean UnionMilitaryActionResponse(ProtoPlayer.Maillist answer) {
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);// 删除进度条对话框
		// A null or failed answer is dropped after message 3. On success the territory list is
		// re-requested only when the command id matches a queued alliance military action; that
		// reply then goes through UnionTerritoryListResponse.
		if (answer == null || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
		} else {
			boolean isUpdateData = false;
			// 判断事件的id是否是同盟军事行动，若是，则需要更新数据
			ArrayList<GmDelayEvent.GmUnionMilitaryAction> unionMilitaryActions = new ArrayList<GmDelayEvent.GmUnionMilitaryAction>();
			// The passed list is filled in by the queue call, then searched for the command id.
			GmCenter.instance().getUnionTimerQueue()
					.getUnionMiliActions(unionMilitaryActions);
			long taskId = answer.getCmd().getId();
			for (int i = 0; i < unionMilitaryActions.size(); i++) {
				GmDelayEvent.GmUnionMilitaryAction militaryAction = unionMilitaryActions
						.get(i);
				if (militaryAction.mId == taskId) {
					isUpdateData = true;
					break;
				}
			}
			if (isUpdateData) {
				// 重新获取领土信息
				NetBusiness.getUnionTerritoryList();
			}
			return true;
		}
		return true;
	}

	/**
	 * 处理放弃领土消息的返回
	 * 
	 * @param answer
	 * @param error
	 * @return
	 */
	protected boolean UnionAbandonTerritoryResponse(ProtoBasis.CommonAnswer answer,
			int error) {
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);// 删除进度条对话框
		if (answer == null || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
			showNetErrorDialog(error);
		} else {
			// 更新同盟领地列表
			GmCenter.instance().getTerritoryList().removeTerritoryFromId(UcityId);
			SetTerritoryInfoItems(); //设置焦点城市信息
			SetOPtbtnStatus(); //设置操作按钮的状态
			Union.GmUnion gmUnion = GmCenter.instance().getUnionInfo();
			gmUnion.mTerritoryID = 0;
			gmUnion.mTerritoryName = "";
			// 请求同盟变量信息
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
			commonReq.setCmd(cmd);
			NetBusiness.getAllianceVarData(commonReq.build());// 获取同盟变量信息
		}
		return true;
	}

	/**
	 * 
	 * 网络连接超时
	 */
	protected boolean onNetTimeout() {
		// Posts message 3 and then message 4 with the "nettimeout" text.
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		main.postMessage(4, 0, 0,
				ConfigRes.instance().getGameText(false).get("nettimeout"), null);
		return true;
	}

	@Override
	public boolean isDispose() {
		return mIsDispose;
	}

	/**
	 * 按钮事件处理类
	 * 
	 * 
	 */
	public class ButtonClick implements ClickListener {
		@Override
		public void click(Actor actor) {
			// Dispatches on the actor names given in initBottomMenu; every branch posts a message
			// to the activity with UcityId or a built request, and none sends a network request
			// directly.
			String actorName = actor.getName();
			if (actorName.equals("detect")) {
				// 侦察城市
				MainActivity main = (MainActivity) GmEnter.app;
				main.postMessage(1, 53, UcityId, null, null);
			} else if (actorName.equals("attack")) {
				// 进攻城市
				if(actor.getId() == BTN_ID_ARRAYSET)
				{
					//排兵
					MainActivity main = (MainActivity) GmEnter.app;
					main.postMessage(1, 84, UcityId, null,null);
				}else
				{
					// 进攻
					ProtoAlliance.AllianceAttack.Builder atkData = ProtoAlliance.AllianceAttack.newBuilder();
					atkData.setDestPos(UcityId);
					atkData.setAllianceId(BeUnionId);
					MainActivity main = (MainActivity) GmEnter.app;
					main.postMessage(1, 54, 0, atkData.build(), null);			
				}

			} else if (actorName.equals("reinforce")) {
				// 增援城市
				ProtoAlliance.AllianceAttack.Builder reinforceData = ProtoAlliance.AllianceAttack.newBuilder();
				reinforceData.setDestPos(UcityId);
				reinforceData.setAllianceId(BeUnionId);
				MainActivity main = (MainActivity) GmEnter.app;
				main.postMessage(1, 55, 0, reinforceData.build(), null);
			} else if (actorName.equals("withdraw")) {
				// 撤退城市
				MainActivity main = (MainActivity) GmEnter.app;
				main.postMessage(1, 56, UcityId, null, null);
			} else if (actorName.equals("abandon")) {
				// 放弃城市
				MainActivity main = (MainActivity) GmEnter.app;
				main.postMessage(9, 4096, UcityId, null, null);		
			}
		}
	}

	/**
	 * 领地点击事件处理类
	 * 
	 * 
	 */
	public class CityClick implements ClickListener {
		@Override
		public void click(Actor actor) {
			// Recenters the arrow on the tapped hotspot using the same math as initUnionMap: a
			// hotspot at (100,200) sized 80x60 with a 40x50 arrow gives center (140,230) and arrow
			// (120,180). The selection then changes and labels and buttons refresh.
			float posX = actor.getViewportX();
			float posY = actor.getViewportY();
			float width = actor.getViewportWidth();
			float height = actor.getViewportHeight();
			float centerX = posX + width / 2;
			float centerY = posY + height / 2;
			float arrowX = centerX - ARROWHEAD_WIDTH / 2;
			float arrowY = centerY - ARROWHEAD_HEIGHT;
			mArrowActor.setViewportX(arrowX);
			mArrowActor.setViewportY(arrowY);
			UcityId = actor.getId();
			SetTerritoryInfoItems();
			SetOPtbtnStatus();
		}
	}

	/**
	 * 同盟信息界面关闭事件处理类
	 */
	public class CloseClick implements ClickListener {
		@Override
		public void click(Actor actor) {
			// Stops receiving socket messages before posting message 6, the same steps as key code
			// 4.
			NetBusiness.RemoveSocketListener(UnionMapScreen.this);
			MainActivity main = (MainActivity) GmEnter.app;
			main.postMessage(6, 0, 0, null, null); // 返回到上一级界面
		}
	}
}

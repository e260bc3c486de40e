/*
 * Shows one chapter's gates on a scrollable, pinch-zoomable map and starts a battle or a scouting
 * request for the gate the player picks. LoadAsset starts the texture load. Its completion
 * listener queues event 10 and posts this object as a Runnable, and run() then builds four stages
 * via initialize: the map, a border with a cooldown label, a close button and a bottom detail
 * panel. Touches go to the stages in priority order, while render draws them from bottom to top. A
 * gate tap stores its section id in mSelectSection, which refreshGateDesc and ButtonClick both
 * read.
 */
package com.evnomex.gamescreen;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.ScenarioDesc;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;

import dataeye.DataEye;

import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.GmTools;
import gameengine.utils.IntArray;
import gameengine.utils.Scaling;

import java.util.ArrayList;

/**
 * Acts as the screen, as the socket message listener registered in initialize, and as the Runnable
 * that handles queued events in run().
 */
public class TranscriptMapScreen implements SocketMsgListener, Screen,
		Runnable {

	/**
	 * Switches pinch zoom in scaleTranscriptMap; in the shown code it is only ever true.
	 */
	private boolean isScale = true;
	/**
	 * Baseline scale for zooming in, taken from the map stage when a second finger lands and after
	 * each scale step.
	 */
	private float mCurScale = 1.0f;
	/**
	 * Smallest scale the map may shrink to, computed in initTranscriptMap so the scaled map still
	 * covers the viewport.
	 */
	private float mMinScale = 0.5f;
	/**
	 * Pointer ids of the two fingers; when they are equal a drag pans the map, and when they
	 * differ it zooms.
	 */
	private int mTouchPoint1 = 0;
	private int mTouchPoint2 = 0;
	/**
	 * Distance between the two pointers when the second one went down; later distances are divided
	 * by it.
	 */
	private float mStartDistance = 0.0f;
	private GameText gmGameText = null;

	private FrameStage mTranscriptMap = null;
	private FrameStage mTopTheme = null;
	private FrameStage mBottomMenu = null;
	private FrameStage mBorder = null;
	/**
	 * Render time gathered since the cooldown label last refreshed; it limits refreshes to about
	 * one every 0.3 seconds.
	 */
	private float mDeltaTime = 0.0f;

	/**
	 * FIFO of event codes shared between the asset-load callback and run(), so every access locks
	 * on the array itself.
	 */
	private IntArray mEvents = new IntArray();
	private boolean mIsDispose = false;
	/**
	 * Map content coordinates of each gate, indexed by the gate's position within the chapter;
	 * with ten entries a chapter can show at most ten gates.
	 */
	private int mGateMapCoord[][] = { { 181, 727 }, { 150, 347 },
			{ 342, 92 }, { 530, 485 }, { 678, 728 }, { 986, 566 }, { 752, 260 },
			{ 673, 98 }, { 1126, 159 }, { 1320, 500 } };
	/**
	 * Gate texture per chapter, indexed by mCurChapter - 1, so mCurChapter must stay between 1 and
	 * 6.
	 */
	private String mGateTextureName[] = { "ts_gate_level_1",
			"ts_gate_level_2", "ts_gate_level_3", "ts_gate_level_4",
			"ts_gate_level_5", "ts_gate_level_6" };

	public static final int CHARPTER_NUM = 6;
	public static final int SECTION_NUM = 10;

	private Bundle mBundle = new Bundle();

	/**
	 * One-based chapter shown; setBundle must set it before event 10 is processed, because
	 * initialize reads it.
	 */
	private int mCurChapter = 1;
	private int mSelectSection = 0;
	public ArrayList<ScenarioDesc.ScenarioDescInfo> mOneChapterInfoList = new ArrayList<ScenarioDesc.ScenarioDescInfo>();

	/**
	 * Fills the chapter's section list first, because initTranscriptMap counts gates from it. Only
	 * then does it build the stages and register for socket messages. Runs from run() once assets
	 * have loaded.
	 */
	public void initialize() {
		GmGlobal.isInTranscriptScreen = true;
		ConfigRes.instance().getScenarioDesc(false)
				.getOneChapterInfo(mCurChapter, mOneChapterInfoList);
		initTranscriptMap();
		initTopTheme();
		initBottomMenu();
		initBorder();
		NetBusiness.PutSokcetListener(this);
		DataEye.onEventOpenUI(this);
	}

	/**
	 * Builds a full-screen stage whose content is the background at its native size, then adds one
	 * tappable gate per unlocked section and starts at the minimum scale.
	 */
	protected void initTranscriptMap() {
		gmGameText = ConfigRes.instance().getGameText(false);
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float startPosX = 0;
		float starPosY = 0;
		float xToRightBorderDistance = 0;
		float yToDownBorderDistance = 0;
		mTranscriptMap = new FrameStage("transcriptmap", new Rectangle(
				startPosX, starPosY, screenWidth - startPosX
						- xToRightBorderDistance, screenHeight - starPosY
						- yToDownBorderDistance));

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("transcript_map", GmTexture.class);
		int bgWidth = texture.getWidth();
		int bgHeight = texture.getHeight();
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mTranscriptMap, region,
				Scaling.stretch, "transcript_bg", new Rectangle(startPosX,
						starPosY, bgWidth, bgHeight));
		imgActor.setClickListener(new MapClick());
		mTranscriptMap.addActor(imgActor);

		float widthMinScale = 0.5f;
		float heightMinScale = 0.5f;
		// A zero content size would divide by zero, so the 0.5 default is kept in that case.
		if (mTranscriptMap.getContentWidth() != 0) {
			widthMinScale = mTranscriptMap.getViewportWidth()
					/ mTranscriptMap.getContentWidth();
		}

		if (mTranscriptMap.getContentHeight() != 0) {
			heightMinScale = mTranscriptMap.getViewportHeight()
					/ mTranscriptMap.getContentHeight();
		}

		// Takes the larger ratio so both axes fill the viewport. For example, a viewport of
		// 800x480 and content of 1600x800 give 0.5 and 0.6, so the scale is 0.6: the height fits
		// and the width can still be panned.
		mMinScale = widthMinScale > heightMinScale ? widthMinScale
				: heightMinScale;

		GateClick gateListener = new GateClick();
		GmTexture gateTexture = res.get(mGateTextureName[mCurChapter - 1],
				GmTexture.class);
		GmTextureRegion gateRegion = new GmTextureRegion(gateTexture, 0, 0,
				gateTexture.getWidth(), gateTexture.getHeight());
		int width = gateTexture.getWidth();
		int height = gateTexture.getHeight();
		int num = 0;
		Player.GmTranscriptInfo gmTranscriptInfo = GmCenter.instance()
				.getTransciptInfo();
		// A chapter the player has already passed shows every section. Otherwise only sections
		// with an id up to the player's current section are shown; with ids 1 to 10 and current
		// section 3, three gates appear.
		if (gmTranscriptInfo.mCurChapter > mCurChapter) {
			num = mOneChapterInfoList.size();
		} else {
			// 计算 这章中 有几个章节
			// 通过章节id 来反推
			for (int i = 0; i < mOneChapterInfoList.size(); i++) {
				ScenarioDesc.ScenarioDescInfo infoTemp = mOneChapterInfoList.get(i);
				if (infoTemp.mSectionId <= gmTranscriptInfo.mCurSection) {
					num++;
				}
			}
		}
		// The same index i picks the coordinate pair and the section info, so gates and sections
		// line up by list order.
		for (int i = 0; i < num; i++) {
			int posX = mGateMapCoord[i][0];
			int posY = mGateMapCoord[i][1];
			ImageActor gateActor = new ImageActor(mTranscriptMap, gateRegion,
					Scaling.stretch, "gate_image" + i, new Rectangle(posX, posY,
							width, height));
			ScenarioDesc.ScenarioDescInfo info = ConfigRes.instance()
					.getScenarioDesc(false)
					.getScenarioDescInfoByIndex(i, mOneChapterInfoList);
			// The gate's id holds the section id, which GateClick reads back into mSelectSection.
			if (info != null) {
				gateActor.setId(info.mSectionId);
			}
			gateActor.setClickListener(gateListener);
			mTranscriptMap.addActor(gateActor);
		}

		// Reads the scale back from the stage instead of reusing mMinScale, so mCurScale matches
		// what was actually applied.
		mTranscriptMap.contentScaleto(mMinScale, mMinScale);
		mCurScale = mTranscriptMap.getContentScaleX();
	}

	/**
	 * Builds a full-screen frame image plus the cooldown label, which starts empty and is filled
	 * by updateColdingTime.
	 */
	protected void initBorder() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		mBorder = new FrameStage("border", new Rectangle(0, 0, screenWidth,
				screenHeight));
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("ts_border", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mBorder, region, new Rectangle(0,
				0, screenWidth, screenHeight));
		mBorder.addActor(imgActor);

		// 讨伐冷却时间
		float scale = Resource.SCALE;
		// The scale is capped at 1, so on smaller screens the layout shrinks but never grows. With
		// SCALE 0.75 the font becomes 13 (18 × 0.75 = 13.5, truncated) and the label sits at 37,
		// 11.
		if (scale > 1.0f) {
			scale = 1.0f;
		}
		int fontSize = 18;
		int posX = 50;
		int posY = 15;
		if (scale < 1.0f) {
			fontSize = (int) (fontSize * scale);
			posX = (int) (posX * scale);
			posY = (int) (posY * scale);
		}

		int wordHeight = fontSize + 4;
		TextActor textActor = new TextActor(mBorder, "colding_time", "",
				1, fontSize, -1, new Rectangle(posX, posY,
						screenWidth, wordHeight));
		mBorder.addActor(textActor);
	}

	/**
	 * Places a close button at the top-right corner, scaled and inset by 10 scaled pixels from the
	 * right edge.
	 */
	protected void initTopTheme() {
		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if (scale > 1.0f) {
			scale = 1.0f;
		}
		mTopTheme = new FrameStage("toptheme", new Rectangle(0, 0, screenWidth,
				screenHeight));

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("combtn_closenonf", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		float width = texture.getWidth() * scale;
		float height = texture.getHeight() * scale;
		float btnY = 0;
		// The button's left edge is screen width minus the scaled button width minus the margin.
		// On an 800-wide screen with a 60-pixel texture and scale 1, this gives 730.
		float btnX = screenWidth - texture.getWidth() * scale - 10f * scale;
		ImageActor imgActor = new ImageActor(mTopTheme, region,
				Scaling.stretch, "btnclose", new Rectangle(btnX, btnY, width,
						height));
		imgActor.setClickListener(new CloseClick());
		mTopTheme.addActor(imgActor);
	}

	/**
	 * Builds the detail panel centred along the bottom edge, with two buttons side by side and two
	 * rows of label/value text above them. It stays hidden until a gate is tapped.
	 */
	protected void initBottomMenu() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if (scale > 1.0f) {
			scale = 1.0f;
		}

		Rectangle rectangle = new Rectangle(0, 0, screenWidth, screenHeight);
		mBottomMenu = new FrameStage("bottommenu", rectangle);
		ButtonClick btnClick = new ButtonClick();
		// 背景
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("ts_btmenubg", GmTexture.class);
		int width = texture.getWidth();
		int height = texture.getHeight();
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, width,
				height);
		float menuWidth = texture.getWidth() * scale;
		float menuHeight = texture.getHeight() * scale;
		float posX = (screenWidth - menuWidth) / 2;
		float posY = screenHeight - menuHeight;

		// The viewport is set to the panel rectangle so touchDragged can tell whether a drag falls
		// inside the panel.
		mBottomMenu.setViewport(posX, posY, menuWidth, menuHeight);

		ImageActor imgActor = new ImageActor(mBottomMenu, region,
				Scaling.stretch, "btmenubg", new Rectangle(posX, posY,
						menuWidth, menuHeight));
		mBottomMenu.addActor(imgActor);

		// 讨伐或侦查按钮
		GmTexture texture0 = res.get("ts_subjugate", GmTexture.class);
		int width0 = texture0.getWidth();
		int height0 = texture0.getHeight();
		GmTextureRegion region0 = new GmTextureRegion(texture0, 0, 0, width0,
				height0);
		float btnWidth = texture0.getWidth() * scale;
		float btnHeight = texture0.getHeight() * scale;
		float interval = 30f * scale;
		// Centres both buttons and the gap between them in the panel. With a 600-wide panel,
		// 150-wide buttons and a gap of 30, the margin is (600 - 300 - 30) / 2 = 135.
		float leftMargin = (menuWidth - 2 * btnWidth - interval) / 2;
		float btnX = posX + leftMargin;
		float btnY = screenHeight - btnHeight - 5f * scale;
		ImageActor imgActor0 = new ImageActor(mBottomMenu, region0,
				Scaling.stretch, "subjugate", new Rectangle(btnX, btnY,
						btnWidth, btnHeight));
		imgActor0.setClickListener(btnClick);
		mBottomMenu.addActor(imgActor0);

		btnX += btnWidth + interval;
		GmTexture texture1 = res.get("ts_detect", GmTexture.class);
		int width1 = texture1.getWidth();
		int height1 = texture1.getHeight();
		GmTextureRegion region1 = new GmTextureRegion(texture1, 0, 0, width1,
				height1);
		ImageActor imgActor1 = new ImageActor(mBottomMenu, region1,
				Scaling.stretch, "detect", new Rectangle(btnX, btnY, btnWidth,
						btnHeight));
		imgActor1.setClickListener(btnClick);
		mBottomMenu.addActor(imgActor1);

		// 文字部分
		int fontSize = 16;
		if (scale < 1.0f) {
			fontSize = (int) (fontSize * scale);
		}
		int wordHeight = fontSize + 4;
		// Space left above the buttons, split into three equal gaps around the two text rows.
		float blankHeight = menuHeight - btnHeight - 5f * scale;
		float yInterval = (blankHeight - wordHeight * 2) / 3;

		// 关卡名称
		float textX = posX + 0.1f * menuWidth;
		float textY = posY + yInterval;
		int wordWidth0 = (int) (50f * scale);
		int wordWidth1 = (int) (80f * scale);
		int wordWidth2 = (int) (140f * scale);
		int wordWidth3 = (int) (300f * scale);
		int wordWidth4 = (int) (600f * scale);

		TextActor textActor = new TextActor(mBottomMenu, "gate_name_label",
				"关卡名称：", 1, fontSize, -1, new Rectangle(
						textX, textY, wordWidth1, wordHeight));
		mBottomMenu.addActor(textActor);
		// Each value actor starts right after its label, at the label's own viewport width.
		textX += textActor.getViewportWidth();
		textActor = new TextActor(mBottomMenu, "gate_name", "", 1,
				fontSize, -20992, new Rectangle(textX, textY, wordWidth2,
						wordHeight));
		mBottomMenu.addActor(textActor);

		// 掉落物品
		textX = posX + 0.1f * menuWidth;
		// Second row: one gap below the first row, which takes one word height plus a gap.
		textY = posY + yInterval + wordHeight + yInterval;
		textActor = new TextActor(mBottomMenu, "get_goods_label", "掉落：",
				1, fontSize, -1, new Rectangle(textX, textY,
						wordWidth1, wordHeight));
		mBottomMenu.addActor(textActor);
		textX += textActor.getViewportWidth();
		textActor = new TextActor(mBottomMenu, "get_goods", "", 1,
				fontSize, -10420480, new Rectangle(textX, textY, wordWidth4,
						wordHeight));
		mBottomMenu.addActor(textActor);

		// 消耗
		textX = posX + 0.5f * menuWidth;
		textY = posY + yInterval;
		textActor = new TextActor(mBottomMenu, "consume_label", "消耗：",
				1, fontSize, -1, new Rectangle(textX, textY,
						wordWidth0, wordHeight));
		mBottomMenu.addActor(textActor);
		textX += textActor.getViewportWidth();
		textActor = new TextActor(mBottomMenu, "consume", "", 1,
				fontSize, -2749428, new Rectangle(textX, textY, wordWidth3,
						wordHeight));
		mBottomMenu.addActor(textActor);

		mBottomMenu.setVisible(false);
	}

	/**
	 * Fills the panel texts for mCurChapter and mSelectSection. If no description exists, the
	 * previous texts stay. The drop text uses the first-clear description only when the selection
	 * is the player's current chapter and section; every other gate uses the repeat description.
	 */
	public void refreshGateDesc() {
		ScenarioDesc scenarioDesc = ConfigRes.instance().getScenarioDesc(false);
		ScenarioDesc.ScenarioDescInfo scenarioDescInfo = scenarioDesc.getScenarioDescInfo(
				mCurChapter, mSelectSection);
		if (scenarioDescInfo != null) {
			TextActor gateNameText = (TextActor) mBottomMenu
					.findActor("gate_name");
			if (gateNameText != null) {
				gateNameText.setText(scenarioDescInfo.mSectionName);
			}

			TextActor consumeText = (TextActor) mBottomMenu
					.findActor("consume");
			String desc = "体力 1  铜钱";
			if (consumeText != null) {
				// The copper cost is appended after the fixed vigor and copper prefix.
				consumeText.setText(desc + scenarioDescInfo.mConsumeCopper);
			}

			if (mCurChapter == GmCenter.instance().getTransciptInfo().mCurChapter
					&& mSelectSection == GmCenter.instance().getTransciptInfo().mCurSection) {
				desc = scenarioDescInfo.mFirstProduceDesc;
			} else {
				desc = scenarioDescInfo.mNotFirstProduceDesc;
			}

			TextActor goodsText = (TextActor) mBottomMenu
					.findActor("get_goods");
			if (goodsText != null) {
				goodsText.setText(desc);
			}
		}
	}

	/**
	 * Called every frame from render. mTime is a millisecond timestamp compared with the clock,
	 * and the cooldown lasts 60 seconds. For example, a start 45 seconds ago leaves 15 seconds to
	 * show. ButtonClick treats a non-empty label as an active cooldown.
	 */
	public void updateColdingTime() {
		if (mBorder != null) {
			TextActor coldingTime = (TextActor) mBorder
					.findActor("colding_time");
			if (coldingTime != null) {
				Player.GmTranscriptInfo gmTranscriptInfo = GmCenter.instance()
						.getTransciptInfo();
				if (gmTranscriptInfo.mTime == 0) {
					coldingTime.setText("");
				} else {
					// Between refreshes the label keeps its last text, so the countdown steps
					// rather than updating every frame.
					if (mDeltaTime >= 0.3) {
						mDeltaTime = 0.0f;
						long curTime = System.currentTimeMillis();
						long offset = (curTime - gmTranscriptInfo.mTime) / 1000;
						long remain = 60 - offset;
						String title = "讨伐冷却时间：";
						if (remain > 0) {
							title += GmTools.formatTime(remain);
							coldingTime.setText(title);
						} else {
							// Resetting mTime to 0 makes later frames take the cheap empty branch
							// without doing the time arithmetic.
							gmTranscriptInfo.setTime(0L);
							coldingTime.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the whole bundle; a missing "curChapter" key falls back to chapter 1.
	 */
	public void setBundle(Bundle bundle) {
		mBundle = bundle;
		mCurChapter = mBundle.getInt("curChapter", 1);
	}

	/**
	 * Sets the completion listener before starting the load, so this load's completion reaches
	 * this screen.
	 */
	public void LoadAsset() {
		TextureRes.instance().setCompleteListener(new LoadAssetListener());
		TextureRes.instance().loadTranscriptMap();
	}

	/**
	 * Unregisters from socket messages and then asks the activity to leave; the texture release
	 * happens separately in dispose.
	 */
	public void exit() {
		NetBusiness.RemoveSocketListener(this);
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(6, 0, 0, null, null);
	}

	@Override
	public boolean keyDown(int keycode) {
		// 4: back key
		if (keycode == 4) {
			exit();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// A pointer other than the first becomes the second finger. This records the start
		// distance and current scale as the baseline for pinching. Any touch by the first pointer
		// resets both ids to it, which means single-touch panning.
		if (pointer != mTouchPoint1) {
			mTouchPoint2 = pointer;
			mStartDistance = pointDistance(GmEnter.input.getX(mTouchPoint1),
					GmEnter.input.getY(mTouchPoint1),
					GmEnter.input.getX(mTouchPoint2),
					GmEnter.input.getY(mTouchPoint2));
			if (mTranscriptMap != null) {
				mCurScale = mTranscriptMap.getContentScaleX();
			}
		} else {
			mTouchPoint1 = pointer;
			mTouchPoint2 = pointer;
		}

		// The stages are tried in priority order and the first one that handles the touch wins.
		// The hidden panel is skipped, so a tap under it reaches the map.
		return (mTopTheme != null && mTopTheme
				.touchDown(x, y, pointer, button))
				|| (mBottomMenu != null && mBottomMenu.isVisible() && mBottomMenu
						.touchDown(x, y, pointer, button))
				|| (mTranscriptMap != null && mTranscriptMap.touchDown(x, y,
						pointer, button))
				|| (mBorder != null && mBorder.touchDown(x, y, pointer, button));
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Any pointer lifting drops back to pan mode. Unlike touchDown, the panel receives touchUp
		// even when hidden.
		mTouchPoint2 = mTouchPoint1;
		return (mTopTheme != null && mTopTheme.touchUp(x, y, pointer, button))
				|| (mBottomMenu != null && mBottomMenu.touchUp(x, y, pointer,
						button))
				|| (mTranscriptMap != null && mTranscriptMap.touchUp(x, y,
						pointer, button))
				|| (mBorder != null && mBorder.touchUp(x, y, pointer, button));
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean handle = true;
		if (mBottomMenu == null) {
			return false;
		}
		Rectangle rectangle = new Rectangle(mBottomMenu.getViewportX(),
				mBottomMenu.getViewportY(), mBottomMenu.getViewportWidth(),
				mBottomMenu.getViewportHeight());
		// A drag inside the visible panel is consumed and returns true without moving the map.
		// Every other drag pinches or pans, then is forwarded to the map stage.
		if (!mBottomMenu.isVisible() || !rectangle.contains(x, y)) {
			if (mTouchPoint1 != mTouchPoint2) {
				scaleTranscriptMap(pointer);
			} else {
				moveTranscriptMap(pointer);
			}

			if (mTranscriptMap == null
					|| !mTranscriptMap.touchDragged(x, y, pointer)) {
				handle = false;
			}
		}

		return handle;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	public class CloseClick implements ClickListener {

		@Override
		public void click(Actor actor) {
			exit();
		}

	}

	/**
	 * Tapping the bare map background hides the detail panel.
	 */
	public class MapClick implements ClickListener {

		@Override
		public void click(Actor actor) {
			mBottomMenu.setVisible(false);
		}

	}

	/**
	 * Shows the panel for the tapped gate, using the section id that initTranscriptMap stored in
	 * the actor.
	 */
	public class GateClick implements ClickListener {

		@Override
		public void click(Actor actor) {
			mBottomMenu.setVisible(true);
			int id = actor.getId();
			mSelectSection = id;
			Log.e("marco", "gate click " + id);
			refreshGateDesc();
		}

	}

	/**
	 * The attack button runs its checks in order: an active cooldown, then vigor below 1, then too
	 * little copper. Each failing check posts its own message and stops. When all pass, chapter
	 * and section go to the activity in a bundle. Scouting sends the same bundle with no checks.
	 */
	public class ButtonClick implements ClickListener {
		@Override
		public void click(Actor actor) {
			String actorName = actor.getName();
			if (actorName.equals("subjugate")) {
				TextActor coldingTime = (TextActor) mBorder
						.findActor("colding_time");
				// The cooldown is judged from the label text, so it relies on updateColdingTime
				// having cleared the label once the 60 seconds have passed.
				if (coldingTime != null && coldingTime.getText().length() > 0) {
					((MainActivity) GmEnter.app).postMessage(10, 4, 0,
							null, null);
				} else {
					Player.GmTranscriptInfo info = GmCenter.instance()
							.getTransciptInfo();
					if (info.mVigor < 1) {
						((MainActivity) GmEnter.app).postMessage(10, 5, 0,
								null, null);

					} else {
						ScenarioDesc scenarioDesc = ConfigRes.instance()
								.getScenarioDesc(false);
						ScenarioDesc.ScenarioDescInfo scenarioDescInfo = scenarioDesc
								.getScenarioDescInfo(mCurChapter,
										mSelectSection);
						// When the section has no description, the copper check is skipped and the
						// request is still posted.
						if (scenarioDescInfo != null) {
							GenerateRes generateRes = (GenerateRes) GmCenter
									.instance().getTaskManager()
									.getTask("generateres");
							ConsumeRes curRes = new ConsumeRes();
							// Current copper comes from the generated-resources task and is
							// written into curRes.
							generateRes.getGeneratedRes(curRes);
							if (scenarioDescInfo.mConsumeCopper > curRes.mCopper) {
								((MainActivity) GmEnter.app).postMessage(10,
										6, 0, null, null);
								return;
							}
						}

						MainActivity main = (MainActivity) GmEnter.app;
						Bundle bundle = new Bundle();
						bundle.putInt("chapter", mCurChapter);
						bundle.putInt("section", mSelectSection);
						main.postMessage(1, 88, 0, null, bundle);
					}
				}
			} else if (actorName.equals("detect")) {
				MainActivity main = (MainActivity) GmEnter.app;
				Bundle bundle = new Bundle();
				bundle.putInt("chapter", mCurChapter);
				bundle.putInt("section", mSelectSection);
				main.postMessage(1, 89, 0, null, bundle);
			}
		}
	}

	/**
	 * Plain Euclidean distance, computed in double and returned as float.
	 */
	protected float pointDistance(float startX, float startY, float endX,
			float endY) {
		double offX = endX - startX;
		double offY = endY - startY;
		float dis = (float) Math.sqrt(offX * offX + offY * offY);
		return dis;
	}

	/**
	 * Zooms from the ratio of the current finger distance to the start distance and does nothing
	 * while the start distance is 10 pixels or less. It then shifts the content back wherever an
	 * edge has pulled inside the viewport.
	 */
	protected void scaleTranscriptMap(int pointer) {
		if (isScale && mTranscriptMap != null) {
			float newDistance = pointDistance(
					GmEnter.input.getX(mTouchPoint1),
					GmEnter.input.getY(mTouchPoint1),
					GmEnter.input.getX(mTouchPoint2),
					GmEnter.input.getY(mTouchPoint2));
			if (mStartDistance > 10) {
				float scale = newDistance / mStartDistance;
				// Zooming in only applies at a scale of 1 or below (with float tolerance) and is
				// damped to 2% of the stretch. For example, a distance going from 100 to 150 gives
				// 1.5, which damps to 1.01, so 0.6 becomes 0.606, capped at 1.
				if (scale > 1.0f && mCurScale < 1.0000001f) {
					scale = 1.0f + (scale - 1.0f) * 0.02f;
					float exScale = scale * mCurScale;
					if (exScale > 1.0f) {
						exScale = 1.0f;
					}

					mTranscriptMap.contentScaleto(exScale, exScale);
					mCurScale = mTranscriptMap.getContentScaleX();
				} else {
					// In this branch the raw ratio is clamped to mMinScale and applied only when
					// it is not above the current scale on either axis. A ratio of 0.5 with a
					// minimum of 0.6 and a current scale of 0.6 sets 0.6.
					if (scale < mMinScale) {
						scale = mMinScale;
					}

					if (scale > mTranscriptMap.getContentScaleX()
							|| scale > mTranscriptMap.getContentScaleY()) {
						return;
					}

					mTranscriptMap.contentScaleto(scale, scale);
					mCurScale = mTranscriptMap.getContentScaleX();
				}

				float offsetX = 0.0f;
				float offsetY = 0.0f;
				float scaleX = mTranscriptMap.getContentScaleX();
				float scaleY = mTranscriptMap.getContentScaleY();
				// Scroll values are multiplied by the scale to get screen pixels. A positive value
				// means the left or top edge has moved into view, and a right or bottom edge short
				// of the viewport needs a shift the other way.
				float curX = mTranscriptMap.getScrollX() * scaleX;
				float curY = mTranscriptMap.getScrollY() * scaleY;
				float curWidth = mTranscriptMap.getContentWidth() * scaleX;
				float curHeight = mTranscriptMap.getContentHeight() * scaleY;
				float viewportW = mTranscriptMap.getViewportWidth();
				float viewportH = mTranscriptMap.getViewportHeight();
				if (curX > 0) {
					offsetX = -curX;
				} else if (curX + curWidth < viewportW) {
					offsetX = viewportW - curX - curWidth;
				}

				if (curY > 0) {
					offsetY = -curY;
				} else if (curY + curHeight < viewportH) {
					offsetY = viewportH - curY - curHeight;
				}
				Log.i("ellen", "curx:" + curX + "--curWidth:" + curWidth
						+ "--viewportW:" + viewportW + "--offsetx:" + offsetX
						+ "cury:" + curY + "--offsety:" + offsetY);
				// Corrections under one pixel on both axes are skipped.
				if ((int) offsetX != 0 || (int) offsetY != 0) {
					mTranscriptMap.moveContentBy(offsetX, offsetY);
				}
			}
		}
	}

	/**
	 * Pans by the pointer's delta, clamped so the scaled scroll stays between -(scaled size -
	 * viewport) and 0. For example, content 960 wide in an 800-wide viewport gives minX 160; at
	 * curX -150, a delta of -30 becomes -10.
	 */
	protected void moveTranscriptMap(int pointer) {
		int deltaX = GmEnter.input.getDeltaX(pointer);
		int deltaY = GmEnter.input.getDeltaY(pointer);
		if (mTranscriptMap != null) {
			float scaleX = mTranscriptMap.getContentScaleX();
			float scaleY = mTranscriptMap.getContentScaleY();
			int curX = (int) (mTranscriptMap.getScrollX() * scaleX);
			int curY = (int) (mTranscriptMap.getScrollY() * scaleY);
			int minX = (int) (mTranscriptMap.getContentWidth() * scaleX)
					- (int) mTranscriptMap.getViewportWidth();
			int minY = (int) (mTranscriptMap.getContentHeight() * scaleY)
					- (int) mTranscriptMap.getViewportHeight();
			if (curX + deltaX > 0) {
				deltaX = -curX;
			}
			if (curY + deltaY > 0) {
				deltaY = -curY;
			}

			if (curX + deltaX < -minX) {
				deltaX = -minX - curX;
			}
			if (curY + deltaY < -minY) {
				deltaY = -minY - curY;
			}

			mTranscriptMap.moveContentBy(deltaX, deltaY);
		}
	}

	/**
	 * Runs when the transcript textures finish loading. It queues the init event and hands this
	 * screen to the app's runnable queue, where run() picks it up.
	 */
	public class LoadAssetListener implements AssetManager.CompleteListener {

		@Override
		public void complete() {
			pushEvent(10);
			GmEnter.app.postRunnable(TranscriptMapScreen.this);
		}

	}

	@Override
	public void render(float delta) {
		// Time is added before the cooldown update so its 0.3-second throttle sees this frame.
		mDeltaTime += delta;
		updateColdingTime();
		// Draw order is map, border, close button and then the visible panel, so later stages
		// paint over earlier ones.
		if (mTranscriptMap != null) {
			mTranscriptMap.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}

		if (mBorder != null) {
			mBorder.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}

		if (mTopTheme != null) {
			mTopTheme.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}

		if (mBottomMenu != null && mBottomMenu.isVisible()) {
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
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
	 * The flag stops any pending run() from building stages over released textures; the socket
	 * listener is removed in exit, not here.
	 */
	@Override
	public void dispose() {
		GmGlobal.isInTranscriptScreen = false;
		mIsDispose = true;
		TextureRes.instance().unloadTranscriptMap();
	}

	@Override
	public void pushEvent(int event) {
		synchronized (mEvents) {
			mEvents.add(event);
		}
	}

	/**
	 * Takes the oldest event, or returns -1 when the queue is empty.
	 */
	@Override
	public int popEvent() {
		int event = -1;
		synchronized (mEvents) {
			if (mEvents.size > 0) {
				event = mEvents.removeIndex(0);
			}
		}
		return event;
	}

	/**
	 * Handles every queued event in order while holding the lock, then empties the queue. Event 10
	 * runs initialize, and event 215 rebuilds the map's gates and refreshes the panel. After
	 * dispose nothing runs and the queue keeps its events.
	 */
	@Override
	public void run() {
		if (!mIsDispose) {
			synchronized (mEvents) {
				for (int i = 0; i < mEvents.size; i++) {
					int event = mEvents.get(i);
					if (10 == event) {
						initialize();
					} else if (215 == event) {
						mTranscriptMap.clear();
						initTranscriptMap();
						refreshGateDesc();
					}
				}
				mEvents.clear();
			}
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only messages with arg1 equal to 2041 are acted on; it returns true when one was
		// consumed, false otherwise.
		switch (msg.what) {
		case 61441:
			// A send failure counts only when arg2 is non-zero.
			if (msg.arg2 != 0) {
				if (2041 == msg.arg1) {
					return onSendError();
				}
			}

			break;

		case 61442:

			break;

		case 61446:
			if (2041 == msg.arg1) {
				return onNetTimeout();
			}
			break;
		}

		return false;
	}

	/**
	 * Posts two messages to the activity, the second carrying the localized "sendfail" text.
	 */
	protected boolean onSendError() {
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		main.postMessage(11, 0, 0,
				ConfigRes.instance().getGameText(false).get("sendfail"), null);
		return true;
	}

	/**
	 * Does nothing when the error code has no entry.
	 */
	protected void showNetErrorDialog(int error) {
		ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
		ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(error);
		if (errorInfo != null) {
			MainActivity main = (MainActivity) GmEnter.app;
			main.postMessage(4, 0, 0, errorInfo.mDesc, null);
		}
	}

	/**
	 * Same pattern as onSendError, but the message kind differs and it carries the "nettimeout"
	 * text.
	 */
	protected boolean onNetTimeout() {
		MainActivity main = (MainActivity) GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		main.postMessage(4, 0, 0,
				ConfigRes.instance().getGameText(false).get("nettimeout"), null);
		return true;
	}

	/**
	 * Set only by dispose; run() checks the same flag.
	 */
	@Override
	public boolean isDispose() {
		return mIsDispose;
	}
}

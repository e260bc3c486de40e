/*
 * Builds an in-memory guide tree from an XML asset chosen by the phase: items, each holding steps,
 * each holding dialogs, all keyed by their "no" attribute. initGameGuide empties the previous tree
 * and key index, parses the file, and turns command, window and icon names into int ids through
 * the packs held by ConfigRes. Callers reach the shared instance through instance() and then look
 * items up by number or by their jobIndex key. A parse failure is logged, keeps any items added
 * before it, and still records the phase in guiderManager.GUIDE_PHASE.
 */
package com.evnomex.gameguider;

import android.util.Log;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.Resource;

import gameengine.GmEnter;
import gameengine.files.FileHandle;
import gameengine.files.Files;
import gameengine.utils.IntMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class gameGuider
{
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	public static gameGuider gmGameGuider = null;
	
	private IntMap<guideItem>   mGuideItems = new IntMap<guideItem>();
	/**
	 * Maps an item's jobIndex attribute to its item number; only items with a non-empty jobIndex
	 * get an entry.
	 */
	private Map<String, Integer>	mGuideIndex = new HashMap<String, Integer>();
	
	public static final int	NONE_GUIDE = 0;		// not guide
	public static final int	DRAMA_GUIDE = 1;		// guide game drama
	public static final int GAME_GUIDE = 2; 		// guide for game system
	
	public static gameGuider instance(){
		if(gmGameGuider == null)
			gmGameGuider = new gameGuider();
		
		return gmGameGuider;
	}
	
	/**
	 * Returns the field itself rather than a copy, so changes made by callers alter the loaded
	 * guide.
	 */
	public IntMap<guideItem > getGameGuideItems(){
		return mGuideItems != null ?  mGuideItems : null;
	}
	
	public int getGameGuideSize(){
		return mGuideItems.size;
	}
	
	public void putGuideItem(guideItem item)
	{
		mGuideItems.put(item.mItemNo, item);
	}
	
	public guideItem getGuideItem( int id)
	{
		// Yields null when no item with this number was loaded.
		return  mGuideItems.containsKey(id) ? mGuideItems.get(id) : null;
	}
	
	public void clearGuideItems() {
	
		// Both maps are cleared together so the key index never points at items from an earlier
		// load.
		mGuideItems.clear();
		mGuideIndex.clear();
	}
	
	public int getGuideItemByKey(String key)
	{
		// Stays 0 when the key is not in the index.
		int no = 0;
		if(mGuideIndex.get(key) != null)
			no = mGuideIndex.get(key);
		
		return no;
	}
	
	/*	(gameGuider doc)
	 * 		guideitem 				---> guide item
	 * 			guidestep 			---> guide step   ;; each item has many steps
	 * 				dialog			---> guide dialog ;; each step has many dialogs
	 * 
	 */
	public void initGameGuide(int phase)
	{
		// Clearing first means that after a failed load, only the items parsed from this file
		// before the failure remain.
		clearGuideItems();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			String filePath = "";
			// NONE_GUIDE and any unknown phase leave filePath empty, and that empty path is still
			// passed to the file lookup below.
			switch (phase) {
			case DRAMA_GUIDE:
				filePath = "gameDrama_Guide.xml";
				break;
				
			case GAME_GUIDE:	
				// The layout depends on screen width: for example, 720 selects the low file, while
				// 800 or more selects the high file.
				if(Resource.SCREEN_WIDTH < 800)
					filePath = "gameGuideDoc_low.xml";
				else
					filePath = "gameGuideDoc_high.xml";
				break;
				
			case NONE_GUIDE:
			default:
				break;
			}
			
			FileHandle fileHandle = GmEnter.files.getFileHandle(filePath, Files.FileType.Internal);
			InputStream in = fileHandle.read();
			
			Element root;
			try {
				root = builder.parse(in).getDocumentElement();
			} finally {
				// Runs whether or not parsing throws, so the asset stream is closed in both cases.
				in.close();
			}

			// getElementsByTagName searches all descendants in document order, not only direct
			// children.
			NodeList guideItemList = root.getElementsByTagName("guideitem");
			Log.e("guhu", "guideItemList size " + guideItemList.getLength());
			for(int i = 0 ; i < guideItemList.getLength() ; i++){
			
				Element guideItemElement = (Element)guideItemList.item(i);
				guideItem guideitem = new guideItem();
				
				// A missing or non-numeric "no" makes parseInt throw; the outer catch then stops
				// the whole load, and the items already stored stay.
				int guideItemNo = Integer.parseInt(guideItemElement.getAttribute("no"));
				guideitem.mItemNo = guideItemNo;

				String tmp = guideItemElement.getAttribute("name");
				guideitem.mItemName = tmp;
				
				// optional key, looked up by getGuideItemByKey
				tmp = guideItemElement.getAttribute("jobIndex");
				// DOM getAttribute returns an empty string for an absent attribute, so an empty
				// value means no key; a repeated key overwrites the earlier mapping.
				if(!tmp.equals(""))
					mGuideIndex.put(tmp, guideitem.mItemNo);

				NodeList guideStepList = guideItemElement.getElementsByTagName("guidestep");
				Log.e("guhu", "guideStepList size " + guideStepList.getLength());		
				for(int j = 0 ; j < guideStepList.getLength() ; j++)
				{
					Element guideStepElement = (Element)guideStepList.item(j);
					guideStep guidestep = new guideStep();
					
					int guideStepNo = Integer.parseInt(guideStepElement.getAttribute("no"));
					guidestep.mStepNo = guideStepNo;

					tmp = guideStepElement.getAttribute("guideCmd");
					guidestep.mCmd = getGuideCmd(tmp);
					
					tmp = guideStepElement.getAttribute("window");
					guidestep.mWindow = getGuideWindow(tmp);
					
					// An absent step coordinate keeps its constructor default of 0.0.
					tmp = guideStepElement.getAttribute("mainwindowX");
					if(!tmp.equals(""))
						guidestep.mMainwX = Float.parseFloat(tmp);
					
					tmp = guideStepElement.getAttribute("mainwindowY");
					if(!tmp.equals(""))
						guidestep.mMainwY = Float.parseFloat(tmp);
					
					tmp = guideStepElement.getAttribute("dlgwindowX");
					if(!tmp.equals(""))
						guidestep.mDlgwX = Float.parseFloat(tmp);
					
					tmp = guideStepElement.getAttribute("dlgwindowY");
					if(!tmp.equals(""))
						guidestep.mDlgwY = Float.parseFloat(tmp);
					
					NodeList dialogList = guideStepElement.getElementsByTagName("dialog");
					Log.e("guhu", "dialogList size " + dialogList.getLength());	
					for(int k = 0 ; k < dialogList.getLength() ; k++)
					{						
						Element dialogElement = (Element)dialogList.item(k);
						guideDialog dialog = new guideDialog();
						
						int dialogNo = Integer.parseInt(dialogElement.getAttribute("no"));
						dialog.mDialogNo = dialogNo;
						
						tmp = dialogElement.getAttribute("guideCmd");
						dialog.mCmd = getGuideCmd(tmp);
						
						tmp = dialogElement.getAttribute("window");
						dialog.mWindow = getGuideWindow(tmp);
						
						tmp = dialogElement.getAttribute("guideIcon");
						dialog.mIcon = getGuideIcon(tmp);
						
						tmp = dialogElement.getAttribute("content");
						dialog.mContent = tmp;
						
						// Unlike steps, dialogs mark an absent position with -1.0 rather than 0.0.
						tmp = dialogElement.getAttribute("dlgwindowX");
						if(!tmp.equals(""))
							dialog.mDlgwX = Float.parseFloat(tmp);
						else
							dialog.mDlgwX = -1.0f;
						
						tmp = dialogElement.getAttribute("dlgwindowY");
						if(!tmp.equals(""))
							dialog.mDlgwY = Float.parseFloat(tmp);
						else
							dialog.mDlgwY = -1.0f;
						
						tmp = dialogElement.getAttribute("dlgactor");
						dialog.mDlgActor = getGuideIcon(tmp);
						
						// A dialog whose number repeats within the step replaces the earlier one.
						guidestep.putGuideDialog(dialog);
					}
					
					guideitem.putGuideStep(guidestep);
				}
				
				// A repeated item number replaces the earlier item in the map.
				putGuideItem(guideitem);
			}
		}
		catch(Exception e) {
			Log.e("guhu", "gameGuideDoc load fail -----");
		}
		
		// Set after the try block, so the phase is recorded even when loading failed.
		guiderManager.GUIDE_PHASE = phase;
	}
	
	private int getGuideCmd(String name)
	{
		// An empty name yields 0 without a lookup, although the pack is still fetched first.
		int guidecmd = 0;
		ConfigRes configs = ConfigRes.instance();	
		GuideCmdPack cmdPack = configs.getGuideCmdPack(false);	
		if(!name.equals("")){
			GuideCmdPack.guideCmd cmd = cmdPack.getGuideCmd(name);
			guidecmd = cmd.mCmd;
		}
		
		return 	guidecmd;
	}
	
	private int getGuideWindow(String name)
	{
		int windowID = 0;
		ConfigRes configs = ConfigRes.instance();
		GuideWindowPack windowPack = configs.getGuideWindowPack(false);
		if(!name.equals("")){
			GuideWindowPack.guideWindow window = windowPack.getGuideWindow(name);
			windowID = window.mID;
		}
		
		return windowID;
	}
	
	private int getGuideIcon(String name)
	{
		int iconID = 0;
		ConfigRes configs = ConfigRes.instance();
		GuideIconPack iconPack = configs.getGuideIconPack(false);
		if(!name.equals("")){
			GuideIconPack.guideIcon icon = iconPack.getguideIcon(name);
			iconID = icon.mIconID;
		}
		
		return iconID;
	}
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing gameGuider; the position
	 * fields default to 0 here, and initGameGuide then sets them from the file or to -1.
	 */
	public class guideDialog
	{
		public int mDialogNo;
		public int mCmd;
		public int mIcon;
		public int mWindow;
		public String mContent;
		public float mDlgwX;
		public float mDlgwY;
		public int mDlgActor;
		
		public guideDialog(){
			mDialogNo = 0;
			mCmd = 0;
			mIcon = 0;
			mWindow = 0;
			mContent = "";
			mDlgwX = 0.0f;
			mDlgwY = 0.0f;
			mDlgActor = 0;
		}
	}
	
	/**
	 * Holds an icon's size, position and text size, all zero until set.
	 */
	public static class guideIconInfo
	{
		public float mIconWidth;
		public float mIconHeight;
		public float mIconX;
		public float mIconY;
		public int mTextSize;
		
		public guideIconInfo(){
			mIconWidth = 0.0f;
			mIconHeight = 0.0f;
			mIconX = 0.0f;
			mIconY = 0.0f;
			mTextSize = 0;
		}
	}
	
	public class guideStep
	{
		public int mStepNo;
		public int mCmd;
		public int mWindow;
		public float mMainwX;
		public float mMainwY;
		public float mDlgwX;
		public float mDlgwY;
		/**
		 * Dialogs of this step keyed by dialog number; package-private.
		 */
		IntMap<guideDialog> 	mStepDialogs = new IntMap<guideDialog>();
		
		public guideStep() {
			mStepNo = 0;
			mCmd = 0;
			mWindow = 0;
			mMainwX = 0.0f;
			mMainwY = 0.0f;
			mDlgwX = 0.0f;
			mDlgwY = 0.0f;
		}
		
		public int getWindowID(){
			return mWindow;
		}
		
		public int getDialogSize(){
			// Counts the dialogs stored for this step, that is, the distinct dialog numbers.
			return mStepDialogs != null ? mStepDialogs.size : 0;
		}
		
		public void putGuideDialog(guideDialog dialog){
			mStepDialogs.put(dialog.mDialogNo, dialog);
		}
		
		public guideDialog getGuideDialog(int id){
			return  mStepDialogs.containsKey(id) ? mStepDialogs.get(id) : null;
		}
	}
	
	public class guideItem 
	{
		public int mItemNo;
		public String mItemName;
		/**
		 * Steps of this item keyed by step number; a repeated number replaces the earlier step.
		 */
		IntMap<guideStep> 	mItemSteps = new IntMap<guideStep>();
		
		public guideItem()
		{
			mItemNo = 0;
			mItemName = "";
		}
		
		public IntMap<guideStep> getGuideStepsMap(){
			return mItemSteps != null ?  mItemSteps : null;
		}
		
		public int getGuideStepSize(){
			return mItemSteps != null ?  mItemSteps.size : 0;
		}
		
		public void putGuideStep(guideStep step)
		{
			mItemSteps.put(step.mStepNo, step);
		}
		
		public guideStep getGuideStep(int id)
		{
			return  mItemSteps.containsKey(id) ? mItemSteps.get(id) : null;
		}
	}

}

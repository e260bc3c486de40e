package com.evnomex.gameguider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps guider dialogs in a map keyed by dialog name, behind one lazily created shared instance.
 * createGuiderDialog builds and stores a dialog, getGuiderDialog looks it up, and
 * closeGuiderDialog closes it and drops the entry, so callers must use the same name for all
 * three; an unknown name gives null or does nothing.
 */
public class GuiderDialogManager
{
	public static GuiderDialogManager gmGuiderDialogManager = null;
	Map<String,GuiderDialog> mgDialogContainer = new HashMap<String,GuiderDialog>();
	
	public static GuiderDialogManager instance()
	{
		if(gmGuiderDialogManager == null)
		{
			gmGuiderDialogManager = new GuiderDialogManager();
		}
		
		return gmGuiderDialogManager;
	}
	
	public void createGuiderDialog(Context cxt, GuiderParameters.StartGuideParam param, String dialogName)
	{
		GuiderDialog gDialog = GuiderDialog.createGuiderDialog(cxt,param,dialogName);
		mgDialogContainer.put(dialogName, gDialog);
	}
	
	public GuiderDialog getGuiderDialog(String dialogName)
	{
		if(mgDialogContainer.containsKey(dialogName))
		{
			return mgDialogContainer.get(dialogName);
		}
		else
			return null;
	}
	
	public void closeGuiderDialog(String dialogName)
	{
		if(mgDialogContainer.containsKey(dialogName))
		{
			GuiderDialog guiderDialog = mgDialogContainer.get(dialogName);
			guiderDialog.closeGuiderDialog();
			mgDialogContainer.remove(dialogName);
		}
	}
	
	/**
	 * Returns the live map, so changes a caller makes affect the manager.
	 */
	public Map<String,GuiderDialog> getGuiderDialogContainer()
	{
		return mgDialogContainer;
	}
}

/*
 * Supplies the game-specific entries for the generic settings screen, plus static readers for
 * their stored boolean values. Each getter reads the private shared preferences file
 * "Cocos2dxPrefsFile" and returns false when the key is absent. loadSettings builds one
 * SettingsObject per option, holding its key, localized name, description and current value. The
 * left-handed option is listed only on tablets, and the parent's backup and restore entries are
 * appended after the game entries.
 */
package com.valvodex.battleships;

import android.content.Context;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenericApplication;

import java.util.ArrayList;

public class BatSettingsActivity extends GenSettingsActivity {
	/**
	 * These strings are the preference keys read by the getters and also the ids given to the
	 * matching SettingsObject entries.
	 */
	protected static final String CHECK_COMPLETED_LINES = "Settings-CompletedLines";
	protected static final String AUTOFILL_WATER = "Settings-Autofill";
	protected static final String LEFT_HANDED = "Settings-LeftHanded";
	
	/**
	 * Returns check rows columns settings value
	 * @return the checkCompletedLines
	 */
	public static boolean getCheckCompletedLines() {
	    return GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
	    		    		      .getBoolean(CHECK_COMPLETED_LINES, false);
	}
	/**
	 * Returns autofill water settings value
	 * @return the autofill water
	 */
	public static boolean getAutofillWater() {
	    return GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
	    		    		      .getBoolean(AUTOFILL_WATER, false);
	}
	/**
	 * Returns left handed settings value
	 * @return the isLeftHanded
	 */
	public static boolean getIsLeftHanded() {
	    return GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
	    		    		      .getBoolean(LEFT_HANDED, false);
	}	
	

	@Override
    protected void loadSettings(ArrayList<SettingsObject> result) {
		SettingsObject settings;
		
		// check columns and rows
		settings = new SettingsObject();
		settings.id = CHECK_COMPLETED_LINES;
		settings.name = getString(R.string.BatSettingsNameCheckRowsColumns);
		settings.description = getString(R.string.BatSettingsDescriptionCheckRowsColumns);
		settings.value = getCheckCompletedLines();
		result.add(settings);
		
		// autofill water
		settings = new SettingsObject();
		settings.id = AUTOFILL_WATER;
		settings.name = getString(R.string.BatSettingsNameAutoFillWater);
		settings.description = getString(R.string.BatSettingsDescriptionAutoFillWater);
		settings.value = getAutofillWater();
		result.add(settings);
		
		// show time
		settings = new SettingsObject();
		// Show time uses a literal id and the inherited getShowTime, not a constant declared in
		// this class.
		settings.id = "Settings-ShowTime";
		settings.name = getString(R.string.AllSettingsNameShowTime);
		settings.description = getString(R.string.AllSettingsDescriptionShowTime);
		settings.value = getShowTime();		
		result.add(settings);
		// On phones the left-handed entry is left out of the list, but getIsLeftHanded still
		// returns any stored value, or false.
		if (GenAppUtils.isDeviceTablet())
		{
			// left handed
			settings = new SettingsObject();
			settings.id = LEFT_HANDED;
			settings.name = getString(R.string.AllSettingsNameLeftHanded);
			settings.description = getString(R.string.AllSettingsDescriptionLeftHanded);
			settings.value = getIsLeftHanded();
			result.add(settings);
		}

		// Called last, so any backup and restore entries follow the game options in the result
		// order.
		addSupportedBackupAndRestoreItems(result);		
	}
	
}

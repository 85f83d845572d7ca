/*
 * Gives the service, Main and the tests one shared view of the app's settings. A missing key
 * yields the default written beside its getter, so a fresh install starts at level 50, brightness
 * 30, colour level 50 and step 10. Only some settings have setters here, and the rest are
 * read-only from this class.
 */
package com.lorralin.basytech.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This keeps every setting in one SharedPreferences file, each under a key named after its
 * member. Getters read the file on every call, so a preference written elsewhere applies at once.
 */
public class SharedData {
	
	/**
	 * Kept only to look up the default notification strings when their keys are absent.
	 */
	private final Context context;
	private final SharedPreferences preferences;
	
	public SharedData(Context context) {
		this.context = context;
		// Uses the same file name and mode the tests open, so values they commit are exactly what
		// these getters return.
		preferences = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
	}
	
	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * following getter call already sees the new value.
	 */
	private void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
	
	public boolean isCustomMode() { return preferences.getBoolean("customMode", false); }
	public boolean isFullScreenFilter() { return preferences.getBoolean("fullScreenFilter", false); }
	public boolean isFilterOn() { return preferences.getBoolean("filterOn", false); }
	public void setFilterOn(boolean filterOn) { preferences.edit().putBoolean("filterOn", filterOn).apply(); }
	
	/**
	 * The defaults of level 50 and step 10 are why the tests' first increase reads 60% and a
	 * decrease reads 40%.
	 */
	public int getFilterLevel() { return preferences.getInt("filterLevel", 50); }
	public void setFilterLevel(int level) { putInt("filterLevel", level); }
	public int getBrightness() { return preferences.getInt("brightness", 30); }
	public void setBrightness(int brightness) { putInt("brightness", brightness); }
	public int getColorLevel() { return preferences.getInt("colorLevel", 50); }
	public void setColorLevel(int level) { putInt("colorLevel", level); }
	public int getProgressStep() { return preferences.getInt("progressStep", 10); }
	public int getColorSet() { return preferences.getInt("colorSet", 1); }
	public int getFilterType() { return preferences.getInt("filterType", 0); }
	public int getFilterAnimation() { return preferences.getInt("filterAnimation", 6); }
	
	public int getCustomColor() { return preferences.getInt("customColor", 0); }
	public void setCustomColor(int color) { putInt("customColor", color); }
	// The filter colour is stored by setFilterProgress and painted by updateColorOverlay.
	public int getFilterColor() { return preferences.getInt("filterColor", 0); }
	public void setFilterColor(int color) { putInt("filterColor", color); }
	
	public int getNotificationIcon() { return preferences.getInt("notificationIcon", 0); }
	public int getIconColor() { return preferences.getInt("iconColor", 0); }
	public int getNotificationPriority() { return preferences.getInt("notificationPriority", 0); }
	/**
	 * The default type 1 gives the custom layout with button views, while type 0 gives the basic
	 * notification with action buttons.
	 */
	public int getNotificationType() { return preferences.getInt("notificationType", 1); }
	public int getNotificationTheme() { return preferences.getInt("notificationTheme", 0); }
	public int getNotificationHideMode() { return preferences.getInt("notificationHideMode", 0); }
	
	/**
	 * When the key is absent, the default is fetched from resources on every call, so it follows
	 * the current locale.
	 */
	public String getNotificationTitle() { return preferences.getString("notificationTitle", context.getString(R.string.app_name)); }
	public String getFilterOnText() { return preferences.getString("filterOnText", context.getString(R.string.noti_edit_type_basic_filter_on)); }
	public String getFilterOffText() { return preferences.getString("filterOffText", context.getString(R.string.noti_edit_type_basic_filter_off)); }
}

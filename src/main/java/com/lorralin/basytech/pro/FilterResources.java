/*
 * These are lookup tables of resource ids, which callers index with stored settings. An index at
 * or past an array's length throws, so stored icon and colour settings must stay inside these
 * bounds.
 */
package com.lorralin.basytech.pro;

/**
 * The notification icons, and the icon colours as colour resources and as "#RRGGBB" strings. The
 * two colour arrays are parallel and indexed by SharedData.getIconColor().
 */
public class FilterResources {
	public static int[] notificationIcons = { R.drawable.ic_notification_circle, R.drawable.ic_notification_square };
	public static int[] iconColors = { R.color.icon_amber, R.color.icon_green, R.color.icon_blue };
	public static int[] iconColorStrings = { R.string.icon_amber, R.string.icon_green, R.string.icon_blue };
}

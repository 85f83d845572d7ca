/*
 * These static holders stay null until Main's onCreate fills them, so any reader must allow for
 * null.
 */
package com.lorralin.basytech.pro;

import android.widget.SeekBar;

/**
 * This holds Main's seek bars, which FilterService reads for events 10008 and 10009.
 */
public class SettingsViews {
	public static SeekBar filterSeekBar = null;
	public static SeekBar brightnessSeekBar = null;
}

/*
 * Loads the stored filter level and brightness into two seek bars and publishes the bars through
 * SettingsViews so FilterService can read them. Each drag by the user becomes a service start
 * carrying event 10008. The bars are stored in SettingsViews before the service is started, so the
 * service never finds them missing once this screen exists.
 */
package com.lorralin.basytech.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * The launcher screen. Its seek bars set the filter level and the brightness, and opening it
 * starts FilterService, which posts the notification.
 */
public class Main extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SharedData sharedData = new SharedData(this);
		SettingsViews.filterSeekBar = findViewById(R.id.filterSeekBar);
		SettingsViews.brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
		// Progress is set before the listeners are attached, so loading the stored values sends no
		// event.
		SettingsViews.filterSeekBar.setProgress(sharedData.getFilterLevel());
		SettingsViews.brightnessSeekBar.setProgress(sharedData.getBrightness());
		SettingsViews.filterSeekBar.setOnSeekBarChangeListener(this);
		SettingsViews.brightnessSeekBar.setOnSeekBarChangeListener(this);
		startService(new Intent(this, FilterService.class));
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes are relayed, because calls to setProgress in code report fromUser as
		// false and send nothing.
		if(fromUser) {
			// FilterService reads the value from the seek bar held in SettingsViews.
			Intent filterIntent = new Intent(this, FilterService.class);
			filterIntent.putExtra("actionEvent", 10008);
			startService(filterIntent);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

/*
 * Opens Main, forwards each queued service start to one FilterService controller, destroys that
 * controller on a queued stop, and lets tests tap notification buttons and read back the overlay
 * and notification. FilterServiceTest makes one instance per test and calls send, tap and run. Run
 * as a test itself, launch() walks the buttons named in the taps property and prints the state
 * after each.
 */
package com.lorralin.basytech.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: launches Main as the launcher does, then taps the notification buttons named in
 * -Dtaps (filter, increase, decrease, setting, exit) and prints one line after each step. Robolectric
 * plays Android's part; this class only hands the app's service and activity starts on.
 * mvn -q test -Dtest=Launch -Dtaps=filter,increase,increase,decrease,setting,exit
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	
	/**
	 * The Robolectric application, whose shadow queues the service and activity starts that run()
	 * and print() drain.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null while no service runs. run() creates it on the first start and clears it after a stop,
	 * and a test may preset its own controller.
	 */
	ServiceController<FilterService> service;
	/**
	 * Counts starts across restarts, so every onStartCommand gets a new, increasing id.
	 */
	int startId = 0;
	
	public Launch() {
		// Robolectric's own animation runner fails on views in an overlay window.
		ShadowView.setUseRealViewAnimations(true);
	}
	
	@Test
	public void launch() {
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		print("launch");
		// An empty property splits into one empty name, which is skipped, and any unknown name
		// fails inside tap.
		for(String button : System.getProperty("taps", "").split(",")) {
			if(!button.isEmpty()) {
				tap(button);
				print(button);
			}
		}
	}
	
	ActivityController<Main> open(Intent intent) {
		// setup() runs onCreate through onResume, and onCreate queues the service start that run()
		// then delivers.
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
		run();
		return main;
	}
	
	/** Hands every service start and stop that the app asked for to the one FilterService, as Android does. */
	void run() {
		// Loops until the queue is empty, so starts queued while an earlier one is handled are
		// delivered too.
		for(Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Created only once, so later starts reach the same instance and its statics.
			if(service == null) service = Robolectric.buildService(FilterService.class).create();
			service.withIntent(intent).startCommand(0, ++startId);
			// A queued stop ends this instance, so the next start builds a fresh controller.
			if(shadowOf(app).getNextStoppedService() != null) {
				service.destroy();
				service = null;
			}
		}
	}
	
	void send(int actionEvent) {
		// The event number rides in the "actionEvent" extra, the same key Main and EventReceiver
		// use.
		app.startService(new Intent(app, FilterService.class).putExtra("actionEvent", actionEvent));
		run();
	}
	
	Notification notification() {
		// Throws if no service is running. The last foreground notification is the one currently
		// shown.
		return shadowOf(service.get()).getLastForegroundNotification();
	}
	
	View content() {
		// Inflates the notification's RemoteViews into a new parent on every call, so earlier
		// inflations never change and each call reflects the latest post.
		return notification().contentView.apply(app, new FrameLayout(app));
	}
	
	void tap(String button) {
		// For example, "increase" becomes "btnIncrease". An empty name throws at charAt, and an
		// unknown one resolves to id 0 and finds no view.
		String name = "btn" + Character.toUpperCase(button.charAt(0)) + button.substring(1);
		// The click fires the pending intent set on the button, which queues a service or activity
		// start for run() or print() to handle.
		content().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
		run();
	}
	
	boolean overlayShown() {
		// Asks the window manager itself, so a container still referenced after removal counts as
		// hidden.
		return FilterService.filterContainer != null && Shadow.<ShadowWindowManagerImpl>extract(
				app.getSystemService(Context.WINDOW_SERVICE)).getViews().contains(FilterService.filterContainer);
	}
	
	int overlayColor() {
		return ((ColorDrawable) FilterService.colorOverlay.getBackground()).getColor();
	}
	
	void print(String step) {
		Intent opened = shadowOf(app).getNextStartedActivity();
		// An activity opened by the last tap, such as Main from the setting button, is launched
		// first, and its own service start is delivered before the line is built.
		if(opened != null) open(opened);
		String line = step + ": notification ";
		// A stopped foreground state means the notification was dropped, as hide mode 1 does while
		// the filter is off.
		if(service == null || shadowOf(service.get()).isForegroundStopped()) {
			line += "none";
		} else {
			line += notification().extras.getCharSequence(Notification.EXTRA_TEXT) + " "
					+ ((TextView) content().findViewById(R.id.txtPercent)).getText();
		}
		// With default settings, a single filter tap prints "filter: notification Filter on 50%,
		// overlay shown #70212100, service running".
		line += ", overlay " + (overlayShown() ? String.format("shown #%08X", overlayColor()) : "hidden");
		line += ", service " + (service == null ? "stopped" : "running");
		if(opened != null) line += ", opened " + opened.getComponent().getShortClassName() + " " + opened.getAction();
		System.out.println(line);
	}
}

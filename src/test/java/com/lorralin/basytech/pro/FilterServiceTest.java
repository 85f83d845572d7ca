/*
 * Drives FilterService through Launch the way the app's own intents would, sending event numbers
 * as "actionEvent" extras. Each test then checks the resulting overlay colours, notification views
 * and stored preferences. Every test starts from the statics cleared in setUp and from default
 * preferences. So values such as level 50, brightness 30 and step 10 come from SharedData's
 * defaults unless a test writes its own value first.
 */
package com.lorralin.basytech.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {
	
	Launch launch;
	SharedPreferences preferences;
	
	@Before
	public void setUp() {
		// FilterService and SettingsViews keep their state in statics, which outlive a single
		// test. Clearing them stops one test's overlays, views or animation from carrying into the
		// next.
		FilterService.serviceInstance = null;
		FilterService.sharedData = null;
		FilterService.filterState = 0;
		FilterService.filterContainer = null;
		FilterService.brightnessOverlay = null;
		FilterService.colorOverlay = null;
		FilterService.currentAnimation = null;
		SettingsViews.filterSeekBar = null;
		SettingsViews.brightnessSeekBar = null;
		// A new Launch holds no service yet, so the first event in each test creates one.
		launch = new Launch();
		preferences = launch.app.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
	}
	
	/**
	 * commit writes before returning, so the service's next read of the same file sees the value.
	 */
	private void set(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * Reads the label from the latest notification's inflated views, so it shows what was last
	 * posted rather than the overlay itself.
	 */
	private String percent() {
		return ((TextView) launch.content().findViewById(R.id.txtPercent)).getText().toString();
	}
	
	private CharSequence text() {
		return launch.notification().extras.getCharSequence(Notification.EXTRA_TEXT);
	}
	
	/**
	 * Throws ClassCastException if the background is anything other than a plain colour drawable.
	 */
	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}
	
	/**
	 * PorterDuffColorFilter equality compares both colour and mode, so the icon must be tinted
	 * with SRC_ATOP to match.
	 */
	private static void assertTint(int color, View content, int id) {
		assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) content.findViewById(id)).getColorFilter());
	}
	
	@Test
	public void launchShowsStoredLevelsAndPostsNotification() {
		set("filterLevel", 40);
		set("brightness", 70);
		// The launcher start runs Main.onCreate, whose service start Launch delivers, so the seek
		// bars and the first notification both exist before the checks.
		launch.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(40, SettingsViews.filterSeekBar.getProgress());
		assertEquals(70, SettingsViews.brightnessSeekBar.getProgress());
		assertEquals("40%", percent());
		assertEquals("Filter off", text());
	}
	
	// Palette 1, type 0 at level 50 is rgb(33, 33, 0), painted with alpha 50 / 80 * 180
	@Test
	public void filterButtonShowsOverlayWithAnimation() {
		// Event 0 only starts the service and posts the notification, so the overlay stays hidden
		// until the filter button is tapped.
		launch.send(0);
		launch.tap("filter");
		assertTrue(launch.overlayShown());
		// 0x70 is 112, the whole part of 50 * 180 / 80 = 112.5.
		assertEquals(0x70212100, launch.overlayColor());
		assertEquals("Filter on", text());
		// Each pass stores a new animation index between events 10002 and 10001. The service must
		// then have started a non-empty animation that both overlays share.
		for(int animation = 0; animation <= 6; animation++) {
			launch.send(10002);
			set("filterAnimation", animation);
			launch.send(10001);
			assertTrue(FilterService.currentAnimation.getDuration() > 0);
			assertSame(FilterService.currentAnimation, FilterService.colorOverlay.getAnimation());
			assertSame(FilterService.currentAnimation, FilterService.brightnessOverlay.getAnimation());
		}
	}
	
	@Test
	public void customModeAddsDimmingOverlayOnTopAndFullScreenSizesWindow() {
		// Custom mode adds the separate dimming view, and full screen changes the window size.
		preferences.edit().putBoolean("customMode", true).putBoolean("fullScreenFilter", true).commit();
		launch.send(10001);
		// Child index 1 is drawn after index 0, so the brightness view sits above the colour view.
		assertEquals(2, FilterService.filterContainer.getChildCount());
		assertSame(FilterService.brightnessOverlay, FilterService.filterContainer.getChildAt(1));
		// Palette 1, type 0 is rgb(175, 180, 43) with alpha equal to the colour level 50.
		assertEquals(0x32AFB42B, launch.overlayColor());
		// Brightness 30 gives alpha 30 / 80 * 180 = 67.
		assertEquals(0x43000000, background(FilterService.brightnessOverlay));
		DisplayMetrics metrics = launch.app.getResources().getDisplayMetrics();
		// The window is as tall as the display's width plus its height, so it is longer than
		// either side of the screen.
		assertEquals(metrics.widthPixels + metrics.heightPixels, launch.service.get().layoutParams.height);
	}
	
	@Test
	public void overlayThatCannotBeAddedIsNotShownAndStopStillEndsService() {
		// This FilterService gets a window manager that throws BadTokenException from every
		// method. Assigning it to launch.service makes run() deliver events to this instance
		// instead of building a new one.
		launch.service = ServiceController.<FilterService>of(new FilterService() {
			@Override
			public Object getSystemService(String name) {
				// Only the window service is replaced, so notifications and every other service
				// stay real.
				if(!name.equals(Context.WINDOW_SERVICE)) return super.getSystemService(name);
				return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] {WindowManager.class},
						(proxy, method, args) -> { throw new WindowManager.BadTokenException("permission denied"); });
			}
		}, null).create();
		launch.send(10001);
		// A failed add leaves no container recorded, so overlayShown cannot report a window that
		// was never added.
		assertNull(FilterService.filterContainer);
		launch.send(10005);
		// run() saw the queued stop, destroyed the controller and cleared it.
		assertNull(launch.service);
	}
	
	@Test
	public void filterButtonHidesShownOverlay() {
		launch.send(10001);
		// Tapping the filter button on a shown overlay hides it and also stores filterOn as false.
		launch.tap("filter");
		assertFalse(launch.overlayShown());
		assertFalse(preferences.getBoolean("filterOn", true));
		assertEquals("Filter off", text());
	}
	
	@Test
	public void toggleSwitchesOnOverlayVisibility() {
		// Event 30003 flips the visibility, so the first send shows the overlay and the second
		// hides it.
		launch.send(30003);
		assertTrue(launch.overlayShown());
		launch.send(30003);
		assertFalse(launch.overlayShown());
	}
	
	// The receiver asks the service to follow the stored flag
	@Test
	public void broadcastsAndFollowEventsMatchOverlayToStoredFlag() {
		launch.send(0);
		// Starting the service registers its receiver, and the screen-on lookup proves it is
		// listening.
		assertTrue(shadowOf(launch.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).contains(launch.service.get().eventReceiver));
		preferences.edit().putBoolean("filterOn", true).commit();
		// The receiver runs once the main looper is idled and queues a service start, which
		// launch.run() then delivers as event 30000.
		launch.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		launch.run();
		assertTrue(launch.overlayShown());
		preferences.edit().putBoolean("filterOn", false).commit();
		// Event 30001 also follows the stored flag, which is false here.
		launch.send(30001);
		assertFalse(launch.overlayShown());
		launch.send(10001);
		// Destroying the service must remove the overlay and unregister the receiver, so the later
		// screen-off broadcast queues no start.
		launch.service.destroy();
		assertFalse(launch.overlayShown());
		assertTrue(shadowOf(launch.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
		launch.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(launch.app).getNextStartedService());
	}
	
	// The level is also kept by SharedData across a service restart
	@Test
	public void increaseAndDecreaseStepTheLevelAndRepaint() {
		launch.send(10001);
		// One step of 10 from 50 gives 60. Then 60 * 180 / 80 = 135 = 0x87, and the colour at
		// level 60 is rgb(26, 26, 0).
		launch.tap("increase");
		assertEquals("60%", percent());
		assertEquals(0x871A1A00, launch.overlayColor());
		launch.tap("decrease");
		launch.tap("decrease");
		assertEquals("40%", percent());
		launch.send(10005);
		// After 10005, run() has cleared the controller, so this start creates a new FilterService
		// instance.
		launch.send(0);
		assertEquals("40%", percent());
	}
	
	@Test
	public void levelIsClampedAndFollowsMode() {
		// Normal mode steps filterLevel and custom mode steps brightness. 95 + 10 is clamped to
		// 100 and 5 - 10 to 0.
		for(boolean customMode : new boolean[] { false, true }) {
			preferences.edit().putBoolean("customMode", customMode).commit();
			set(customMode ? "brightness" : "filterLevel", 95);
			launch.send(10006);
			assertEquals("100%", percent());
			set(customMode ? "brightness" : "filterLevel", 5);
			launch.send(10007);
			assertEquals("0%", percent());
		}
	}
	
	@Test
	public void seekBarLevelIsStoredAndRepaintsOverlay() {
		// Opening Main fills SettingsViews, so the service can read the seek bar.
		launch.open(new Intent(Intent.ACTION_MAIN));
		launch.send(10001);
		// A key press counts as a user change, so Main's listener queues the event that run()
		// delivers.
		SettingsViews.filterSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		launch.run();
		assertEquals(51, preferences.getInt("filterLevel", -1));
		// Level 51 gives alpha 51 / 80 * 180 = 114.
		assertEquals(114, Color.alpha(launch.overlayColor()));
	}
	
	@Test
	public void stopAndExitRemoveOverlayAndStopService() {
		launch.send(10001);
		launch.send(10005);
		assertFalse(launch.overlayShown());
		assertNull(launch.service);
		// Stopping also cancels the notification, so none remain.
		assertEquals(0, shadowOf((NotificationManager) launch.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		launch.send(10001);
		// Exit stops the service and kills the process, which Robolectric records instead of
		// ending the test.
		launch.tap("exit");
		assertFalse(launch.overlayShown());
		assertNull(launch.service);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
	
	// Notification type 1
	@Test
	public void customNotificationFollowsThemeAndIconColour() {
		set("notificationTheme", 1);
		set("iconColor", 2);
		launch.send(0);
		View content = launch.content();
		// Theme 1 paints a dark background and white icons while the filter is off. Once it is on,
		// the filter icon takes the colour of iconColor 2.
		assertEquals(0xFF252525, background(content.findViewById(R.id.llNotificationBg)));
		assertTint(Color.WHITE, content, R.id.imgFilter);
		// The priority setting 0 maps to PRIORITY_MAX, and setting 1 maps to PRIORITY_MIN.
		assertEquals(Notification.PRIORITY_MAX, launch.notification().priority);
		launch.send(10001);
		assertTint(Color.parseColor("#1E88E5"), launch.content(), R.id.imgFilter);
		set("notificationTheme", 3);
		set("notificationPriority", 1);
		launch.send(10002);
		content = launch.content();
		// Theme 3 drops the background and greys both icons and the label.
		assertEquals(Color.TRANSPARENT, background(content.findViewById(R.id.llNotificationBg)));
		assertTint(0xFF5D5D5D, content, R.id.imgFilter);
		assertTint(0xFF5D5D5D, content, R.id.imgSetting);
		assertEquals(0xFF4C4C4C, ((TextView) content.findViewById(R.id.txtPercent)).getCurrentTextColor());
		assertEquals(Notification.PRIORITY_MIN, launch.notification().priority);
		// The setting button opens Main with the action "action_setting", which Launch.print would
		// then open.
		launch.tap("setting");
		Intent opened = shadowOf(launch.app).getNextStartedActivity();
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		assertEquals("action_setting", opened.getAction());
	}
	
	@Test
	public void basicNotificationFilterLabelFollowsState() {
		set("notificationType", 0);
		launch.send(0);
		Notification notification = launch.notification();
		// The basic type posts three action buttons, and only the first label follows the filter
		// state.
		assertEquals(3, notification.actions.length);
		assertEquals("Filter off", notification.actions[0].title);
		assertEquals("Settings", notification.actions[1].title);
		launch.send(10001);
		assertEquals("Filter on", launch.notification().actions[0].title);
		assertEquals("Filter on", text());
	}
	
	@Test
	public void otherTypeShowsLollipopLayoutWithSettingsButton() {
		set("notificationType", 2);
		preferences.edit().putString("notificationTitle", "Night").commit();
		launch.send(0);
		View content = launch.content();
		// Type 2 shows the stored title, and the off text in a second line.
		assertEquals("Night", ((TextView) content.findViewById(R.id.txtIconName)).getText().toString());
		assertEquals("Filter off", ((TextView) content.findViewById(R.id.stl2)).getText().toString());
		launch.tap("setting");
		assertEquals("action_setting", shadowOf(launch.app).getNextStartedActivity().getAction());
	}
	
	@Test
	public void hideModeOneDropsNotificationWhileFilterIsOff() {
		set("notificationHideMode", 1);
		launch.send(0);
		// Hide mode 1 drops the foreground notification while the filter is off and restores it
		// when it is on.
		assertTrue(shadowOf(launch.service.get()).isForegroundStopped());
		launch.send(10001);
		assertFalse(shadowOf(launch.service.get()).isForegroundStopped());
	}
	
	// The colour rules of setFilterProgress
	@Test
	public void filterColourFollowsPaletteAndType() {
		set("colorSet", 0);
		set("filterType", 3);
		launch.send(10001);
		// Palette 0, type 3 at level 50 gives rgb(100, 33, 0) at alpha 112.
		assertEquals(0x70642100, launch.overlayColor());
		set("colorSet", 1);
		set("filterType", 4);
		launch.send(10006);
		// Palette 1, type 4 stores black with alpha 220 as filterColor.
		assertEquals(Color.argb(220, 0, 0, 0), preferences.getInt("filterColor", 0));
		set("colorSet", 0);
		set("filterType", 8);
		set("filterColor", 0x12345678);
		launch.send(10007);
		// Type 8 keeps whatever filterColor holds and only takes the level's alpha. After one step
		// up and one down the level is back at 50, which gives alpha 112.
		assertEquals(0x12345678, preferences.getInt("filterColor", 0));
		assertEquals(0x70345678, launch.overlayColor());
	}
	
	@Test
	public void startWithoutEventRebuildsNotificationAndNullIntentDoesNothing() {
		launch.send(0);
		FilterService service = launch.service.get();
		assertFalse(launch.overlayShown());
		// A null intent, as Android gives a sticky service it restarts, still returns
		// START_STICKY.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 99));
		set("filterLevel", 20);
		// A null intent does not repost the notification, so the label stays at 50% even though
		// filterLevel now reads 20.
		service.onStartCommand(null, 0, 100);
		assertEquals("50%", percent());
	}
}

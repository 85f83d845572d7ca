/*
 * Runs a started, sticky foreground service that lays a translucent window over other apps to tint
 * or dim the screen, and rebuilds its notification after each start request. Each request is an
 * Intent whose integer "actionEvent" extra picks a handler in onStartCommand. Notification buttons
 * and toggleFilter send such Intents back to this same service. showFilter builds a window with
 * one or two layers. The static setters turn a 0 to 100 level and the stored filter type into an
 * ARGB color, save it in SharedData, and paint a layer while the stored on-flag is set. A non-null
 * filterContainer is the only sign of an attached window, and the static helpers need onCreate to
 * have set sharedData and serviceInstance first.
 */
package com.lorralin.basytech.pro;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

/**
 * Most state is static so that static methods can reach the live overlay and settings without a
 * reference to the service instance.
 */
public class FilterService extends Service {
	
	/**
	 * Set in onCreate, even before super.onCreate(). playFilterAnimation passes it as the Context
	 * for loading animations, so calling that helper before the service exists passes null.
	 */
	public static Service serviceInstance = null;
	
	/**
	 * Created in onCreate and read by every static helper. Calling them before the service is
	 * created therefore throws on a null reference.
	 */
	public static SharedData sharedData;
	/**
	 * The same instance must be kept because onDestroy has to unregister exactly the receiver
	 * registered in onCreate.
	 */
	public EventReceiver eventReceiver;
	
	private final String tag = "FilterService";
	
	/**
	 * Assigned by showFilter before it attaches the window. filterContainer only becomes non-null
	 * inside showFilter, so hideFilter can rely on this field when removing the view.
	 */
	public WindowManager windowManager = null;
	/**
	 * Rebuilt on every showFilter call from the full-screen setting and the API level.
	 */
	public WindowManager.LayoutParams layoutParams = null;
	public static int filterState = 0;
	/**
	 * Root of the overlay window. It is non-null from the start of showFilter until hideFilter, or
	 * a failed addView, sets it back to null, and isFilterShowing reads it.
	 */
	public static FrameLayout filterContainer = null;
	/**
	 * Created on every show. It is only added to the window in custom mode, where it sits above
	 * colorOverlay.
	 */
	public static RelativeLayout brightnessOverlay = null;
	/**
	 * Color layer, added to the window in both modes. setIntensityProgress and updateColorOverlay
	 * paint its background.
	 */
	public static RelativeLayout colorOverlay = null;
	/**
	 * Holds the last animation loaded by playFilterAnimation, which shares one instance between
	 * both layers.
	 */
	public static Animation currentAnimation = null;
	/**
	 * Replaced by updateNotification for the custom layouts, on every rebuild.
	 */
	RemoteViews notificationViews;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		serviceInstance = this;
		super.onCreate();
		sharedData = new SharedData(this);
		eventReceiver = new EventReceiver();
		
		// The receiver gets screen, boot and package broadcasts only while this service is alive,
		// because it is registered at runtime here.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

		registerReceiver(eventReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		// The window is removed before the service ends so no overlay is left attached. hideFilter
		// also clears the stored on-flag, so later reads see the filter as off.
		if(isFilterShowing())
			hideFilter();
		unregisterReceiver(eventReceiver);
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the "actionEvent" extra, which defaults to 0 and so matches no case.
	 * updateNotification then runs for every non-null Intent, including codes no case handles. A
	 * null Intent, as the system passes when recreating a sticky service, does nothing here.
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An exception in any handler is logged by the catch below, which also skips
		// updateNotification for that start request.
		try {
			if(intent != null) {
				int actionEvent = intent.getIntExtra("actionEvent", 0);
				switch (actionEvent) {
					// Re-applies the current seek bar position to the level the mode uses:
					// brightness in custom mode, filter level otherwise. The positions come from
					// static SettingsViews views, so this throws if those views have not been
					// created, and the outer catch logs it.
					case 10008: {
						if (sharedData.isCustomMode()) {
						    setBrightnessLevel(SettingsViews.brightnessSeekBar.getProgress());
						} else {
						    setFilterProgress(SettingsViews.filterSeekBar.getProgress());
						}
						break;
					}
					// Same handling as the case above.
					case 10009: {
						if (sharedData.isCustomMode()) {
						    setBrightnessLevel(SettingsViews.brightnessSeekBar.getProgress());
						} else {
						    setFilterProgress(SettingsViews.filterSeekBar.getProgress());
						}
						break;
					}
					// Removes the window and the foreground notification and stops the service.
					// killProcess then ends the whole process, so nothing after that call runs for
					// this request.
					case 10004: {
						Log.d(tag, "ACTCIN : FILTER_SERVICE_FILTER_EXIT");
						if(isFilterShowing()) hideFilter();
						stopForeground(true);
						stopService(new Intent(this, FilterService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					}
					// Like the exit case but keeps the process alive. After the break, control
					// still reaches updateNotification below.
					case 10005: {
						Log.d(tag, "ACTCIN : FILTER_SERVICE_FILTER_STOP");
						if(isFilterShowing()) hideFilter();
						stopForeground(true);
						stopService(new Intent(this, FilterService.class));
						break;
					}
					case 10006: {
						if(sharedData.isCustomMode()) {
			            	// Adds the stored step and clamps the result to 0..100. For example,
			            	// brightness 95 with step 10 gives 105, which is stored as 100. The
			            	// lower clamp only matters for a negative step.
			            	int newProgress = sharedData.getBrightness() + sharedData.getProgressStep();
			            	if(newProgress > 100) {
			            		newProgress = 100;
			            	}
			            	if(newProgress < 0) {
			            		newProgress = 0;
			            	}
							setBrightnessLevel(newProgress);
						} else {
							// Same clamp on the filter level. For example, level 100 with step 5
							// stays at 100.
							int newProgress = sharedData.getFilterLevel() + sharedData.getProgressStep();
			            	if(newProgress > 100) {
			            		newProgress = 100;
			            	}
			            	if(newProgress < 0) {
			            		newProgress = 0;
			            	}
							setFilterProgress(newProgress);
						}
						break;
					}
					case 10007: {
						if(sharedData.isCustomMode()) {
							// Subtracts the step and clamps the same way. For example, brightness
							// 4 with step 10 gives -6, which is stored as 0. The upper clamp only
							// matters for a negative step.
							int newProgress = sharedData.getBrightness() - sharedData.getProgressStep();
			            	if(newProgress > 100) {
			            		newProgress = 100;
			            	}
			            	if(newProgress < 0) {
			            		newProgress = 0;
			            	}
							setBrightnessLevel(newProgress);
						} else {
							// Same subtraction and clamp for the filter level used outside custom
							// mode.
							int newProgress = sharedData.getFilterLevel() - sharedData.getProgressStep();
			            	if(newProgress > 100) {
			            		newProgress = 100;
			            	}
			            	if(newProgress < 0) {
			            		newProgress = 0;
			            	}
							setFilterProgress(newProgress);
						}
						break;
					}
					case 10001: {
						// Shows only when no window is attached, so repeated requests never add a
						// second window.
						if(!isFilterShowing()) {
							showFilter();
						}
						break;
					}
					case 10002: {
						// Hides only when a window is attached. hideFilter would also clear the
						// stored flag, which this check skips.
						if(isFilterShowing()) {
							hideFilter();
						}
						break;
					}
					case 30003: {
						// Flips by window presence, unlike toggleFilter, which follows the stored
						// flag.
						if(!isFilterShowing()) {
							showFilter();
						} else {
							hideFilter();
						}
						break;
					}
					case 30000: {
						// Defers to toggleFilter, which sends a new 10001 or 10002 request. The
						// overlay therefore changes on a later onStartCommand, with its own
						// notification rebuild.
						toggleFilter();
						break;
					}
					case 30001: {
						toggleFilter();
						break;
					}
				}
				updateNotification();
			}
		} catch (Exception e) {
			Log.e(tag, "Start request failed", e);
		}
		return START_STICKY;
	}
	
	/**
	 * Sets the stored flag first, because setColorProgress, setBrightnessLevel and
	 * setFilterProgress paint a layer only while that flag is on. The layers are then created,
	 * animated, colored and finally attached as one window.
	 */
	public void showFilter() {
		sharedData.setFilterOn(true);
		if(sharedData.isFullScreenFilter()) {
			// In full-screen mode on KitKat and later, the window gets an explicit height of width
			// plus height, and FLAG_LAYOUT_NO_LIMITS lets it extend past the normal screen bounds.
			// On a 1080 x 1920 display the height is 3000 pixels, placed at 0, 0.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// Only the sum of the current pixel width and height is used, as a height large
				// enough to cover the display in either orientation.
				DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
				int realwidth = dm.widthPixels;
				int realheight = dm.heightPixels;
				layoutParams = new WindowManager.LayoutParams(
				    WindowManager.LayoutParams.MATCH_PARENT,
				    realwidth + realheight,
				    0, 0,
				    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				    PixelFormat.TRANSLUCENT);
			} else {
				// Before KitKat, full-screen mode falls back to the same parent-sized window kept
				// inside the screen as normal mode.
				layoutParams = new WindowManager.LayoutParams(
				    WindowManager.LayoutParams.MATCH_PARENT,
				    WindowManager.LayoutParams.MATCH_PARENT,
				    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				    PixelFormat.TRANSLUCENT);
			}
		} else {
			// Normal mode matches the parent in both directions. FLAG_NOT_FOCUSABLE keeps key
			// input with the apps underneath.
			layoutParams = new WindowManager.LayoutParams(
			    WindowManager.LayoutParams.MATCH_PARENT,
			    WindowManager.LayoutParams.MATCH_PARENT,
			    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			    PixelFormat.TRANSLUCENT);
		}
		// New layers are made on every show, replacing any left from earlier calls. They must
		// exist before playFilterAnimation, which starts animations on both static fields.
		colorOverlay = new RelativeLayout(this);
		filterContainer = new FrameLayout(this);
		brightnessOverlay = new RelativeLayout(this);
		playFilterAnimation(true);
		// In custom mode the brightness layer is added second, so the FrameLayout draws it above
		// the color layer. The other mode attaches only the color layer, so brightnessOverlay is
		// animated but never shown.
		if(sharedData.isCustomMode()) {
			filterContainer.addView(colorOverlay);
			filterContainer.addView(brightnessOverlay);
			// Both setters repaint now because the flag was already set at the top of this method.
			setColorProgress(sharedData.getColorLevel());
			setBrightnessLevel(sharedData.getBrightness());
		} else {
			filterContainer.addView(colorOverlay);
			setFilterProgress(sharedData.getFilterLevel());
		}
		// The WindowManager is fetched here so hideFilter can later remove the same view through
		// it.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(filterContainer, layoutParams);
		} catch (RuntimeException e) {
			// No window was attached, for example without the overlay permission, so the
			// container is cleared before the failure goes on to onStartCommand.
			filterContainer = null;
			throw e;
		}
	}
	
	public void hideFilter() {
		// Clears the stored flag even when no window is attached, so later toggleFilter calls and
		// notification builds treat the filter as off.
		sharedData.setFilterOn(false);
		if(filterContainer != null) {
			// filterContainer becomes null right after removal, so a second hideFilter does not
			// try to remove the view again.
			windowManager.removeView(filterContainer);
			filterContainer = null;
		}
	}
	
	// Asks the service to show or hide the overlay so that it matches the stored filter state
	public void toggleFilter() {
		if(sharedData.isFilterOn()) {
			// The request goes through startService instead of a direct call. It is handled by a
			// later onStartCommand, which also rebuilds the notification.
			Intent filterIntent = new Intent(FilterService.this, FilterService.class);
			filterIntent.putExtra("actionEvent", 10001);
			startService(filterIntent);
		} else {
			Intent filterIntent = new Intent(FilterService.this, FilterService.class);
			filterIntent.putExtra("actionEvent", 10002);
			startService(filterIntent);
		}
	}
	
	/**
	 * Builds one of three notification styles from the stored notification type and the API level.
	 * It then either posts the result as foreground notification 1 or, in hide mode 1 with the
	 * filter off, removes it. A new notification is built on each call, so text, percent and
	 * button targets match the window state at that moment.
	 */
	private void updateNotification() {
	    int iconIndex = sharedData.getNotificationIcon();
	    String title = null;
	    String content = null;
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
	    // VISIBILITY_SECRET keeps the notification off a secure lock screen.
	    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
	    // The title is the same in both branches; only the body text follows window presence.
	    if(!isFilterShowing()) {
	        title = sharedData.getNotificationTitle().toString();
	        content = sharedData.getFilterOffText().toString();
	    } else {
	        title = sharedData.getNotificationTitle().toString();
	        content = sharedData.getFilterOnText().toString();
	    }
	    // Stored priority 0 selects PRIORITY_MAX and any other value selects PRIORITY_MIN.
	    if(sharedData.getNotificationPriority() == 0) {
	        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
	    } else {
	        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
	    }
	    // Type 1 uses a custom layout with filter, settings, increase, decrease and exit buttons.
	    // Its percent label shows brightness in custom mode and filter level otherwise, for
	    // example "45%".
	    if(sharedData.getNotificationType() == 1) {
	        int percentValue;
	        if(sharedData.isCustomMode()) {
	            percentValue = sharedData.getBrightness();
	        } else {
	            percentValue = sharedData.getFilterLevel();
	        }
	        notificationViews = new RemoteViews(this.getPackageName(), R.layout.option_notification_function);
	        notificationViews.setTextViewText(R.id.txtPercent, percentValue + "%");
	        // The stored icon index goes straight into FilterResources.notificationIcons. An index
	        // outside that array throws, and the exception reaches the catch in onStartCommand.
	        notificationBuilder.setSmallIcon(FilterResources.notificationIcons[iconIndex]);
	        notificationBuilder.setContentTitle(title);
	        notificationBuilder.setContentText(content);
	        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.primary_dark_blue));
	        // The time is set but setShowWhen(false) keeps it hidden.
	        notificationBuilder.setWhen(System.currentTimeMillis());
	        notificationBuilder.setShowWhen(false);
	        notificationBuilder.setTicker(null);
	        notificationBuilder.setContent(notificationViews);
	        notificationBuilder.setOngoing(false);
	        notificationBuilder.setAutoCancel(false);
	        notificationBuilder.setOnlyAlertOnce(false);
	        // Themes 0 to 2 pick fixed background colors and any other value leaves the background
	        // transparent. Theme 3 also switches the icons below to a fixed tint instead of white.
	        if(sharedData.getNotificationTheme() == 0) {
	            notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#000000"));
	        } else if(sharedData.getNotificationTheme() == 1) {
	            notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#252525"));
	        } else if(sharedData.getNotificationTheme() == 2) {
	            notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#263238"));
	        } else {
	            notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.TRANSPARENT);
	        }
	        Intent intent = new Intent(getApplicationContext(), FilterService.class);
	        intent.setAction("action_filter");
	        // The filter button carries the opposite of the current window state, 10001 while
	        // hidden and 10002 while shown, so one tap flips it.
	        if(!isFilterShowing()) {
	            intent.putExtra("actionEvent", 10001);
	        } else {
	            intent.putExtra("actionEvent", 10002);
	        }
	        // Every PendingIntent here uses request code 0. They stay distinct because their
	        // Intents differ in action or target component, and extras are not part of
	        // PendingIntent matching. FLAG_UPDATE_CURRENT swaps in the new actionEvent extra on
	        // each rebuild.
	        PendingIntent pIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnFilter, pIntent);
	        notificationViews.setImageViewResource(R.id.imgFilter, FilterResources.notificationIcons[iconIndex]);
	        if(isFilterShowing()) {
	            // While the window is shown, the filter icon takes the chosen color from
	            // iconColorStrings. Otherwise it follows the theme tint.
	            notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.parseColor(getResources().getString(FilterResources.iconColorStrings[sharedData.getIconColor()])));
	        } else if(sharedData.getNotificationTheme() == 3) {
	            notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.parseColor("#5D5D5D"));
	        } else {
	            notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.WHITE);
	        }
	        if(sharedData.getNotificationTheme() == 3) {
	            notificationViews.setInt(R.id.imgSetting, "setColorFilter", Color.parseColor("#5D5D5D"));
	            notificationViews.setInt(R.id.imgIncrease, "setColorFilter", Color.parseColor("#5D5D5D"));
	            notificationViews.setInt(R.id.imgDecrease, "setColorFilter", Color.parseColor("#5D5D5D"));
	            notificationViews.setInt(R.id.txtPercent, "setTextColor", Color.parseColor("#4C4C4C"));
	            notificationViews.setInt(R.id.imgExit, "setColorFilter", Color.parseColor("#5D5D5D"));
	        } else {
	            notificationViews.setInt(R.id.imgSetting, "setColorFilter", Color.WHITE);
	            notificationViews.setInt(R.id.imgIncrease, "setColorFilter", Color.WHITE);
	            notificationViews.setInt(R.id.imgDecrease, "setColorFilter", Color.WHITE);
	            notificationViews.setInt(R.id.txtPercent, "setTextColor", Color.WHITE);
	            notificationViews.setInt(R.id.imgExit, "setColorFilter", Color.WHITE);
	        }
	        // The settings button opens Main with FLAG_ACTIVITY_CLEAR_TOP, plus a
	        // "filterAnimationNone" extra read by that activity.
	        Intent settingIntent = new Intent(getApplicationContext(), Main.class);
	        settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        settingIntent.setAction("action_setting");
	        settingIntent.putExtra("filterAnimationNone", 1);
	        PendingIntent settingPIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnSetting, settingPIntent);
	        Intent increaseIntent = new Intent(getApplicationContext(), FilterService.class);
	        increaseIntent.setAction("action_increase");
	        increaseIntent.putExtra("actionEvent", 10006);
	        // Increase, decrease and exit use FLAG_CANCEL_CURRENT, which cancels any existing
	        // PendingIntent matching the same Intent before creating a new one.
	        PendingIntent increasePIntent = PendingIntent.getService(this.getApplicationContext(), 0, increaseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnIncrease, increasePIntent);
	        Intent decreaseIntent = new Intent(getApplicationContext(), FilterService.class);
	        decreaseIntent.setAction("action_decrease");
	        decreaseIntent.putExtra("actionEvent", 10007);
	        PendingIntent decreasePIntent = PendingIntent.getService(this.getApplicationContext(), 0, decreaseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnDecrease, decreasePIntent);
	        Intent exitIntent = new Intent(getApplicationContext(), FilterService.class);
	        exitIntent.setAction("action_exit");
	        exitIntent.putExtra("actionEvent", 10004);
	        PendingIntent exitPIntent = PendingIntent.getService(this.getApplicationContext(), 0, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnExit, exitPIntent);
	    } else if(sharedData.getNotificationType() == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
	        notificationBuilder.setSmallIcon(FilterResources.notificationIcons[iconIndex]);
	        notificationBuilder.setContentText(content);
	        notificationBuilder.setColor(ContextCompat.getColor(this, FilterResources.iconColors[sharedData.getIconColor()]));
	        notificationBuilder.setWhen(System.currentTimeMillis());
	        notificationBuilder.setShowWhen(false);
	        notificationBuilder.setTicker(null);
	        notificationBuilder.setOngoing(false);
	        notificationBuilder.setAutoCancel(false);
	        notificationBuilder.setOnlyAlertOnce(false);
	        // Tapping the body gives the same result as the filter button in the custom layout.
	        notificationBuilder.setContentIntent(createActionIntent(10000));
	        if(!isFilterShowing()) {
	            // Only the first action's label follows the window state; the settings and stop
	            // actions are the same in both branches.
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_filter_off), createActionIntent(10000));
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_setting), createActionIntent(10010));
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.eyefilter_service_stop), createActionIntent(10004));
	        } else {
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_filter_on), createActionIntent(10000));
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_setting), createActionIntent(10010));
	            notificationBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.eyefilter_service_stop), createActionIntent(10004));
	        }
	    } else {
	        // Any other type, or type 0 before N, uses a simpler custom layout chosen by API
	        // level. It has only a settings button, and tapping the body flips the filter.
	        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
	            notificationViews = new RemoteViews(this.getPackageName(), R.layout.option_notification_lollipop);
	            notificationViews.setTextViewText(R.id.txtIconName, title);
	            notificationViews.setTextViewText(R.id.stl2, content);
	        } else {
	            notificationViews = new RemoteViews(this.getPackageName(), R.layout.option_notification_jellybean);
	            notificationViews.setTextViewText(R.id.txtIconName, title);
	            notificationViews.setTextViewText(R.id.stl2, content);
	        }
	        // The layout icon and the small icon use the same stored index, with the same bounds
	        // rule as above.
	        notificationViews.setImageViewResource(R.id.imgIcon, FilterResources.notificationIcons[iconIndex]);
	        Intent intent = new Intent(getApplicationContext(), Main.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.setAction("action_setting");
	        intent.putExtra("filterAnimationNone", 1);
	        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notificationViews.setOnClickPendingIntent(R.id.btnSetting, pIntent);
	        notificationBuilder.setSmallIcon(FilterResources.notificationIcons[iconIndex]);
	        notificationBuilder.setContentTitle(title);
	        notificationBuilder.setContentText(content);
	        notificationBuilder.setColor(ContextCompat.getColor(this, FilterResources.iconColors[sharedData.getIconColor()]));
	        notificationBuilder.setWhen(System.currentTimeMillis());
	        notificationBuilder.setTicker(null);
	        notificationBuilder.setContent(notificationViews);
	        notificationBuilder.setContentIntent(createActionIntent(10000));
	        notificationBuilder.setOngoing(false);
	        notificationBuilder.setAutoCancel(false);
	        notificationBuilder.setOnlyAlertOnce(false);
	    }
	    // Every mode except hide mode 1 posts the notification as foreground notification 1.
	    // Reusing id 1 replaces the previous notification in place.
	    if(sharedData.getNotificationHideMode() != 1) {
	        startForeground(1, notificationBuilder.build());
	    } else {
	        // In hide mode 1 the notification stays only while the stored flag is on.
	        // stopForeground(true) removes it but leaves the service running.
	        if(sharedData.isFilterOn()) {
	            startForeground(1, notificationBuilder.build());
	        } else {
	            stopForeground(true);
	        }
	    }
	}

	/**
	 * Maps an event code to a PendingIntent; any code other than the five cases returns null. For
	 * 10000 the show or hide choice is made at call time, so the result must be rebuilt when the
	 * window state changes, which updateNotification does on each request.
	 */
	private PendingIntent createActionIntent(int event) {
		PendingIntent pIntent = null;
		switch (event) {
			case 10004: {
				// Exit, increase and decrease target this service with distinct actions, so their
				// PendingIntents do not collide despite sharing request code 0.
				Intent intent = new Intent(FilterService.this, FilterService.class);
				intent.setAction("action_exit");
				intent.putExtra("actionEvent", event);
				pIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case 10006: {
				Intent intent = new Intent(FilterService.this, FilterService.class);
				intent.setAction("action_increase");
				intent.putExtra("actionEvent", event);
				pIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case 10007: {
				Intent intent = new Intent(FilterService.this, FilterService.class);
				intent.setAction("action_decrease");
				intent.putExtra("actionEvent", event);
				pIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case 10010: {
				// Opens Main instead of this service, so it is built with getActivity.
				Intent intent = new Intent(FilterService.this, Main.class);
				intent.setAction("action_setting");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("filterAnimationNone", 1);
				pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case 10000: {
				Intent intent = new Intent(FilterService.this, FilterService.class);
				intent.setAction("action_filter");
				// Same rule as the filter button: the Intent carries the opposite of the current
				// window state.
				if(!isFilterShowing()) {
					intent.putExtra("actionEvent", 10001);
				} else {
					intent.putExtra("actionEvent", 10002);
				}
				pIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
		}
		return pIntent;
	}
	
	/**
	 * Saves the level even while the filter is off, so the next showFilter applies it. The overlay
	 * is repainted only while the stored flag is on. Exceptions are printed instead of thrown,
	 * including a null brightnessOverlay when the flag is on before any window was built.
	 */
	public static void setBrightnessLevel(int level) {
		try {
			sharedData.setBrightness(level);
		    if(sharedData.isFilterOn()) {
		        updateBrightnessOverlay(level);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Starts one Animation instance on both layers, chosen by the stored index 0 to 6. Passing
	 * false, or any other index, starts nothing. Both overlays must already exist, which
	 * showFilter ensures by creating them first.
	 */
	public static void playFilterAnimation(boolean filterFlag) {
	    if(filterFlag) {
	        switch (sharedData.getFilterAnimation()) {
				case 0: {
					// AnimationUtils loads through serviceInstance, so this needs the service to
					// have been created.
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_slide_left);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
				case 1: {
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_slide_right);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
				case 2: {
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_grow_left);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
				case 3: {
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_grow_right);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
				case 4: {
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_rotate);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
				case 5: {
					currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_zoom_out);
					colorOverlay.startAnimation(currentAnimation);
					brightnessOverlay.startAnimation(currentAnimation);
					break;
				}
	            case 6:
	                currentAnimation = AnimationUtils.loadAnimation(serviceInstance, R.anim.filter_fade_in);
	                colorOverlay.startAnimation(currentAnimation);
	                brightnessOverlay.startAnimation(currentAnimation);
	                break;
			}
	    }
	}
	
	/**
	 * Computes the custom-mode color from the stored color set and filter type, saves it with the
	 * level, and repaints only while the flag is on. Color set 1 offers types 0 to 31 and any
	 * other set offers 0 to 7; a type outside the range leaves the saved color unchanged. Each
	 * preset keeps fixed RGB and derives a stored alpha, which setIntensityProgress later
	 * replaces, so the shown opacity depends only on the level.
	 */
	public static void setColorProgress(int ColorLevel) {
		int Alpha = 0;
		int Red = 0;
		int Green = 0;
		int Blue = 0;
	    // Logged under the tag "Main" rather than this class's own tag.
	    Log.d("Main", "onProgressChanged : " + ColorLevel);
	    try {
	        if(sharedData.getColorSet() == 1) {
	            switch (sharedData.getFilterType()) {
	            	case 0:
	                    // Stored alpha runs linearly from 180 at level 85 to 240 at level 100. For
	                    // example, level 95 gives 180 + (10 / 15) * 60 = 220.
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 175;
	                    Green = 180;
	                    Blue = 43;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 1:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 135;
	                    Green = 135;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 2:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 105;
	                    Green = 105;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 3:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 77;
	                    Green = 7;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 4:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 0;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 5:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 29;
	                    Green = 16;
	                    Blue = 1;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 6:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 68;
	                    Green = 34;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 7:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 87;
	                    Green = 37;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 8:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 108;
	                    Green = 68;
	                    Blue = 54;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 9:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 160;
	                    Green = 82;
	                    Blue = 46;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 10:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 201;
	                    Green = 90;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 11:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 204;
	                    Green = 0;
	                    Blue = 7;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 12:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 230;
	                    Green = 25;
	                    Blue = 32;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 13:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 14:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 78;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 15:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 120;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 16:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 152;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 17:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 174;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 18:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 198;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 19:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 218;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 20:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 228;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 21:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 208;
	                    Green = 199;
	                    Blue = 55;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 22:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 157;
	                    Green = 178;
	                    Blue = 84;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 23:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 78;
	                    Green = 174;
	                    Blue = 77;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 24:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 30;
	                    Green = 152;
	                    Blue = 29;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 25:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 0;
	                    Green = 128;
	                    Blue = 2;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 26:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 6;
	                    Green = 95;
	                    Blue = 3;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 27:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 132;
	                    Green = 27;
	                    Blue = 237;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 28:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 116;
	                    Green = 77;
	                    Blue = 255;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 29:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 196;
	                    Green = 72;
	                    Blue = 242;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 30:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 210;
	                    Green = 5;
	                    Blue = 203;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 31:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 159;
	                    Green = 5;
	                    Blue = 164;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	            }
	        } else {
	            // This set reuses some RGB values of the first set under other indexes. For
	            // example, type 1 here equals type 4 there, and type 7 here equals type 28 there.
	            switch (sharedData.getFilterType()) {
	            	case 0:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 175;
	                    Green = 180;
	                    Blue = 43;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 1:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 0;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 2:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 108;
	                    Green = 68;
	                    Blue = 54;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 3:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 4:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 255;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 5:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 255;
	                    Green = 216;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 6:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 0;
	                    Green = 255;
	                    Blue = 0;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	                case 7:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = 116;
	                    Green = 77;
	                    Blue = 255;
	                    sharedData.setCustomColor(Color.argb(Alpha, Red, Green, Blue));
	                    break;
	            }
	        }
	        // The level is saved before the repaint, and setIntensityProgress saves it a second
	        // time.
	        sharedData.setColorLevel(ColorLevel);
	        if(sharedData.isFilterOn()) {
	            setIntensityProgress(ColorLevel);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Paints the color layer with the saved custom color at an alpha of intensity / 180 * 180,
	 * which comes out near the intensity itself; for example, 60 gives 60. It checks nothing, so
	 * colorOverlay must already have been created by showFilter.
	 */
	public static void setIntensityProgress(int intensity) {
	    sharedData.setColorLevel(intensity);
	    int intAlpha = (int) ((intensity / 180.0F) * 180.0F);
	    Paint paint = new Paint();
	    paint.setColor(sharedData.getCustomColor());
	    // setAlpha keeps the RGB of the saved color and replaces only its alpha, so the alpha
	    // stored by setColorProgress has no effect here.
	    paint.setAlpha(intAlpha);
	    Log.d("FilterService", "setFilterIntensityChangeProgress : " + intensity);
	    Log.d("FilterService", "setFilterIntensityChangeAplha : " + intAlpha);
	    colorOverlay.setBackgroundColor(paint.getColor());
	}
	
	/**
	 * Derives the color used outside custom mode. Each preset moves alpha from 180 at level 85 to
	 * 240 at level 100 and fades its RGB from a start value at 85 toward 0 at 100. Below 85 the
	 * same line keeps going, so channels grow: type 0 at level 55 gives red and green 10 + (-30 /
	 * 15) * -10 = 30. The color and level are then saved and repainted while the flag is on, and
	 * an unknown type keeps the old color.
	 */
	public static void setFilterProgress(int ColorLevel) {
		int Alpha = 0;
		int Red = 0;
		int Green = 0;
		int Blue = 0;
		try {
			// Same split as setColorProgress: color set 1 has types 0 to 31 and any other set has
			// 0 to 7.
			if(sharedData.getColorSet() == 1) {
				switch (sharedData.getFilterType()) {
					case 0:
	                    // At level 100 this gives alpha 240 with red and green 0; at level 85 it
	                    // gives alpha 180 with red and green 10.
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Green = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 1:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(20 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 20));
	                    Green = (int)(20 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 20));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 2:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(16 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 16));
	                    Green = (int)(16 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 16));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 3:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Green = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 4:
	                    // This type ignores the level and stores alpha 220 with zero RGB.
	                    // updateColorOverlay still replaces the alpha from the level when
	                    // painting.
	                    Alpha = 220;
	                    Red = 0;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 5:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(5 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 5));
	                    Green = (int)(2 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 2));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 6:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Green = (int)(5 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 5));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 7:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Green = (int)(6 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 6));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 8:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(18 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 18));
	                    Green = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Blue = (int)(11 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 11));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 9:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(24 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 24));
	                    Green = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 10:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Green = (int)(14 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 14));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 11:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(31 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 31));
	                    Green = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    Blue = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 12:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(34 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 34));
	                    Green = (int)(4 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 4));
	                    Blue = (int)(5 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 5));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 13:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 14:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(12 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 12));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 15:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(18 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 18));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 16:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(23 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 23));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 17:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(26 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 26));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 18:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 19:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(33 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 33));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 20:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(34 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 34));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 21:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(31 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 31));
	                    Green = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Blue = (int)(8 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 8));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 22:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(24 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 24));
	                    Green = (int)(27 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 27));
	                    Blue = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 23:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(12 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 12));
	                    Green = (int)(26 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 26));
	                    Blue = (int)(12 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 12));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 24:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Green = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 25:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    Green = (int)(19 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 19));
	                    Blue = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 26:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    Green = (int)(14 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 14));
	                    Blue = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 27:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(20 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 20));
	                    // Green here ends at 1 rather than 0 at level 100, since its end value is
	                    // 1.
	                    Green = (int)(5 + ((ColorLevel - 85) / (100.0 - 85)) * (1 - 5));
	                    Blue = (int)(34 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 34));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 28:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(25 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 25));
	                    Green = (int)(11 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 11));
	                    Blue = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 29:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(29 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 29));
	                    Green = (int)(11 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 11));
	                    Blue = (int)(37 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 37));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 30:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(31 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 31));
	                    Green = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    Blue = (int)(31 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 31));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 31:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(24 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 24));
	                    Green = (int)(1 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 1));
	                    Blue = (int)(25 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 25));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
				}
			} else {
				// In the second set, type 1 is the fixed-alpha case that ignores the level.
				switch (sharedData.getFilterType()) {
					case 0:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Green = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 1:
	                    Alpha = 220;
	                    Red = 0;
	                    Green = 0;
	                    Blue = 0;
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 2:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(18 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 18));
	                    Green = (int)(13 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 13));
	                    Blue = (int)(11 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 11));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 3:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Green = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 4:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    Green = (int)(23 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 23));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 5:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(20 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 20));
	                    Green = (int)(20 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 20));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 6:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(10 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 10));
	                    Green = (int)(30 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 30));
	                    Blue = (int)(0 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 0));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
					case 7:
	                    Alpha = (int)(180 + ((ColorLevel - 85) / (100.0 - 85)) * (240 - 180));
	                    Red = (int)(25 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 25));
	                    Green = (int)(11 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 11));
	                    Blue = (int)(38 + ((ColorLevel - 85) / (100.0 - 85)) * (0 - 38));
	                    sharedData.setFilterColor(Color.argb(Alpha, Red, Green, Blue));
						break;
						
				}
			}
			// Saved even while the filter is off, so showFilter can restore it through
			// getFilterLevel.
			sharedData.setFilterLevel(ColorLevel);
			if(sharedData.isFilterOn()) {
				updateColorOverlay(ColorLevel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the level into alpha as level / 80 * 180, so 40 gives 90, 80 gives 180 and 100 gives
	 * 225; levels 0 to 100 stay within 0..255. The alpha is applied to the RGB of the saved filter
	 * color on the color layer.
	 */
	public static void updateColorOverlay(int level) {
	    int alpha = (int) ((level / 80.0F) * 180.0F);
	    Paint paint = new Paint();
	    paint.setColor(sharedData.getFilterColor());
	    paint.setAlpha(alpha);
	    Log.d("FilterService", "setFilterAutoChangeProgress : " + level);
	    Log.d("FilterService", "sharedData.getFilterColor : " + sharedData.getFilterColor());
	    Log.d("FilterService", "setFilterAutoChangeAplha : " + alpha);
	    // The color layer must exist, so this relies on showFilter having run.
	    colorOverlay.setBackgroundColor(paint.getColor());
	}
	
	/**
	 * Reports window presence, which can differ from the stored on-flag because showFilter sets
	 * the flag before addView is attempted.
	 */
	public static boolean isFilterShowing() {
	    return filterContainer != null;
	}
	
	/**
	 * Uses the same level / 80 * 180 scale as updateColorOverlay, so brightness 60 gives alpha
	 * 135. Only the alpha is set on a new Paint, whose color otherwise stays at its default black,
	 * so this layer only darkens.
	 */
	public static void updateBrightnessOverlay(int brightness) {
	    int intAlpha = (int) ((brightness / 80.0F) * 180.0F);
	    Paint paint = new Paint();
	    paint.setAlpha(intAlpha);
	    Log.d("FilterService", "setFilterBrightnessChangeProgress : " + brightness);
	    Log.d("FilterService", "setFilterBrightnessChangeAplha : " + intAlpha);
	    // brightnessOverlay must exist. In the mode without it in the window, painting still
	    // succeeds but nothing is shown.
	    brightnessOverlay.setBackgroundColor(paint.getColor());
	}
}

/*
 * Covers work the app does away from a direct tap. It checks the airing reminder alarm and the
 * notification it raises, and that no alarm is set when the anime push switch is off. It checks
 * the sync, push alias and category refresh on a return to the foreground, and that signing out
 * clears the alias. It also checks that a downloaded picture is cached and that the desktop
 * shortcut is made only once. Each test signs in or sets preferences, drives activities through
 * Robolectric and waits for the state it checks.
 */
package com.yk.cosmo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WelcomeActivity;
import com.yk.cosmo.activity.dynamic.DetailSystem;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.activity.dynamic.DynamicSetting;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.activity.receiver.AlarmReceiver;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends PersonalTestBase {

	/**
	 * Reads the static field alias of JPushInterface by reflection; setAccessible allows the read
	 * whatever the field's visibility.
	 */
	private static String pushAlias() throws Exception {
		Field f = JPushInterface.class.getDeclaredField("alias");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/** Follows an airing work whose airtime is still to come and returns it. */
	private LibEntriesData followTomorrowsWork() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and % 7 turns Saturday
		// into 0. In a numbering where Sunday is 0 the result names tomorrow: Monday gives 2,
		// which is Tuesday, and Saturday gives 0, which is Sunday.
		final String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);
		// The first work on the first page of 20 that airs that day is followed, so there is an
		// airing to remind about.
		final LibEntriesData work = LibEntriesData.parseEntriesDataListFromJSON(
				call(h -> NetworkAgent.getInstance(app).getDBOnairApi(day, "0", "20", h))).get(0);
		call(h -> NetworkAgent.getInstance(app).putEntryFavoriteApi(work.id, h));
		return work;
	}

	@Test
	public void airingReminderRingsFiveMinutesBeforeAirtimeAndItsNotificationOpensTheEpisodes() {
		signIn();
		LibEntriesData work = followTomorrowsWork();
		Robolectric.buildActivity(DynamicMain.class, DynamicMain.createIntent()).setup();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The test waits rather than checking straight after setup, because the alarm can follow
		// the screen's background requests.
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(work.id, ring.getStringExtra("onairid"));
		// The iid extra is the trigger time plus 300000 ms, so an alarm at 12:55 carries 13:00 in
		// milliseconds. The same value later serves as the notification id.
		assertEquals(alarm.getTriggerAtMs() + 5 * 60 * 1000, ring.getLongExtra("iid", 0));

		// The alarm's intent goes straight to the receiver instead of advancing time. The cast to
		// int keeps only the low 32 bits of the millisecond value, the same way the id is looked
		// up.
		new AlarmReceiver().onReceive(app, ring);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification((int) ring.getLongExtra("iid", 0));
		assertEquals("《" + work.cnName + "》", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().startsWith("将于今天"));
		// Tapping the notification carries the episode screen's action and the work's id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LibraryChapter.createIntent().getAction(), open.getAction());
		assertEquals(work.id, open.getStringExtra("id"));
	}

	@Test
	public void noAiringReminderWhenTheAnimePushSwitchIsOff() {
		signIn();
		followTomorrowsWork();
		// The switch is turned off before the main screen opens. A nonzero dynamic server time
		// marks that the screen has finished loading, and only then is the alarm list checked to
		// be empty.
		new MySharedPreference(app).savePush(false, "anime");
		final MySharedPreference pref = new MySharedPreference(app);
		Robolectric.buildActivity(DynamicMain.class, DynamicMain.createIntent()).setup();
		waitFor(() -> pref.getDynamicServerTime(pref.getUID()) != 0);
		assertEquals(Collections.emptyList(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
	}

	@Test
	public void returningToTheForegroundSyncsSetsThePushAliasAndRefreshesCategories() throws Exception {
		UserData user = signIn();
		final MySharedPreference pref = new MySharedPreference(app);
		// "0" is a marker, so the later wait can see a sync replace it.
		pref.saveSyncTime("0");
		ActivityController<DetailSystem> c = Robolectric.buildActivity(DetailSystem.class, DetailSystem.createIntent()).setup();
		// With the launcher named as the top task, stopping the screen must leave the foreground
		// flag false. Naming this screen on top before restart makes the resume count as a return.
		topTask("com.android.launcher.Launcher");
		c.pause().stop();
		assertFalse(pref.getIsForeground());
		topTask(DetailSystem.class.getName());
		c.restart().start().resume();
		// The sync time must have moved off "0" and the first-level categories must include anime
		// before the alias flag is awaited.
		waitFor(() -> !"0".equals(pref.getSyncTime()) && pref.getLibFirstCategory().contains("anime"));
		waitFor(() -> pref.getJpushAliasAndTags());
		assertEquals(user.uid, pushAlias());
		assertTrue(pref.getIsForeground());

		// signing out clears the alias
		DynamicSetting setting = Robolectric.buildActivity(DynamicSetting.class, DynamicSetting.createIntent()).setup().get();
		// The exit button asks for confirmation; idleFor(10) lets the sign-out run before the
		// alias is checked to be empty and the flag false.
		setting.findViewById(R.id.setting_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("", pushAlias());
		assertFalse(pref.getJpushAliasAndTags());
	}

	@Test
	public void picturesAreDownloadedOnceIntoTheThumbnailCache() {
		final String url = System.getProperty("cosmo.server").replace("/api", "") + "/img/cache_test.png";
		final Object[] got = new Object[1];
		AsyncImageLoader loader = new AsyncImageLoader(app);
		loader.loadDrawable(url, "thumbnail", (d, u) -> got[0] = d);
		// The cache file's name is the URL's hashCode inside the thumbnail directory.
		final File file = new File(LocalSettings.thumbnailDir, String.valueOf(url.hashCode()));
		waitFor(() -> got[0] != null);
		assertTrue(file.length() > 0);
		// The second call returns a drawable directly instead of null, so the picture is served
		// from what the first load stored.
		assertNotNull(loader.loadDrawable(url, "thumbnail", (d, u) -> { }));
	}

	@Test
	public void theFirstRunMakesADesktopShortcutOnce() {
		// The welcome screen starts twice with first-init set, yet only one INSTALL_SHORTCUT
		// broadcast must exist, and it carries the app's name.
		new MySharedPreference(app).saveFirstInitState(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		long made = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, made);
		Intent shortcut = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}

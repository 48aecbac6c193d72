package com.yk.cosmo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.os.SystemClock;

/**
 * SystemClock.sleep as on a device: the calling thread waits that long. Robolectric's own sleep moves its clock
 * at once instead, which turns the danmaku timers' 700 ms pauses into busy loops that also move every later
 * test's clock; here the clock moves only as a test moves it.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

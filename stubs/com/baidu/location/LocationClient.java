// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. The
// location service is a device service and is not rebuilt: after start() it delivers one fix,
// on the main thread, to each registered listener. The fix is read from Java system properties
// (a setting), with these defaults:
//   cosmo.location.lat 31.2304, cosmo.location.lng 121.4737, cosmo.location.country 中国,
//   cosmo.location.province 上海市, cosmo.location.city 上海市, cosmo.location.district 黄浦区,
//   cosmo.location.street 人民大道, cosmo.location.streetNumber 200号.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable deliver = new Runnable() {
		public void run() {
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		mainHandler.post(deliver);
	}

	/** Cancels a fix not yet delivered. */
	public void stop() {
		mainHandler.removeCallbacks(deliver);
	}

	private static String setting(String key, String def) {
		return System.getProperty("cosmo.location." + key, def);
	}

	private static BDLocation readLocation() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		location.latitude = Double.parseDouble(setting("lat", "31.2304"));
		location.longitude = Double.parseDouble(setting("lng", "121.4737"));
		location.country = setting("country", "中国");
		location.province = setting("province", "上海市");
		location.city = setting("city", "上海市");
		location.district = setting("district", "黄浦区");
		location.street = setting("street", "人民大道");
		location.streetNumber = setting("streetNumber", "200号");
		return location;
	}
}

/*
 * Turns an alarm broadcast into a status-bar notification: onReceive pulls the extras and hands
 * them to createNotification, which builds a notification whose tap opens the LibraryChapter
 * screen with the "onairid" value as its "id" extra. The Context from onReceive is kept in a
 * field, so createNotification works only after onReceive has stored it.
 */
package com.yk.cosmo.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.tools.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {

	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		LogUtil.e("alarmreceiver", intent.getStringExtra("id"));
		// "iid" arrives as a long and is narrowed to int; a missing extra gives 0.
		int iid = (int) intent.getLongExtra("iid",0);
		String id= intent.getStringExtra("onairid");
		createNotification(intent.getStringExtra("id"), intent.getStringExtra("title"),iid,id);
		
	}
	public void createNotification(String into,String title,int iid,String id) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		int icon = R.drawable.ic_launcher;
		// A null title falls back to a fixed string, which serves as both ticker and content
		// title.
		CharSequence tickerText = title!=null?title:"小宇宙"; 
		long when = System.currentTimeMillis(); 
		Notification notification = new Notification(icon, tickerText, when); 
		notification.defaults |= Notification.DEFAULT_ALL; 
		// Plain assignment replaces any earlier flags, so the notification is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Context context = this.context; 
		CharSequence contentTitle = tickerText; 
		CharSequence contentText = into;
		Intent notificationIntent = LibraryChapter.createIntent();
		notificationIntent.putExtra("id", id);
		// iid is the request code, and FLAG_UPDATE_CURRENT overwrites the extras of an existing
		// matching PendingIntent, so a tap opens the newest id for that iid.
		PendingIntent contentIntent = PendingIntent.getActivity(context,iid, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT); 
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Reusing iid as the notification id means a later alarm with the same iid replaces this
		// notification rather than adding a second one.
		notificationManager.notify(iid, notification); 
	}
	
}

/*
 * Handles broadcasts in two ways. The SHOW_NOTIFICATION action builds a notification from the
 * date, sum, credit-name and id extras, then shows it along with a toast. Any other action starts
 * ServiceNotifications. The id extra serves as both the PendingIntent request code and the
 * notification id.
 */
package com.pritelor.creditcalc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

public class NotificationsReceiver extends BroadcastReceiver {
	
	public static final String INTENT_DATE="date";
	public static final String INTENT_SUMM="sum";
	public static final String INTENT_NAME_CREDIT="name_credit";
	public static final String INTENT_ID="id";
	NotificationManagerCompat nm;
	Context context;
	DB db;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// A switch on a String throws NullPointerException if the intent has no action.
		switch (intent.getAction()) {
		case "com.pritelor.creditcalc.SHOW_NOTIFICATION":
			String title,text;
			// The text is the date as day.month.year followed by the sum with two decimals. A
			// missing extra falls back to 0 ms and 0, which shows as "0.00".
			text=NullCalendar.dateFormat(intent.getLongExtra(INTENT_DATE, 0))+" "+Globals.eformat(intent.getDoubleExtra(INTENT_SUMM, 0));
			title=intent.getStringExtra(INTENT_NAME_CREDIT)==null ? "" : intent.getStringExtra(INTENT_NAME_CREDIT);
			/**открываем БД*/
			db=new DB(context);
			db.open();
			nm = NotificationManagerCompat.from(context);
			Log.e(Globals.NOTIFICATION, " Notification "+ text);
			Intent notificationIntent = new Intent(context, ActivityInputParams.class);
		    // Each id gets its own request code, so different notifications keep separate
		    // PendingIntents that open ActivityInputParams.
		    PendingIntent contentIntent = PendingIntent.getActivity(context, intent.getIntExtra(INTENT_ID, 0), notificationIntent,0);
		    NotificationCompat.Builder noti=new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_ic_launcher)//маленькая картинка 
					.setTicker(text)//всплывающий заголовок
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))//большая картинка
					.setWhen(System.currentTimeMillis())//время
					.setContentTitle(title)//название
					.setContentText(text)//текстовое сообщение
					.setAutoCancel(true)
					.setContentIntent(contentIntent);//намерение при нажатии
			Notification notification = noti.build();
			notification.defaults = Notification.DEFAULT_ALL;//звук, вибрация, мигание по умочанию
			// A later broadcast with the same id replaces this notification; a missing id uses 0.
			nm.notify(intent.getIntExtra(INTENT_ID, 0), notification);
			Toast.makeText(context, title+" "+text, Toast.LENGTH_LONG).show();
			db.close();
			break;
		default:
			// Every action other than SHOW_NOTIFICATION lands here.
			context.startService(new Intent(context, ServiceNotifications.class));
			Toast.makeText(context, "Start Service", Toast.LENGTH_LONG).show();
			Log.e(Globals.NOTIFICATION, " StartService ");
			break;
			
			
		}
		
	}
	
	

}

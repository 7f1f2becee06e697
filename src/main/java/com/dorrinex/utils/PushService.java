/*
 * Schedules local notifications with java.util.Timer inside a started Service. The static helpers
 * build Intents and start this service. onStartCommand then either cancels timers (all of them, or
 * one by tag) or creates a Timer that later posts a notification through sendNotification, using
 * the extras the helper stored. Timers are kept in the static timers map under their tag, or under
 * a generated key when the tag is empty, so a cleanup intent can find them later. A period of -1
 * means the timer fires once.
 */
package com.dorrinex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dorrinex.xddz.huawei.Glzp;
import com.dorrinex.xddz.huawei.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {

	/**
	 * Counter for the generated keys of untagged timers; it goes up after each use, so keys differ
	 * within the process.
	 */
	static long autoKey = 0;
	/**
	 * Map from tag to its live Timer. It is static and created by whichever of onCreate or
	 * onStartCommand runs first.
	 */
	static HashMap<String,Timer> timers = null; 
	
	/**
	 * Removes shown notifications right away, then starts the service with clean=true so
	 * onStartCommand cancels and forgets every pending timer.
	 */
	public static void cleanAllNotification(){
		Log.i("PushService", "==========>>>>>>>> cleanAllNotification");
		NotificationManager mn = (NotificationManager)Glzp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancelAll();
		
		Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.setAction(Intent.ACTION_MAIN);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clean", true);
		Glzp.getContext().startService(intent);
	}
	
	/**
	 * Starts the service with cleanWithKey and the tag, so onStartCommand removes and cancels only
	 * the timer stored under key.
	 */
	public static void cleanNotificationWithKey(String key){
		Log.i("PushService", "==========>>>>>>>> cleanNotificationWithKey: key = "+key);
		NotificationManager mn = (NotificationManager)Glzp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancelAll();
		
		Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.setAction(Intent.ACTION_MAIN);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("cleanWithKey", true);
		intent.putExtra("tag", key);
		Glzp.getContext().startService(intent);
	}
	
	/**
	 * delayTime and period are truncated from float to whole milliseconds, so 1500.9 becomes 1500.
	 * A period that casts to -1 makes the timer one-shot.
	 */
	public static void addNotificationWithPeriod(float delayTime, float period, String tickerText, String contentTitle, String contentText, String tag) {
		Log.i("PushService", "==========>>>>>>>> addNotificationWithPeriod");
		Intent intent = createIntent((int)delayTime, (long)period, tickerText, contentTitle, contentText, tag);
		Glzp.getContext().startService(intent);
	}
	
	public static void addNotification(float delayTime, String tickerText, String contentTitle, String contentText, String tag) {
		Log.i("PushService", "==========>>>>>>>> addNotification");
		// -1 as the period selects the one-shot branch in onStartCommand.
		Intent intent = createIntent((int)delayTime, -1, tickerText, contentTitle, contentText, tag);
		Glzp.getContext().startService(intent);
	}

	@Override
	public void onCreate() {
		Log.i("addNotification", "=========== create ===========");
		if (timers == null){
			timers = new HashMap<String,Timer>();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent; nothing is scheduled or cancelled then.
		if (intent == null) return super.onStartCommand(intent, flags, startId);
		
		boolean clean = intent.getBooleanExtra("clean", false);
		boolean cleanWithKey = intent.getBooleanExtra("cleanWithKey", false);
		// Creates the map here as well, so this method works even when the static map is still
		// null.
		if (timers == null){
			timers = new HashMap<String,Timer>();
		}
		if (clean){
			Log.i("PushService", "cancel all timers, current size = "+timers.size());
			for (Timer t:timers.values()){
				t.cancel();
			}
			timers.clear();
			return super.onStartCommand(intent, flags, startId);
		}else if (cleanWithKey){
			// A missing tag extra gives a null key, which matches nothing, because the add path
			// stores untagged timers under generated keys.
			Timer timer = timers.remove(intent.getStringExtra("tag"));
			if (timer != null){
				timer.cancel();
			}
			Log.i("PushService", "cleanWithKey cancel timer, current size = "+timers.size());
			return super.onStartCommand(intent, flags, startId);
		}
		
		final Timer timer;
		long period = intent.getLongExtra("period",-1);
		int delay = intent.getIntExtra("delayTime", 0);
		String tag = intent.getStringExtra("tag");
		timer = new Timer();
		// Repeating case: the first post comes after delay ms and then one every period ms, until
		// clean, cleanWithKey or a new timer under the same tag cancels it.
		if (period != -1){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendNotification(intent);
				}
			}, delay, period);
		}else{
			// One-shot case: the timer cancels itself after posting so its thread ends, but its
			// map entry stays until a cleanup.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendNotification(intent);
					timer.cancel();
				}
			}, delay);
		}
		// For example, two untagged adds starting at autoKey 0 get the keys ______0______ and
		// ______1______, so they never replace each other.
		if (tag == null || tag.equals("")){
			timers.put("______"+autoKey+"______", timer);
			autoKey += 1;
		}else{
			// Adding again with the same tag cancels the earlier timer, so only the latest
			// schedule for a tag stays active.
			Timer replaced = timers.put(tag, timer);
			if (replaced != null){
				replaced.cancel();
			}
		}
		return super.onStartCommand(intent, flags, startId);				
	}

	@Override
	public void onDestroy() {
		Log.e("addNotification", "=========== destroy ===========");
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer's thread. On API 26 and later a notification needs a channel, so the
	 * "timed" channel is created and the builder is rebuilt against it. Tapping the notification
	 * opens Glzp.
	 */
	private void sendNotification(Intent intent){
		//得到NotificationManager对象
		NotificationManager mn = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mn.createNotificationChannel(new NotificationChannel("timed", "Timed notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "timed");
		}
		//点击该Notification之后转去页面
        Intent notificationIntent = new Intent(this, Glzp.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(intent.getStringExtra("tickerText"));
        builder.setContentText(intent.getStringExtra("contentText"));
        builder.setContentTitle(intent.getStringExtra("contentTitle"));
        builder.setAutoCancel(true);
        // Default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The notification is posted with the id (int)System.currentTimeMillis(), so each post
        // normally gets a new id and appears next to earlier ones.
        Notification notification = builder.getNotification();
        
		//通过NotificationManager发出通知
        mn.notify((int)System.currentTimeMillis(), notification);
	}
	
	/**
	 * Packs every field into extras that are read back by onStartCommand (delayTime, period, tag)
	 * and by sendNotification (the texts); the key names must match those reads.
	 */
	private static Intent createIntent(int delayTime, long period, String tickerText, String contentTitle, String contentText, String tag){
		Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.putExtra("delayTime", delayTime);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		intent.putExtra("period", period);
		intent.putExtra("tag", tag);
		intent.setAction(Intent.ACTION_MAIN);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

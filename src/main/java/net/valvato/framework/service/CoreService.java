/*
 * Runs a background service that polls a notification API on a timer and posts a system
 * notification for each result. onCreate hands the alarm listener to TimeLooper and arms the first
 * alarm. Each alarm either requests the next notification or, outside the polling hours, re-arms
 * for the next start hour. The async listener then stores the received id, shows the notification
 * and re-arms the loop. The static isRun flag stops a second onCreate from re-initialising the
 * looper until onDestroy clears it and ends the loop.
 */
package net.valvato.framework.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import java.util.HashMap;

import net.valvato.emuch.Const;
import net.valvato.emuch.R;
import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.NotifyModel;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.timelooper.TimeLoopListener;
import net.valvato.framework.timelooper.TimeLooper;
import net.valvato.framework.tools.DEBUG;

public class CoreService extends Service {
	/**
	 * Set only by the onCreate that runs while isRun is false, and not cleared in onDestroy.
	 */
	private static CoreService mInstance;
	private static boolean isRun = false;
	private TimeLoopListener mListener = new TimeLoopListener(){
		
		@Override
		public void onAlarm() {
			// Uses the device's local time; polling happens only while the hour lies in
			// [POLLING_START, POLLING_END).
			Time nowT = new Time();
			nowT.setToNow();
			
			int hour = nowT.hour;
			if(hour >= Const.POLLING_START && hour < Const.POLLING_END){
				// getNotify does not re-arm the looper itself; onNotifyListener starts the next
				// alarm once the request completes.
				CoreService.this.getNotify();
			}else{
				// Outside 08:00 to 20:59 the poll is skipped and the next alarm waits, in seconds,
				// until 08:00: from 03:00 that is 5 hours, from 22:30 it is 9.5 hours.
				TimeLooper.startLoop(((32 - hour) % 24) * 3600 - nowT.minute * 60 - nowT.second);
			}
		}
		
	};
	
	private AsyncListener<NotifyModel> onNotifyListener = new AsyncListener<NotifyModel>(){

		@Override
		public void onSucceed(NotifyModel result, boolean isCache) {
			String title = result.getSubject();
			String summary = result.getSummary();
			String aId = result.getAId();
			
			// The id is saved before the notification is shown, so the next getNotify sends it as
			// "noId".
			GlobalDBHelper.getInstance().saveNotifyId(result.getNotifyId());
			CoreService.this.sendNotification(CoreService.this, title, summary, aId);
			DEBUG.i("---jdoe---   notify 成功 id:"+result.getNotifyId()+"  aID:"+aId);
			
			// Success and failure both re-arm the looper with POLLING_TIME_SLOT, so polling carries on
			// after an error.
			TimeLooper.startLoop(Const.POLLING_TIME_SLOT);
		}

		@Override
		public void onFailed(String error) {
			DEBUG.i("---jdoe---   notify 失败 id:");
			TimeLooper.startLoop(Const.POLLING_TIME_SLOT);
		}
		
	};
	
    public static CoreService getInstance() {
        return mInstance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Guards against a repeated onCreate arming a second loop while one is already running.
        if(!isRun){
	        mInstance = this;
	        startTimeLooper(Const.POLLING_TIME_SLOT);
	        isRun=true;
        }
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        isRun = false;
        TimeLooper.endLoop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }
    
    /**
     * initLooper must come before startLoop so the alarm reaches mListener; ttl is in the same
     * unit onAlarm passes to startLoop.
     */
    public void startTimeLooper(int ttl){
    	TimeLooper.initLooper(mListener);
    	TimeLooper.startLoop(ttl);
    }
    
    private void getNotify(){
    	HashMap<String, Object> params = new HashMap<String, Object>();
		// The id read here is the last one stored by onNotifyListener.onSucceed.
		params.put("noId", GlobalDBHelper.getInstance().getNotifyId());
		DEBUG.i("---jdoe---   getNotify id:"+GlobalDBHelper.getInstance().getNotifyId());
		ApiFactory.getInstance().getNotifyApi().asyncRequest(params, this.onNotifyListener);
    }
    
    private void sendNotification(Context context, String subject, String summary, String aId){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A tap opens MainActivity with INTENT_EVENT set to EVENT_POLLING and the received id
		// under "aId".
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, MainActivity.class);
		intent.putExtra(Const.INTENT_EVENT, Const.EVENT_POLLING);
		intent.putExtra("aId", aId);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the pending tap carries the latest aId.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(subject);     
		builder.setContentText(summary);
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		
		Notification notification = builder.build();
		notification.tickerText = subject;
		
		// With the fixed id 1, each new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, notification);
    }
    
    
}

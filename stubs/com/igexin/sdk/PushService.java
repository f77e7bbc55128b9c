/*
 * Stand-in for the push SDK com.igexin.sdk (PushService): the long-running push service the app
 * subclasses and hands to PushManager.initialize. No push connection is kept here; it only stays
 * started, and the server's messages reach the app as intents to its GTIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

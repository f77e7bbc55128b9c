/*
 * Stand-in for the push SDK com.igexin.sdk (GTIntentService): the service the app subclasses to
 * receive push events. Each event is an intent whose action names the callback and whose extra
 * carries its value; onStartCommand dispatches it on the main thread to the abstract method.
 * The client id and pass-through messages are the events it delivers; clientIdIntent and
 * transmitIntent build their intents in the one format this class reads.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String ACTION_MESSAGE_DATA = "com.igexin.sdk.action.MESSAGE_DATA";

    private static final String EXTRA_VALUE = "com.igexin.sdk.extra.VALUE";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            dispatch(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dispatch(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            default:
                break;
        }
    }

    private static Intent event(Context context, Class<?> serviceClass, String action) {
        return new Intent(context, serviceClass).setAction(action);
    }

    public static Intent clientIdIntent(Context context, Class<?> serviceClass, String clientId) {
        return event(context, serviceClass, ACTION_CLIENT_ID).putExtra(EXTRA_VALUE, clientId);
    }

    public static Intent transmitIntent(Context context, Class<?> serviceClass, GTTransmitMessage message) {
        return event(context, serviceClass, ACTION_MESSAGE_DATA).putExtra(EXTRA_VALUE, message);
    }
}

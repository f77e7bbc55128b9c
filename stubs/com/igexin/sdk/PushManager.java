/*
 * Stand-in for the push SDK com.igexin.sdk (PushManager): the app's entry to the push SDK.
 * initialize starts the app's push service and gives the app its client id: random, made once
 * and kept in the SDK's own SharedPreferences ("igexin_sdk_stand_in", key "client_id"), so it
 * stays the same across starts. registerPushIntentService remembers the app's GTIntentService
 * and hands it that id (an intent to that service, built by GTIntentService.clientIdIntent).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {

    private static final String PREFS = "igexin_sdk_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";

    private static final PushManager INSTANCE = new PushManager();

    // What initialize / registerPushIntentService were told, kept per application (a new
    // application, as each Robolectric test makes, starts afresh).
    private Context boundApp;
    private boolean initialized;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        Context app = bind(context);
        app.startService(new Intent(app, pushServiceClass));
        // A service registered before the first initialize gets its id now; after that, each
        // registerPushIntentService call hands the id over once.
        if (!initialized && intentServiceClass != null) {
            deliverClientId(app);
        }
        initialized = true;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        Context app = bind(context);
        intentServiceClass = serviceClass;
        if (initialized) {
            deliverClientId(app);
        }
    }

    private Context bind(Context context) {
        Context app = context.getApplicationContext();
        if (app != boundApp) {
            boundApp = app;
            initialized = false;
            intentServiceClass = null;
        }
        return app;
    }

    private void deliverClientId(Context app) {
        app.startService(GTIntentService.clientIdIntent(app, intentServiceClass, clientId(app)));
    }

    private static String clientId(Context app) {
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        return id;
    }
}

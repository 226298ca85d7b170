/*
 * Stops itself once its task is removed from recents and refuses binding by returning null from
 * onBind.
 */
package com.ellafen.myapp.gdmodule.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForecdTerminationService extends Service {
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

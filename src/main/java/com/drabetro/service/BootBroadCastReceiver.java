/*
 * Listens for the device boot broadcast and, on a new background thread, starts PushService with
 * the action "drabetro.START", so the push service begins running after the device finishes
 * booting.
 */
package com.drabetro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadCastReceiver extends BroadcastReceiver {
    /**
     * Compared with the incoming intent's action, so any other broadcast delivered to this
     * receiver starts nothing.
     */
    public static final String ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The check and the service start run on a separate thread, so onReceive returns at once.
        new Thread()
        {
            public  void  run()
            {
                if (intent.getAction().equals(ACTION)) {
                    Log.d("TAG", "ok");
                    Intent myIntent = new Intent(context, PushService.class);
                    System.out.println("startTobroastcast");
                    myIntent.setAction("drabetro.START");
                    context.startService(myIntent);
                }
            }
        }.start();
    }
}

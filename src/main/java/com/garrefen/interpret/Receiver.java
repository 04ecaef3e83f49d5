package com.garrefen.interpret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

//BroadcastReceiver to receive telephone state change event broadcasts
public class Receiver extends BroadcastReceiver {

    /**
     * Static, so the last reported status is shared across receiver instances and outlives each
     * onReceive call.
     */
    public static String CallStatus = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String Phone_State = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Only the off-hook and idle states update CallStatus and broadcast; any other state, such
        // as ringing, leaves the last status in place and sends nothing.
        if (Phone_State.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
        {
            // The phone went off hook
            CallStatus = "received" ;

            sendBroadCast(context);
        }

        if (Phone_State.equals(TelephonyManager.EXTRA_STATE_IDLE))
        {
            // phone hang up
            CallStatus = "end" ;

            sendBroadCast(context);

        }
    }

    //Sending broadcast to inform Call State Change to current activity
    private void sendBroadCast(Context context){
        Intent intent = new Intent();
        intent.setAction("service.to.activity.transfer");
        // Activities listening for "service.to.activity.transfer" read the status from the
        // "message" extra, as either "received" or "end".
        intent.putExtra("message", CallStatus);
        context.sendBroadcast(intent);
    }


}

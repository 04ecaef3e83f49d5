package com.garrefen.interpret.services;

import android.util.Log;

import io.github.sac.Ack;

/**
 * Acknowledgement for a channel publish. On success it tears down any active call once.
 */
class DICallServiceVideo$5 implements Ack
{
    final DICallServiceVideo outer;

    DICallServiceVideo$5( DICallServiceVideo service) {
        this.outer = service;
    }

    @Override
    public void call(String channelName, Object error, Object data) {
        if (error == null) {
            // mActiveCall is cleared below, so a repeat acknowledgement does nothing to the call.
            if (this.outer.mActiveCall != null) {


                Log.e("TAG","CALL CANCELED 3");


                // This flag is set before unsubscribing and disconnecting, so code reacting to
                // those events can tell the end is deliberate.
                this.outer.isCallEndServiceCalling = true;
                this.outer.channel.unsubscribe();

                this.outer.mActiveCall.disconnect();
                this.outer.socket.disconnect();
                this.outer.mActiveCall = null;
                if (this.outer.localParticipant != null) {
                    // Reports "ok" only when a participant joined and the call had ended. Every
                    // other case reports "cancel" and resets isCallEnd.
                    if (this.outer.isCallEnd) {
                        this.outer.sendCallEnded("ok");

                        Log.e("TAG","ok");
                    } else {
                        this.outer.sendCallEnded("cancel");

                        Log.e("TAG","cancel 1");
                        this.outer.isCallEnd = false;
                    }
                } else {
                    Log.e("TAG","cancel 2");
                    this.outer.sendCallEnded("cancel");

                    this.outer.isCallEnd = false;
                }

                // Reset room state
                this.outer.mRoomAlready = 0;
                this.outer.mRoomAlreadyCreated = false;
                this.outer.participantDataList = null;
                this.outer.is_Room_Connected = false;
                this.outer.callDisconnecting = false;
                this.outer.stopTimerTask();
                this.outer.clearAllNotification();

            }

            channelName = "Published message to channel " + channelName + " successfully";
            System.out.println(channelName);
        }
    }
}

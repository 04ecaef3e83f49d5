// Stand-in for the Twilio Video SDK (com.twilio.video): the device camera feeding a local video track.
// There is no camera here; it only keeps which camera is chosen.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer implements VideoCapturer {

    public enum CameraSource { FRONT_CAMERA, BACK_CAMERA }

    private CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
    }
}

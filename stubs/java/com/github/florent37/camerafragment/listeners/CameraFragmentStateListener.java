// Stand-in for the camera library: the camera state callbacks this app implements.
package com.github.florent37.camerafragment.listeners;

import java.io.File;

public interface CameraFragmentStateListener {
    void onCurrentCameraBack();

    void onCurrentCameraFront();

    void onFlashAuto();

    void onFlashOn();

    void onFlashOff();

    void onCameraSetupForPhoto();

    void onCameraSetupForVideo();

    void shouldRotateControls(int degrees);

    void onRecordStatePhoto();

    void onRecordStateVideoReadyForRecord();

    void onRecordStateVideoInProgress();

    void onStartVideoRecord(File outputFile);

    void onStopVideoRecord();
}

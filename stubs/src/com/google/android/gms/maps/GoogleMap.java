// Stand-in for Google Maps' GoogleMap (play-services-maps needs Play services on a device, which the
// JVM host lacks): keeps the camera position, applies camera moves and, once a move has settled
// (on the main looper, as the real map does), tells the camera-idle listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean idlePending;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position);
        settle();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    void moveTo(CameraPosition position) {
        cameraPosition = position;
    }

    /** Moves made together (one drag, or several calls in one turn of the looper) settle once. */
    void settle() {
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(() -> {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            });
        }
    }
}

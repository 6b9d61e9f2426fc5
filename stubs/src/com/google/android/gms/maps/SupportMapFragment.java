// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs Play services on a device,
// which the JVM host lacks): a Fragment holding one GoogleMap, shown as a plain view that pans the
// camera when dragged; getMapAsync hands the map over on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE6E2D6;

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragged = true;
                        pan(event.getX() - lastX, event.getY() - lastY, v.getResources().getDisplayMetrics().density);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragged) {
                            map.settle();
                        }
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        return view;
    }

    /** Drags the map by (dx, dy) pixels: a world of 256 dp at zoom 0, doubling with each zoom level. */
    private void pan(float dx, float dy, float density) {
        CameraPosition camera = map.getCameraPosition();
        double degreesPerPixel = 360.0 / (256.0 * density * Math.pow(2, camera.zoom));
        double latitude = camera.target.latitude
                + dy * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        double longitude = camera.target.longitude - dx * degreesPerPixel;
        map.moveTo(CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), camera.zoom));
    }
}

/*
 * Detects a move-then-rest pattern in accelerometer readings and calls the focus listener once for
 * each such pattern. onStart registers for readings and onStop unregisters. Each reading is
 * compared with the previous one, and the first reading under the threshold after a moving reading
 * triggers onFocus.
 */
package com.selroza.risk.jdcn.common.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and asks for a refocus once the phone comes to rest after moving.
 */
public class JDCNSensorControler implements SensorEventListener {

    public interface CameraFocusListener {
        void onFocus();
    }

    /** Movement (m/s^2 on any axis) that counts as the phone being moved. */
    private static final float MOVE_THRESHOLD = 1.4f;

    private final SensorManager sensorManager;
    private CameraFocusListener focusListener;
    private float lastX, lastY, lastZ;
    private boolean hasLast;
    private boolean moving;

    public JDCNSensorControler(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        this.focusListener = listener;
    }

    public void onStart() {
        // Forgets the old reading so the first one after a restart is not compared with one taken
        // before the stop.
        hasLast = false;
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void onStop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (hasLast) {
            // The largest change on any single axis: from (0, 9.8, 0) to (1.5, 9.0, 0.2) it is
            // 1.5, which is above 1.4 and counts as moving.
            float delta = Math.max(Math.abs(x - lastX), Math.max(Math.abs(y - lastY), Math.abs(z - lastZ)));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
            } else if (moving) {
                moving = false;
                if (focusListener != null) {
                    focusListener.onFocus();
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

package com.fenvilin.player.strongclasslib.utils;

import android.hardware.SensorEvent;

public class OrientationUtils {
    // Returns 0 in landscape ranges, 1 near portrait, -1 when the device lies flat or the angle is in between.
    public static int getOrientation(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        // Flat case: the horizontal component is under half of z, a tilt within about 26.6° of
        // lying flat.
        if (4.0f * (x * x + y * y) < z * z) {
            return -1;
        }
        // 57.29578 is 180/π. Example: values[0]=9.8 with the rest 0 gives atan2(0,-9.8)=180°,
        // angle -90, normalised to 270, so landscape (0).
        int angle = 90 - Math.round(((float) Math.atan2(-y, x)) * 57.29578f);
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        // All bounds are exclusive, so exactly 0, 30, 60 and so on give -1.
        return (angle > 60 && angle < 120) || (angle > 240 && angle < 300) ? 0 : (angle > 0 && angle < 30) || (angle > 150 && angle < 210) || (angle > 330 && angle < 360) ? 1 : -1;
    }
}

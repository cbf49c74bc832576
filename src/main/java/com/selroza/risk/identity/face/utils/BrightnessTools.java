package com.selroza.risk.identity.face.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness during capture: the window is lit to full and set back afterwards; the static
 * members read and change the system setting.
 */
public class BrightnessTools {
    private float oldWindowBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    /** Lights the window to full brightness; false when it could not be changed. */
    public boolean setOpenBackgroundLight(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            oldWindowBrightness = lp.screenBrightness;
            lp.screenBrightness = 1f;
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void resetOldScreenBright(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = oldWindowBrightness;
        activity.getWindow().setAttributes(lp);
    }

    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void stopAutoBrightness(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception ignore) {
            // Changing system settings needs WRITE_SETTINGS; without it the window brightness is used.
        }
    }

    /** Sets the window of an activity (or else the system setting) to brightness 0..255. */
    public static void setBrightness(Context context, int brightness) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
            activity.getWindow().setAttributes(lp);
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception ignore) {
        }
    }
}

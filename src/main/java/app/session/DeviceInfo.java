package app.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * What the library tells the report server about the app and the device.
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The app's package name.
     */
    public static String getClientName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name, as its package declares it.
     */
    public static String getClientVersion(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The device's Android id, or null where the device has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}

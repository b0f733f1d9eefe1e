/* Small working replacement for EasyProtector (not served by any registry): emulator check from the
 * device's build properties, root check from test-keys and su binaries. Not the original code. */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class EasyProtectorLib {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/data/local/xbin/su", "/data/local/bin/su"};

    /** true when the build properties are an emulator's; the callback (if any) hears why. */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String reason = emulatorReason();
        if (reason == null) return false;
        if (callback != null) callback.findEmulator(reason);
        return true;
    }

    public static boolean checkIsRoot() {
        if (value(Build.TAGS).contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static String emulatorReason() {
        String fingerprint = value(Build.FINGERPRINT);
        String model = value(Build.MODEL);
        String hardware = value(Build.HARDWARE);
        String product = value(Build.PRODUCT);
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("vbox")) {
            return "fingerprint: " + fingerprint;
        }
        if (model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")) {
            return "model: " + model;
        }
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86")) {
            return "hardware: " + hardware;
        }
        if (product.equals("sdk") || product.equals("google_sdk") || product.equals("sdk_x86")
                || product.equals("vbox86p") || product.equals("emulator")
                || product.startsWith("sdk_gphone")) {
            return "product: " + product;
        }
        if (value(Build.MANUFACTURER).contains("Genymotion")) {
            return "manufacturer: " + Build.MANUFACTURER;
        }
        if (value(Build.BRAND).startsWith("generic") && value(Build.DEVICE).startsWith("generic")) {
            return "brand/device: " + Build.BRAND + "/" + Build.DEVICE;
        }
        return null;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}

package com.tencent.f3fixer;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Finds an installed package's APK and hashes files in the form of MainActivity's sKeyMap keys.
 */
final class ApkFileUtils {
    private ApkFileUtils() {
    }

    // Returns the APK path of an installed package, or null when it is not installed.
    static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Returns the MD5 of the file's bytes as 32 uppercase hex digits, or null on failure.
    static String getFileMd5(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return String.format("%032X", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}

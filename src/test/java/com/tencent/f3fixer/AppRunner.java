package com.tencent.f3fixer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host, as the README's start command: not part of the tests.
 * -Dsdcard=DIR is external storage; -Dapk=FILE installs com.android.tencent.zdevs.bah from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("sdcard", ".")).toPath());
        String apk = System.getProperty("apk");
        if (apk != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.android.tencent.zdevs.bah";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = new File(apk).getAbsolutePath();
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        TextView log = activity.findViewById(R.id.txt1);
        activity.findViewById(R.id.btn1).performClick();
        // The scan ends with the closing count message, or with "修复中断" when it stops early.
        while (!log.getText().toString().contains("全部文件已修复") && !log.getText().toString().contains("修复中断")) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println(log.getText());
        activity.findViewById(R.id.btn2).performClick();
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity().toUri(Intent.URI_INTENT_SCHEME));
    }
}

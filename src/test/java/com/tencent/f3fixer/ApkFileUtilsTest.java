/*
 * Checks ApkFileUtils against Robolectric's package manager: a package is unknown until a
 * PackageInfo with a sourceDir is installed through the shadow, after which getApkPath returns
 * that path and getFileMd5 hashes the file it names. A missing file must yield null rather than an
 * exception.
 */
package com.tencent.f3fixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkFileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsInstalledApkAndHashesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = "com.android.tencent.zdevs.bah";
        assertNull(ApkFileUtils.getApkPath(context, name));

        File apk = tmp.newFile("base.apk");
        Files.write(apk.toPath(), "abc".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        // Installing through the shadow lets getApplicationInfo find the package; before this the
        // lookup throws NameNotFoundException, which getApkPath turns into null.
        shadowOf(context.getPackageManager()).installPackage(info);

        String path = ApkFileUtils.getApkPath(context, name);
        assertEquals(apk.getAbsolutePath(), path);
        // The expected value is the MD5 of the three bytes "abc", in the 32-digit uppercase form
        // getFileMd5 formats.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ApkFileUtils.getFileMd5(new File(path)));
        assertNull(ApkFileUtils.getFileMd5(new File(tmp.getRoot(), "missing")));
    }
}

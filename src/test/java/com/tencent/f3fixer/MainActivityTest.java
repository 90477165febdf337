/*
 * Drives MainActivity under Robolectric with files laid out as the repair expects: each encrypted
 * file is named as the original name, MARK and a number, and its AES key comes from that number
 * plus 520. The encrypt helper writes such files, and plain gives repeatable random contents. The
 * main test taps btn1, pumps the main looper until the closing message, then checks which files
 * were restored, skipped or left unchanged; the others cover the layout, scanDirectory without a
 * key expression and btn2's intent.
 */
package com.tencent.f3fixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Separator between the original file name and the key number in an encrypted file's name.
     */
    private static final String MARK = ".勿卸载软件bahk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private TextView log;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        log = activity.findViewById(R.id.txt1);
    }

    @Test
    public void opensWithLogAndTwoButtons() {
        assertTrue(log.getMovementMethod() instanceof ScrollingMovementMethod);
        assertFalse(((Button) activity.findViewById(R.id.btn1)).getText().toString().isEmpty());
        assertFalse(((Button) activity.findViewById(R.id.btn2)).getText().toString().isEmpty());
    }

    @Test
    public void btn1RepairsFilesUnderStorage() throws Exception {
        File root = tmp.newFolder("sd");
        // Lengths 55, 1 and 16 give a partial block, a single byte and an exact block that gains a
        // whole padding block under PKCS5.
        byte[] a = plain(55), b = plain(1), c = plain(16);
        encrypt(new File(root, "a.jpg" + MARK + "42"), a, 42 + 520);
        encrypt(new File(root, "sub/b.txt" + MARK + "7"), b, 7 + 520);
        // A file under a directory named com.skip is expected to stay encrypted, as checked
        // further down.
        encrypt(new File(root, "com.skip/c.bin" + MARK + "3"), c, 3 + 520);
        encrypt(new File(root, "d.bin" + MARK + "5"), c, 5 + 520);
        // d.bin already exists with other contents, and the scan must leave it as it is.
        Files.write(new File(root, "d.bin").toPath(), b);
        // The name says 9 but the key came from 10, so decryption is expected to fail and no e.bin
        // may appear.
        encrypt(new File(root, "e.bin" + MARK + "9"), c, 10 + 520);
        // Points external storage at the temporary folder so that the scan walks it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());

        Button start = activity.findViewById(R.id.btn1);
        synchronized (Looper.getMainLooper().getQueue()) {
            // The scan waits for this lock to post its first message, so it runs at the second tap.
            start.performClick();
            start.performClick();
            // Exactly one ScanThread may be alive, showing that the second tap started no second
            // scan.
            assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getClass().getSimpleName().equals("ScanThread")).count());
        }
        // Idling the looper delivers the posted log updates; the cap of 500 rounds of 20 ms
        // sleeps, about ten seconds, keeps a stuck scan from hanging the test.
        for (int i = 0; i < 500 && !log.getText().toString().contains("全部文件已修复"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        String text = log.getText().toString();
        // Only a.jpg and b.txt count as new repairs, since c.bin is skipped, d.bin already existed
        // and e.bin fails.
        assertTrue(text, text.contains("全部文件已修复！本次新修复文件数：2"));
        assertTrue(text, text.contains("正在扫描：" + new File(root, "sub").getAbsolutePath()));
        assertTrue(text, text.contains("修复成功：a.jpg") && text.contains("修复成功：b.txt"));
        assertArrayEquals(a, Files.readAllBytes(new File(root, "a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(root, "sub/b.txt").toPath()));
        assertFalse(new File(root, "com.skip/c.bin").exists());
        assertArrayEquals(b, Files.readAllBytes(new File(root, "d.bin").toPath()));
        assertFalse(new File(root, "e.bin").exists());
    }

    @Test
    public void scanWithoutKeyExpressionAddsFiveHundredTwenty() throws Exception {
        File root = tmp.newFolder("plain");
        byte[] c = plain(16);
        encrypt(new File(root, "c.bin" + MARK + "42"), c, 42 + 520);
        // With both extra arguments null, the key number must be the number in the name plus 520.
        activity.scanDirectory(root, null, null);
        assertArrayEquals(c, Files.readAllBytes(new File(root, "c.bin").toPath()));
    }

    @Test
    public void btn2OpensDownloadPageUnlessSecurityAppIsSigned() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.qqpimsecure";
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // The second pass runs after a signed qqpimsecure package is installed; the intent must
        // still be an http view with no explicit component.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.btn2).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http", intent.getData().getScheme());
            assertEquals(null, intent.getComponent());
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    private static byte[] plain(int length) {
        byte[] data = new byte[length];
        // Seeding with the length makes each array's contents the same on every run.
        new Random(length).nextBytes(data);
        return data;
    }

    // Encrypts as the repair expects: the key is hex 8 to 23 of the lowercase MD5 of keyNumber.
    private static void encrypt(File file, byte[] data, int keyNumber) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(keyNumber).getBytes());
        String key = String.format("%032x", new java.math.BigInteger(1, md5)).substring(8, 24);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's 16 ASCII characters make an AES-128 key, and the IV must be the same fixed 16
        // bytes the repair decrypts with.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec("QQqun 000000000 ".getBytes()));
        // Creates the sub and com.skip directories before nested files are written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), cipher.doFinal(data));
    }
}

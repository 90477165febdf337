/*
 * Screen that scans external storage for files whose names contain ".勿卸载软件" and decrypts each into
 * a sibling file named without that part. Pressing btn1 starts a ScanThread, which picks a key
 * expression by looking up a digest of an installed APK in sKeyMap. scanDirectory then walks
 * folders recursively, derives an AES key for each file from the seed after "bahk" in its name,
 * and calls decryptFile. Progress text reaches the TextView through showLog, which posts to a
 * main-looper Handler, and counters written by the scan thread shape the final message. btn2 opens
 * another app's activity when that app's signing certificate digest matches; otherwise it opens a
 * web page.
 */
package com.tencent.f3fixer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends Activity {
    private Button mOpenButton;
    /**
     * Full text shown in mTextView, newest messages first; it is changed only by runnables that
     * run on the main thread.
     */
    String mLog = "";
    /**
     * mScanCount counts directories visited, mSuccessLogCount counts successful decryptions for
     * log capping, and mFixedCount counts files decrypted; the scan thread writes all three.
     */
    private int mScanCount = 0;
    private int mSuccessLogCount = 0;
    private int mFixedCount = 0;
    /**
     * Time of the last showLog call; showLog uses it for spacing and scanDirectory uses it for
     * throttling.
     */
    private long mLastLogTime = 0;
    TextView mTextView;
    private Button mStartButton;
    private Thread mScanThread;
    /**
     * Bound to the main looper, so runnables posted from the scan thread update views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // Maps the hash of an installed APK to the expression that turns a file's seed into the key number.
    private static Map<String, String> sKeyMap = new HashMap<String, String>();

    static {
        sKeyMap.put("C9E6868B9238484C477339DA63258E2E", "x+1038758878");
        sKeyMap.put("D5904E8918FD956C65F25FA322345F51", "x+110");
        sKeyMap.put("222D9BFC7496D48240D0D176C70E2835", "x+2997");
        sKeyMap.put("BA03C39BA851C2CB3AC5851B5F029B9C", "x+520");
        sKeyMap.put("754AA622005D18A577CAFFB500D13380", "x+666");
        sKeyMap.put("8CE42AE8F1206130AEADAA7CAD062ACA", "x*4+3");
        sKeyMap.put("FF4D22F5C7A09328C8B0ADDD52BE15DA", "x*7-12");
    }

    /**
     * Runs the whole scan off the UI thread; any throwable ends the scan early and is shown in
     * place of the final message below.
     */
    private final class ScanThread extends Thread {
        private final String mKey = null;

        private ScanThread() {
        }

        @Override
        public final void run() {
            runOnUiThread(new ClearLogRunnable(MainActivity.this));
            try {
                // Counters are reset per run; btn1 starts no other run while this one is alive.
                MainActivity.this.mScanCount = 0;
                MainActivity.this.mSuccessLogCount = 0;
                MainActivity.this.mFixedCount = 0;
                File sdcardPath = Environment.getExternalStorageDirectory();
                String expression;
                // Looks up the digest string of the installed package's APK. If the path or digest
                // is empty, or the digest is not in sKeyMap, the expression falls back to "x+520".
                String filePath = ApkFileUtils.getApkPath(MainActivity.this, "com.android.tencent.zdevs.bah");
                if (!TextUtils.isEmpty(filePath)) {
                    filePath = ApkFileUtils.getFileMd5(new File(filePath));
                }
                if (TextUtils.isEmpty(filePath)) {
                    expression = null;
                } else {
                    expression = MainActivity.sKeyMap.get(filePath);
                }
                if (expression == null) {
                    expression = "x+520";
                }
                // Scanning starts at the external storage root with no inherited seed.
                MainActivity.this.scanDirectory(sdcardPath, null, expression);
            } catch (Throwable e) {
                e.printStackTrace();
                MainActivity.this.showLog(500, new String[]{"修复中断：" + e});
                return;
            }
            // mFixedCount is read on the same thread after scanDirectory returns, so it covers
            // every decryption in this run.
            if (MainActivity.this.mFixedCount > 0) {
                MainActivity.this.showLog(500, new String[]{"全部文件已修复！本次新修复文件数：" + MainActivity.this.mFixedCount});
            } else {
                MainActivity.this.showLog(500, new String[]{"全部文件已修复！"});
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mTextView = (TextView) findViewById(R.id.txt1);
        this.mStartButton = (Button) findViewById(R.id.btn1);
        this.mOpenButton = (Button) findViewById(R.id.btn2);
        this.mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A press during a live scan is ignored.
                if (MainActivity.this.mScanThread == null || !MainActivity.this.mScanThread.isAlive()) {
                    MainActivity.this.mScanThread = new ScanThread();
                    MainActivity.this.mScanThread.start();
                }
            }
        });
        this.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // When the signature check passes, the named package's activity is launched with
                // this app's package name and a launch parameter string; otherwise the download
                // page opens in whatever handles ACTION_VIEW for that address.
                if (MainActivity.checkSignature(MainActivity.this.getApplicationContext())) {
                    String packageName = MainActivity.this.getPackageName();
                    Intent intent = new Intent();
                    intent.setClassName("com.tencent.qqpimsecure", "com.tencent.server.fore.QuickLoadActivity");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("platform_id", packageName);
                    intent.putExtra("launch_param", "{'dest_view': 8716289,'show_id':'wzryk','show_channel':'10030'}");
                    // NEW_TASK starts the activity in its own task, and MULTIPLE_TASK allows
                    // another task even if one already exists.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    MainActivity.this.startActivity(intent);
                    return;
                }
                Uri uri = Uri.parse("http://download.example/s?aid=index&p=1&c=356065&vt=1&pf=0");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent2);
            }
        });
    }

    /**
     * Hashes str with MD5 over its default-charset bytes, writes the 16-byte digest as 32
     * lowercase hex characters and keeps characters 8 through 23. The resulting 16 characters
     * become a 128-bit AES key in createDecryptCipher. Returns null if hashing fails.
     */
    private static String md5MiddleHex(String str) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result = null;
        try {
            byte[] btInput = str.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int i = 0;
            char[] digestStr = new char[32];
            for (byte b : md) {
                // The & 15 removes the sign bits that byte-to-int promotion leaves after >>>, so b
                // = -1 gives 15 rather than a negative index.
                digestStr[i++] = hexDigits[(b >>> 4) & 15];
                digestStr[i++] = hexDigits[b & 15];
            }
            result = new String(digestStr).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on any failure; decryptFile then reports failure without creating a file.
     */
    private static Cipher createDecryptCipher(String key) {
        Cipher cipher = null;
        try {
            // The IV is the bytes of a fixed 16-character string, the block length that AES in CBC
            // mode requires.
            IvParameterSpec iv = new IvParameterSpec("QQqun 000000000 ".getBytes());
            // key.getBytes() must be 16, 24 or 32 bytes long; md5MiddleHex yields 16, and any
            // other length makes init throw, so this method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cipher;
    }

    // Decrypts srcPath into destPath; the target file is deleted when decryption fails.
    private static boolean decryptFile(String srcPath, String destPath, String key) {
        // A null or empty key, as scanDirectory passes when no seed was found, fails before any
        // file is opened.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean decryptResult = false;
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        CipherOutputStream cos = null;
        FileOutputStream os = null;
        FileInputStream is = null;
        try {
            Cipher cipher = createDecryptCipher(key);
            if (cipher != null) {
                // The target file is created or truncated here, before any data is read.
                os = new FileOutputStream(destFile);
                cos = new CipherOutputStream(os, cipher);
                is = new FileInputStream(srcFile);
                byte[] buffer = new byte[8192];
                int read;
                // CipherOutputStream decrypts each chunk as it is written and passes the plaintext
                // on to os.
                while (-1 != (read = is.read(buffer))) {
                    cos.write(buffer, 0, read);
                }
                cos.flush();
                // A padding mismatch, as a wrong key usually gives, throws here, so the catch
                // deletes the target; otherwise the last block goes to the file.
                os.write(cipher.doFinal());
                decryptResult = true;
                // doFinal has reset the cipher, so closing the cipher stream writes nothing more.
                closeQuietly(cos);
                closeQuietly(os);
                closeQuietly(is);
            } else {
                // No stream was opened on this path, so these calls close nothing.
                closeQuietly(null);
                closeQuietly(null);
                closeQuietly(null);
            }
        } catch (Throwable e) {
            // A failure after os was opened leaves a partial file, so it is deleted before the
            // streams are closed.
            try {
                e.printStackTrace();
                destFile.delete();
            } finally {
                closeQuietly(cos);
                closeQuietly(os);
                closeQuietly(is);
            }
        }
        return decryptResult;
    }

    // Prepends the messages to the on-screen log, keeping at least 500 ms between updates.
    private void showLog(long delay, final String... concatStrings) {
        // Only a zero or negative delay is stretched. If the last call was 200 ms ago, delay
        // becomes 300, and a negative delta, as after a clock change, adds nothing. Positive
        // delays such as the 500 and 10 passed elsewhere are kept as given.
        if (delay <= 0) {
            long delta = System.currentTimeMillis() - this.mLastLogTime;
            if (delta < 500 && delta >= 0) {
                delay = 500 - delta;
            }
        }
        // The time is stamped when the message is posted, not when it is shown, so the next call
        // spaces itself from this one.
        this.mLastLogTime = System.currentTimeMillis();
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Each message is prepended in turn, so with several messages the last one ends up
                // on top; a leading newline then separates this batch from older text.
                for (String msg : concatStrings) {
                    MainActivity.this.mLog = msg + "\n" + MainActivity.this.mLog;
                }
                MainActivity.this.mLog = "\n" + MainActivity.this.mLog;
                MainActivity.this.mTextView.setText(MainActivity.this.mLog);
            }
        }, delay);
    }

    /**
     * Recursively visits path and its subfolders and decrypts marked files whose target does not
     * yet exist. initialSeed carries the seed last seen in the parent folder so that files without
     * one can still get a key, and key is an expression in which x stands for the seed.
     */
    public final void scanDirectory(File path, String initialSeed, String key) {
        if (path != null && path.exists() && path.isDirectory()) {
            this.mScanCount++;
            // Each of the first 50 directories is logged; after that, a directory is logged only
            // when at least 2 s have passed since the last log.
            if (this.mScanCount <= 50) {
                showLog(0, "正在扫描：" + path.getAbsolutePath());
            } else if (System.currentTimeMillis() - this.mLastLogTime >= 2000) {
                showLog(10, "正在扫描：" + path.getAbsolutePath());
            }
            File[] files = path.listFiles();
            if (files != null) {
                String keySeed = initialSeed;
                List<File> filesArray = Arrays.asList(files);
                // Arrays.asList is backed by the array, so reversing the list walks entries in the
                // reverse of listFiles order, which decides which seed later files inherit.
                Collections.reverse(filesArray);
                for (File file : filesArray.toArray(new File[filesArray.size()])) {
                    if (file.isDirectory()) {
                        // Skips folders whose full path contains "/." or, ignoring case,
                        // "android", "com." or "miad"; a match in any part of the path counts.
                        if (!(file.toString().contains("/.") || file.toString().toLowerCase().contains("android") || file.toString().toLowerCase().contains("com.") || file.toString().toLowerCase().contains("miad"))) {
                            scanDirectory(file, keySeed, key);
                        }
                    } else if (file.isFile() && file.getName().contains(".勿卸载软件")) {
                        String srcFileName = file.getName();
                        // The target name is the name cut at the first marker, so "a.jpg" followed
                        // by the marker and anything after it becomes "a.jpg".
                        String destFileName = srcFileName.substring(0, srcFileName.indexOf(".勿卸载软件"));
                        File destFile = new File(file.getParent(), destFileName);
                        // Existing targets are left untouched and their seed is not recorded, so a
                        // rerun skips files that were already restored.
                        if (!destFile.exists()) {
                            // The seed follows "bahk" in the file name; fall back to the previous file's seed.
                            int seedStart = srcFileName.lastIndexOf("bahk");
                            // lastIndexOf takes the text after the last "bahk"; a name ending in
                            // "bahk" yields an empty seed, which falls back like a missing one.
                            String seed = seedStart < 0 ? null : srcFileName.substring(seedStart + 4, srcFileName.length());
                            if (TextUtils.isEmpty(seed)) {
                                seed = keySeed;
                            }
                            String aesKey = null;
                            if (!TextUtils.isEmpty(seed)) {
                                String keyNumber;
                                if (TextUtils.isEmpty(key)) {
                                    // Without an expression the seed is parsed as an int and 520
                                    // is added; a non-numeric seed throws NumberFormatException,
                                    // which ends the whole scan in ScanThread's catch.
                                    keyNumber = "" + (Integer.parseInt(seed) + 520);
                                } else {
                                    // Every x is replaced by the seed, so seed 123 with "x*4+3"
                                    // gives "123*4+3", which evaluates to 495.0 and casts to 495;
                                    // a NaN result casts to 0.
                                    keyNumber = key.replace("x", seed);
                                    keyNumber = "" + (int) ExpressionEvaluator.evaluate(keyNumber);
                                }
                                aesKey = md5MiddleHex(keyNumber);
                            }
                            // A null aesKey makes decryptFile return false without touching the
                            // disk.
                            boolean fixSuccess = decryptFile(file.getAbsolutePath(), destFile.getAbsolutePath(), aesKey);
                            if (fixSuccess) {
                                this.mSuccessLogCount++;
                                if (this.mSuccessLogCount <= 100) {
                                    showLog(0, "修复成功：" + destFileName);
                                }
                            }
                            if (fixSuccess) {
                                this.mFixedCount++;
                            }
                            // The seed, parsed or inherited, becomes the fallback for the next
                            // marked file in this folder and in folders visited after it, even
                            // when this decryption failed.
                            keySeed = seed;
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts null and ignores any error raised while closing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }

    // Checks the MD5 of the first signing certificate of the security app against the expected value.
    private static boolean checkSignature(Context context) {
        try {
            // 64 is PackageManager.GET_SIGNATURES; a missing package throws NameNotFoundException,
            // which makes the method return false.
            Signature[] sign = context.getPackageManager().getPackageInfo("com.tencent.qqpimsecure", 64).signatures;
            char[] hexArray = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // With no signatures, nothing is fed to the digest before it is compared.
            if (sign != null && sign.length > 0) {
                messagedigest.update(sign[0].toByteArray());
            }
            byte[] digest = messagedigest.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // Writes uppercase hex, although the comparison below ignores case.
                sb.append(hexArray[(digest[i] & 240) >>> 4]);
                sb.append(hexArray[digest[i] & 15]);
            }
            return "00B1208638DE0FCD3E920886D658DAF6".equalsIgnoreCase(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

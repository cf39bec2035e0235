/*
 * Builds a clone APK in steps. start reads and clears the pending name on the calling thread, then
 * a worker thread picks a free two-digit number. The worker copies the template zip with only its
 * manifest rewritten into an .unsigned file, then signs that file into <package>.apk and deletes
 * the intermediate. Progress, success and failure are posted to the main thread. StopAll only sets
 * a volatile flag. The worker checks it at each progress step and aborts, and each posted callback
 * checks it again. Once the flag is set, the listener gets no more calls and a finished APK is
 * deleted.
 */
package com.talsavel.jyelves.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.apksig.ApkSigner;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.bean.CommonBean;
import com.talsavel.jyelves.util.AppUtil;
import com.talsavel.jyelves.util.ManifestTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Makes a clone APK: the template plugin in assets gets a free package number and the clone's
 * label, is signed with the key in assets, and is written into the clone folder.
 */
public class MultOpenManager {

    /**
     * The prefix plus two digits forms each clone's package name, for example number 07.
     * ApkSearcher and ProtectHelper find installed clones by this prefix.
     */
    public static final String CLONE_PACKAGE_PREFIX = "com.huihu.multplugin";
    private static final String TEMPLATE_APK = "plugin.apk";
    private static final String MANIFEST = "AndroidManifest.xml";

    public interface OnMakingListener {
        void onSuccess(String apkPath);

        void onFail(String reason);

        void onProgress(int progress);
    }

    private final Activity mAct;
    private final AppBean mAppBean;
    private final OnMakingListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a stop set on another thread is seen by the worker at its next progress check.
     */
    private volatile boolean mStopped;

    public MultOpenManager(Activity act, AppBean appBean, OnMakingListener listener) {
        mAct = act;
        mAppBean = appBean;
        mListener = listener;
    }

    public static File getCloneDir(Context context) {
        return new File(context.getExternalFilesDir(null), "clone");
    }

    public void start() {
        // A non-empty rename wins over the app name. It is cleared at once so that a later clone
        // does not reuse it, even if this one fails.
        final String name = TextUtils.isEmpty(CommonBean.tempChangeName) ? mAppBean.appName : CommonBean.tempChangeName;
        CommonBean.tempChangeName = "";
        new Thread(() -> {
            File unsigned = null;
            File out = null;
            try {
                File dir = getCloneDir(mAct);
                // If the folder is missing and cannot be created, the worker fails through the
                // catch block with this message.
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
                // The number is chosen before any file is written, so the .unsigned and .apk names
                // both follow from it.
                String number = freeNumber(dir);
                String packageName = CLONE_PACKAGE_PREFIX + number;
                progress(10);

                // Signing needs a separate input and output file, so the rewritten zip is written
                // to this intermediate first.
                unsigned = new File(dir, packageName + ".unsigned");
                writeTemplate(unsigned, packageName, number, name);
                progress(40);

                out = new File(dir, packageName + ".apk");
                sign(unsigned, out);
                // The intermediate is no longer needed once the signed APK exists.
                unsigned.delete();
                progress(90);
                final String path = out.getPath();
                final File made = out;
                // The stop flag is checked again here because a stop can come after the last
                // progress check. In that case the finished APK is deleted and the listener is not
                // called.
                mHandler.post(() -> {
                    if (mStopped) {
                        made.delete();
                        return;
                    }
                    mListener.onProgress(100);
                    mListener.onSuccess(path);
                });
            } catch (Exception e) {
                // Removes whatever partial files exist; a file that was never created simply fails
                // to delete.
                if (unsigned != null) unsigned.delete();
                if (out != null) out.delete();
                // A stop also lands here as the "stopped" IOException, but the check in the post
                // keeps it from reaching onFail.
                final String reason = "Clone failed: " + e.getMessage();
                mHandler.post(() -> {
                    if (!mStopped) mListener.onFail(reason);
                });
            }
        }).start();
    }

    /**
     * Does not interrupt a write or a signing step in progress; the worker stops at its next
     * progress call.
     */
    public void StopAll() {
        mStopped = true;
    }

    /**
     * Throwing here aborts the worker through the same cleanup path as a failure.
     */
    private void progress(int value) throws IOException {
        if (mStopped) throw new IOException("stopped");
        mHandler.post(() -> {
            if (!mStopped) mListener.onProgress(value);
        });
    }

    /**
     * The first two-digit number that neither an installed clone nor a clone file uses.
     */
    private String freeNumber(File dir) throws IOException {
        // Tries 01 to 99. For example, if 01 is installed and 02.apk exists on disk, the result is
        // "03". If all 99 are taken, cloning fails.
        for (int i = 1; i < 100; i++) {
            String number = String.format(Locale.US, "%02d", i);
            String pkg = CLONE_PACKAGE_PREFIX + number;
            // Both checks are needed: a clone can be installed while its file is gone, or be on
            // disk without being installed.
            if (!AppUtil.isAppExitWithPgk(mAct, pkg) && !new File(dir, pkg + ".apk").exists()) {
                return number;
            }
        }
        throw new IOException("No free clone number");
    }

    private void writeTemplate(File target, String packageName, String number, String name) throws IOException {
        // The template is copied entry by entry, and only the manifest's bytes are changed.
        try (ZipInputStream in = new ZipInputStream(mAct.getAssets().open(TEMPLATE_APK));
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                byte[] data = readAll(in);
                if (MANIFEST.equals(entry.getName())) {
                    data = ManifestTool.ReplaceManifest(data, packageName, number, name);
                    // A null result from ReplaceManifest is treated as a failure of the whole
                    // clone.
                    if (data == null) throw new IOException("Cannot rewrite the manifest");
                }
                // A new entry that carries only the name lets ZipOutputStream compute the size and
                // CRC for data that may have changed.
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(data);
                zip.closeEntry();
            }
        }
    }

    private void sign(File input, File output) throws Exception {
        PrivateKey key;
        X509Certificate cert;
        try (InputStream keyIn = mAct.getAssets().open("clone.pk8");
             InputStream certIn = mAct.getAssets().open("clone.x509.der")) {
            // The key is read as an RSA key in PKCS#8 form, and the certificate is read as X.509
            // from the second asset.
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readAll(keyIn)));
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certIn);
        }
        // "CERT" is the signer name, which apksig uses to name the v1 signature files inside
        // META-INF.
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", key, Collections.singletonList(cert)).build();
        // With min SDK 21, apksig also applies v1 JAR signing, because the v2 scheme is only
        // checked from API 24 onward.
        new ApkSigner.Builder(Collections.singletonList(signer))
                .setInputApk(input)
                .setOutputApk(output)
                .setMinSdkVersion(21)
                .build()
                .sign();
    }

    /**
     * Reads until the end of the stream; for a ZipInputStream, that is the end of the current
     * entry.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}

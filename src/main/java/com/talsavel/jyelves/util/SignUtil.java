/*
 * Extracts an APK's signing certificate and turns it into an MD5 fingerprint string. For an APK
 * file, getPackageArchiveInfo drives the platform's hidden PackageParser by reflection, choosing
 * the constructor and parsePackage signature by SDK level, and returns the first signature's
 * bytes. For an installed app, getSign takes those bytes from PackageManager instead. Either byte
 * array goes to getSignMd5, which digests it and formats the digest through toHexString and
 * byte2hex as uppercase hex with no separators, while getPublicKey parses the same bytes as an
 * X.509 certificate.
 */
package com.talsavel.jyelves.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class SignUtil {

    /**
     * Chains getPackageArchiveInfo and getSignMd5 for an APK on disk, so a parse failure passes
     * null on to getSignMd5.
     */
    public static String getUninstallSign(String appFullPath) {
        byte[] apkBytes = getPackageArchiveInfo(appFullPath, PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
        String md5 = getSignMd5(apkBytes);
        MLog.e("getSignMd5", "apk md5 = " + md5);
        return md5;
    }


    /**
     * 功能:拿到某个已安装apk的签名
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getSign(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // Scans every installed package with signatures requested, and returns the MD5 of the
        // entry whose name matches exactly; null means no installed package has that name.
        List<PackageInfo> infos = manager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : infos) {
            if (info.packageName.equals(packageName)) {
                // Only signatures[0] is used, so for a package with several signers the others are
                // ignored.
                return getSignMd5(info.signatures[0].toByteArray());
            }
        }
        return null;
    }

    /**
     * 功能:拿到apk文件的签名
     *
     * @param appFullPath apk文件全路径
     * @return
     */
    public static byte[] getPackageArchiveInfo(String appFullPath, int flag) {
        // The default DisplayMetrics is needed only by the four-argument parsePackage used below
        // SDK 21.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setToDefaults();
        try {
            Class<?> packageParserClz = Class.forName("android.content.pm.PackageParser");
            Constructor<?> packageParserConstructor = null;
            Object packageParser = null;
            // PackageParser differs by platform level: SDK 21 and up use a no-argument constructor
            // and parsePackage(File, int), while older levels take the path in the constructor and
            // use parsePackage(File, String, DisplayMetrics, int).
            if (Build.VERSION.SDK_INT > 20) {
                packageParserConstructor = packageParserClz.getDeclaredConstructor();
                packageParser = packageParserConstructor.newInstance();
                packageParserConstructor.setAccessible(true);
                Method parsePackageMethod = packageParserClz.getDeclaredMethod("parsePackage", File.class, int.class);
                parsePackageMethod.setAccessible(true);
                // The runtime class of the returned package object is used below to look up
                // collectCertificates and the mSignatures field.
                Object mPackage = parsePackageMethod.invoke(packageParser, new File(appFullPath), PackageManager.GET_SIGNATURES);
                //此方法执行完毕时，给mSignatures字段赋值
                Method collectCertificatesMethod = packageParserClz.getDeclaredMethod("collectCertificates", mPackage.getClass(), int.class);
                collectCertificatesMethod.invoke(packageParser, mPackage, PackageManager.GET_SIGNATURES);
                Field mSignaturesField = mPackage.getClass().getDeclaredField("mSignatures");
                Signature mSignatures[] = (Signature[]) mSignaturesField.get(mPackage);
                // Returns only the first signature's encoded bytes; any reflective or parsing
                // failure lands in the catches below and yields null.
                return mSignatures[0].toByteArray();
            } else {
                // sdk < 21
                packageParserConstructor = packageParserClz.getDeclaredConstructor(String.class);
                packageParser = packageParserConstructor.newInstance(appFullPath);
                packageParserConstructor.setAccessible(true);
                Method parsePackageMethod = packageParserClz.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
                parsePackageMethod.setAccessible(true);
                Object mPackage = parsePackageMethod.invoke(packageParser, new File(appFullPath), appFullPath, displayMetrics, PackageManager.GET_SIGNATURES);
                Method collectCertificatesMethod = packageParserClz.getDeclaredMethod("collectCertificates", mPackage.getClass(), int.class);
                //此方法执行完毕时，给mSignatures字段赋值
                collectCertificatesMethod.invoke(packageParser, mPackage, PackageManager.GET_SIGNATURES);
                Field mSignaturesField = mPackage.getClass().getDeclaredField("mSignatures");
                Signature mSignatures[] = (Signature[]) mSignaturesField.get(mPackage);
                return mSignatures[0].toByteArray();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must handle null.
        return null;
    }

    /**
     * 拿到证书的详细信息，如果想要拿到里面的其他信息 自己解析
     *
     * @param sigBytes
     * @return
     */
    public static String getPublicKey(byte[] sigBytes) {
        try {
            // Parses the bytes as an X.509 certificate and returns its public key's toString form,
            // whose exact text depends on the key provider; any failure returns an empty string.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");//获取证书
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sigBytes));
            return cert.getPublicKey().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 功能:得到签名文件md5值
     *
     * @param sigBytes
     * @return
     */
    public static String getSignMd5(byte[] sigBytes) {
        try {
            // MD5 yields 16 bytes, so a successful result is 32 uppercase hex characters once the
            // colons from toHexString are stripped; for digest bytes 0x0A, 0xFF the intermediate
            // is "0A:FF" and the result "0AFF".
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(sigBytes);
            return toHexString(md5.digest()).replaceAll(":", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string rather than null signals failure.
        return "";
    }

    private static String toHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        // A separator follows every byte except the last, so n bytes give 3n-1 characters.
        for (int i = 0, j = bytes.length; i < j; i++) {
            byte2hex(bytes[i], buffer);
            if (i < j - 1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    private static void byte2hex(byte b, StringBuffer buffer) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking before shifting keeps the sign bit from spreading: for (byte)0xAB, which is -85,
        // high is 0xA0 >> 4 = 10 and low is 0x0B = 11, appending 'A' then 'B'.
        int high = (b & 0xf0) >> 4;
        int low = b & 0x0f;

        buffer.append(hex[high]);
        buffer.append(hex[low]);
    }
}

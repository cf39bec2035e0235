/*
 * Makes a patched copy of a binary Android manifest by turning its bytes into a lowercase hex
 * string, substituting UTF-16LE hex forms of fixed names with ones built from a new package name,
 * app name and plugin number, then converting back to bytes. The ChangeManifest overloads read the
 * source from assets or a file, hand the bytes to a ReplaceManifest overload and write the result
 * out. strToUnicode, bytesToHexString and hexStringToBytes supply the encoding, and all three must
 * agree on lowercase hex for the substitutions to match.
 */
package com.talsavel.jyelves.util;

import android.content.Context;

import com.talsavel.jyelves.bean.AppBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ManifestTool {
    /**
     * Returns true only when the asset was read, patched and written to newfullPath; any exception
     * or a null patch result yields false and leaves the target untouched if the failure came
     * before writing.
     */
    public static boolean ChangeManifest(Context context, String inputpath, String newfullPath, String packageName, String pluginNumber, String appName){
        try {
            //读文件数据
            InputStream inputStream = context.getResources().getAssets().open(inputpath);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            // A null result means ReplaceManifest caught an exception, so nothing is written.
            byte[] resultB = ReplaceManifest(data, packageName, pluginNumber, appName);
            if (resultB == null){
                return false;
            }

            //写文件新的Manifest 文件
            File file = new File(newfullPath);
            // Any existing file at newfullPath is removed and recreated before writing, so the
            // output holds only the patched bytes.
            if (file.exists()){
                file.delete();
            }
            if (!file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(resultB);
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Same flow as the string overload, but the package name, plugin number and app name are taken
     * from the bean by the matching ReplaceManifest.
     */
    public static boolean ChangeManifest(Context context, String inputpath, String newfullPath, AppBean bean){
        try {
            //读文件数据
            InputStream inputStream = context.getResources().getAssets().open(inputpath);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            byte[] resultB = ReplaceManifest(data, bean);
            if (resultB == null){
                return false;
            }
            //写文件新的Manifest 文件
            File file = new File(newfullPath);
            if (file.exists()){
                file.delete();
            }
            if (!file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(resultB);
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Patches the given file in place: its own bytes are read, then the same file is deleted,
     * recreated and overwritten with the result.
     */
    public static boolean ChangeManifest(File manifestFile, String packageName, String pluginNumber, String appName){
        try {

            //读文件数据
            InputStream inputStream = new FileInputStream(manifestFile);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            byte[] resultB = ReplaceManifest(data, packageName, pluginNumber, appName);
            if (resultB == null){
                inputStream.close();
                return false;
            }

            //写文件新的Manifest 文件
            manifestFile.delete();
            if (!manifestFile.exists()){
                manifestFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(manifestFile);
            fileOutputStream.write(resultB);
            inputStream.close();
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * In-place variant driven by an AppBean, with the same read, patch and overwrite order as the
     * overload above.
     */
    public static boolean ChangeManifest(File manifestFile, AppBean bean){
        try {
            //读文件数据
            InputStream inputStream = new FileInputStream(manifestFile);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            byte[] resultB = ReplaceManifest(data, bean);
            if (resultB == null){
                inputStream.close();
                return false;
            }

            //写文件新的Manifest 文件
            manifestFile.delete();
            if (!manifestFile.exists()){
                manifestFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(manifestFile);
            fileOutputStream.write(resultB);
            inputStream.close();
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Returns the patched bytes, or null when any step throws, for example when data is empty and
     * bytesToHexString returns null.
     */
    public static byte[] ReplaceManifest(byte[] data, String packageName, String pluginNumber, String appName) {
        try {
            //生成新的插件apk
            pluginNumber = ManifestTool.strToUnicode(pluginNumber);
            String newAppName16 = ManifestTool.strToUnicode(appName);
            String newAppPackage16 = ManifestTool.strToUnicode(packageName);
            String oldPermission16 = ManifestTool.strToUnicode("com.tencent.mm.permission.MM_MESSAGE");
            // Hard-coded hex patterns for the names being replaced, with spaces stripped and
            // lowercased to match bytesToHexString output.
            String oldAppPackage16 = "63 00 6F 00 6D 00 2E 00 68 00 75 00 69 00 68 00 75 00 2E 00 6D 00 75 00 6C 00 74 00 70 00 6C 00 75 00 67 00 69 00 6E 00".replace(" ", "").toLowerCase();
            String oldAppName16 = "70 00 6C 00 75 00 67 00 69 00 6E 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00".replace(" ", "").toLowerCase();
            //建议两个unicode 一样长
            if (oldAppName16.length() > newAppName16.length()) {
                // For example, a new name whose hex is 12 digits shorter gets 12 '0' digits
                // appended, which is three zero UTF-16 units.
                int padding = oldAppName16.length() - newAppName16.length();
                for (int i = 0; i < padding; i++) {
                    newAppName16 = newAppName16 + "0";
                }
            } else if (oldAppName16.length() < newAppName16.length()) {
                newAppName16 = newAppName16.substring(0, oldAppName16.length());
            }
            String dataStr = ManifestTool.bytesToHexString(data);
            //重定向data 流，用新的AppName 与 package 生成
            dataStr = dataStr.replace(oldAppPackage16 + "30003000", newAppPackage16);
            // The fixed permission name keeps its text, but its fixed suffix is swapped for the
            // plugin number units.
            dataStr = dataStr.replace(oldPermission16 + "30003000", oldPermission16 + pluginNumber);
            dataStr = dataStr.replace(oldAppName16, newAppName16);
            // Runs last, after the earlier replacements have consumed their matches, and puts the
            // plugin number units in front of each remaining 5f byte matched by this pattern.
            dataStr = dataStr.replace("30 00 30 00 5F".replace(" ", "").toLowerCase(), pluginNumber + "5f");
            data = ManifestTool.hexStringToBytes(dataStr);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    public static byte[] ReplaceManifest(byte[] data, AppBean bean) {
        try {
            String newAppName = bean.appName;
            // Takes the text after the first "multplugin" in the package name, e.g.
            // "com.example.multplugin07" gives "07"; without that marker the index throws and the
            // method returns null.
            String pluginNumber = bean.packageName.split("multplugin")[1].trim();
            //生成新的插件apk
            pluginNumber = ManifestTool.strToUnicode(pluginNumber);
            // Any ".apk" in the bean's name is removed before encoding.
            newAppName = newAppName.replace(".apk", "").trim();
            String newAppName16 = ManifestTool.strToUnicode(newAppName);
            String newAppPackage16 = ManifestTool.strToUnicode(bean.packageName);
            String oldPermission16 = ManifestTool.strToUnicode("com.tencent.mm.permission.MM_MESSAGE");
            String oldAppPackage16 = "63 00 6F 00 6D 00 2E 00 68 00 75 00 69 00 68 00 75 00 2E 00 6D 00 75 00 6C 00 74 00 70 00 6C 00 75 00 67 00 69 00 6E 00".replace(" ", "").toLowerCase();
            String oldAppName16 = "70 00 6C 00 75 00 67 00 69 00 6E 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00".replace(" ", "").toLowerCase();
            //建议两个unicode 一样长
            if (oldAppName16.length() > newAppName16.length()) {
                int padding = oldAppName16.length() - newAppName16.length();
                for (int i = 0; i < padding; i++) {
                    newAppName16 = newAppName16 + "0";
                }
            } else if (oldAppName16.length() < newAppName16.length()) {
                newAppName16 = newAppName16.substring(0, oldAppName16.length());
            }
            String dataStr = ManifestTool.bytesToHexString(data);
            //重定向data 流，用新的AppName 与 package 生成
            dataStr = dataStr.replace(oldAppPackage16 + "30003000", newAppPackage16);
            dataStr = dataStr.replace(oldPermission16 + "30003000", oldPermission16 + pluginNumber);
            dataStr = dataStr.replace(oldAppName16, newAppName16);
            dataStr = dataStr.replace("30 00 30 00 5F".replace(" ", "").toLowerCase(), pluginNumber + "5f");
            data = ManifestTool.hexStringToBytes(dataStr);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * convert a string to a unicode hex string.
     */
    public static String strToUnicode(String s) throws Exception {
        // Each char becomes one little-endian UTF-16 unit in lowercase hex: 'A' (0x41) gives
        // "4100".
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Values up to 128 fit in two hex digits, so a zero high byte is appended; larger
            // values are formatted as four digits and their byte halves are swapped, e.g. 0x4e2d
            // gives "2d4e".
            String s4 = String.format(ch <= 128 ? "%02x" : "%04x", (int) ch);
            if (ch <= 128) {
                str.append(s4 + "00");
            } else {
                String h1 = s4.substring(2, 4);
                String h2 = s4.substring(0, 2);
                str.append(h1);
                str.append(h2);
            }
        }
        return str.toString();
    }


    /**
     * byte[] to hex string
     */
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder("");
        // Empty or null input returns null rather than an empty string, which callers hit as an
        // exception.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }


        for (int i = 0; i < bytes.length; i++) {

            // Masking with 0xFF turns signed bytes into 0 to 255, so 0xF0 gives "f0" instead of a
            // negative value.
            int v = bytes[i] & 0xFF;

            String hv = Integer.toHexString(v);

            // Integer.toHexString drops leading zeros, so 0x0a gives "a" and needs a '0' in front
            // to keep two digits per byte.
            if (hv.length() < 2) {

                sb.append(0);

            }

            sb.append(hv);

        }


        return sb.toString();

    }


    /**
     * hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */

    public static byte[] hexStringToBytes(String hexString) {

        if (hexString == null || hexString.equals("")) {

            return null;

        }


        // Upper case is needed because charToByte looks digits up in an uppercase table.
        hexString = hexString.toUpperCase();

        // An odd-length string loses its last digit, since only whole pairs are converted.
        int length = hexString.length() / 2;

        char[] hexChars = hexString.toCharArray();

        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {

            int pos = i * 2;

            // The first digit of each pair is the high nibble: "3f" becomes "3F", giving 3 << 4 |
            // 15 = 0x3F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));

        }

        return d;

    }


    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */

    private static byte charToByte(char c) {
        // A digit's position in the table is its value, e.g. 'B' sits at index 11.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}

package com.talsavel.jyelves.util;

import android.content.Context;

import com.talsavel.jyelves.bean.AppBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ManifestTool {
    public static boolean ChangeManifest(Context content, String inputpath, String newfullPath, String packagenNme, String pluginstr, String appName){
        try {
            //读文件数据
            InputStream inputStream = content.getResources().getAssets().open(inputpath);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            byte[] resultB = ReplaceManifest(data, packagenNme, pluginstr, appName);
            if (resultB == null){
                return false;
            }

            //写文件新的Manifeat 文件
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
    public static boolean ChangeManifest(Context content, String inputpath, String newfullPath, AppBean bean){
        try {
            //读文件数据
            InputStream inputStream = content.getResources().getAssets().open(inputpath);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            byte[] resultB = ReplaceManifest(data, bean);
            if (resultB == null){
                return false;
            }
            //写文件新的Manifeat 文件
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
    public static boolean ChangeManifest(File bianliang, String packagenNme, String pluginstr, String appName){
        try {

            //读文件数据
            InputStream inputStream = new FileInputStream(bianliang);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            byte[] resultB = ReplaceManifest(data, packagenNme, pluginstr, appName);
            if (resultB == null){
                inputStream.close();
                return false;
            }

            //写文件新的Manifeat 文件
            bianliang.delete();
            if (!bianliang.exists()){
                bianliang.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(bianliang);
            fileOutputStream.write(resultB);
            inputStream.close();
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    public static boolean ChangeManifest(File bianliang, AppBean bean){
        try {
            //读文件数据
            InputStream inputStream = new FileInputStream(bianliang);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            byte[] resultB = ReplaceManifest(data, bean);
            if (resultB == null){
                inputStream.close();
                return false;
            }

            //写文件新的Manifeat 文件
            bianliang.delete();
            if (!bianliang.exists()){
                bianliang.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(bianliang);
            fileOutputStream.write(resultB);
            inputStream.close();
            fileOutputStream.close();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    public static byte[] ReplaceManifest(byte[] data, String packagenNme, String pluginstr, String appName) {
        try {
            String newApppackage = packagenNme;
            String newAppName = appName;
            String mulributInfo = pluginstr;
            //生成新的插件apk
            mulributInfo = ManifestTool.strToUnicode(mulributInfo);
            String newAppName16 = ManifestTool.strToUnicode(newAppName);
            String newApppackage16 = ManifestTool.strToUnicode(newApppackage);
            String oldPermission16 = ManifestTool.strToUnicode("com.tencent.mm.permission.MM_MESSAGE");
            String oldApppackage16 = "63 00 6F 00 6D 00 2E 00 68 00 75 00 69 00 68 00 75 00 2E 00 6D 00 75 00 6C 00 74 00 70 00 6C 00 75 00 67 00 69 00 6E 00".replace(" ", "").toLowerCase();
            String oldhappName16 = "70 00 6C 00 75 00 67 00 69 00 6E 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00".replace(" ", "").toLowerCase();
            //建议两个unicode 一样长
            if (oldhappName16.length() > newAppName16.length()) {
                int bu = oldhappName16.length() - newAppName16.length();
                for (int i = 0; i < bu; i++) {
                    newAppName16 = newAppName16 + "0";
                }
            } else if (oldhappName16.length() < newAppName16.length()) {
                newAppName16 = newAppName16.substring(0, oldhappName16.length());
            }
            String dataStr = ManifestTool.bytesToHexString(data);
            //重定向data 流，用新的AppName 与 package 生成
            dataStr = dataStr.replace(oldApppackage16 + "30003000", newApppackage16);
            dataStr = dataStr.replace(oldPermission16 + "30003000", oldPermission16 + mulributInfo);
            dataStr = dataStr.replace(oldhappName16, newAppName16);
            dataStr = dataStr.replace("30 00 30 00 5F".replace(" ", "").toLowerCase(), mulributInfo + "5f");
            data = ManifestTool.hexStringToBytes(dataStr);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    public static byte[] ReplaceManifest(byte[] data, AppBean bean) {
        try {
            String newApppackage = bean.packageName;
            String newAppName = bean.appName;
            String mulributInfo = bean.packageName.split("multplugin")[1].trim();
            //生成新的插件apk
            mulributInfo = ManifestTool.strToUnicode(mulributInfo);
            newAppName = newAppName.replace(".apk", "").trim();
            String newAppName16 = ManifestTool.strToUnicode(newAppName);
            String newApppackage16 = ManifestTool.strToUnicode(newApppackage);
            String oldPermission16 = ManifestTool.strToUnicode("com.tencent.mm.permission.MM_MESSAGE");
            String oldApppackage16 = "63 00 6F 00 6D 00 2E 00 68 00 75 00 69 00 68 00 75 00 2E 00 6D 00 75 00 6C 00 74 00 70 00 6C 00 75 00 67 00 69 00 6E 00".replace(" ", "").toLowerCase();
            String oldhappName16 = "70 00 6C 00 75 00 67 00 69 00 6E 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00 30 00".replace(" ", "").toLowerCase();
            //建议两个unicode 一样长
            if (oldhappName16.length() > newAppName16.length()) {
                int bu = oldhappName16.length() - newAppName16.length();
                for (int i = 0; i < bu; i++) {
                    newAppName16 = newAppName16 + "0";
                }
            } else if (oldhappName16.length() < newAppName16.length()) {
                newAppName16 = newAppName16.substring(0, oldhappName16.length());
            }
            String dataStr = ManifestTool.bytesToHexString(data);
            //重定向data 流，用新的AppName 与 package 生成
            dataStr = dataStr.replace(oldApppackage16 + "30003000", newApppackage16);
            dataStr = dataStr.replace(oldPermission16 + "30003000", oldPermission16 + mulributInfo);
            dataStr = dataStr.replace(oldhappName16, newAppName16);
            dataStr = dataStr.replace("30 00 30 00 5F".replace(" ", "").toLowerCase(), mulributInfo + "5f");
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
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            String s4 = String.format(ch <= 128 ? "%02x" : "%04x", (int) ch);
            if (ch <= 128) {
                str.append(s4 + "00");
            } else if (s4.length() == 4) {
                String h1 = s4.substring(2, 4);
                String h2 = s4.substring(0, 2);
                str.append(h1);
                str.append(h2);
            } else {
                str.append(s4);
            }
        }
        return str.toString();
    }


    /**
     * byte[] to hex string
     */
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }


        for (int i = 0; i < bytes.length; i++) {

            int v = bytes[i] & 0xFF;

            String hv = Integer.toHexString(v);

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


        hexString = hexString.toUpperCase();

        int length = hexString.length() / 2;

        char[] hexChars = hexString.toCharArray();

        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {

            int pos = i * 2;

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
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}

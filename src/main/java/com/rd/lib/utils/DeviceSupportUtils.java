/*
 * Decides a device support flag (named for all-keyframe use) by checking the uppercased Build
 * hardware, brand and model against a built-in brand/model table and a runtime-added list. A
 * hardware name containing "HI" settles the answer before either list is read. The runtime list is
 * static and process-wide, lasting until clear() drops it. A separate method builds a 15-character
 * numeric id from the lengths of Build fields.
 */
package com.rd.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 全关键帧不支持的机型 和 设备id(可把各种机型的id打印出来测试)
 */
public final class DeviceSupportUtils {

    /** 华为这几款手机不支持 */
    private static String[][] UNSUPPORTED_DEVICES = {
            {"HUAWEI", "HUAWEI P6"},
            {"HUAWEI", "NEXUS"},
            {"HUAWEI", "ALE"},
            {"HUAWEI", "EVA"},
            {"HUAWEI", "VIE"},
            {"HUAWEI", "LON-AL"},
            {"HUAWEI", "MHA-AL"},
            {"HONOR", "STF"},
            {"HONOR", "DUK"},
            {"HONOR", "KNT"},
            {"HONOR", "H60"},
            {"HONOR", "FRD"},
            {"HONOR", "PRA"},
            {"HUAWEI", "MT"},
            {"HUAWEI", "NXT"}};
    /**
     * Runtime-added entries, each stored as brand + "^!___.^" + model; stays null until the first
     * valid add and again after clear().
     */
    private static ArrayList<String> extraUnsupportedDevices = null;

    public static void clear() {
        if (extraUnsupportedDevices != null) {
            extraUnsupportedDevices.clear();
            extraUnsupportedDevices = null;
        }
    }

    /** "品牌^!___.^型号" */
    public static void addUnSupportAllKeyFrameDevice(String brandUpperCase, String modelUpperCase) {
        // Pairs with an empty brand or model are ignored. Callers must pass uppercase text because
        // matching compares against uppercased Build values; e.g. ("ABC","X1") is stored as
        // "ABC^!___.^X1".
        if (!TextUtils.isEmpty(brandUpperCase) && !TextUtils.isEmpty(modelUpperCase)) {
            if (extraUnsupportedDevices == null)
                extraUnsupportedDevices = new ArrayList<String>();
            extraUnsupportedDevices.add(brandUpperCase + "^!___.^" + modelUpperCase);
        }
    }

    /**
     * 是否支持全关键帧
     */
    public static boolean checkSupportAllKeyFrame() {
        boolean result = true;
        // A hardware name containing "HI" decides the result before any brand/model table is
        // consulted.
        String hardware = Build.HARDWARE.toUpperCase(Locale.getDefault());
        if (!TextUtils.isEmpty(hardware) && hardware.contains("HI")) {
            // 海思芯片统一返回false
            result = false;
        } else {
            String brand = Build.BRAND.toUpperCase(Locale.getDefault());
            String model = Build.MODEL.toUpperCase(Locale.getDefault());
            String[] item = null;
            int len = 0;
            // The built-in table is scanned first, and the first match ends the scan.
            if (UNSUPPORTED_DEVICES != null && (len = UNSUPPORTED_DEVICES.length) > 0)
                for (int i = 0; i < len; i++) {
                    // 遍历本地不支持列表
                    item = UNSUPPORTED_DEVICES[i];
                    if (isExists(item, brand, model)) {
                        result = false;
                        break;
                    }
                }

            // 遍历外部添加的不支持列表
            if (result && extraUnsupportedDevices != null && (len = extraUnsupportedDevices.size()) > 0) {
                item = null;
                for (int i = 0; i < len; i++) {
                    try {
                        // The separator is regex-escaped because ^ and . are metacharacters;
                        // "ABC^!___.^X1" splits back into {"ABC","X1"}.
                        item = extraUnsupportedDevices.get(i).split("\\^!___\\.\\^");
                    } catch (Exception ex) {
                    }
                    if (isExists(item, brand, model)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断是否存在
     */
    public static boolean isExists(String[] item, String brandUpperCase, String modelUpperCase) {
        if (item != null) {
            // The brand must match exactly, while the model only needs to contain the entry's
            // text, so entry {"ABC","X1"} matches model "ABC X1-PRO".
            if (item[0].equals(brandUpperCase) && modelUpperCase.contains(item[1]))
                return true;
        }
        return false;
    }

    /**
     * Builds "35" followed by one digit per Build field, each being that field's length mod 10,
     * for 15 characters in all; e.g. a 6-letter BRAND adds 6 and a 12-letter MANUFACTURER adds 2.
     * Identical Build values always give the same id.
     */
    public static String getDeviceID() {
        StringBuilder s = new StringBuilder();

        s.append("35");
        s.append(Build.BOARD.length() % 10);
        s.append(Build.BRAND.length() % 10);

        s.append(Build.CPU_ABI.length() % 10);

        s.append(Build.DEVICE.length() % 10);

        s.append(Build.DISPLAY.length() % 10);

        s.append(Build.HOST.length() % 10);

        s.append(Build.ID.length() % 10);

        s.append(Build.MANUFACTURER.length() % 10);

        s.append(Build.MODEL.length() % 10);

        s.append(Build.PRODUCT.length() % 10);

        s.append(Build.TAGS.length() % 10);

        s.append(Build.TYPE.length() % 10);

        s.append(Build.USER.length() % 10);

        return s.toString();
    }
}

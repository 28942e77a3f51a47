/*
 * Checks how DeviceSupportUtils decides keyframe support and builds a device ID, faking the
 * device's brand, model and hardware through Robolectric's ShadowBuild. Each test sets the three
 * fields with device() and then reads the static results. Devices added at runtime are static
 * state, so they are cleared after every test.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceSupportUtilsTest {

    /**
     * Without this, an entry added by one test would still mark the device unsupported in later
     * tests.
     */
    @After
    public void clearExtraDevices() {
        DeviceSupportUtils.clear();
    }

    /**
     * All three fields are set together, so nothing from an earlier call carries over into the
     * next check.
     */
    private static void device(String brand, String model, String hardware) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        ShadowBuild.setHardware(hardware);
    }

    @Test
    public void checkSupportAllKeyFrameFollowsBuiltInListAndHardware() {
        // The lowercase brand and model are still expected to hit the built-in list, and the
        // "kirin" hardware does not rescue the device.
        device("huawei", "eva-l09", "kirin");
        assertFalse(DeviceSupportUtils.checkSupportAllKeyFrame());
        // The same phone is expected to lose support once its hardware reads "hi3660", and to
        // regain it with "tensor".
        device("Google", "Pixel 8", "hi3660");
        assertFalse(DeviceSupportUtils.checkSupportAllKeyFrame());
        device("Google", "Pixel 8", "tensor");
        assertTrue(DeviceSupportUtils.checkSupportAllKeyFrame());
    }

    @Test
    public void addedDeviceIsUnsupportedUntilClear() {
        device("Xiaomi", "Mi 9", "qcom");
        // An empty model is expected to match nothing, while "MI" is expected to cover the model
        // "Mi 9" despite the different letter case.
        DeviceSupportUtils.addUnSupportAllKeyFrameDevice("XIAOMI", "");
        assertTrue(DeviceSupportUtils.checkSupportAllKeyFrame());
        DeviceSupportUtils.addUnSupportAllKeyFrameDevice("XIAOMI", "MI");
        assertFalse(DeviceSupportUtils.checkSupportAllKeyFrame());
        DeviceSupportUtils.clear();
        assertTrue(DeviceSupportUtils.checkSupportAllKeyFrame());
    }

    @Test
    public void getDeviceIdHasOneDigitPerBuildFieldLength() {
        device("HUAWEI", "EVA-L09", "kirin");
        String id = DeviceSupportUtils.getDeviceID();
        // "35" and 13 more digits: the six-letter brand "HUAWEI" is expected at index 3 and the
        // seven-character model "EVA-L09" at index 10.
        assertEquals(15, id.length());
        assertTrue(id, id.matches("35\\d{13}"));
        assertEquals('6', id.charAt(3));
        assertEquals('7', id.charAt(10));
    }
}

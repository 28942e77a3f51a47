/*
 * Runs a walk-through of the library inside Robolectric. It prints the device checks, writes and
 * reads a note under the app's external files folder, and unzips an archive into a subfolder and
 * lists it. Finally it deletes the extracted files and confirms they are gone. Build fields come
 * from -Dbrand, -Dmodel and -Dhardware. The archive path comes from -Dzip.
 */
package com.rd.lib.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The library's example: plays an app that calls it, on Robolectric's stand-in device and app.
 * Its name keeps it out of `mvn test`; run it with
 * {@code mvn -q test -Dtest=Example -Dzip=archive.zip [-Dbrand=.. -Dmodel=.. -Dhardware=..]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws IOException {
        // Only the properties that were passed override Robolectric's default build values, so the
        // checks can be tried for any mix of fields.
        if (System.getProperty("brand") != null) ShadowBuild.setBrand(System.getProperty("brand"));
        if (System.getProperty("model") != null) ShadowBuild.setModel(System.getProperty("model"));
        if (System.getProperty("hardware") != null) ShadowBuild.setHardware(System.getProperty("hardware"));
        System.out.println("Supports all keyframes: " + DeviceSupportUtils.checkSupportAllKeyFrame());
        System.out.println("Device ID: " + DeviceSupportUtils.getDeviceID());

        // With storage mounted, getExternalFilesDirEx returns the app's own external files folder
        // rather than the fallback under the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = FileUtils.getExternalFilesDirEx(RuntimeEnvironment.getApplication(), "example");
        String note = new File(dir, "note.txt").getPath();
        FileUtils.writeText2File("Hello from the example app.\n", note);
        System.out.println("Note exists: " + FileUtils.isExist(note) + "; it reads: " + FileUtils.readTxtFile(note));

        File out = new File(dir, "unzipped");
        try {
            // With no -Dzip the path is empty. Any IOException from unzip or from walking the
            // output is printed, so the cleanup below still runs.
            System.out.println("Unzipped to: " + FileUtils.unzip(System.getProperty("zip", ""), out.getPath()));
            // Files.walk holds directory handles open, so it is closed by try-with-resources
            // before the tree is deleted.
            try (Stream<Path> files = Files.walk(out.toPath())) {
                files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + out.toPath().relativize(f)));
            }
        } catch (IOException e) {
            System.out.println("Unzip failed: " + e);
        }
        FileUtils.deleteAll(out);
        // This passes whether deleteAll removed the folder itself or only emptied it; list() is
        // reached only when the folder still exists.
        System.out.println("Removed the unzipped files: " + (!out.exists() || out.list().length == 0));
    }
}

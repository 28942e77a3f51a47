/*
 * Tests FileUtils against real files in a JUnit temporary folder, with Robolectric supplying the
 * Android context and storage state. The zip() helper builds archives on the fly for unzip() to
 * extract. The isOpen() helper checks /proc/self/fd to confirm that extraction released the
 * archive. The tests cover several areas: existence checks, text round-trips, folder creation with
 * a .nomedia marker, unzip output and escape rejection, recursive delete, and the choice of
 * external folder.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * A fresh folder is made for each test and deleted afterwards, so archives and outputs never
     * leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip whose entries alternate name and content; a null content makes a directory entry. */
    private File zip(String name, String... entries) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in name/content pairs; an odd count would read past the array's end at
            // i + 1.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Whether this process still holds the file open (Linux's /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // Links in /proc/self/fd point at canonical paths, so the file is canonicalised first, or
        // a symlinked temporary path would never match.
        Path path = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    // A descriptor can close between listing and reading its link, which throws;
                    // it is then counted as not matching.
                    return false;
                }
            });
        }
    }

    @Test
    public void isExistNeedsContentAndDeletesEmptyFile() throws IOException {
        assertFalse(FileUtils.isExist(""));
        assertFalse(FileUtils.isExist(new File(tmp.getRoot(), "missing").getPath()));
        File empty = tmp.newFile("empty");
        // A zero-length file counts as missing, and isExist is expected to delete it as a side
        // effect.
        assertFalse(FileUtils.isExist(empty.getPath()));
        assertFalse(empty.exists());
        File full = tmp.newFile("full");
        Files.write(full.toPath(), new byte[]{1});
        assertTrue(FileUtils.isExist(full.getPath()));
    }

    @Test
    public void writtenTextIsReadBack() throws IOException {
        String path = new File(tmp.getRoot(), "note.txt").getPath();
        // The round trip trims leading spaces, turns "\r\n" into "\n" and drops trailing blank
        // lines, so "  first\r\nsecond\n\n" reads back as "first\nsecond".
        assertTrue(FileUtils.writeText2File("  first\r\nsecond\n\n", path));
        assertEquals("first\nsecond", FileUtils.readTxtFile(path));
        assertNull(FileUtils.readTxtFile(new File(tmp.getRoot(), "missing").getPath()));
        assertNull(FileUtils.readTxtFile(tmp.newFile("empty").getPath()));
        // The parent folder "no" does not exist, and writing is expected to fail rather than
        // create it.
        assertFalse(FileUtils.writeText2File("x", new File(tmp.getRoot(), "no/dir.txt").getPath()));
    }

    @Test
    public void buildFileMakesParentWithNomediaOrTheFolderItself() {
        // With false the path names a file: folders a/b are created with a .nomedia marker, but
        // c.txt itself is not.
        File target = FileUtils.buildFile(new File(tmp.getRoot(), "a/b/c.txt").getPath(), false);
        assertTrue(new File(target.getParentFile(), ".nomedia").isFile());
        assertFalse(target.exists());
        // With true the whole path is made as a folder.
        File dir = FileUtils.buildFile(new File(tmp.getRoot(), "d/e").getPath(), true);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void unzipExtractsNestedFilesAndReturnsFirstDirectory() throws IOException {
        // The archive's first entry is the directory "root/", so unzip is expected to return
        // out/root as its result path.
        File archive = zip("pack.zip", "root/", null, "root/a.txt", "alpha", "root/sub/b.txt", "beta");
        File out = new File(tmp.getRoot(), "out");
        String result = FileUtils.unzip(archive.getPath(), out.getPath());
        assertEquals(new File(out, "root"), new File(result));
        assertEquals("alpha", read(new File(out, "root/a.txt")));
        assertEquals("beta", read(new File(out, "root/sub/b.txt")));
        // The archive must be closed after extraction, not left for the garbage collector.
        assertFalse(isOpen(archive));
    }

    @Test
    public void unzipWithoutTargetOrDirectoryEntryUsesFolderNamedAfterArchive() throws IOException {
        File archive = zip("flat.zip", "x/y.txt", "why");
        // There is no directory entry and the target is empty, so output is expected in tmp/flat,
        // beside the archive and named after it without ".zip".
        String result = FileUtils.unzip(archive.getPath(), "");
        File expected = new File(tmp.getRoot(), "flat");
        assertEquals(expected.getPath(), result);
        assertEquals("why", read(new File(expected, "x/y.txt")));
    }

    @Test
    public void unzipRejectsEntryOutsideTarget() throws IOException {
        // The entry "../x" would resolve to tmp/x, outside "out", so unzip must throw and must not
        // write it.
        File archive = zip("evil.zip", "ok.txt", "fine", "../x", "evil");
        File out = new File(tmp.getRoot(), "out");
        try {
            FileUtils.unzip(archive.getPath(), out.getPath());
            fail("expected IOException");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }

    @Test
    public void deleteAllEmptiesTheTree() throws IOException {
        File top = tmp.newFolder("top");
        // The tree mixes a nested file, a top-level file and an empty folder, so deletion must
        // handle every kind.
        tmp.newFolder("top", "sub", "empty");
        Files.write(new File(top, "sub/f.txt").toPath(), new byte[]{1});
        Files.write(new File(top, "g.txt").toPath(), new byte[]{1});
        FileUtils.deleteAll(top.getPath());
        assertFalse(top.exists());
        // A null file and an empty path are expected to return quietly.
        FileUtils.deleteAll((File) null);
        FileUtils.deleteAll("");
    }

    @Test
    public void getExternalFilesDirExUsesAppFolderOnlyWhenMounted() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File mounted = FileUtils.getExternalFilesDirEx(context, "notes");
        assertTrue(mounted.isDirectory());
        assertEquals(context.getExternalFilesDir("notes"), mounted);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When unmounted, the expected result is the named folder under the external storage root,
        // not the app folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "notes"),
                FileUtils.getExternalFilesDirEx(context, "notes"));
    }
}

/*
 * Static file helpers for an Android app: existence checks that delete zero-length files, UTF-8
 * text reading and writing, folder creation with a .nomedia marker, zip extraction, recursive
 * deletion and external-storage folder lookup. unzip relies on checkEntryPath to keep each entry
 * inside the destination, and on buildFile to create parent folders before writing. Most methods
 * report failure through null or false and print stack traces rather than throwing; unzip instead
 * propagates IOException.
 */
package com.rd.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * 文件是否存在，空文件会被删除
     *
     * @param fileDir
     * @return 存在
     */
    public static boolean isExist(String fileDir) {
        // Has a side effect: an existing zero-length file is deleted and reported as absent, so
        // later calls also return false. An empty path returns false.
        boolean result = false;
        if (!TextUtils.isEmpty(fileDir)) {
            File file = new File(fileDir);
            if (file.exists()) {
                if (file.length() > 0) {
                    result = true;
                } else {
                    file.delete();
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * txt文本转成string
     */
    public static String readTxtFile(String openFilePath) {
        try {
            // Returns null for an empty path, a missing or empty file, or any read error.
            if (TextUtils.isEmpty(openFilePath)) return null;
            String encoding = "UTF-8";
            File file = new File(openFilePath);
            if (!file.exists() || file.length() == 0) return null;

            StringBuffer sb = new StringBuffer();
            InputStream instream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(instream, encoding);
            BufferedReader bufferedReader = new BufferedReader(reader);
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets "\n" back, and the trim below drops the final newline plus
                    // any leading or trailing whitespace, so "a\n b \n" becomes "a\n b".
                    sb.append(line).append("\n");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                instream.close();
                reader.close();
                bufferedReader.close();
            }
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建目录，或为文件创建所在目录
     **/
    public static File buildFile(String fileName, boolean isDir) {
        File target = new File(fileName);
        // With isDir the whole path is created as folders; otherwise only the parent chain is
        // created, and the target file itself is not.
        if (isDir) {
            target.mkdirs();
        } else {
            File parentFolder = target.getParentFile();
            // The .nomedia marker is only written when this call creates the parent; an already
            // existing folder is left as it is.
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
                //不让android该目录下的多媒体文件 即在相册里不显示该文件夹
                File fNomedia = new File(parentFolder, ".nomedia");
                if (!fNomedia.exists()) {
                    try {
                        fNomedia.createNewFile();
                    } catch (IOException ex) {
                    }
                }

                // Only in this branch is the returned File rebuilt from its absolute path;
                // otherwise the File built from fileName is returned unchanged.
                target = new File(target.getAbsolutePath());
            }
        }
        return target;
    }

    /**
     * 解压到一个文件夹，返回解压后的路径
     *
     * @param zipFilePath 压缩文件路径
     * @param targetPath  指定路径,为空则解压到压缩文件同名目录
     * @return 第一个目录项的路径，没有目录项时返回解压目录
     */
    @SuppressLint("NewApi")
    public static String unzip(String zipFilePath, String targetPath) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        ZipFile zipFile = null;
        String destDirPath = "";
        String finalPath = "";
        try {
            zipFile = new ZipFile(zipFilePath);
            if (TextUtils.isEmpty(targetPath)) {
                // Without a target, the archive's path minus its last extension is used, e.g.
                // "/sd/pack.zip" extracts into "/sd/pack".
                destDirPath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
            } else {
                destDirPath = targetPath;
            }
            Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
            if (null != entryEnum) {
                ZipEntry zipEntry = null;
                boolean isFirst = true;
                while (entryEnum.hasMoreElements()) {
                    zipEntry = entryEnum.nextElement();
                    // Validation runs before anything is written for the entry. An escaping name
                    // aborts with IOException and leaves earlier entries already extracted.
                    checkEntryPath(destDirPath, zipEntry.getName());
                    if (zipEntry.isDirectory()) {
                        String dirPath = destDirPath.endsWith("/") ? destDirPath + zipEntry.getName() : destDirPath + File.separator
                                + zipEntry.getName();
                        // Directory entries are not created here. Only the first one's path is
                        // kept as the return value, e.g. entry "pack/" under "/sd/pack" yields
                        // "/sd/pack/pack/"; folders for files come from buildFile.
                        if (isFirst) {
                            finalPath = dirPath;
                            isFirst = false;
                        }
                        continue;
                    }
                    // Zero-size entries are created as empty files.
                    if (zipEntry.getSize() > 0) {
                        File targetFile = buildFile(destDirPath + File.separator + zipEntry.getName(), false);
                        // Both streams are closed after each entry; the finally block closes the
                        // last ones, still open if an entry failed, and the archive itself.
                        os = new BufferedOutputStream(new FileOutputStream(targetFile));
                        is = zipFile.getInputStream(zipEntry);
                        byte[] buffer = new byte[4096];
                        int readLen = 0;
                        // read returns -1 at the end of the entry, which ends the copy.
                        while ((readLen = is.read(buffer, 0, buffer.length)) >= 0) {
                            os.write(buffer, 0, readLen);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    } else {
                        buildFile(destDirPath + File.separator + zipEntry.getName(), false).createNewFile();
                    }
                }
            }
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
            if (zipFile != null)
                zipFile.close();
        }
        // Archives without directory entries return the extraction folder itself.
        if (!TextUtils.isEmpty(finalPath)) {
            return finalPath;
        } else {
            return destDirPath;
        }
    }

    /**
     * 确认压缩项解压后仍位于解压目录内
     */
    private static void checkEntryPath(String destDirPath, String entryName) throws IOException {
        // Canonical forms resolve ".." segments and symbolic links, so "../x" under "/sd/pack"
        // becomes "/sd/x" and is rejected.
        File destDir = new File(destDirPath).getCanonicalFile();
        File target = new File(destDir, entryName).getCanonicalFile();
        String base = destDir.getPath();
        // The trailing separator stops a sibling such as "/sd/package" from passing a prefix test
        // against "/sd/pack".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!target.equals(destDir) && !target.getPath().startsWith(base)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * 递归删除文件夹
     */
    public static void deleteAll(File file) {
        if (file == null) return;
        try {
            // Plain files and empty folders are deleted directly. An unreadable folder makes
            // list() return null and falls through to the code below.
            if (file.isFile() || (file.list() != null && file.list().length == 0)) {
                file.delete();
                return;
            }

            File[] fileList = file.listFiles();
            // The children are visited only when file.length() is above zero; the folder itself
            // is deleted once they are gone.
            if (fileList != null && file.length() > 0) {
                for (File child : fileList) {
                    deleteAll(child);
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除文件夹
     */
    public static void deleteAll(String filePath) {
        // An empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            deleteAll(new File(filePath));
        }

    }

    /**
     * 把字符串写入文件
     */
    public static boolean writeText2File(String text, String filePath) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(filePath))
                return result;

            // The file is truncated and overwritten. Its parent folder must already exist;
            // otherwise the FileNotFoundException is printed and false is returned.
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // True only once the bytes were written and the stream closed without error.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机外部存储私有目录
     * e.g. mnt/sdcard/Android/data/package_name/files/folderName
     */
    public static File getExternalFilesDirEx(Context context, String folderName) {
        File dirFile = null;
        // Prefers the app-specific external folder when storage is mounted and the platform
        // returns an existing directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirFile = context.getExternalFilesDir(folderName);
            if (dirFile != null && dirFile.isDirectory()) {
                return dirFile;
            }
        }
        // The fallback is folderName under the shared external storage root; this File is neither
        // created nor checked here.
        return new File(Environment.getExternalStorageDirectory(), folderName);
    }
}

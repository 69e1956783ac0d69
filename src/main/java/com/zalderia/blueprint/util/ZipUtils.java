/*
 * Extracts a zip archive, read either from a stream or from a file path, into a target directory.
 * It first writes the accepted entries under a sibling staging folder named by tempPath, then
 * renames that folder to the target. Both unzip methods follow this staging-then-rename flow, so
 * the target name is only ever produced by the final rename. Entries whose names contain ".." are
 * skipped. An archive left with no entries, or a rename that does not succeed, ends in an
 * IOException.
 */
package com.zalderia.blueprint.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Builds the staging folder path by appending ".tmp" to the target, e.g. "out/pkg" becomes
     * "out/pkg.tmp"; both unzip methods write there first.
     */
    public static String tempPath(String zipPath) {
        return zipPath + ".tmp";
    }

    /**
     * 先解压到临时目录，成功后再重命名为目标目录
     */
    public static boolean unzip(InputStream inputStream, String unzipFolder) throws IOException {
        // The caller's inputStream is closed in the finally block whatever happens, so it cannot
        // be read again after this call; the method either returns true or throws, and never
        // returns false.
        boolean rename = false;
        BufferedOutputStream outputStream = null;

        ZipInputStream zis = null;
        boolean hasEntry = false;
        try {
            String tempPath = tempPath(unzipFolder);
            File tempFolder = new File(tempPath);

            // A staging folder left by an earlier call that threw before renaming is deleted
            // first, so its files do not end up in this result.
            if (tempFolder.exists()) {
                FileUtil.deleteDirectory(tempFolder);
            }
            tempFolder.mkdirs();

            zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Skipped entries do not set hasEntry, so an archive whose entries all contain
                // ".." is reported as invalid below.
                if (entry.getName().contains("..") || entry.getName().contains("../")) {
                    continue;
                }

                // Directory entries count too but create nothing, since only file entries make
                // their parent folders; an archive holding only directory entries passes the check
                // below and yields an empty staging folder.
                hasEntry = true;
                File uncompressedFile = new File(tempFolder, entry.getName());
                if (!entry.isDirectory()) {

                    // 如果目录不存在，生成目录
                    uncompressedFile.getParentFile().mkdirs();

                    // One stream per file entry, closed inside the loop; the variable is also
                    // handed to IoUtils.closeStream in finally, which covers a copy interrupted by
                    // an exception.
                    outputStream = new BufferedOutputStream(new FileOutputStream(uncompressedFile));
                    int readedBytes = 0;
                    byte[] buf = new byte[8 * 1024];
                    // read returns -1 at the end of the current entry, which ends the copy before
                    // getNextEntry moves on to the next one.
                    while ((readedBytes = zis.read(buf)) > 0) {
                        outputStream.write(buf, 0, readedBytes);
                    }
                    outputStream.flush();
                    outputStream.close();
                }
            }

            zis.closeEntry();

            // Thrown inside try so the finally block still closes the streams; the staging folder
            // stays until the next call deletes it.
            if (!hasEntry) {
                throw new IOException("invalid zip!");
            }

            // renameTo reports failure by returning false instead of throwing; that false becomes
            // an IOException only after the streams are closed.
            rename = tempFolder.renameTo(new File(unzipFolder));
        } finally {
            IoUtils.closeStream(outputStream);
            IoUtils.closeStream(inputStream);
            IoUtils.closeStream(zis);
        }

        if (!rename) {
            throw new IOException("解压缩失败");
        }
        return rename;
    }

    /**
     * 先解压到临时目录，成功后再重命名为目标目录
     */
    public static boolean unzipFile(String zipPath, String unzipFolder) throws IOException {

        // With an empty zip path or target folder nothing is extracted and true is returned,
        // whereas the stream variant throws whenever extraction does not finish.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(unzipFolder)) {
            return true;
        }

        ZipFile f = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream in = null;

        try {
            // ZipFile lists entries from the archive's index rather than scanning a stream as
            // unzip does, and each entry is read through its own input stream; the ZipFile itself
            // is closed in finally.
            f = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = f.entries();

            String tempPath = tempPath(unzipFolder);
            File tempFolder = new File(tempPath);

            if (tempFolder.exists()) {
                FileUtil.deleteDirectory(tempFolder);
            }
            tempFolder.mkdirs();

            ZipEntry entry;
            boolean hasEntry = false;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();

                if (entry.getName().contains("..") || entry.getName().contains("../")) {
                    continue;
                }

                File uncompressedFile = new File(tempFolder, entry.getName());

                // Set only after the ".." filter, so, as in unzip, skipped entries do not count
                // and directory entries do.
                hasEntry = true;

                if (!entry.isDirectory()) {

                    // 如果目录不存在，生成目录
                    uncompressedFile.getParentFile().mkdirs();

                    outputStream = new BufferedOutputStream(new FileOutputStream(uncompressedFile));
                    int readedBytes = 0;
                    byte[] buf = new byte[8 * 1024];
                    in = new BufferedInputStream(f.getInputStream(entry));
                    // Each entry's input stream is closed right after its copy; the last one
                    // assigned is also passed to IoUtils.closeStream in finally.
                    while ((readedBytes = in.read(buf)) > 0) {
                        outputStream.write(buf, 0, readedBytes);
                    }
                    outputStream.flush();
                    outputStream.close();
                    in.close();
                }
            }

            if (!hasEntry) {
                throw new IOException("invalid zip!");
            }

            // A false result from renameTo is thrown as IOException, and the finally block still
            // closes the ZipFile.
            boolean rename = tempFolder.renameTo(new File(unzipFolder));

            if (!rename) {
                throw new IOException("解压缩失败");
            } else {
                return rename;
            }
        } finally {
            IoUtils.closeStream(outputStream);
            IoUtils.closeStream(in);
            if (f != null) {
                f.close();
            }
        }
    }
}

/*
 * Writes each given file as a flat zip entry named by its file name, copying in 4 KB chunks.
 */
package xyz.belnenix.cloudpos.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

    /**
     * 将文件打进 zipFile，条目名为文件名本身
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[4096];
            for (File file : resFileList) {
                // Directories are dropped from entry names, so two files with the same name make
                // putNextEntry throw ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        } finally {
            // finally closes each input and the zip even when a copy fails, leaving a partial
            // archive.
            zos.close();
        }
    }
}

/*
 * Static helpers for local files and external storage. They read a file into memory with an
 * optional size cap, resolve a relative path against another file's directory, recognise file:
 * URLs, test file existence and report whether storage is mounted.
 */
package com.brivitro.classic;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Returns null when fileName is null. Otherwise it reads the file into memory (the whole file
     * if limit ≤ 0) and closes it even when reading throws.
     */
    static ByteArrayInputStream readFileStream(String fileName, int limit) throws IOException {
        byte[] bytes = null;
        if (fileName != null) {
            FileInputStream fis = new FileInputStream(fileName);
            try {
                bytes = readStream(fis, limit);
            } finally {
                fis.close();
            }
        }
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        return null;
    }

    public static String resolvePath(String filePath, String context) {
        String newPath = "";
        if (filePath != null) {
            if (isFileUrl(filePath)) {
                return filePath;
            }
            if (context != null) {
                newPath = "";
                // Joins filePath onto context's directory: "b.png" with "/data/x/page.html" gives
                // "/data/x/b.png". The result is "" when filePath is null, context is null, or
                // context's only separator sits at index 0.
                int lastIndexOfSeparator = context.lastIndexOf(File.separator);
                if (lastIndexOfSeparator > 0) {
                    newPath = context.substring(0, lastIndexOfSeparator + 0);
                }
            }
            if (newPath != null && newPath.length() > 0) {
                newPath = newPath + File.separator + filePath;
            } else {
                newPath = "";
            }
        }
        return newPath;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Storage mounted read-only still counts as available here, unlike in
        // isExternalStorageWritable.
        if (!"mounted".equals(state) && !"mounted_ro".equals(state)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isFileUrl(String fileUrl) {
        // The length check keeps substring(0, 5) in range, and the "file:" prefix is matched
        // case-insensitively.
        if (fileUrl != null && fileUrl.length() > 4 && "file:".equalsIgnoreCase(fileUrl.substring(0, 5))) {
            return true;
        } else {
            return false;
        }
    }

    private static byte[] readStream(InputStream in, int lim) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (true) {
            int bytes = in.read(buf);
            if (bytes == -1) {
                break;
            }
            bos.write(buf, 0, bytes);
            

            // The cap is checked only after a whole chunk is written, so the result can exceed
            // lim: lim 100 with a 9000-byte file can return 8192 bytes.
            if (lim > 0 && bos.size() >= lim) {
                break;
            }
        }
        byte[] result = bos.toByteArray();
        return result;
    }

    public static boolean isExternalStorageWritable() {
        boolean writable; 
        label0: { 
            // Only the fully mounted state counts as writable; read-only mounting yields false.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                break label0; 
            }
            writable = true;
            return writable;
        }
        writable = false;
        return writable;
    }

    public static boolean fileExists(String filePath) {
        boolean exists = false;

        if (filePath != null && filePath.length() > 0) {
            filePath = filePath.replaceFirst("file://", "/");
            File file = new File(filePath);
            if (file.exists()) {
                exists = true;
            } else {
                exists = false;
            }
        }
        return exists;
    }

    public static String withTrailingSeparator(String dirPath) {
    	String contextDirPath = null;
        if (dirPath != null) {
            // Appends a separator unless the path already ends with one, and null maps to a bare
            // separator. An empty path comes back unchanged, because lastIndexOf gives -1, which
            // equals length - 1.
            if (dirPath.lastIndexOf(File.separatorChar) != dirPath.length() - 1) {
                contextDirPath = dirPath + File.separator;
            } else {
                contextDirPath = dirPath;
            }
        } else {
            contextDirPath = File.separator;
        }
        return contextDirPath;
    }
}

/*
 * Two file-system helpers: a free-space query through StatFs, and a static call that opens one
 * path's permissions to all users.
 */
package com.dorrinex;

import android.os.StatFs;

import java.io.File;

public class FileUtils {
    /**
     * Free bytes available to the app on the file system that holds dir.
     */
    public long getAvaibleSizeOf(String dir) {
        StatFs stat = new StatFs(dir);
        return stat.getAvailableBytes();
    }

    /**
     * Makes the path readable, writable and executable for everyone.
     */
    public static void makeFileAccessable(String path) {
        File file = new File(path);
        // Passing false for ownerOnly applies each bit to every user, not just the owner.
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }
}

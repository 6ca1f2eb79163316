/*
 * Takes a one-time snapshot of the total and available bytes on the file system holding a given
 * path, read through StatFs in fromFile; the values do not update later.
 */
package com.fentenix.network2;

import android.os.StatFs;

import java.io.File;

/**
 * 获取存储状态的类.
 */
public class StorageInfo {
    // 文件句柄
    private File file;
    // 总字节数
    private long totalBytes;
    // 可用字节数
    private long availableBytes;

    public void setFile(File file) {
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public void setAvailableBytes(long availableBytes) {
        this.availableBytes = availableBytes;
    }

    /**
     * 获取存储状态
     */
    public static StorageInfo fromFile(File file) {
        StorageInfo ret = new StorageInfo();
        ret.setFile(file);
        // 区块大小.
        long blockSize;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // blockSize is a long, so the products below are computed in long arithmetic: 4096 ×
            // 1,000,000 blocks is 4,096,000,000 bytes, more than an int can hold.
            blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            // Available blocks are those free for apps, which can be fewer than all free blocks.
            long availableBlocks = statFs.getAvailableBlocks();
            ret.setTotalBytes(blockSize * totalBlocks);
            ret.setAvailableBytes(blockSize * availableBlocks);
        } catch (Exception e) {
            // Any failure, including a null file or a missing path, leaves both counts at 0, so a
            // total of 0 means the size could not be read.
            ret.setAvailableBytes(0);
            ret.setTotalBytes(0);
        }

        return ret;
    }

    @Override
    public final String toString() {
        // Prints available bytes first, then total bytes.
        return String.format("[%s : %d / %d]", file == null ? "NULL" : file.getAbsolutePath(), getAvailableBytes(), getTotalBytes());
    }
}

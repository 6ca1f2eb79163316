/*
 * Writes a download to a file through a buffer of up to one bucket, BUCKET_SIZE bytes, that starts
 * at a given offset. write fills the buffer and counts bytes in the bucket. flush hands run to the
 * executor, and run flushes the buffer under the file monitor and resets the count on success. A
 * flush failure is stored and thrown again by the next write or flush. isFull and isFlushing let
 * callers decide when to flush and when a flush is still pending.
 */
package com.lorrelix.apkmanager.task;

import com.lorrelix.apkmanager.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;

class BucketOutputStream extends OutputStream implements Runnable{

    private static final int BUCKET_SIZE = 1*1024*1024; // 1Mb
    private static final String LOG_TAG = "downloader";
    /**
     * Guards the flushing flag and the bucket count between writer and flush threads.
     */
    private final Object lock = new Object();
    /**
     * Opened in "rwd" mode, so content written through it is synced to the device.
     */
    private final RandomAccessFile file;
    private final ExecutorService executor;
    private volatile Boolean flushing = false;
    private volatile long bytesInBucket;
    private volatile BufferedOutputStream bufferedOutput;
    /**
     * Set by a failed background flush and thrown by every later write or flush.
     */
    private volatile IOException flushError;

    BucketOutputStream(File file, ExecutorService executor,long offset) throws Exception {
        this.file = new RandomAccessFile(file, "rwd");
        seekTo(offset);
        this.executor = executor;
        Logger2.log(LOG_TAG,hashCode() + ":create a new bucket!"
        );
    }

    boolean isFull(int sofar) {
        boolean result;
        synchronized (lock) {
            // Example: with 1,000,000 bytes buffered, adding 100,000 exceeds 1,048,576, so this
            // returns true.
            result = bytesInBucket + sofar > BUCKET_SIZE;
            Logger2.log(LOG_TAG,hashCode() + ":Get full: " +result
            );
        }
        return result;
    }

    void seekTo(long offset) throws IOException {
        // Locks the same monitor as run, so a seek cannot move the position during a background
        // flush.
        synchronized (file){
            file.seek(offset);
            Logger2.log(LOG_TAG,hashCode() +":clean and seek!");
        }
    }

    public synchronized boolean isFlushing() {
        boolean flushing;
        synchronized (lock) {
            flushing = this.flushing;
        }
        return flushing;
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Single-byte writes are refused; only array writes are counted.
        throw new RuntimeException("can't invoke this method.");
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (flushError != null) {
            throw flushError;
        }
        if (bufferedOutput == null) {
            // Created lazily over the same descriptor, so output starts at the offset seekTo set;
            // its buffer matches the bucket size.
            bufferedOutput = new BufferedOutputStream(new FileOutputStream(file.getFD()), BUCKET_SIZE);
        }
        bufferedOutput.write(buffer, offset, count);
        bytesInBucket += count;
        Logger2.log(LOG_TAG,hashCode() + ":write: ," +
                " sofar:" + bytesInBucket +
                ", bucket: " + BUCKET_SIZE
        );
    }


    @Override
    public void run(){
        synchronized (file) {
            try {
                // The background flush pushes the buffered bytes to the file under the file
                // monitor.
                bufferedOutput.flush();
            } catch (IOException e) {
                flushError = e;
                e.printStackTrace();
            } finally {
                Logger2.log(LOG_TAG,hashCode() + ":flush");
                synchronized (lock) {
                    flushing = false;
                    if (flushError == null) {
                        // The count resets only after a successful flush, so after a failure
                        // isFull keeps reporting a full bucket.
                        bytesInBucket = 0;
                    }
                }
            }

        }
    }

    @Override
    public void flush() throws IOException {
        if (flushError != null) {
            throw flushError;
        }
        // Nothing is scheduled for an empty bucket, and flushing stays false.
        if (bytesInBucket != 0) {
            synchronized (lock) {
                flushing = true;
                executor.submit(this);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered stream writes any remaining bytes synchronously before the file is
        // closed.
        bufferedOutput.close();
        file.close();
        Logger2.log(LOG_TAG,hashCode() + ":close");
    }
}

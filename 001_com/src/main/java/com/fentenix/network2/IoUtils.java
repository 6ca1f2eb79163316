/*
 * Closes one I/O object of any supported type without throwing, and reports through a boolean
 * whether it was closed.
 */
package com.fentenix.network2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {
    /**
     * Returns true only after closing an InputStream, OutputStream, Reader, Writer or
     * RandomAccessFile. A null, any other type, or an IOException gives false.
     */
    public static boolean closeQuietly(Object cb) {
        if(cb == null)
            return false;

        try {
            if(cb instanceof InputStream) {
                ((InputStream) cb).close();
                return true;
            }
            if(cb instanceof OutputStream) {
                ((OutputStream) cb).close();
                return true;
            }
            if(cb instanceof Reader) {
                ((Reader) cb).close();
                return true;
            }
            if(cb instanceof Writer) {
                ((Writer) cb).close();
                return true;
            }
            if(cb instanceof RandomAccessFile) {
                ((RandomAccessFile) cb).close();
                return true;
            }

            return false;
        } catch(IOException ioe){
            return false;
        }
    }
}

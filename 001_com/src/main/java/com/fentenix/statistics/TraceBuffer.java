package com.fentenix.statistics;

import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TraceBuffer implements Iterable {
    private ConcurrentLinkedQueue entries = null;
    private AtomicInteger totalLength = null;

    public TraceBuffer() {
        this.entries = new ConcurrentLinkedQueue();
        this.totalLength = new AtomicInteger(0);
    }

    public int append(String entry) {
        int totalLength = entry.length();
        this.entries.add(entry);

        return this.totalLength.addAndGet(totalLength);
    }

    public void writeTo(Writer writer, final int chunkSize) {
        if (writer == null)
            return;

        char[] cBuf = new char[chunkSize];
        char[] cView = null;
        int nLeftSize = chunkSize;
        int totalLen = 0, collectPos = 0;

        String zBuffer;

        try {
            for (Iterator i = this.iterator(); i.hasNext(); ) {
                zBuffer = (String) i.next();
                collectPos = 0;
                totalLen = zBuffer.length();
                // copy the entry into the chunk buffer, writing out every full chunk
                while (totalLen > 0) {
                    int step = nLeftSize > totalLen ? totalLen : nLeftSize;
                    zBuffer.getChars(collectPos, collectPos + step, cBuf, chunkSize - nLeftSize);

                    nLeftSize -= step;
                    totalLen -= step;
                    collectPos += step;

                    if (nLeftSize == 0) {
                        writer.write(cBuf, 0, chunkSize);
                        nLeftSize = chunkSize;
                    }
                }
            }

            if (nLeftSize != chunkSize) {
                cView = new char[chunkSize - nLeftSize];
                System.arraycopy(cBuf, 0, cView, 0, cView.length);
                writer.write(cView, 0, cView.length);
            }

            writer.flush();
        } catch (Exception exc) {

        }
    }

    public void clear() {
        this.entries.clear();
        this.totalLength.set(0);
    }

    @Override
    public Iterator iterator() {
        return this.entries.iterator();
    }
}

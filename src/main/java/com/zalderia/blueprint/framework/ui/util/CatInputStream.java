/*
 * Joins several input streams into one that reads them in order and closes each one as soon as it
 * is used up. The deque holds only the streams that are not finished, and its head is always the
 * one being read. Every read and skip path calls closeCurrent to drop a finished head, so once the
 * deque is empty the whole stream reports end of input.
 */
package com.zalderia.blueprint.framework.ui.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Deque;
import java.util.LinkedList;

public class CatInputStream extends InputStream {
    public final Deque<InputStream> streams;

    /**
     * A null array and any null elements are skipped, so passing nothing gives a stream that
     * returns -1 at once.
     */
    public CatInputStream(InputStream... streams) {
        this.streams = new LinkedList<>();
        if (streams != null) {
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] != null)
                    this.streams.add(streams[i]);
            }
        }
    }

    public final void closeCurrent() throws IOException {
        streams.removeFirst().close();
    }

    @Override
    public int available() throws IOException {
        if (streams.isEmpty()) {
            return 0;
        }
        // Only the head stream is asked, so this can be 0 even while later streams still hold
        // data.
        return streams.getFirst().available();
    }

    @Override
    public void close() throws IOException {
        while (!streams.isEmpty()) {
            closeCurrent();
        }
    }

    @Override
    public int read() throws IOException {
        int ret = -1;
        while (!streams.isEmpty()) {
            ret = streams.getFirst().read();
            if (ret != -1) {
                break;
            }
            // A finished head is closed and removed before the next stream is tried, so -1 comes
            // back only after every stream is gone.
            closeCurrent();
        }
        return ret;
    }

    @Override
    public long skip(long arg0) throws IOException {
        long skipped = 0;
        while (skipped < arg0 && !streams.isEmpty()) {
            // A stream that skips nothing is closed and dropped. For example, skip(10) over
            // streams of 4 and 8 bytes skips 4, drops the first, then skips 6 of the second.
            long num = streams.getFirst().skip(arg0 - skipped);
            if(num > 0) {
                skipped += num;
            } else {
                closeCurrent();
            }
        }
        return skipped;
    }

    @Override
    public int read(byte[] buffer, int start, int len) throws IOException {
        int ret = -1;
        while (!streams.isEmpty()) {
            // A call with len 0 gets 0 back from the head stream and returns at once, without
            // moving to the next stream.
            ret = streams.getFirst().read(buffer, start, len);
            if (ret != -1) {
                break;
            }
            closeCurrent();
        }
        return ret;
    }
}

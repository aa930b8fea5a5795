/*
 * Stream helpers: a copy loop that a listener can stop, a routine that drains a stream and closes
 * it, and a close that swallows errors. copyStream leaves both of its streams open.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    public static interface CopyListener {

        boolean shouldContinue(int current, int total);
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate; when it reports nothing, 512000 is used as the progress
        // total.
        int total = is.available();
        if (total <= 0) {
            total = 512000;
        }

        final byte[] bytes = new byte[bufferSize];
        int count;
        // This check runs once before any read, so a listener can refuse at 0 bytes.
        if (shouldStopCopying(listener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopCopying(listener, current, total)) return false;
        }
        os.flush();
        return true;
    }

    private static boolean shouldStopCopying(CopyListener listener, int current, int total) {
        // Stopping needs both a refusal from the listener and progress under 75%. At 800 of 1000
        // bytes (80%) the copy carries on regardless. A false return means the output was not
        // flushed.
        return listener != null && !listener.shouldContinue(current, total) && current * 100 / total < 75;
    }

    /**
     * Reads to the end of the stream, discarding the data and any IOException, then always closes
     * it.
     */
    public static void consumeStream(InputStream is) {
        final int BUFFER_SIZE = 1024 * 32;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int count;
            do {
                count = is.read(buffer, 0, BUFFER_SIZE);
            } while (count != -1);
        } catch (IOException ignored) {
        } finally {
            closeQuietly(is);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}

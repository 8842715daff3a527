package vn.lanleno.vasc.common;

import java.io.IOException;
import java.io.Reader;

public class IOUtils {

    /**
     * Reads the reader to its end and returns what it held.
     */
    public static String toString(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }
}

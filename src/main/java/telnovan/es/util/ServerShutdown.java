package telnovan.es.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class ServerShutdown {

    public static String mFilePath = "stop.txt";

    /**
     * Signals shutdown by creating an empty "stop.txt" file.
     * @param flushInterval unused
     */
    public static synchronized void shutdown(int flushInterval) {
        try {
            // Creating or truncating this empty file in the working directory is the whole signal.
            // An IOException is ignored, so callers get no failure report.
            FileOutputStream out = new FileOutputStream("stop.txt");
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Signals shutdown by creating an empty "stop.txt" file.
     */
    public static synchronized void shutdown() {
        try {
            FileOutputStream out = new FileOutputStream("stop.txt");
            out.close();
        } catch (IOException e) {
        }
    }
}

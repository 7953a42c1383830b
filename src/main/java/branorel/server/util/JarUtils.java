package branorel.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Static helpers for copying, adding and extracting jar entries. Methods that take closeDestStream
 * can leave the output jar open so several calls write into one archive; the caller then finishes
 * it with closeJar.
 */
public class JarUtils {

  private static final int BUFFER_SIZE = 1024;

  /**
   * Summary: Copy all entries from a jar except a specific entry.
   *
   * @param jarFrom         the jar to copy from
   * @param jarTo           the jar to copy to
   * @param skipEntry       the entry to not copy
   * @param closeDestStream if true then close and return null, otherwise return
   *                        the destination stream.
   * @return a destination stream
   * @throws IOException
   */
  public static JarOutputStream copyJarExceptFile(String jarFrom, String jarTo,
                                                  String skipEntry, boolean closeDestStream) throws IOException {
    // The source jar is opened before the destination. If creating the destination fails, the
    // outer finally still closes the source.
    JarFile fromJar;
    JarOutputStream destJarStream = null;
    System.out.println("Opening source fromJar " + jarFrom);
    fromJar = new JarFile(new File(jarFrom));
    try {
      System.out.println("Opening destination fromJar " + jarTo);
      // This creates or truncates jarTo, so jarFrom and jarTo must be different files or the
      // source is destroyed before it is read.
      destJarStream = new JarOutputStream(new FileOutputStream(
          new File(jarTo)));
      try {
        for (Enumeration enumeration = fromJar.entries(); enumeration.hasMoreElements();) {
          JarEntry fromJarEntry = (JarEntry) enumeration.nextElement();
          System.out.println("Copying fromJar entry " + fromJarEntry.getName());
          // The match is on the exact entry name. A null skipEntry copies every entry.
          if (skipEntry != null && fromJarEntry.getName().equals(skipEntry)) {
            System.out.println("NOT copying fromJar entry "
                + fromJarEntry.getName());
            continue;
          }

          // Get an input stream for the current entry

          InputStream fromJarEntryStream = fromJar
              .getInputStream(fromJarEntry);

          // Write current entry to the destination fromJar

          destJarStream.putNextEntry(fromJarEntry);
          byte[] buffer = new byte[BUFFER_SIZE];
          int length;
          // read may return fewer than BUFFER_SIZE bytes, so only the first length bytes of each
          // chunk are written.
          while ((length = fromJarEntryStream.read(buffer)) != -1) {
            destJarStream.write(buffer, 0, length);
          }
        }
      } finally {
        // When closeDestStream is false the stream stays open even if copying failed. The caller
        // then owns it and must close it.
        if (closeDestStream) {
          System.out.println("Closing " + jarTo);
          destJarStream.close();
        } else{
          System.out.println("NOT closing " + jarTo);
        }
      }
    } finally {
      System.out.println("Closing " + jarFrom);
      fromJar.close();
    }
    // Returns null when the stream was closed. Otherwise it returns the open stream, positioned
    // after the last copied entry, ready for addFileToJar to append more entries.
    if (closeDestStream) {
      return null;
    } else {
      return destJarStream;
    }
  }

  /**
   * Extracts a file in the jar file to outFile.
   */
  public static void extractFileFromJar(String whichFile, String jarPath,
                                        String outFile)
      throws IOException {

    InputStream inputStream = null;
    FileOutputStream outputStream = null;

    System.out.println("Opening " + jarPath);
    JarFile jar = new JarFile(jarPath);
    try {
      // A missing entry is not an error. It only logs, and outFile is neither created nor touched.
      JarEntry jarEntry = jar.getJarEntry(whichFile);
      if (jarEntry != null) {
        inputStream = jar.getInputStream(jarEntry);
        try {
          outputStream = new FileOutputStream(outFile);
          try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            System.out.println("Reading " + whichFile + " from " + jarPath);
            while ((length = inputStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, length);
            }
            System.out.println("Extracted " + jarEntry.getName()
                + " to " + outFile);
          } finally {
            outputStream.close();
          }
        } catch (IOException ioe) {
          System.err.println("Error opening output file " + jarEntry.getName());
        } finally {
          inputStream.close();
        }
      } else {
        System.out.println(whichFile + " not found.");
      }
    } finally {
      System.out.println("Closing " + jarPath);
      jar.close();
    }
  }

  public static String extractFileFromJar(String whichFile, String jarPath)
      throws IOException {

    InputStream inputStream = null;
    System.out.println("Opening " + jarPath);
    // Holds the decoded text. It stays empty when the entry is missing, so the method then returns
    // "".
    StringBuffer buffer = new StringBuffer();
    JarFile jar = new JarFile(jarPath);
    try {
      JarEntry jarEntry = jar.getJarEntry(whichFile);
      if (jarEntry != null) {
        inputStream = jar.getInputStream(jarEntry);
        try {
          byte[] tempBuffer = new byte[BUFFER_SIZE];
          int length;
          System.out.println("Reading " + whichFile + " from " + jarPath);
          while ((length = inputStream.read(tempBuffer)) != -1) {
            // Only the bytes actually read are decoded. For a 2500-byte entry, reads of at most
            // 1024 bytes can give chunks of 1024, 1024 and 452.
            byte[] goodBuffer = new byte[length];
            System.arraycopy(tempBuffer, 0, goodBuffer, 0, length);
            buffer.append(new String(goodBuffer));
          }
          System.out.println("Extracted " + jarEntry.getName());
        } catch (IOException ioe) {
          System.err.println("Error opening output file " + jarEntry.getName());
        } finally {
          inputStream.close();
        }
      } else {
        System.out.println(whichFile + " not found.");
      }
    } finally {
      System.out.println("Closing " + jarPath);
      jar.close();
    }
    return buffer.toString();
  }

  public static JarOutputStream addFileToJar(String jarTo, String destName,
                                             byte[] bytes) throws IOException {
    // Opens or truncates jarTo, writes one entry and closes it. The jar ends up holding only this
    // entry.
    return addFileToJar(jarTo, destName, bytes, null, true);
  }

  public static JarOutputStream addFileToJar(String jarTo, String destName,
                                             byte[] bytes, JarOutputStream destJarStream, boolean closeDestStream) throws IOException {
    System.out.println("Opening " + jarTo);
    // A new jar is opened only when no stream is passed in. With a passed-in stream, jarTo is used
    // only in log messages.
    if (destJarStream == null) {
      destJarStream = new JarOutputStream(new FileOutputStream(
          jarTo));
    }
    try {

      JarEntry jarEntry = new JarEntry(destName);
      System.out.println("Adding " + jarEntry.getName() + " to " + jarTo);
      destJarStream.putNextEntry(jarEntry);
      // The whole array is written as the entry's content. Nothing calls closeEntry here, so the
      // next putNextEntry or close ends the entry.
      destJarStream.write(bytes);
    } finally {
      if (closeDestStream) {
        System.out.println("Closing " + jarTo);
        destJarStream.close();
      } else{
        System.out.println("NOT closing " + jarTo);
      }
    }
    if (closeDestStream) {
      return null;
    } else {
      return destJarStream;
    }

  }

  public static JarOutputStream addFileToJar(String jarTo, String destName,
                                         String srcFile, JarOutputStream destJarStream,
                                         boolean closeDestStream) throws IOException {
    System.out.println("Opening " + jarTo);
    if (destJarStream == null) {
      destJarStream = new JarOutputStream(new FileOutputStream(
          jarTo));
    }
    try {

      JarEntry jarEntry = new JarEntry(destName);
      // The entry is started before srcFile is opened. A missing srcFile therefore leaves an empty
      // entry in an open stream.
      destJarStream.putNextEntry(jarEntry);
      System.out.println("Adding " + jarEntry.getName() + " to " + jarTo);
      {
        FileInputStream inputStream = null;
        try {
          byte[] buffer = new byte[BUFFER_SIZE];
          int length;
          inputStream = new FileInputStream(srcFile);
          while ((length = inputStream.read(buffer)) != -1) {
            destJarStream.write(buffer, 0, length);
          }
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
        }
      }
    } finally {
      if (closeDestStream) {
        System.out.println("Closing " + jarTo);
        destJarStream.close();
      } else{
        System.out.println("NOT closing " + jarTo);
      }
    }
    if (closeDestStream) {
      return null;
    } else {
      return destJarStream;
    }
  }

  /**
   * Finishes a stream returned by a call with closeDestStream set to false. A null stream is only
   * logged.
   */
  public static void closeJar(JarOutputStream destJarStream)
      throws IOException {
    if(destJarStream != null) {
      System.out.println("Closing jar "+destJarStream);
      destJarStream.close();
    } else {
      System.out.println("Error: can't close null JarOutputStream");
    }
  }

}

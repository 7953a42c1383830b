/*
 * Reads characters from a wrapped Reader through its own buffer, supporting line reading, skip,
 * and mark/reset, while counting how many characters this reader has consumed. Every read path
 * refills the buffer through fill() only when the unread window cb[nextChar..nChars) is empty.
 * fill() also keeps the marked span alive so that reset() can jump back. charCount grows on every
 * pull from the wrapped reader. getCharsRead() subtracts the still-unread part of the buffer from
 * that total to give the position reached by callers. All public operations synchronize on lock,
 * which is the wrapped reader itself.
 */
package telnovan.es.plugin;

import java.io.IOException;
import java.io.Reader;

public class InformativeBufferedReader extends Reader {

   /**
    * Wrapped source, set to null by close(). ensureOpen() treats null as "closed", so every refill
    * path fails with IOException after close.
    */
   protected Reader in;

   /**
    * Buffer holding data from the wrapped reader. fill() may replace it with a larger array when a
    * mark's read-ahead limit exceeds its length.
    */
   protected char cb[];

   /**
    * Unread characters are cb[nextChar..nChars). The buffer counts as empty whenever nextChar >=
    * nChars.
    */
   protected int nChars, nextChar;

   /**
    * Total characters returned by the wrapped reader, from both fill() and the direct read in
    * read1().
    */
   protected long charCount = 0;

   /**
    * markedChar is INVALIDATED (-2) after the read-ahead limit was passed, UNMARKED (-1) when no
    * mark was set, or an index into cb otherwise.
    */
   protected static final int INVALIDATED = -2;

   protected static final int UNMARKED = -1;

   protected int markedChar = UNMARKED;

   protected int readAheadLimit = 0; /* Valid only when markedChar >= 0 */

   /**
    * Static and non-final, so a change affects every later instance built with the one-argument
    * constructor.
    */
   protected static int defaultCharBufferSize = 8192;

   protected static int defaultExpectedLineLength = 80;

   /**
    * Create a buffering character-input stream that uses an input buffer of the
    * specified size.
    *
    * @param in A Reader
    * @param sz Input-buffer size
    *
    * @exception IllegalArgumentException If sz <= 0
    */
   public InformativeBufferedReader(Reader in, int sz) {
      // Passing the wrapped reader to Reader(Object) makes it the lock object, so the synchronized
      // blocks here and any locking inside in share one monitor.
      super(in);
      if (sz <= 0)
         throw new IllegalArgumentException("Buffer size <= 0");
      this.in = in;
      cb = new char[sz];
      nChars = 0;
      nextChar = 0;
   }

   /**
    * Create a buffering character-input stream that uses a default-sized input
    * buffer.
    *
    * @param in A Reader
    */
   public InformativeBufferedReader(Reader in) {
      this(in, defaultCharBufferSize);
   }

   /** Checks to make sure that the stream has not been closed */
   private void ensureOpen() throws IOException {
      if (in == null)
         throw new IOException("Stream closed");
   }

   /** Fills the input buffer, taking the mark into account if it is valid. */
   private void fill() throws IOException {
      int dst;
      // With no mark, the whole buffer is free, so new data overwrites it from index 0.
      if (markedChar <= UNMARKED) {
         /* No mark */
         dst = 0;
      } else {
         /* Marked */
         int delta = nextChar - markedChar;
         // delta is how far reading has moved past the mark. Once it reaches readAheadLimit, the
         // mark is dropped and reset() will report "Mark invalid".
         if (delta >= readAheadLimit) {
            /* Gone past read-ahead limit: Invalidate mark */
            markedChar = INVALIDATED;
            readAheadLimit = 0;
            dst = 0;
         } else {
            // Example: cb length 8192, markedChar 6000, nextChar 8192, limit 4000. delta is 2192,
            // so cb[6000..8192) moves to cb[0..2192), the mark becomes 0, and new input lands at
            // 2192.
            if (readAheadLimit <= cb.length) {
               /*
                * Shuffle in the current buffer
                */
               System.arraycopy(cb, markedChar, cb, 0, delta);
               markedChar = 0;
               dst = delta;
            } else {
               /* Reallocate buffer to accommodate read-ahead limit */
               char ncb[] = new char[readAheadLimit];
               System.arraycopy(cb, markedChar, ncb, 0, delta);
               cb = ncb;
               markedChar = 0;
               dst = delta;
            }
            // Marks the buffer empty after the kept span. If the next read hits end of stream,
            // nothing new is readable, but reset() can still return to the kept characters.
            nextChar = nChars = delta;
         }
      }
      int n;
      // Retries while the wrapped reader returns 0. The requested length is positive, because dst
      // is either 0 or delta, which stays below readAheadLimit <= cb.length.
      do {
         n = in.read(cb, dst, cb.length - dst);
         charCount += n;
      } while (n == 0);
      // On end of stream (-1), nChars and nextChar are left as they were, so callers see an empty
      // buffer and report EOF.
      if (n > 0) {
         nChars = dst + n;
         nextChar = dst;
      }
   }

   /**
    * Read a single character.
    *
    * @exception IOException If an I/O error occurs
    */
   @Override
   public int read() throws IOException {
      synchronized (lock) {
         // Refills only when the buffer is exhausted. A second emptiness check after fill() means
         // end of stream.
         if (nextChar >= nChars) {
            ensureOpen();
            fill();
            if (nextChar >= nChars)
               return -1;
         }
         return cb[nextChar++];
      }
   }

   /**
    * Read characters into a portion of an array, reading from the underlying
    * stream at most once if necessary.
    */
   private int read1(char[] cbuf, int off, int len) throws IOException {
      if (nextChar >= nChars) {
         ensureOpen();
         /*
          * If the requested length is at least as large as the buffer, and if
          * there is no mark/reset activity, do not bother to copy the
          * characters into the local buffer. In this way buffered streams will
          * cascade harmlessly.
          */
         if (len >= cb.length && markedChar <= UNMARKED) {
            int n = in.read(cbuf, off, len);
            charCount += n;
            return n;
         }
         fill();
      }
      if (nextChar >= nChars)
         return -1;
      // Returns at most what is already buffered, so a single call never reads from the wrapped
      // reader more than once.
      int n = Math.min(len, nChars - nextChar);
      System.arraycopy(cb, nextChar, cbuf, off, n);
      nextChar += n;
      return n;
   }

   /**
    * Read characters into a portion of an array.
    *
    * @exception IOException If an I/O error occurs
    */
   @Override
   public int read(char[] cbuf, int off, int len) throws IOException {
      synchronized (lock) {
         // (off + len) < 0 catches int overflow when off and len are both large.
         if ((off < 0) || (off > cbuf.length) || (len < 0)
             || ((off + len) > cbuf.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
         } else if (len == 0) {
            return 0;
         }
         int n = read1(cbuf, off, len);
         if (n <= 0)
            return n;
         // Keeps filling only while the wrapped reader reports ready, so a partial result is
         // returned instead of blocking once some characters are available.
         while ((n < len) && this.in.ready()) {
            int n1 = read1(cbuf, off + n, len - n);
            if (n1 <= 0)
               break;
            n += n1;
         }
         return n;
      }
   }

   /**
    * Read a line of text. A line is considered to be terminated by any one of a
    * line feed ('\n'), a carriage return ('\r'), or a carriage return followed
    * immediately by a linefeed.
    *
    * @param ignoreLF If true, the next '\n' will be skipped
    * @return A String containing the contents of the line, not including any
    *         line-termination characters, or null if the end of the stream has
    *         been reached
    *
    * @exception IOException If an I/O error occurs
    *
    * @see java.io.LineNumberReader#readLine()
    */
   String readLineInternal(boolean ignoreLF)
       throws IOException {
      StringBuffer s = null;
      int startChar;

      synchronized (lock) {
         // When true, a '\n' at the start of the line is dropped. This lets a caller finish a
         // "\r\n" pair that was split across an earlier call.
         boolean omitLF = ignoreLF;

         bufferLoop: for (;;) {

            if (nextChar >= nChars) {
               ensureOpen();
               fill();
            }
            // At end of stream, a partial line without a terminator is still returned. Only when
            // nothing was accumulated does the method return null. For example, "abc" followed by
            // EOF yields "abc" and then null.
            if (nextChar >= nChars) { /* EOF */
               if (s != null && s.length() > 0)
                  return s.toString();
               else
                  return null;
            }
            boolean eol = false;
            char c = 0;
            int i;

            /* Skip a leftover '\n', if necessary */
            if (omitLF && (cb[nextChar] == '\n'))
               nextChar++;
            omitLF = false;

            // Scans the buffered part for the first '\n' or '\r'. If none is found, i ends at
            // nChars.
            charLoop: for (i = nextChar; i < nChars; i++) {
               c = cb[i];
               if ((c == '\n') || (c == '\r')) {
                  eol = true;
                  break charLoop;
               }
            }
            startChar = nextChar;
            nextChar = i;
            String retval;
            if (eol) {
               if (s == null) {
                  retval = new String(cb, startChar, i - startChar);
               } else {
                  s.append(cb, startChar, i - startChar);
                  retval = s.toString();
               }
               nextChar++;
               // A '\r' may be followed by '\n' in the next buffer load. For example, "ab\r"
               // ending the buffer followed by "\ncd" still gives "ab", and the next line starts
               // at 'c'.
               if (c == '\r') {
                  if (nextChar >= nChars) {
                     ensureOpen();
                     fill();
                  }
                  if (nextChar < nChars) {
                     if (cb[nextChar] == '\n')
                        nextChar++;
                  }
               }

               return retval;
            }

            // No terminator in this buffer load, so the text is accumulated and the loop refills
            // and keeps scanning.
            if (s == null)
               s = new StringBuffer(defaultExpectedLineLength);
            s.append(cb, startChar, i - startChar);
         }
      }
   }

   /**
    * Read a line of text. A line is considered to be terminated by any one of a
    * line feed ('\n'), a carriage return ('\r'), or a carriage return followed
    * immediately by a linefeed.
    *
    * @return A String containing the contents of the line, not including any
    *         line-termination characters, or null if the end of the stream has
    *         been reached
    *
    * @exception IOException If an I/O error occurs
    *
    * @see java.io.LineNumberReader#readLine()
    */
   public String readLine() throws IOException {
      return readLineInternal(false);
   }

   /**
    * Skip characters.
    *
    * @exception IOException If an I/O error occurs
    */
   @Override
   public long skip(long n) throws IOException {
      if (n < 0L)
         throw new IllegalArgumentException("skip value is negative");
      synchronized (lock) {
         long r = n;
         while (r > 0) {
            if (nextChar >= nChars) {
               ensureOpen();
               fill();
               if (nextChar >= nChars)
                  break;
            }
            // Skips inside the current buffer when possible, otherwise drains it and refills. At
            // end of stream it returns fewer than n, e.g. 5 when only 5 characters remained.
            long d = nChars - nextChar;
            if (r <= d) {
               nextChar += r;
               r = 0;
               break;
            } else {
               r -= d;
               nextChar = nChars;
            }
         }
         return n - r;
      }
   }

   /**
    * Tell whether this stream is ready to be read. A buffered character stream
    * is ready if the buffer is not empty, or if the underlying character stream
    * is ready.
    *
    * @exception IOException If an I/O error occurs
    */
   @Override
   public boolean ready() throws IOException {
      synchronized (lock) {
         // Unread buffered characters make the stream ready without asking the wrapped reader.
         if (nextChar < nChars)
            return true;
         ensureOpen();
         return in.ready();
      }
   }

   /** Tell whether this stream supports the mark() operation */
   @Override
   public boolean markSupported() {
      return true;
   }

   /**
    * Mark the present position in the stream. Subsequent calls to reset() will
    * attempt to reposition the stream to this point. Not all character-input
    * streams support the mark() operation.
    *
    * @param readAheadLimit Limit on the number of characters that may be read
    *        while still preserving the mark. An attempt to reset the stream
    *        after reading characters up to this limit or beyond may fail. A
    *        limit value larger than the size of the input buffer will cause a
    *        new buffer to be allocated whose size is equal to the limit, and
    *        therefore large values should be used with care.
    *
    * @exception IllegalArgumentException If readAheadLimit is < 0
    * @exception IOException If an I/O error occurs
    */
   @Override
   public void mark(int readAheadLimit) throws IOException {
      if (readAheadLimit < 0) {
         throw new IllegalArgumentException("Read-ahead limit < 0");
      }
      synchronized (lock) {
         ensureOpen();
         // Only records the position. Shuffling or growing the buffer to honor the limit happens
         // later in fill().
         this.readAheadLimit = readAheadLimit;
         this.markedChar = this.nextChar;
      }
   }

   /**
    * Reset the stream to the most recent mark.
    *
    * @exception IOException If the stream has not been marked, or if the mark
    *            has been invalidated
    */
   @Override
   public void reset() throws IOException {
      synchronized (lock) {
         ensureOpen();

         // Any negative markedChar means there is no usable mark. The mark is not cleared by a
         // successful reset, so reset() may be repeated.
         if (this.markedChar < 0)
            throw new IOException((this.markedChar == INVALIDATED ? "Mark invalid"
                : "Stream not marked"));
         this.nextChar = this.markedChar;
      }
   }

   @Override
   public void close() throws IOException {
      synchronized (lock) {
         // A second close() returns early, so closing twice is harmless.
         if (in == null)
            return;
         in.close();
         in = null;
         cb = null;
         nChars = 0;
         nextChar = 0;
      }
   }

   public long getCharsRead() {
      // Unread characters still in the buffer are not counted. Example: one fill of 100 characters
      // with 30 consumed gives 100 - 100 + 30 = 30.
      return charCount - nChars + nextChar;

   }
}

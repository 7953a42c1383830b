/*
 * Selects rows and columns from a 2D array using text filters made of comma-separated tokens.
 * parseFilter turns each filter into a Vector of inclusive RangeFilter spans, bounded by a maximum
 * index. With separate row and column filters, filterData sizes a new array from the total span
 * widths and copies cells range by range, in the order given. The single-filter constructor
 * instead parses once into ranges for testFilter membership checks. inOrderOnly decides whether a
 * token may start before the previous token's stop.
 */
package telnovan.es.plugin;

import java.util.StringTokenizer;
import java.util.Vector;

import branorel.util.NFDebug;

/**
 * This class is used to filter out portions of a 2D array of data. This class
 * applies both row and column filters with the same filter string (rows or
 * columns). Filters can be expressed as a range (e.g. 3-10), a contiguous list
 * (e.g. 3,4,5,6), a single value (e.g. 4), or a wildcard (e.g. 3*, which
 * selects from 3 to the maximum array value). These values can be mixed and
 * matched, as long as they are specified sequentially (e.g. 3-10, 12, 15,
 * 17-20, 22 is legal, but 5-7,3-5 is not legal; a subclass may allow any order,
 * see inOrderOnly). Zero is considered the start
 * of an array, so for example an 13 x 19 array ( 0:12 rows 0:18 columns) can be
 * filtered with a filter string of 3-10, 12, 15 , 17-20, 22 (both rows and
 * columns using the same filter string expression.)
 */

public class NDSDataFilter {

   /**
    * Set only by the two-string constructor. When both are null, filterData returns its input
    * unchanged.
    */
   private String rowFilter = null;

   private String columnFilter = null;

   /**
    * Set only by the (filter, maxIndex) constructor. Otherwise it stays null, and testFilter
    * always returns false.
    */
   private Vector ranges = null;

   /**
    * When false, ranges may come in any order and overlap; they are copied in
    * the order given (e.g. 0*,5 gives all rows and then row 5 again).
    */
   protected boolean inOrderOnly = true;

   /**
    * Create filter with row and column filter strings.
    */
   public NDSDataFilter(String rows, String cols) {
      rowFilter = rows;
      columnFilter = cols;
   }

   /**
    * Create filter using single filter string. Use this constructor if the
    * filters are NOT SPECIFIED SEPARATELY for rows and columns.
    */
   public NDSDataFilter(String filter, int maxIndex) {
      ranges = parseFilter(filter, maxIndex);
   }

   private void log(String s) {
      NFDebug.print(1048576L, this.getClass()
          .getName()
          + ": " + s);
   }

   /** Utility to find index value in the list of data ranges */
   public boolean testFilter(int index) {
      // A linear scan of the ranges, so an index inside any span matches.
      if (ranges == null)
         return false;
      for (int i = 0; i < ranges.size(); i++) {
         RangeFilter r = (RangeFilter) ranges.elementAt(i);
         if ((index >= r.getStart()) && (index <= r.getStop()))
            return true;
      }
      return false;
   }

   private Vector parseFilter(String filter, int maxIndex) {
      String token;
      Vector filterRanges = new Vector();
      // A null filter selects everything from 0 to maxIndex.
      if (filter == null) {
         filterRanges.addElement(new RangeFilter(0, maxIndex));
         return filterRanges;
      }

      StringTokenizer st = new StringTokenizer(filter, ",");
      int rangePos = -1;
      while (st.hasMoreTokens()) {
         token = st.nextToken().trim();
         log("token: " + token);
         try {
            int start = 0;
            int stop = 0;

            // A '-' counts as a range only after the first character. So "-3" is parsed as the
            // number -3 and then rejected as negative, while "3-" fails parseInt and gives "Bad
            // filter".
            if (token.indexOf("-") > 0) {
               start = Integer.parseInt(token.substring(0, token.indexOf("-"))
                   .trim());
               stop = Integer.parseInt(token.substring(token.indexOf("-") + 1)
                   .trim());
            } else if (token.indexOf("*") > 0) {
               start = Integer.parseInt(token.substring(0, token.indexOf("*"))
                   .trim());
               // The wildcard runs to maxIndex. For example, "3*" with maxIndex 12 gives 3-12.
               stop = maxIndex;
            } else {
               start = Integer.parseInt(token);
               stop = start;
            }
            log("Range start: " + start);
            log("Range stop : " + stop);

            // Reversed spans such as "7-3" are rejected, as are negatives.
            if ((start < 0) || (stop < 0) || (start > stop)) {
               log("Illegal filter " + filter);
               throw new RuntimeException("Bad filter field:" + token + ".");
            }
            // Compared with the previous token's stop, so an overlap of exactly one index passes.
            // "3-5,5" is accepted, and "5-7,3-5" is rejected.
            if (inOrderOnly && start < rangePos) {
               log("Bad filter at token: " + token);
               throw new RuntimeException(
                   "Bad filter field.  Overlapping fields or not sequential"
                       + filter);
            }
            rangePos = stop;
            filterRanges.addElement(new RangeFilter(start, stop));
         } catch (NumberFormatException nfe) {
            log("Illegal filter:" + filter + "");
            throw new RuntimeException("Bad filter:" + filter + ".");
         }
      }
      // A filter with no tokens, such as "" or ",,", selects the full range. A blank token such as
      // " " fails parseInt instead.
      if (filterRanges.size() == 0)
         filterRanges.addElement(new RangeFilter(0, maxIndex));
      return filterRanges;
   }

   private int countCells(Vector filterRanges) {
      int count = 0;
      for (int i = 0; i < filterRanges.size(); i++) {
         RangeFilter r = (RangeFilter) filterRanges.elementAt(i);
         // Counts inclusive widths, with repeats counted again. For example, "3-10,12" gives 8 + 1
         // = 9.
         count += (r.getStop() - r.getStart() + 1);
      }
      return count;
   }

   /** This is the key function for processing filters on data. */
   public Object[][] filterData(Object[][] data) {
      Vector rowRanges;
      Vector colRanges;
      if ((rowFilter != null) || (columnFilter != null)) {
         synchronized (data) {
            // An empty outer array is returned as is, before data[0] is read.
            if (data.length < 1)
               return data;
            log("process row filter " + rowFilter + " max length: "
                + (data.length - 1));
            rowRanges = parseFilter(rowFilter, data.length - 1);
            log("process col filter " + columnFilter);
            // Column bounds come from the first row only, so wildcards and defaults assume every
            // row is that wide.
            colRanges = parseFilter(columnFilter, data[0].length - 1);

            int maxRows = countCells(rowRanges);
            int maxCols = countCells(colRanges);
            log("max rows " + maxRows);
            log("max cols " + maxCols);
            // The output size comes from the filter ranges, not the input. Indexes beyond the
            // input still get output cells.
            Object[][] newData = new Object[maxRows][maxCols];
            int newRow = 0;
            int newCol = 0;

            for (int rFilter = 0; rFilter < rowRanges.size(); rFilter++) {
               RangeFilter rr = (RangeFilter) rowRanges.elementAt(rFilter);
               for (int row = rr.getStart(); row <= rr.getStop(); row++) {
                  newCol = 0;
                  for (int cFilter = 0; cFilter < colRanges.size(); cFilter++) {
                     RangeFilter rc = (RangeFilter) colRanges.elementAt(cFilter);
                     for (int col = rc.getStart(); col <= rc.getStop(); col++) {
                        try {
                           // A source index beyond the data, such as row 50 of a 13-row array, is
                           // logged. That cell stays null, and newCol still advances so the
                           // following columns keep their places.
                           newData[newRow][newCol] = data[row][col];
                        } catch (ArrayIndexOutOfBoundsException aioobe) {
                           log("Index out of bounds: Reading from row:" + row
                               + " col:" + col + "where input size is "
                               + data.length + "," + data[0].length);
                           log("Index out of bounds: Writing to row:" + newRow
                               + " col:" + newCol + "where output size is "
                               + newData.length + "," + newData[0].length);
                        } catch (NegativeArraySizeException nase) {
                           log("Index out of bounds: Reading from row:" + row
                               + " col:" + col + "where input size is "
                               + data.length + "," + data[0].length);
                           log("Index out of bounds: Writing to row:" + newRow
                               + " col:" + newCol + "where output size is "
                               + newData.length + "," + newData[0].length);
                        }
                        newCol++;
                     }
                  }
                  newRow++;
               }
            }
            return newData;
         }
      }

      // Without any row or column filter, the same array object is returned.
      return data;
   }
}

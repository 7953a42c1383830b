/*
 * Holds a start and a stop index fixed at construction, stored as given without checks or
 * reordering.
 */
package telnovan.es.plugin;

/**
 * An inclusive range of array indices, start to stop, used by NDSDataFilter.
 */
public class RangeFilter {

   private int start;

   private int stop;

   public RangeFilter(int start, int stop) {
      this.start = start;
      this.stop = stop;
   }

   public int getStart() {
      return start;
   }

   public int getStop() {
      return stop;
   }
}

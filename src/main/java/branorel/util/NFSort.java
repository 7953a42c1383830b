/*
 * Sorts Vectors in place with a quicksort driven by an NFCompare. The String array form and the
 * natural-order form both lead to the Vector form; the array is copied into a Vector and back.
 */
package branorel.util;

import java.util.Vector;

/**
 * Quicksort of arrays and Vectors in place.
 */
public class NFSort
{
    /** Sorts the strings in ascending order (String.compareTo); null is ignored. */
    public static void qsort(String[] a)
    {
        if (a == null)
            return;
        Vector v = new Vector(a.length);
        for (int i = 0; i < a.length; i++)
            v.addElement(a[i]);
        qsort(v);
        v.copyInto(a);
    }

    /** Sorts the elements (Comparable, e.g. String) in ascending natural order. */
    public static void qsort(Vector v)
    {
        qsort(v, new NFCompare() {
            public int compare(Object o1, Object o2) {
                // An element that is not Comparable throws ClassCastException here.
                return ((Comparable)o1).compareTo(o2);
            }
        });
    }

    /** Sorts the elements in the order of the comparer. */
    public static void qsort(Vector v, NFCompare cmp)
    {
        if (v == null || v.size() < 2)
            return;
        qsort(v, cmp, 0, v.size() - 1);
    }

    private static void qsort(Vector v, NFCompare cmp, int lo, int hi)
    {
        // Each pass partitions lo..hi around the middle element. Smaller elements are moved before
        // store, then the pivot goes to store, its final place. For [3,1,2] the pivot 1 ends at
        // index 0, giving [1,2,3]. Elements equal to the pivot stay to its right, and equal
        // elements do not keep their order.
        while (lo < hi) {
            // the middle element is the pivot; it is set aside at hi while partitioning
            swap(v, (lo + hi) >>> 1, hi);
            Object pivot = v.elementAt(hi);
            int store = lo;
            for (int i = lo; i < hi; i++) {
                if (cmp.compare(v.elementAt(i), pivot) < 0)
                    swap(v, i, store++);
            }
            swap(v, store, hi);
            // recurse into the smaller part, loop on the larger
            if (store - lo < hi - store) {
                qsort(v, cmp, lo, store - 1);
                lo = store + 1;
            } else {
                qsort(v, cmp, store + 1, hi);
                hi = store - 1;
            }
        }
    }

    private static void swap(Vector v, int i, int j)
    {
        Object t = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(t, j);
    }
}

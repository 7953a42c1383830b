/*
 * Callback that NFSort uses to decide the order of two elements.
 */
package branorel.util;

/**
 * Orders two objects for NFSort: negative, zero or positive as o1 sorts before, with or after o2.
 */
public interface NFCompare
{
    public int compare(Object o1, Object o2);
}

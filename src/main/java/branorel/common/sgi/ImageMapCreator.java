package branorel.common.sgi;

/**
 * Marks a class that builds HTML image maps from MapElements (see ImageMapGenerator, which
 * does the work).
 */
public interface ImageMapCreator {
}

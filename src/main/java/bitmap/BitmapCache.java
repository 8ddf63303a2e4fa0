/*
 * Holds one static size limit shared by every user of the class, defaulting to zero.
 */
package bitmap;

public class BitmapCache {

    public static int maxSize;
}

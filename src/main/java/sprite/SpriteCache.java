/*
 * Shares Sprite instances by path in a static Vector. A lookup walks the list comparing interned
 * paths and returns any hit. On a miss it loads a new Sprite and appends it only if loading
 * succeeded. getSprite, getCachedSprite and acquireSprite all use this lookup, releaseSprite drops
 * one instance by identity, and clearCache empties the list.
 */
package sprite;

import java.util.Vector;

public final class SpriteCache {

    /**
     * Starts with room for 3 sprites and grows by 2.
     */
    private static Vector cache = new Vector(3, 2);

    private static Sprite loadSprite(String path, int width, int height, int[] widths, int[] heights) {
        Sprite result;
        int size = cache.size();
        int i = 0;
        
        while (true) {
            
            if (i >= size) {
                result = null;
                break;
            }
            
            // Interning makes equal strings the same object, so == compares content; each lookup
            // is a linear scan.
            if (((Sprite) cache.elementAt(i)).path.intern() == path.intern()) {
                result = (Sprite) cache.elementAt(i);
                break;
            }
            
            i++;
        }
        
        if (result != null) {
            return result;
        }
        
        result = new Sprite();
        result.path = path;
        
        boolean success;
        try {
            // Both flags 0 keep the plain image. A failed load is not cached, so the next request
            // tries again.
            success = result.load(path, 0, 0, null, null) != 0;
        } catch (Exception e) {
            success = false;
        }
        
        if (!success) {
            return null;
        }
        
        cache.addElement(result);
        return result;
    }

    public static Sprite getSprite(String path) {
        return loadSprite(path, 0, 0, null, null);
    }

    public static Sprite getCachedSprite(String path) {
        return loadSprite(path, 0, 0, null, null);
    }

    public static Sprite acquireSprite(String path) {
        return loadSprite(path, 0, 0, null, null);
    }

    /**
     * Removes by reference and stops at the first match; a sprite not in the cache is ignored.
     */
    public static void releaseSprite(Sprite sprite) {
        int size = cache.size();
        
        for (int i = 0; i < size; i++) {
            
            if (cache.elementAt(i) == sprite) {
                cache.removeElementAt(i);
                return;
            }
        }
    }

    public static void clearCache() {
        cache.removeAllElements();
    }
}

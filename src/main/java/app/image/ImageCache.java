/*
 * Caches loaded SpriteImage objects by path in a Vector. All four public getters go through the
 * same look-up, load and store steps, so repeated requests for one path return the same object. A
 * failed load returns null and is not stored, so the next request for that path tries again.
 * removeImage and clearCache only drop entries from the cache.
 */
package app.image;

import java.util.Vector;

public final class ImageCache {

	private static Vector cache = new Vector(3, 2);

	/**
	 * Looks the path up first and loads it only on a miss.
	 */
	private static SpriteImage loadImage(String p_path, int p_packDensity, int p_scalingType, int[] p_width, int[] p_height) {
		SpriteImage t_img = findCached(p_path);

		if (t_img != null) {
			return t_img;
		}

		t_img = new SpriteImage();
		t_img.path = p_path;

		int t_loaded = 0;

		try {
			// Exceptions are swallowed and treated as a failed load.
			t_loaded = t_img.load(p_path, 0, 0, null, null);
		}

		catch (Exception e) { }

		if (t_loaded == 0) {
			return null;
		}

		cache.addElement(t_img);
		return t_img;
	}

	public static SpriteImage getImage(String p_path) {
		return loadImage(p_path, 0, 0, null, null);
	}

	public static SpriteImage getCachedImage(String p_path) {
		return loadImage(p_path, 0, 0, null, null);
	}

	public static SpriteImage getSharedImage(String p_path) {
		return loadImage(p_path, 0, 0, null, null);
	}

	private static SpriteImage loadNewImage(String p_path, int p_packDensity, int p_scalingType, int[] p_width, int[] p_height) {
		SpriteImage t_img = findCached(p_path);

		if (t_img != null) {
			return t_img;
		}

		t_img = new SpriteImage();
		t_img.path = p_path;

		int t_loaded = 0;

		try {
			t_loaded = t_img.load(p_path, 0, 0, null, null);
		} catch (Exception e) { }

		if (t_loaded == 0) {
			return null;
		}

		cache.addElement(t_img);
		return t_img;
	}

	public static SpriteImage getImageFlagged(String p_path, boolean p_flag) {
		return loadNewImage(p_path, 0, 0, null, null);
	}

	/**
	 * Linear search by path equality, returning the first match.
	 */
	private static SpriteImage findCached(String p_path) {
		int t_size = cache.size();

		for (int i = 0; i < t_size; i++) {
			if (((SpriteImage) cache.elementAt(i)).path.equals(p_path)) {
				return (SpriteImage) cache.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * Matches by identity and removes only the first occurrence.
	 */
	public static void removeImage(SpriteImage p_img) {
		int t_size = cache.size();

		for (int i = 0; i < t_size; i++) {
			if (cache.elementAt(i) == p_img) {
				cache.removeElementAt(i);
				return;
			}
		}
	}

	public static void clearCache() {
		cache.removeAllElements();
	}
}

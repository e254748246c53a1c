/*
 * Wraps one loaded image. load keeps it in one of three forms, chosen by its arguments: a raw
 * pixel array, a set of scaled copies, or the plain image. The path is passed through
 * BundleManager.rewriteResource1 before the image is created.
 */
package app.image;

import app.ads.FastTrigger;

import javax.microedition.lcdui.Image;

import unnamed.BundleManager;

public final class SpriteImage {

	public String path;
	public Image image = null;
	private int[] pixels = null;
	private int width;
	private int height;
	private Image[] frames;

	/**
	 * frame_cnt sets how many scaled copies load makes; it starts at 10.
	 */
	private static int frame_cnt = 10;
	private static int sim_frame_cnt = 10;

	/**
	 * Sets both counts to 0 whatever the arguments are, as GameMain.initialize calls it.
	 */
	public static void resetFrameCounts(int p_num_frames, int p_num_sim_frames) {
		sim_frame_cnt = 0;
		frame_cnt = 0;
	}

	public SpriteImage() {
		this.path = new String("");
		this.image = null;
		this.frames = null;
		this.pixels = null;
	}

	public final int load(String p_path, int p_packDensity, int p_scalingType, int[] p_width, int[] p_height) {
		Image t_img = null;

		try {
			FastTrigger.triggerCheck(p_path);

			t_img = Image.createImage(BundleManager.rewriteResource1(p_path));
		}

		catch (Exception e) { }

		// Any exception while creating the image leaves t_img null, and load then returns 0.
		if (t_img == null) {
			return 0;
		}

		this.width = t_img.getWidth();
		this.height = t_img.getHeight();

		// A positive p_packDensity keeps only the pixels, a positive p_scalingType builds scaled
		// copies, and otherwise the image is stored; only the last sets image.
		if (p_packDensity > 0) {
			if (this.pixels == null) {
				this.pixels = new int[this.width * this.height];
				t_img.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			}
		}

		else if (p_scalingType > 0) {
			if (this.frames == null) {
				// p_width and p_height need at least frame_cnt entries; non-positive sizes are
				// raised to 1 in the caller's arrays.
				this.frames = new Image[frame_cnt];

				for (int i = 0; i < frame_cnt; i++) {
					if (p_width[i] <= 0) {
						p_width[i] = 1;
					}

					if (p_height[i] <= 0) {
						p_height[i] = 1;
					}

					this.frames[i] = GraphicsHelper.scaleImage(t_img, p_width[i], p_height[i], true);
				}
			}
		}

		else {
			this.image = t_img;
		}

		return 1;
	}

	/**
	 * Reads image, so this works only for images loaded in plain form; otherwise image is null and
	 * this throws a NullPointerException.
	 */
	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}
}

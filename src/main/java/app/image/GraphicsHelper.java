/*
 * Routes all drawing through one static MIDP Graphics object, set by GameView's constructor, and
 * flushes frames through the view's buffer. scaleImage resizes an image by interpolating its ARGB
 * pixels.
 */
package app.image;

import app.midlet.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsHelper {

	/**
	 * Stays null until setGraphics is called, so any draw before GameView exists throws a
	 * NullPointerException.
	 */
	private static Graphics graphics = null;

	public static void setGraphics(Graphics p_graphics) {
		graphics = p_graphics;
	}

	public static void flush() {
		MainMidlet.gameView.flushBuffer();
	}

	public static void setColor(int p_color) {
		graphics.setColor(p_color);
	}

	public static void fillRect(int p_x, int p_y, int p_width, int p_height) {
		graphics.fillRect(p_x, p_y, p_width, p_height);
	}

	public static void setClip(int p_x, int p_y, int p_width, int p_height) {
		graphics.setClip(p_x, p_y, p_width, p_height);
	}

	public static void drawImageCentered(SpriteImage p_img, int p_x, int p_y) {
		// Centres the image by subtracting half its width and height; MIDP treats anchor 0 as
		// top-left.
		graphics.drawImage(p_img.image, p_x - p_img.image.getWidth() / 2, p_y - p_img.image.getHeight() / 2, 0);
	}

	public static void drawImageAnchored(SpriteImage p_img, int p_x, int p_y) {
		// Draws the whole image with Sprite transform 4 (TRANS_MIRROR_ROT270) and anchor 3
		// (HCENTER|VCENTER), centred on the point.
		graphics.drawRegion(p_img.image, 0, 0, p_img.image.getWidth(), p_img.image.getHeight(), 4, p_x, p_y, 3);
	}

	public static void drawImage(SpriteImage p_img, int p_x, int p_y, int p_anchor) {
		graphics.drawImage(p_img.image, p_x, p_y, p_anchor);
	}

	public static void drawImageRegion(SpriteImage p_img, int p_x_src, int p_y_src, int p_width, int p_height, int p_transform, int p_x_dest, int p_y_dest, int p_anchor) {
		graphics.drawRegion(p_img.image, p_x_src, p_y_src, p_width, p_height, p_transform, p_x_dest, p_y_dest, p_anchor);
	}

	/**
	 * Returns the source image itself when the size is unchanged, and null when its pixels cannot
	 * be read.
	 */
	public static Image scaleImage(Image p_src, int p_new_width, int p_new_height, boolean p_smooth) {
		int[] t_dst = new int[p_new_width * p_new_height];
		int[] t_src = new int[p_src.getWidth() * p_src.getHeight()];

		if (p_src.getWidth() == p_new_width && p_src.getHeight() == p_new_height) {
			return p_src;
		}

		try {
			p_src.getRGB(t_src, 0, p_src.getWidth(), 0, 0, p_src.getWidth(), p_src.getHeight());
		} catch (Exception e) {
			return null;
		}

		int t_pic_width = p_src.getWidth();
		int t_pic_height = p_src.getHeight();

		// bilinear resampling of the colour channels; alpha is taken from the nearest source pixel
		float t_x_ratio = (float) t_pic_width / (float) p_new_width;
		float t_y_ratio = (float) t_pic_height / (float) p_new_height;

		for (int ix = 0; ix < p_new_width; ix++) {
			for (int iy = 0; iy < p_new_height; iy++) {
				// When upscaling 50 to 100 wide the ratio is 0.5, so ix=3 maps to 1.5: pixels 1
				// and 2 are blended with weight 0.5 each.
				float tx = (float) ix * t_x_ratio;
				float ty = (float) iy * t_y_ratio;

				int xt = (int) tx;
				int yt = (int) ty;

				tx -= xt;
				ty -= yt;

				float t_inv_x = 1.0f - tx;
				float t_inv_y = 1.0f - ty;

				int x1 = xt + 1;

				// At the right and bottom edges the neighbour is clamped to the same pixel, so
				// reads stay inside the array.
				if (x1 >= t_pic_width) {
					x1 = xt;
				}

				int y1 = yt + 1;

				if (y1 >= t_pic_height) {
					y1 = yt;
				}

				float c1r = (float) ((t_src[xt + yt * t_pic_width] >> 16) & 0xFF);
				float c1g = (float) ((t_src[xt + yt * t_pic_width] >> 8) & 0xFF);
				float c1b = (float) (t_src[xt + yt * t_pic_width] & 0xFF);
				// The signed shift gives -1 for opaque pixels, and shifting back by 24 below
				// restores the 0xFF top byte.
				float c1a = (float) (t_src[xt + yt * t_pic_width] >> 24);

				float c2r = (float) ((t_src[x1 + yt * t_pic_width] >> 16) & 0xFF);
				float c2g = (float) ((t_src[x1 + yt * t_pic_width] >> 8) & 0xFF);
				float c2b = (float) (t_src[x1 + yt * t_pic_width] & 0xFF);

				float c3r = (float) ((t_src[x1 + y1 * t_pic_width] >> 16) & 0xFF);
				float c3g = (float) ((t_src[x1 + y1 * t_pic_width] >> 8) & 0xFF);
				float c3b = (float) (t_src[x1 + y1 * t_pic_width] & 0xFF);

				float c4r = (float) ((t_src[xt + y1 * t_pic_width] >> 16) & 0xFF);
				float c4g = (float) ((t_src[xt + y1 * t_pic_width] >> 8) & 0xFF);
				float c4b = (float) (t_src[xt + y1 * t_pic_width] & 0xFF);

				// Weights sum to 1, so each channel stays within 0 to 255, and adding the shifted
				// channels never carries into the next one.
				t_dst[ix + iy * p_new_width] = ((int) ((c1b * t_inv_x + c2b * tx) * t_inv_y + (c4b * t_inv_x + c3b * tx) * ty))
						+ ((int) ((c1g * t_inv_x + c2g * tx) * t_inv_y + (c4g * t_inv_x + c3g * tx) * ty) << 8)
						+ ((int) ((c1r * t_inv_x + c2r * tx) * t_inv_y + (c4r * t_inv_x + c3r * tx) * ty) << 16)
						+ ((int) (c1a) << 24);
			}
		}

		return Image.createRGBImage(t_dst, p_new_width, p_new_height, true);
	}
}

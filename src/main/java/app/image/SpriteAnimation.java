/*
 * Plays a sequence of images loaded from numbered files, choosing the frame from an absolute time.
 * loadFrames must succeed before advance or draw are called.
 */
package app.image;

public final class SpriteAnimation {

	private SpriteImage[] frames = null;
	private int frameIndex = 0;
	private long frameDuration = 0;

	public final boolean loadFrames(int p_num_frames, long p_duration, String p_base_image) {
		this.frames = new SpriteImage[p_num_frames];

		for (int i = 0; i < p_num_frames; i++) {
			// For example, base "/ship" with 3 frames loads "/ship1.png" to "/ship3.png".
			this.frames[i] = ImageCache.getImage(p_base_image + (i + 1) + ".png");

			if (this.frames[i] == null) {
				// Stops at the first missing file, leaving later slots null and the duration
				// unset.
				return false;
			}
		}

		this.frameDuration = p_duration;
		return true;
	}

	public final void advance(long p_time) {
		// The frame comes from total time, not a step: with a duration of 100 and 3 frames, time
		// 750 gives 7 % 3 = 1. A duration of 0 throws an ArithmeticException.
		this.frameIndex = (int) ((p_time / this.frameDuration) % this.frames.length);
	}

	public final void draw(int p_x, int p_y) {
		// Anchor 3 centres the frame on the point.
		GraphicsHelper.drawImage(this.frames[this.frameIndex], p_x, p_y, 3);
	}
}

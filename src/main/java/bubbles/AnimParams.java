package bubbles;

/**
 * Timing for one eye animation state, read from the resource file by Ball.loadAnimParams.
 */
public final class AnimParams {
	public String name;

	/**
	 * Defaults used when the file gives no value: one frame held for 40 ms.
	 */
	public int loopStart = 1, loopEnd = 1, frameCount = 1, ticksPerFrame = 40;

	public AnimParams() {
		name = new String("");
	}
}

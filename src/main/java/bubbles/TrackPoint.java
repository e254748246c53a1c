package bubbles;

/**
 * One point along track
 */
public final class TrackPoint {
    /**
     * Coordinates are whole pixels; the float constructor truncates toward zero.
     */
    public int x = 0, y = 0;

    // length until this point starting at origin
    public float distance = 0;

    // Constructors
    public TrackPoint() {
    }

	public TrackPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public TrackPoint(float x, float y) {
		this.x = (int) x;
		this.y = (int) y;
	}
}

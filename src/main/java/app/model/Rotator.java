/*
 * Turns an angle in degrees into sine and cosine and hands them, with the point (0, 1), to an
 * AffineTransform that writes the rotated offsets into the given Rotator.
 */
package app.model;

public final class Rotator {
	public float offsetX;
	public float offsetY;
	
	/** Calculate rotated position offsets */	
	public static void rotate(float angle, Rotator offsets) {
		Rotator pos0 = new Rotator();
		pos0.offsetX = 0.0f;
		pos0.offsetY = 1.0f;
		float
			radian = (angle * 3.1415f) / 180.0f,
			sin = (float)Math.sin(radian),
			cos = (float)Math.cos(radian);
		
		AffineTransform transform = new AffineTransform();
		transform.setRotation(sin, cos);
		transform.transform(pos0, offsets);
	}
}

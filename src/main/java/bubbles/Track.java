package bubbles;

import app.model.Rotator;

import java.util.Vector;

/**
 * Path with control points and length. Used to convert between way (distance) and x,y coordinate.
 */
public final class Track {
    private Vector points = null;
    private Vector samples = null;


	// Constructor
    public Track() {
	    // create an empty track
	    points = new Vector();
	    samples = new Vector();
    }

	// Clear all points
	public final void clear() {
		points.removeAllElements();
		samples.removeAllElements();
	}

    // Add a way point
    public final void addPoint(int x, int y) {
        // make new point
        TrackPoint point = new TrackPoint(x, y);

        // calculate the distance to previous point
        int max = points.size();
        // Distances accumulate, so each point stores its arc length from the first point.
        if (max > 0) {
	        TrackPoint prev = (TrackPoint) points.elementAt(max - 1);
	        // Coordinates are ints, so squared differences above roughly 46000 px per axis
	        // overflow before the float cast.
	        float dist = (float) Math.sqrt((float) (((prev.x - x) * (prev.x - x)) + ((prev.y - y) * (prev.y - y))));
	        point.distance = prev.distance + dist;
        } else {
            point.distance = 0.0f;
        }
        // add point to track
        points.addElement(point);
    }

    // Interpolate
    public final void interpolate(float distance, Rotator out) {
	    // Distances past the end match no point, so out keeps its previous values.
	    if (distance < 0) distance = 0;
	    // run through all points and stop when point's distance is >= target distance
	    int mark = 0;
	    int max = points.size();
	    // Jumps to a quarter of the list to shorten the scan; it needs at least one point, or
	    // elementAt throws.
	    if ( ((TrackPoint) points.elementAt(max * 3/4)).distance < distance ) {
		    mark = max * 3/4;
	    } else if ( ((TrackPoint) points.elementAt(max * 2/4)).distance < distance ) {
		    mark = max * 2/4;
	    } else if ( ((TrackPoint) points.elementAt(max * 1/4)).distance < distance ) {
		    mark = max * 1/4;
	    }
	    // Starting at a mark means i-1 is a point whose distance is below the target; at mark 0 a
	    // target equal to 0 skips the first point.
	    for (int i = mark; i < max; ++i) {
            TrackPoint point = (TrackPoint) points.elementAt(i);
            // compare
            if (point.distance > distance) {
                // found point --> go back one and interpolate
                TrackPoint prev = (TrackPoint) points.elementAt(i-1);
                // use linear relation
                float curFactor = (distance - prev.distance) / (point.distance - prev.distance);
                float deltaX = (point.x - prev.x) * curFactor;
                float deltaY = (point.y - prev.y) * curFactor;
                out.offsetX = prev.x + deltaX;
                out.offsetY = prev.y + deltaY;
                break;
            }
        }
    }

    // Get length
    public final float getLength() {
        int max = points.size();
        if (max > 0)
            return ((TrackPoint) points.elementAt(max - 1)).distance;

        return 0.0f;
    }

	// Precalc sample list for track
	public final void buildSamples() {
		final int STEPS = 30;
		Rotator rot = new Rotator();
		// Samples fall every 30 distance units, plus a final one at the last point, because
		// interpolate ignores the exact end distance.
		for (float i = 0; i < getLength(); i += STEPS) {
		    interpolate(i, rot);
			TrackPoint point = new TrackPoint((int) rot.offsetX, (int) rot.offsetY);
			samples.addElement(point);
		}
		TrackPoint end = (TrackPoint) points.elementAt(points.size() - 1);
		TrackPoint point = new TrackPoint(end.x, end.y);
		samples.addElement(point);
	}

	public final int getSampleCount() {
		return samples.size();
	}

	public final int getSampleX(int index) {
		return ((TrackPoint) samples.elementAt(index)).x;
	}

	public final int getSampleY(int index) {
		return ((TrackPoint) samples.elementAt(index)).y;
	}
}

package bubbles;

import app.model.Rotator;
import java.util.Vector;

/**
 * Moving shot fired from the shooter: flies in a straight line, and on meeting a chain either
 * travels to a slot (hitBall set) or is inserted beside the nearest ball. getDone() turns 1 once
 * it has landed or left the field.
 */
public final class Shot {
	private int mode;

	public static int maxSpeed = 800;

	public Ball hitBall;

	private Vector tracks = new Vector();

	private Rotator rotatetemp = new Rotator();

	private Rotator ballintersection = new Rotator();

	private Board currentTrack = null;

	private float dirX;

	private float dirY;

	public float posY;

	public float speed;

	public float posX;

	public char shotKind;

	private char done;

	public final void addTrack(Board newTrack) {
		tracks.addElement(newTrack);
	}

	public final void update(int paramInt) {
		// Distance travelled this frame: speed is units per second and paramInt is milliseconds,
		// so 800 * 16 / 1000 = 12.8 units.
		float f1 = speed * paramInt / 1000.0F;
		if (isLaser()) {
			for (int ii = 0; ii < tracks.size(); ++ii) {
				// find trajectory balls collisions
				Board brdRef = (Board) tracks.elementAt(ii);
				float levelBall_x = posX;
				float levelBall_y = posY;
				float levelBall_dx = f1 * dirX;
				float levelBall_dy = f1 * dirY;
				float f5 = levelBall_x + levelBall_dx;
				float f6 = levelBall_y + levelBall_dy;
				// Squared contact distance: two balls touch when their centres are 2 * RADIUS
				// apart, so comparing squares avoids a sqrt (4 * 22 * 22 = 1936).
				float fBub = 4 * Ball.RADIUS * Ball.RADIUS;
				// Walks backwards because popBall(kk) can remove the element; a forward index
				// would skip the ball that shifts into kk.
				for (int kk = brdRef.getBallCount() - 1; kk >= 0; --kk) {
					Ball brdBalls = brdRef.getBall(kk);
					// Balls with status 'd' or a negative track distance are not on the visible
					// path and cannot be hit.
					if (brdBalls.status == 'd' || brdBalls.distance < 0.0F) {
						continue;
					}
					brdRef.getTrack().interpolate(brdBalls.distance, rotatetemp);

					final float fNegativeResult = (f5 - rotatetemp.offsetX)
							* (f5 - rotatetemp.offsetX)
							+ (f6 - rotatetemp.offsetY)
							* (f6 - rotatetemp.offsetY);
					if (fNegativeResult < fBub) {
						// explode!
						brdRef.popBall(kk);
					}
				}
			}
			posX += f1 * dirX;
			posY += f1 * dirY;
		} else {
			float distance;
			if (hitBall != null) { // then moving to the insertion point.
				// The returned index is not used.
				currentTrack.indexOf(hitBall);
				float polarAngle = hitBall.distance;
				currentTrack.getTrack().interpolate(polarAngle, rotatetemp);
				float dX = rotatetemp.offsetX - posX;
				float dY = rotatetemp.offsetY - posY;
				distance = dX * dX + dY * dY;

				// Only exact coincidence reaches here, since distance is squared; the usual
				// arrival test is dist < speed below.
				if (distance <= 0.0f) {
					// positioned. Let's claim the place
					posX = rotatetemp.offsetX;
					posY = rotatetemp.offsetY;
					currentTrack.placeBall(this, hitBall, shotKind);
					done = 1;
				} else {
					float dist = (float) Math.sqrt(distance);
					float dirX = dX / dist;
					float dirY = dY / dist;
					// Approach speed is a quarter of maxSpeed per second, raised to twice the
					// chain's scrollOffset rate so the shot cannot fall behind a slot that keeps
					// moving.
					float speed = 0.25f * Shot.maxSpeed * paramInt / 1000;
					float threshold = 2.0f * currentTrack.scrollOffset
							* paramInt / 1000.0f;
					if (speed < threshold) {
						speed = threshold;
					}
					if (dist < speed) {
						// positioned. Let's claim the place
						posX = rotatetemp.offsetX;
						posY = rotatetemp.offsetY;
						currentTrack.placeBall(this, hitBall, shotKind);
						done = 1;
					} else {
						posX += speed * dirX;
						posY += speed * dirY;
					}
				}
			} else { // still flying. Checking for collisions with the balls
				// Best squared travel to a hit across all tracks; the track with the smallest one
				// handles the shot.
				distance = 1000000;
				Board handlingTrack = null;
				for (int ii = 0; ii < tracks.size(); ++ii) {
					// find trajectory balls collisions
					Board brdRef = (Board) tracks.elementAt(ii);
					float levelBall_x = posX;
					float levelBall_y = posY;
					float levelBall_dx = f1 * dirX;
					float levelBall_dy = f1 * dirY;
					float bestDistance = 1000000;
					Ball bestBubble = null;
					float bestX = 0, bestY = 0;

					final float f5 = levelBall_x + levelBall_dx;
					final float f6 = levelBall_y + levelBall_dy;
					final float fBub = 4 * Ball.RADIUS * Ball.RADIUS;
					for (int kk = 0, totalBallsOnTrack = brdRef
							.getBallCount(); kk < totalBallsOnTrack; ++kk) {
						Ball brdBalls = brdRef.getBall(kk);
						if (brdBalls.status == 'd' || brdBalls.distance < 0.0F) {
							continue;
						}
						brdRef.getTrack().interpolate(brdBalls.distance, rotatetemp);
						final float fNegativeResult = (f5 - rotatetemp.offsetX)
								* (f5 - rotatetemp.offsetX)
								+ (f6 - rotatetemp.offsetY)
								* (f6 - rotatetemp.offsetY);
						if (fNegativeResult < fBub
								&& fNegativeResult < bestDistance) {
							bestDistance = fNegativeResult;
							bestBubble = brdBalls;
							bestX = rotatetemp.offsetX;
							bestY = rotatetemp.offsetY;
						}
					}
					float intersectionDistance = 1000000;
					if (bestBubble != null) {
						final float c = 4 * Ball.RADIUS * Ball.RADIUS;
						// Calculate intersection with the "moving chain"
						float a = levelBall_dx * levelBall_dx + levelBall_dy
								* levelBall_dy;
						float b = levelBall_x * 2 * levelBall_dx + levelBall_y
								* 2 * levelBall_dy - bestX * 2 * levelBall_dx
								- bestY * 2 * levelBall_dy;
						float Discriminant = b * b - 4 * a
								* (levelBall_x * levelBall_x + levelBall_y
										* levelBall_y - bestX * 2 * levelBall_x
										- bestY * 2 * levelBall_y
										+ bestX * bestX + bestY * bestY - c);
						float finalParam;
						// No real root means the path never touches this ball, so the sentinel
						// keeps the track out of the running.
						if (Discriminant < 0) {
							finalParam = 1000000;
						} else {
							if (Discriminant == 0) {
								finalParam = -b / (2 * a);
							} else {
								Discriminant = (float) Math.sqrt(Discriminant);
								float p1 = (-b - Discriminant) / (2 * a);
								float p2 = (-b + Discriminant) / (2 * a);
								finalParam = p2 < p1 ? p2 : p1;
							}
							ballintersection.offsetX = levelBall_x + finalParam
									* levelBall_dx;
							ballintersection.offsetY = levelBall_y + finalParam
									* levelBall_dy;
							// Turns the parameter t into the squared length of t*D, so tracks are
							// compared by how far the shot travels before touching.
							finalParam = finalParam * levelBall_dx * (finalParam
									* levelBall_dx) + finalParam * levelBall_dy
									* (finalParam * levelBall_dy);
						}
						intersectionDistance = finalParam;
					}
					if (intersectionDistance < distance) {
						distance = intersectionDistance;
						handlingTrack = (Board) tracks.elementAt(ii);
					}
				}

				// The nearest ball and root are worked out again for the chosen track only,
				// because the loop above kept no per-track winner.
				if (handlingTrack != null) {
					// placing onto the moving chain
					currentTrack = handlingTrack;
					float levelBall_x = posX;
					float levelBall_y = posY;
					float levelBall_dx = f1 * dirX;
					float levelBall_dy = f1 * dirY;
					float bestDistance = 1000000;
					Ball bestBubble = null;
					float bestX = 0, bestY = 0;
					int bestIndex = -1;

					final float f5 = levelBall_x + levelBall_dx;
					final float f6 = levelBall_y + levelBall_dy;
					final float fBub = 4 * Ball.RADIUS * Ball.RADIUS;
					for (int kk = 0, totalBallsOnTrack = currentTrack
							.getBallCount(); kk < totalBallsOnTrack; ++kk) {
						Ball brdBalls = currentTrack.getBall(kk);
						if (brdBalls.status == 'd' || brdBalls.distance < 0.0F) {
							continue;
						}
						currentTrack.getTrack().interpolate(brdBalls.distance,
								rotatetemp);
						final float fNegativeResult = (f5 - rotatetemp.offsetX)
								* (f5 - rotatetemp.offsetX)
								+ (f6 - rotatetemp.offsetY)
								* (f6 - rotatetemp.offsetY);
						if (fNegativeResult < fBub
								&& fNegativeResult < bestDistance) {
							bestDistance = fNegativeResult;
							bestBubble = brdBalls;
							bestIndex = kk;
							bestX = rotatetemp.offsetX;
							bestY = rotatetemp.offsetY;
						}
					}

					boolean isCollision;
					if (bestBubble == null) {
						isCollision = false;
					} else {
						final float c = 4 * Ball.RADIUS * Ball.RADIUS;
						float a = levelBall_dx * levelBall_dx + levelBall_dy
								* levelBall_dy;
						float b = levelBall_x * 2 * levelBall_dx + levelBall_y
								* 2 * levelBall_dy - bestX * 2 * levelBall_dx
								- bestY * 2 * levelBall_dy;
						float Discriminant = b * b - 4 * a
								* (levelBall_x * levelBall_x + levelBall_y
										* levelBall_y - bestX * 2 * levelBall_x
										- bestY * 2 * levelBall_y
										+ bestX * bestX + bestY * bestY - c);
						if (Discriminant < 0) {
							isCollision = false;
						} else {
							float finalParam = 0;
							if (Discriminant == 0) {
								finalParam = -b / (2 * a);
							} else {
								Discriminant = (float) Math.sqrt(Discriminant);
								float p1 = (-b - Discriminant) / (2 * a);
								float p2 = (-b + Discriminant) / (2 * a);
								finalParam = p2 < p1 ? p2 : p1;
							}
							ballintersection.offsetX = levelBall_x + finalParam
									* levelBall_dx;
							ballintersection.offsetY = levelBall_y + finalParam
									* levelBall_dy;

							// find best position

							float pos = bestBubble.distance;
							Rotator tmp = new Rotator();
							currentTrack.getTrack().interpolate(
									pos + 2 * Ball.RADIUS, tmp);
							final float forwardDistance = ((tmp.offsetX - ballintersection.offsetX)
									* (tmp.offsetX - ballintersection.offsetX) + (tmp.offsetY - ballintersection.offsetY)
									* (tmp.offsetY - ballintersection.offsetY));
							currentTrack.getTrack().interpolate(
									pos - 2 * Ball.RADIUS, tmp);
							final float backDistance = ((tmp.offsetX - ballintersection.offsetX)
									* (tmp.offsetX - ballintersection.offsetX) + (tmp.offsetY - ballintersection.offsetY)
									* (tmp.offsetY - ballintersection.offsetY));
							isCollision = true;
							// A tie counts as forward and goes to insertBefore.
							if (forwardDistance <= backDistance) { // before
								currentTrack.insertBefore(this, currentTrack
										.getBall(bestIndex), shotKind);
							} else {
								currentTrack.insertAfter(this, currentTrack
										.getBall(bestIndex), shotKind);
							}

						}
					}
					// Snaps to the contact point so the shot does not overlap the ball it joined.
					if (isCollision) {
						posX = ballintersection.offsetX;
						posY = ballintersection.offsetY;
					}
				} else {
					posX += f1 * dirX;
					posY += f1 * dirY;
				}
			}
		}
		// Past 1000 units on either axis the shot counts as a miss: it finishes, combo and chain
		// are reset, and the penalty is applied with the score clamped at 0.
		if ((posX < -1000.0F) || (posX > 1000.0F)
				|| (posY < -1000.0F) || (posY > 1000.0F)) {
			done = 1;
			GameStats.missCount += 1;
			GameStats.comboStreak = 0;
			GameStats.dropStreak = 0;
			GameStats.score += CareerData.timerPenalty;
			if (GameStats.score < 0)
				GameStats.score = 0;
		}
	}

	public final boolean isUniball() {
		return mode == Shooter.UNIBALL_MODE;
	}

	public final char getDone() {
		return done;
	}

	public Shot() {
		shotKind = 0;
		hitBall = null;
		done = 0;
	}

	final void setMode(int s) {
		mode = s;
	}

	public final boolean isLaser() {
		return mode == Shooter.LASER_MODE;
	}

	/**
	 * Points the shot at (f1, f2) from its current position and resets speed and any target.
	 * Aiming at the shot's own position gives a zero length and NaN directions.
	 */
	public final void aim(float f1, float f2) {
		dirX = (f1 - (float) posX);
		dirY = (f2 - (float) posY);
		float f3 = dirX * dirX + dirY * dirY;
		float f4 = (float) Math.sqrt(f3);
		dirX /= f4;
		dirY /= f4;
		speed = maxSpeed;
		hitBall = null;
		currentTrack = null;
	}
}

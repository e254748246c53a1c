/*
 * Moves one fired ball each frame and resolves what it hits on the boards added with addBoard. In
 * laser mode the shot flies straight and pops every ball whose centre lies within two radii of the
 * step's end point. Otherwise it finds the nearest contact across all boards and inserts itself
 * into that board's chain before or after the touched ball. Once hitBall is set, it glides toward
 * that ball's track position until placeBall claims the slot and done becomes 1. aim must run
 * after posX and posY are set, and leaving the ±1000 square in either mode ends the shot as a
 * miss.
 */
package bubbles;

import app.model.Rotator;
import java.util.Vector;

public final class Shot {
	/**
	 * Compared with Shooter.LASER_MODE and Shooter.UNIBALL_MODE and set through setMode.
	 */
	private int mode;

	public static int maxSpeed = 800;

	public Ball hitBall;

	private Vector boards = new Vector();

	private Rotator ballPoint = new Rotator();

	private Rotator contactPoint = new Rotator();

	/**
	 * The board chosen at contact, which the homing branch relies on; aim resets it to null.
	 */
	private Board currentBoard = null;

	private float dirX;

	private float dirY;

	public float posY;

	public float speed;

	public float posX;

	public char color;

	/**
	 * Set to 1 when the ball is placed or leaves the playfield; getDone reports it.
	 */
	private char done;

	public final void addBoard(Board board) {
		boards.addElement(board);
	}

	public final void update(int delta) {
		// Distance travelled this frame: speed is units per second and delta is milliseconds,
		// so 800 * 16 / 1000 = 12.8 units.
		float step = speed * delta / 1000.0F;
		if (isLaser()) {
			for (int ii = 0; ii < boards.size(); ++ii) {
				// find trajectory balls collisions
				Board board = (Board) boards.elementAt(ii);
				float startX = posX;
				float startY = posY;
				float stepX = step * dirX;
				float stepY = step * dirY;
				float endX = startX + stepX;
				float endY = startY + stepY;
				// Two balls touch when their centres are within 2 * RADIUS, compared squared:
				// RADIUS 22 gives 44 * 44 = 1936.
				float contactDistSq = 4 * Ball.RADIUS * Ball.RADIUS;
				// Walking from the last index down means that if popBall removes the ball at kk,
				// the indices still to visit do not shift.
				for (int kk = board.getBallCount() - 1; kk >= 0; --kk) {
					Ball ball = board.getBall(kk);
					// Balls with colour 'd' or a negative track distance are not on the visible
					// path and cannot be hit.
					if (ball.color == 'd' || ball.distance < 0.0F) {
						continue;
					}
					board.getTrack().interpolate(ball.distance, ballPoint);

					final float distSq = (endX - ballPoint.offsetX)
							* (endX - ballPoint.offsetX)
							+ (endY - ballPoint.offsetY)
							* (endY - ballPoint.offsetY);
					if (distSq < contactDistSq) {
						// explode!
						board.popBall(kk);
					}
				}
			}
			posX += step * dirX;
			posY += step * dirY;
		} else {
			float distance;
			if (hitBall != null) { // then moving to the insertion point.
				currentBoard.indexOf(hitBall);
				float slotDistance = hitBall.distance;
				currentBoard.getTrack().interpolate(slotDistance, ballPoint);
				float dX = ballPoint.offsetX - posX;
				float dY = ballPoint.offsetY - posY;
				distance = dX * dX + dY * dY;

				// A squared distance of 0 means the shot already sits exactly on the slot.
				if (distance <= 0.0f) {
					// positioned. Let's claim the place
					posX = ballPoint.offsetX;
					posY = ballPoint.offsetY;
					currentBoard.placeBall(this, hitBall, color);
					done = 1;
				} else {
					float dist = (float) Math.sqrt(distance);
					float dirX = dX / dist;
					float dirY = dY / dist;
					// Approach speed is a quarter of maxSpeed per second, raised to twice the
					// chain's speed rate so the shot cannot fall behind a slot that keeps
					// moving.
					float speed = 0.25f * Shot.maxSpeed * delta / 1000;
					// With delta 16 the base step is 0.25 * 800 * 16 / 1000 = 3.2; a chainSpeed of
					// 200 gives a threshold of 6.4, so the shot moves 6.4 units.
					float threshold = 2.0f * currentBoard.chainSpeed
							* delta / 1000.0f;
					if (speed < threshold) {
						speed = threshold;
					}
					// Snapping when less than one step remains keeps the shot from overshooting
					// the slot.
					if (dist < speed) {
						// positioned. Let's claim the place
						posX = ballPoint.offsetX;
						posY = ballPoint.offsetY;
						currentBoard.placeBall(this, hitBall, color);
						done = 1;
					} else {
						posX += speed * dirX;
						posY += speed * dirY;
					}
				}
			} else { // still flying. Checking for collisions with the balls
				// Only a board whose contact distance beats this start value is chosen, so a board
				// with no solution, left at 1000000, is never picked.
				distance = 1000000;
				Board handlingBoard = null;
				for (int ii = 0; ii < boards.size(); ++ii) {
					// find trajectory balls collisions
					Board board = (Board) boards.elementAt(ii);
					float startX = posX;
					float startY = posY;
					float stepX = step * dirX;
					float stepY = step * dirY;
					float bestDistance = 1000000;
					Ball bestBubble = null;
					float bestX = 0, bestY = 0;

					final float endX = startX + stepX;
					final float endY = startY + stepY;
					final float contactDistSq = 4 * Ball.RADIUS * Ball.RADIUS;
					for (int kk = 0, totalBallsOnTrack = board
							.getBallCount(); kk < totalBallsOnTrack; ++kk) {
						Ball ball = board.getBall(kk);
						if (ball.color == 'd' || ball.distance < 0.0F) {
							continue;
						}
						board.getTrack().interpolate(ball.distance, ballPoint);
						final float distSq = (endX - ballPoint.offsetX)
								* (endX - ballPoint.offsetX)
								+ (endY - ballPoint.offsetY)
								* (endY - ballPoint.offsetY);
						// Keeps the ball nearest the step's end point among those within touching
						// range.
						if (distSq < contactDistSq
								&& distSq < bestDistance) {
							bestDistance = distSq;
							bestBubble = ball;
							bestX = ballPoint.offsetX;
							bestY = ballPoint.offsetY;
						}
					}
					float intersectionDistance = 1000000;
					if (bestBubble != null) {
						// Solves |start + t * step - best|^2 = (2 * RADIUS)^2 for t, a quadratic
						// with a = |step|^2, b = 2 step · (start - best) and constant term |start
						// - best|^2 - 4 * RADIUS^2.
						final float c = 4 * Ball.RADIUS * Ball.RADIUS;
						// Calculate intersection with the "moving chain"
						float a = stepX * stepX + stepY
								* stepY;
						float b = startX * 2 * stepX + startY
								* 2 * stepY - bestX * 2 * stepX
								- bestY * 2 * stepY;
						float discriminant = b * b - 4 * a
								* (startX * startX + startY
										* startY - bestX * 2 * startX
										- bestY * 2 * startY
										+ bestX * bestX + bestY * bestY - c);
						float finalParam;
						if (discriminant < 0) {
							finalParam = 1000000;
						} else {
							if (discriminant == 0) {
								finalParam = -b / (2 * a);
							} else {
								discriminant = (float) Math.sqrt(discriminant);
								float p1 = (-b - discriminant) / (2 * a);
								float p2 = (-b + discriminant) / (2 * a);
								// The smaller root is where the shot first touches the ball during
								// this step.
								finalParam = p2 < p1 ? p2 : p1;
							}
							contactPoint.offsetX = startX + finalParam
									* stepX;
							contactPoint.offsetY = startY + finalParam
									* stepY;
							// Turns t into the squared distance travelled to contact, t^2 *
							// |step|^2, so boards are compared by how soon they are reached.
							finalParam = finalParam * stepX * (finalParam
									* stepX) + finalParam * stepY
									* (finalParam * stepY);
						}
						intersectionDistance = finalParam;
					}
					if (intersectionDistance < distance) {
						distance = intersectionDistance;
						handlingBoard = (Board) boards.elementAt(ii);
					}
				}

				// The search is repeated on the winning board to get the touched ball's index and
				// the contact point.
				if (handlingBoard != null) {
					// placing onto the moving chain
					currentBoard = handlingBoard;
					float startX = posX;
					float startY = posY;
					float stepX = step * dirX;
					float stepY = step * dirY;
					float bestDistance = 1000000;
					Ball bestBubble = null;
					float bestX = 0, bestY = 0;
					int bestIndex = -1;

					final float endX = startX + stepX;
					final float endY = startY + stepY;
					final float contactDistSq = 4 * Ball.RADIUS * Ball.RADIUS;
					for (int kk = 0, totalBallsOnTrack = currentBoard
							.getBallCount(); kk < totalBallsOnTrack; ++kk) {
						Ball ball = currentBoard.getBall(kk);
						if (ball.color == 'd' || ball.distance < 0.0F) {
							continue;
						}
						currentBoard.getTrack().interpolate(ball.distance,
								ballPoint);
						final float distSq = (endX - ballPoint.offsetX)
								* (endX - ballPoint.offsetX)
								+ (endY - ballPoint.offsetY)
								* (endY - ballPoint.offsetY);
						if (distSq < contactDistSq
								&& distSq < bestDistance) {
							bestDistance = distSq;
							bestBubble = ball;
							bestIndex = kk;
							bestX = ballPoint.offsetX;
							bestY = ballPoint.offsetY;
						}
					}

					boolean isCollision;
					if (bestBubble == null) {
						isCollision = false;
					} else {
						final float c = 4 * Ball.RADIUS * Ball.RADIUS;
						float a = stepX * stepX + stepY
								* stepY;
						float b = startX * 2 * stepX + startY
								* 2 * stepY - bestX * 2 * stepX
								- bestY * 2 * stepY;
						float discriminant = b * b - 4 * a
								* (startX * startX + startY
										* startY - bestX * 2 * startX
										- bestY * 2 * startY
										+ bestX * bestX + bestY * bestY - c);
						if (discriminant < 0) {
							isCollision = false;
						} else {
							float finalParam = 0;
							if (discriminant == 0) {
								finalParam = -b / (2 * a);
							} else {
								discriminant = (float) Math.sqrt(discriminant);
								float p1 = (-b - discriminant) / (2 * a);
								float p2 = (-b + discriminant) / (2 * a);
								finalParam = p2 < p1 ? p2 : p1;
							}
							contactPoint.offsetX = startX + finalParam
									* stepX;
							contactPoint.offsetY = startY + finalParam
									* stepY;

							// find best position

							float pos = bestBubble.distance;
							// Compares the contact point with the track positions one ball width
							// ahead of and behind the touched ball. Being nearer the forward
							// position, or equally near, inserts before it.
							Rotator tmp = new Rotator();
							currentBoard.getTrack().interpolate(
									pos + 2 * Ball.RADIUS, tmp);
							final float forwardDistance = ((tmp.offsetX - contactPoint.offsetX)
									* (tmp.offsetX - contactPoint.offsetX) + (tmp.offsetY - contactPoint.offsetY)
									* (tmp.offsetY - contactPoint.offsetY));
							currentBoard.getTrack().interpolate(
									pos - 2 * Ball.RADIUS, tmp);
							final float backDistance = ((tmp.offsetX - contactPoint.offsetX)
									* (tmp.offsetX - contactPoint.offsetX) + (tmp.offsetY - contactPoint.offsetY)
									* (tmp.offsetY - contactPoint.offsetY));
							isCollision = true;
							if (forwardDistance <= backDistance) { // before
								currentBoard.insertBefore(this, currentBoard
										.getBall(bestIndex), color);
							} else {
								currentBoard.insertAfter(this, currentBoard
										.getBall(bestIndex), color);
							}

						}
					}
					// With no collision on the chosen board the shot does not advance this frame.
					if (isCollision) {
						posX = contactPoint.offsetX;
						posY = contactPoint.offsetY;
					}
				} else {
					posX += step * dirX;
					posY += step * dirY;
				}
			}
		}
		// Leaving the ±1000 square counts as a miss: the miss count rises, both streaks reset,
		// missPenalty is added and the score is clamped at zero.
		if ((posX < -1000.0F) || (posX > 1000.0F)
				|| (posY < -1000.0F) || (posY > 1000.0F)) {
			done = 1;
			GameStats.missCount += 1;
			GameStats.comboStreak = 0;
			GameStats.dropStreak = 0;
			GameStats.score += CareerData.missPenalty;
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
		color = 0;
		hitBall = null;
		done = 0;
	}

	final void setMode(int mode) {
		this.mode = mode;
	}

	public final boolean isLaser() {
		return mode == Shooter.LASER_MODE;
	}

	/**
	 * Points the shot at (x, y) from its current position and resets speed and any target.
	 * Aiming at the shot's own position gives a zero length and NaN directions.
	 */
	public final void aim(float x, float y) {
		dirX = (x - posX);
		dirY = (y - posY);
		float lengthSq = dirX * dirX + dirY * dirY;
		float length = (float) Math.sqrt(lengthSq);
		// Dividing by the length makes (dirX, dirY) a unit vector, so update moves exactly speed *
		// delta / 1000 units per frame.
		dirX /= length;
		dirY /= length;
		speed = maxSpeed;
		hitBall = null;
		currentBoard = null;
	}
}

package bubbles;

import app.menu2.UnlockEvent;
import app.menu3.Screen;
import app.midlet2.BaseMidlet;
import app.model.RandomTable;
import app.model.Rotator;
import java.util.Vector;

public final class Board {
	private Vector balls;
	private Track track;
	public float lowSpeed, highSpeed;
	public float chainSpeed;
	private float targetSpeed, acceleration;
	public float explodeScale;
    public float swapScale;
	public float freezeScale;
	private float endDistance;
	private char reachedEnd;
	private int colorCount;
	public int round;
	public int targetCount;
	public float baseSpeed;
	static int[] colorSeen;
	private static int[] weightTable = new int[512];
	private Rotator tmpPoint;

	public Board() {
		this.tmpPoint = new Rotator();
		this.balls = new Vector();
		this.round = 0;
		this.endDistance = 0.0f;
		this.track = null;
		this.baseSpeed = 1000.0f;
		this.lowSpeed = 30.0f;
		this.highSpeed = 1002.0f;
		this.slideSpeed = 150.0f;
		this.reverseActive = '\0';
		this.reverseTimer = 0;
		this.freezeActive = '\0';
		this.freezeTimer = 0;
		this.boostActive = '\0';
		this.boostTimer = 0;
		this.reachedEnd = '\0';
		this.colorCount = 4;
		this.explodeScale = 1.0f;
		this.swapScale = 1.0f;
		this.freezeScale = 1.0f;
	}

	public final void populate(final int count) {
		this.reset();
		if (this.highSpeed == this.baseSpeed) {
			this.highSpeed = this.baseSpeed + 1.0f;
		}
		RandomTable.next();
		int i = 0;
		float offset = 0.0f;
		while (i < count) {
			final int color = RandomTable.next() % this.colorCount;
			final Ball ball = new Ball((char) color, offset);
			ball.setBoard(this);
			this.balls.addElement(ball);
			++i;
			offset -= 2.0f * Ball.RADIUS;
		}
		this.acceleration = 512.0f;
		this.chainSpeed = this.baseSpeed;
		this.targetSpeed = this.baseSpeed;
	}

	public final void reset() {
		if (this.track != null) {
			this.track.clear();
		}
		this.track = null;
		this.balls.removeAllElements();
		this.reachedEnd = '\0';
	}

	public final int getBallCount() {
		return this.balls.size();
	}

	public final Ball getBall(final int index) {
		return (Ball) this.balls.elementAt(index);
	}

	// Removes the run of same-coloured balls around the ball at index (at least three) and applies their power-ups.
	private int clearMatches(final int index, final boolean byShot) {
		final char color = ((Ball) this.balls.elementAt(index)).color;
		int last = index;
		int first = index;
		for (int i = index - 1; i >= 0 && ((Ball) this.balls.elementAt(i)).color == color; --i) {
			if (Math.abs(((Ball) this.balls.elementAt(i)).distance - ((Ball) this.balls.elementAt(i + 1)).distance - 2 * Ball.RADIUS) >= 3.0f) {
				break;
			}
			first = i;
		}
		for (int size = this.balls.size(), j = index + 1; j < size && ((Ball) this.balls.elementAt(j)).color == color; ++j) {
			if (Math.abs(((Ball) this.balls.elementAt(j - 1)).distance - ((Ball) this.balls.elementAt(j)).distance - 2 * Ball.RADIUS) >= 3.0f) {
				break;
			}
			last = j;
		}
		final int runLength = last - first + 1;
		if (runLength < 3) {
			GameStats.comboStreak = 0;
			GameStats.dropStreak = 0;
			return 0;
		}
		int points = runLength * CareerData.ballPoints;
		if (!byShot) {
			++GameStats.comboStreak;
			BaseMidlet.vibrate(200);
			if (LevelManager.gameMode < 0) {
				Achievements.countComboMatch();
				Achievements.recordMaxCombo(GameStats.comboStreak);
				if (GameStats.comboStreak == 2) {
					Achievements.unlock(2);
				} else if (GameStats.comboStreak == 5) {
					Achievements.unlock(3);
				} else if (GameStats.comboStreak == 10) {
					Achievements.unlock(4);
				}
			}
			++GameStats.matchCount;
			points += GameStats.comboStreak * CareerData.comboPoints;
			if (GameStats.comboStreak > GameStats.maxCombo) {
				GameStats.maxCombo = GameStats.comboStreak;
			}
		} else {
			++GameStats.dropStreak;
			if (LevelManager.gameMode < 0) {
				if (GameStats.dropStreak > 1) {
					Achievements.countDropStreakMatch();
				}
				Achievements.recordMaxDropStreak(GameStats.dropStreak);
				if (GameStats.dropStreak == 5) {
					Achievements.unlock(9);
				} else if (GameStats.dropStreak == 10) {
					Achievements.unlock(10);
				} else if (GameStats.dropStreak == 20) {
					Achievements.unlock(11);
				}
			}
			if (GameStats.dropStreak > 1) {
				points += GameStats.dropStreak * CareerData.streakPoints;
			}
			if (GameStats.dropStreak > GameStats.maxDropStreak) {
				GameStats.maxDropStreak = GameStats.dropStreak;
			}
		}
		GameStats.score += points;
		final int[] removed = new int[32];
		int removedCount = 0;
		int bombFlag = 0;
		int colorToClear = -1;
		int swapColor = -1;
		for (int k = last; k >= first; --k) {
			final int activePowerup = ((Ball) this.balls.elementAt(k)).getActivePowerup();
			if (activePowerup > 0) {
				if (activePowerup == Ball.POW_BOMB) {
					this.track.interpolate(((Ball) this.balls.elementAt(k)).distance, this.tmpPoint);
					bombFlag = 1;
				} else if (activePowerup == Ball.POW_FREEZE) {
					final int freezeTime = LevelManager.getFreezeValue();
					this.freezeActive = '\u0001';
					this.freezeTimer = freezeTime;
					for (int size = this.balls.size(), m = k; m < size; ++m) {
						((Ball) this.balls.elementAt(m)).freeze((int) (this.freezeScale * (m - k) * 20.0f));
					}
					for (int i = k - 1; i >= 0; --i) {
						((Ball) this.balls.elementAt(i)).freeze((int) (this.freezeScale * (k - i) * 20.0f));
					}
				} else if (activePowerup == Ball.POW_REVERSE) {
					final int reverseTime = LevelManager.getReverseValue();
					this.reverseActive = '\u0001';
					this.reverseTimer = reverseTime;
					for (int size = this.balls.size(), i = 0; i < size; ++i) {
						((Ball) this.balls.elementAt(i)).setAnimState(Ball.STATE_REVERSE1);
					}
				} else if (activePowerup == Ball.POW_UNIBALL) {
					LevelManager.shooter.setMode(Shooter.UNIBALL_MODE, LevelManager.getUniballValue());
				} else if (activePowerup == Ball.POW_LASER) {
					LevelManager.shooter.setMode(Shooter.LASER_MODE, LevelManager.getLaserValue());
				} else if (activePowerup == Ball.POW_COLOR) {
					colorToClear = ((Ball) this.balls.elementAt(k)).color;
				} else if (activePowerup == Ball.POW_SWAP) {
					this.track.interpolate(((Ball) this.balls.elementAt(k)).distance, this.tmpPoint);
					((Ball) this.balls.elementAt(k)).activatePowerup(0, 0);
					swapColor = ((Ball) this.balls.elementAt(k)).color;
				}
			}
			removed[removedCount] = k;
			++removedCount;
		}
		if (swapColor < 0) {
			for (int l = 0; l < removedCount; ++l) {
				LevelManager.getShooter().detachFrom((Ball) this.balls.elementAt(removed[l]));
				((Ball) this.balls.elementAt(removed[l])).sendEvent("explosion.do");
				((Ball) this.balls.elementAt(removed[l])).clearEffect();
				this.balls.removeElementAt(removed[l]);
			}
			LevelManager.getShooter().pickColors();
			if (bombFlag > 0) {
				final float bombX = this.tmpPoint.offsetX;
				final float bombY = this.tmpPoint.offsetY;
				final float radiusSq = Ball.RADIUS * LevelManager.getBombValue() * (Ball.RADIUS * LevelManager.getBombValue());
				int exploded = 0;
				int pointsPerBall = CareerData.ballPoints;
				if (GameStats.comboStreak > 1) {
					pointsPerBall *= GameStats.comboStreak;
				}
				for (int size = this.balls.size(), i = size - 1; i >= 0; --i) {
					if (((Ball) this.balls.elementAt(i)).distance >= 0.0f) {
						this.track.interpolate(((Ball) this.balls.elementAt(i)).distance, this.tmpPoint);
						final float distSq = (this.tmpPoint.offsetX - bombX) * (this.tmpPoint.offsetX - bombX) + (this.tmpPoint.offsetY - bombY) * (this.tmpPoint.offsetY - bombY);
						if (distSq <= radiusSq) {
							final int delay = (int) (4 * (int) Math.sqrt(distSq) * this.explodeScale);
							GameStats.score += pointsPerBall;
							((Ball) this.balls.elementAt(i)).explode(delay);
							exploded = 1;
						}
					}
				}
				if (exploded > 0) {
					BaseMidlet.vibrate(300);
				}
			}
			if (colorToClear >= 0) {
				int removedAny = 0;
				for (int size = this.balls.size(), i = size - 1; i >= 0; --i) {
					if (((Ball) this.balls.elementAt(i)).distance >= 0.0f && ((Ball) this.balls.elementAt(i)).color == colorToClear) {
						((Ball) this.balls.elementAt(i)).sendEvent("explosion.do");
						((Ball) this.balls.elementAt(i)).clearEffect();
						LevelManager.getShooter().detachFrom((Ball) this.balls.elementAt(i));
						this.balls.removeElementAt(i);
						removedAny = 1;
					}
				}
				if (removedAny > 0) {
					BaseMidlet.vibrate(300);
				}
				LevelManager.getShooter().pickColors();
			}
		} else {
			final float swapX = this.tmpPoint.offsetX;
			final float swapY = this.tmpPoint.offsetY;
			final float radiusSq = Ball.RADIUS * LevelManager.getSwapValue() * (Ball.RADIUS * LevelManager.getSwapValue());
			for (int size = this.balls.size(), i = size - 1; i >= 0; --i) {
				if (((Ball) this.balls.elementAt(i)).distance >= 0.0f) {
					this.track.interpolate(((Ball) this.balls.elementAt(i)).distance, this.tmpPoint);
					final float distSq = (this.tmpPoint.offsetX - swapX) * (this.tmpPoint.offsetX - swapX) + (this.tmpPoint.offsetY - swapY) * (this.tmpPoint.offsetY - swapY);
					if (distSq <= radiusSq) {
						final int delay = (int) (3 * (int) Math.sqrt(distSq) * this.swapScale);
						((Ball) this.balls.elementAt(i)).swap(delay, swapColor);
					}
				}
			}
		}
		return 1;
	}

	public final void setEndDistance(final float endDistance) {
		this.endDistance = endDistance;
	}

	public final void setColorCount(final int colorCount) {
		this.colorCount = colorCount;
	}

	public final void setTrack(final Track track) {
		this.track = track;
	}

	public final Track getTrack() {
		return this.track;
	}

	public final void popBall(final int index) {
		((Ball) this.balls.elementAt(index)).clearEffect();
		LevelManager.getShooter().detachFrom((Ball) this.balls.elementAt(index));
		this.balls.removeElementAt(index);
		LevelManager.getShooter().pickColors();
	}

	public final int indexOf(final Ball ball) {
		for (int n = this.balls.size(), i = 0; i < n; ++i) {
			if (this.balls.elementAt(i) == ball) {
				return i;
			}
		}
		return -1;
	}

	public final void insertBefore(final Shot shot, final Ball hitBall, final char color) {
		final int index = this.indexOf(hitBall);
		if (index < 0) {
			return;
		}
		final Ball slot = new Ball();
		slot.color = (char)(color + 110);
		slot.distance = (((Ball)this.balls.elementAt(index)).distance + ((Ball)this.balls.elementAt(index)).speed);
		slot.speed = 0.0f;
		this.balls.insertElementAt(slot, index);
		shot.hitBall = slot;
	}

	public final void insertAfter(final Shot shot, final Ball hitBall, final char color) {
		final int index = this.indexOf(hitBall);
		if (index < 0) {
			return;
		}
		final Ball slot = new Ball();
		slot.color = (char)(color + 110);
		slot.distance = (((Ball)this.balls.elementAt(index)).distance - ((Ball)this.balls.elementAt(index)).speed);
		slot.speed = 0.0f;
		if (index == this.balls.size() - 1) {
			this.balls.addElement(slot);
		}
		else {
			this.balls.insertElementAt(slot, index + 1);
		}
		shot.hitBall = slot;
	}

	final void placeBall(final Shot shot, final Ball ball, final char color) {
		ball.color = color;
		ball.setBoard(this);
		if (((Ball) this.balls.elementAt(0)).frozen > '\0') {
			ball.frozen = '\u0001';
			ball.setAnimState(Ball.STATE_FREEZE);
		}
		else if (this.reverseActive > '\0') {
			ball.setAnimState(Ball.STATE_REVERSE2);
		}
		final int index = this.indexOf(ball);
		if (this.clearMatches(index, true) == 0) {
			if (index > 0) {
				this.recolorAndMatch(shot, index, index - 1);
			}
			else if (index < this.balls.size() - 1) {
				this.recolorAndMatch(shot, index, index + 1);
			}
		}
	}

	private int recolorAndMatch(final Shot shot, final int index, final int neighbour) {
		if (shot != null && shot.isUniball()) {
			((Ball) this.balls.elementAt(index)).color = ((Ball) this.balls.elementAt(neighbour)).color;
			return this.clearMatches(index, true);
		}
		return 0;
	}

	static {
		Board.colorSeen = new int[6];
	}

	public final void markAvailableColors() {
		final int size = this.balls.size();
		for (int i = 0; i < size; ++i) {
			if (((Ball) this.balls.elementAt(i)).color < 100) {
				if (!(((Ball) this.balls.elementAt(i)).distance < -4 * Ball.RADIUS)) {
					Board.colorSeen[((Ball) this.balls.elementAt(i)).color] = 1;
					if (Board.colorSeen[0] + Board.colorSeen[1] + Board.colorSeen[2] + Board.colorSeen[3] + Board.colorSeen[4] + Board.colorSeen[5] == 6) {
						return;
					}
				}
			}
		}
		if (size > 0 && ((Ball) this.balls.elementAt(0)).color < 6) {
			Board.colorSeen[((Ball) this.balls.elementAt(0)).color] = 1;
		}
	}

	public final void markLost() {
		for (int i = this.balls.size() - 1; i >= 0; --i) {
			if (((Ball) this.balls.elementAt(i)).distance < -Ball.RADIUS) {
				this.balls.removeElementAt(i);
			}
		}
		for (int size = this.balls.size(), j = 0; j < size; ++j) {
			((Ball) this.balls.elementAt(j)).setAnimState(Ball.STATE_LOST);
		}
		this.reachedEnd = '\u0001';
	}

	public final char getReachedEnd() {
		return this.reachedEnd;
	}

	public float slideSpeed = 150.0f;
	private char reverseActive = '\0';
	private int reverseTimer = 0;
	private char freezeActive = '\0';
	private int freezeTimer = 0;
	private char boostActive = '\0';
	private int boostTimer = 0;
	public int safeCount = 24;
	public final void update(final int delta) {
		int matchIndex = -1;
		if (this.reachedEnd > '\0') {
			this.targetSpeed = this.highSpeed;
		}
		else {
			final int size = this.balls.size();
			if (size > 0) {
				if (((Ball)this.balls.elementAt(0)).distance < 0.0f) {
					((Ball)this.balls.elementAt(0)).distance = 0.0f;
					((Ball)this.balls.elementAt(0)).setSliding('\0');
					((Ball)this.balls.elementAt(0)).frozen = '\0';
					for (int i = 1; i < size; ++i) {
						((Ball)this.balls.elementAt(i)).distance = ((Ball)this.balls.elementAt(i - 1)).distance - 2 * Ball.RADIUS;
						((Ball)this.balls.elementAt(i)).setSliding('\0');
						((Ball)this.balls.elementAt(i)).frozen = '\0';
					}
					if (this.reverseActive > '\0') {
						for (int j = 0; j < size; ++j) {
							((Ball)this.balls.elementAt(j)).setAnimState(0);
						}
						this.reverseActive = '\0';
					}
					else if (this.freezeActive > '\0') {
						for (int k = 0; k < size; ++k) {
							((Ball)this.balls.elementAt(k)).setAnimState(0);
							((Ball)this.balls.elementAt(k)).frozen = '\0';
						}
						this.freezeActive = '\0';
					}
				}
				if (((Ball)this.balls.elementAt(0)).distance < Ball.RADIUS) {
					this.targetSpeed = this.baseSpeed;
				}
			}
		}
		if (GameStats.playTime > 8000 && this.reachedEnd == '\0' && this.reverseActive == '\0' && this.freezeActive == '\0' && this.targetSpeed < this.baseSpeed) {
			int onTrack = 0;
			final int size = this.balls.size();
			if (size > 8) {
				for (int l = 0; l < size; ++l) {
					if (l > 10 || ((Ball)this.balls.elementAt(l)).distance < 0.0f) {
						onTrack = l;
						break;
					}
				}
				if (onTrack > 0) {
					if (onTrack < 4) {
						this.targetSpeed = this.lowSpeed + (this.baseSpeed - this.lowSpeed) / 3.0f;
					}
					else if (onTrack < 8) {
						this.targetSpeed = this.lowSpeed + 2.0f * (this.baseSpeed - this.lowSpeed) / 3.0f;
					}
					else {
						this.targetSpeed = this.lowSpeed;
					}
				}
			}
			else {
				this.targetSpeed = this.lowSpeed;
			}
		}
		if (this.targetSpeed > this.chainSpeed) {
			this.chainSpeed += this.acceleration * delta / 1000.0f;
			if (this.chainSpeed > this.targetSpeed) {
				this.chainSpeed = this.targetSpeed;
			}
		}
		else if (this.targetSpeed < this.chainSpeed) {
			this.chainSpeed -= this.acceleration * delta / 1000.0f;
			if (this.chainSpeed < this.targetSpeed) {
				this.chainSpeed = this.targetSpeed;
			}
		}
		int removedAny = 0;
		for (int size = this.balls.size(), i = size - 1; i >= 0; --i) {
			((Ball)this.balls.elementAt(i)).update(delta);
			if (((Ball)this.balls.elementAt(i)).exploding > '\0') {
				LevelManager.getShooter().detachFrom((Ball)this.balls.elementAt(i));
				((Ball)this.balls.elementAt(i)).clearEffect();
				this.balls.removeElementAt(i);
				removedAny = 1;
			}
		}
		if (removedAny > 0) {
			LevelManager.getShooter().pickColors();
		}
		float move = this.chainSpeed * delta / 1000.0f;
		float slide = this.slideSpeed * delta / 1000.0f;
		if (this.boostActive > '\0') {
			move *= CareerData.boostScale;
			slide *= CareerData.boostScale;
		}
		if (this.freezeActive > '\0') {
			move = 0.0f;
		}
		if (this.reverseActive > '\0') {
			final int size = this.balls.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					((Ball)this.balls.elementAt(i)).setSliding('\0');
				}
				((Ball)this.balls.elementAt(size - 1)).distance -= move;
				((Ball)this.balls.elementAt(size - 1)).rotationSpeed = -move;
				for (int i = size - 2; i >= 0; --i) {
					final Ball rear = (Ball)this.balls.elementAt(i + 1);
					final Ball front = (Ball)this.balls.elementAt(i);
					final float distance = front.distance;
					front.distance -= move;
					if (front.distance <= 1.0f + rear.distance + rear.speed + front.speed) {
						front.distance = rear.distance + rear.speed + front.speed;
					}
					else if (rear.color == front.color) {
						front.setSliding('\u0001');
						front.distance -= slide;
						if (front.distance <= 2.0f + rear.distance + rear.speed + front.speed) {
							front.distance = rear.distance + rear.speed + front.speed;
							if (rear.getSliding() == '\0') {
								matchIndex = i;
							}
						}
					}
					else if (rear.getSliding() > '\0') {
						front.setSliding('\u0001');
						front.distance -= slide;
						if (front.distance < 1.0f + rear.distance + rear.speed + front.speed) {
							front.distance = rear.distance + rear.speed + front.speed;
						}
					}
					front.rotationSpeed = front.distance - distance;
				}
			}
		}
		else {
			final int size = this.balls.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					((Ball)this.balls.elementAt(i)).setSliding('\0');
				}
				if (((Ball)this.balls.elementAt(size - 1)).getSliding() == '\0') {
					((Ball)this.balls.elementAt(size - 1)).distance += move;
					((Ball)this.balls.elementAt(size - 1)).rotationSpeed = move;
				}
				for (int i = size - 2; i >= 0; --i) {
					final Ball rear = (Ball)this.balls.elementAt(i + 1);
					final Ball front = (Ball)this.balls.elementAt(i);
					final float distance = front.distance;
					if (front.distance - rear.distance <= 1.0f + rear.speed + front.speed) {
						front.distance = rear.distance + rear.speed + front.speed;
					}
					else if (rear.color == front.color) {
						front.setSliding('\u0001');
						front.distance -= slide;
						if (front.distance <= 2.0f + rear.distance + rear.speed + front.speed) {
							front.distance = rear.distance + rear.speed + front.speed;
							if (rear.getSliding() == '\0') {
								matchIndex = i;
							}
						}
					}
					else if (rear.getSliding() > '\0') {
						front.setSliding('\u0001');
						front.distance -= slide;
						if (front.distance < 1.0f + rear.distance + rear.speed + front.speed) {
							front.distance = rear.distance + rear.speed + front.speed;
						}
					}
					front.rotationSpeed = front.distance - distance;
				}
			}
		}
		if (matchIndex >= 0) {
			this.clearMatches(matchIndex, false);
		}
		if (this.reverseActive > '\0') {
			this.reverseTimer -= delta;
			if (this.reverseTimer <= 0) {
				this.reverseTimer = 0;
				this.reverseActive = '\0';
				for (int size = this.balls.size(), i = 0; i < size; ++i) {
					((Ball)this.balls.elementAt(i)).setAnimState(Ball.STATE_REVERSE3);
				}
			}
		}
		if (this.freezeActive > '\0') {
			this.freezeTimer -= delta;
			if (this.freezeTimer <= 0) {
				this.freezeTimer = 0;
				this.freezeActive = '\0';
				for (int size = this.balls.size(), i = 0; i < size; ++i) {
					((Ball)this.balls.elementAt(i)).frozen = '\0';
					((Ball)this.balls.elementAt(i)).setAnimState(0 + RandomTable.next() % 3);
				}
			}
		}
		if (this.boostActive > '\0') {
			this.boostTimer -= delta;
			if (this.boostTimer <= 0) {
				this.boostTimer = 0;
				this.boostActive = '\0';
			}
		}
		if (this.balls.size() > 0 && ((Ball)this.balls.elementAt(0)).distance >= this.endDistance + Ball.RADIUS / 2) {
			((Ball)this.balls.elementAt(0)).clearEffect();
			LevelManager.getShooter().detachFrom((Ball)this.balls.elementAt(0));
			this.balls.removeElementAt(0);
			if (this.reachedEnd == '\0') {
				for (int size = this.balls.size(), i = 0; i < size; ++i) {
					((Ball)this.balls.elementAt(i)).setAnimState(Ball.STATE_LOST);
				}
			}
			this.targetSpeed = this.highSpeed;
			this.reachedEnd = '\u0001';
		}
		if (this.balls.size() > 0 && this.targetSpeed == this.baseSpeed && ((this.balls.size() > this.safeCount && ((Ball)this.balls.elementAt(this.safeCount)).distance > 0.0f) || ((Ball)this.balls.elementAt(this.balls.size() - 1)).distance > 0.0f)) {
			this.targetSpeed = this.lowSpeed;
		}
		if (this.reachedEnd == '\0' && this.balls.size() == 0 && this.round > 0) {
			++this.round;
			if (this.round < 11) {
				this.lowSpeed *= 1.1f;
				this.targetCount += this.targetCount / 5;
				// refill the chain for the next round without clearing the track
				final int count = this.targetCount;
				RandomTable.next();
				float offset = 0.0f;
				for (int i = 0; i < count; ++i) {
					final int color = RandomTable.next() % this.colorCount;
					final Ball ball = new Ball((char) color, offset);
					ball.setBoard(this);
					this.balls.addElement(ball);
					offset -= 2.0f * Ball.RADIUS;
				}
				this.acceleration = 512.0f;
				this.chainSpeed = this.baseSpeed;
				this.targetSpeed = this.baseSpeed;
				LevelManager.getShooter().pickColors();
			}
		}
	}

	public final void scatter() {
		for (int size = this.balls.size(), i = 0; i < size; ++i) {
			if (((Ball)this.balls.elementAt(i)).distance > -Ball.RADIUS) {
				GameStats.score += CareerData.ballPoints;
				((Ball)this.balls.elementAt(i)).explode(RandomTable.nextBounded(800));
			}
		}
	}

	public final void startBoost(final int boostTimer) {
		this.boostActive = '\u0001';
		this.boostTimer = boostTimer;
	}

	public final void addRandomBall() {
		final int size = this.balls.size();
		if (size > 0 && ((Ball)this.balls.elementAt(0)).frozen > '\0') {
			return;
		}
		int onTrack = 0;
		for (int i = 0; i < size; ++i) {
			if (((Ball)this.balls.elementAt(i)).distance > 0.0f) {
				++onTrack;
			}
		}
		if (onTrack > 0) {
			// weighted table of power-up kinds, padded with empty slots (-1) up to 100 entries
			int entries = 0;
			for (int j = 0; j < 9; ++j) {
				for (int weight = LevelManager.powerupWeights[j], k = 0; k < weight; ++k) {
					Board.weightTable[entries++] = j;
				}
			}
			if (entries < 100) {
				for (int l = entries; l < 100; ++l) {
					Board.weightTable[l] = -1;
				}
				entries = 100;
			}
			final int powerup = Board.weightTable[RandomTable.next() % entries];
			if (powerup >= 0) {
				((Ball)this.balls.elementAt(RandomTable.next() % onTrack)).activatePowerup(Ball.POW_BASE + powerup, 1000 * LevelManager.powerupDuration);
				if (!CareerData.isPowerupUnlocked(powerup)) {
					CareerData.unlockPowerup(powerup);
					LevelManager.powerupLevels[powerup] = CareerData.getUpgradeLevel(powerup);
					Screen.setCurrent(new UnlockEvent(powerup));
				}
			}
		}
	}
}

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
	public float lowOffset, highOffset;
	public float scrollOffset;
	private float targetOffset, scrollSpeed;
	public float explodeScale;
    public float shockScale;
	public float fallScale;
	private float floorY;
	private char started;
	private int colorCount;
	public int round;
	public int targetCount;
	public float baseOffset;
	static int[] colorSeen;
	private static int[] weightTable = new int[512];
	private Rotator tmpPoint;

	public Board() {
		this.tmpPoint = new Rotator();
		this.balls = new Vector();
		this.round = 0;
		this.floorY = 0.0f;
		this.track = null;
		this.baseOffset = 1000.0f;
		this.lowOffset = 30.0f;
		this.highOffset = 1002.0f;
		this.slideSpeed = 150.0f;
		this.pushActive = '\0';
		this.pushTimer = 0;
		this.freezeActive = '\0';
		this.freezeTimer = 0;
		this.boostActive = '\0';
		this.boostTimer = 0;
		this.started = '\0';
		this.colorCount = 4;
		this.explodeScale = 1.0f;
		this.shockScale = 1.0f;
		this.fallScale = 1.0f;
	}

	public final void populate(final int n) {
		this.reset();
		if (this.highOffset == this.baseOffset) {
			this.highOffset = this.baseOffset + 1.0f;
		}
		RandomTable.next();
		int i = 0;
		float n2 = 0.0f;
		while (i < n) {
			final int n3 = RandomTable.next() % this.colorCount;
			final Ball ball;
			(ball = new Ball((char) n3, n2)).setTrack(this);
			this.balls.addElement(ball);
			++i;
			n2 -= 2.0f * Ball.RADIUS;
		}
		this.scrollSpeed = 512.0f;
		this.scrollOffset = this.baseOffset;
		this.targetOffset = this.baseOffset;
	}

	public final void reset() {
		if (this.track != null) {
			this.track.clear();
		}
		this.track = null;
		this.balls.removeAllElements();
		this.started = '\0';
	}

	public final int getBallCount() {
		return this.balls.size();
	}

	public final Ball getBall(final int n) {
		return (Ball) this.balls.elementAt(n);
	}

	// Removes the run of same-coloured balls around index n (at least three) and applies their power-ups.
	private int clearMatches(final int n, final boolean b) {
		final char status = ((Ball) this.balls.elementAt(n)).status;
		int n2 = n;
		int n3 = n;
		for (int i = n - 1; i >= 0 && ((Ball) this.balls.elementAt(i)).status == status; --i) {
			if (Math.abs(((Ball) this.balls.elementAt(i)).distance - ((Ball) this.balls.elementAt(i + 1)).distance - 2 * Ball.RADIUS) >= 3.0f) {
				break;
			}
			n3 = i;
		}
		for (int n4 = this.balls.size(), j = n + 1; j < n4 && ((Ball) this.balls.elementAt(j)).status == status; ++j) {
			if (Math.abs(((Ball) this.balls.elementAt(j - 1)).distance - ((Ball) this.balls.elementAt(j)).distance - 2 * Ball.RADIUS) >= 3.0f) {
				break;
			}
			n2 = j;
		}
		final int n5;
		if ((n5 = n2 - n3 + 1) < 3) {
			GameStats.comboStreak = 0;
			GameStats.dropStreak = 0;
			return 0;
		}
		int n6 = n5 * CareerData.startTimer;
		if (!b) {
			++GameStats.comboStreak;
			BaseMidlet.vibrate2(200);
			if (LevelManager.gameMode < 0) {
				Achievements.countKill();
				Achievements.recordMaxWave(GameStats.comboStreak);
				if (GameStats.comboStreak == 2) {
					Achievements.unlock(2);
				} else if (GameStats.comboStreak == 5) {
					Achievements.unlock(3);
				} else if (GameStats.comboStreak == 10) {
					Achievements.unlock(4);
				}
			}
			++GameStats.matchCount;
			n6 += GameStats.comboStreak * CareerData.maxTimer;
			if (GameStats.comboStreak > GameStats.maxCombo) {
				GameStats.maxCombo = GameStats.comboStreak;
			}
		} else {
			++GameStats.dropStreak;
			if (LevelManager.gameMode < 0) {
				if (GameStats.dropStreak > 1) {
					Achievements.countShot();
				}
				Achievements.recordMaxLevel(GameStats.dropStreak);
				if (GameStats.dropStreak == 5) {
					Achievements.unlock(9);
				} else if (GameStats.dropStreak == 10) {
					Achievements.unlock(10);
				} else if (GameStats.dropStreak == 20) {
					Achievements.unlock(11);
				}
			}
			if (GameStats.dropStreak > 1) {
				n6 += GameStats.dropStreak * CareerData.timerStep;
			}
			if (GameStats.dropStreak > GameStats.maxDropStreak) {
				GameStats.maxDropStreak = GameStats.dropStreak;
			}
		}
		GameStats.score += n6;
		final int[] array = new int[32];
		int n7 = 0;
		int bombFlag = 0;
		int freezeFlag = -1;
		int swapFlag = -1;
		for (int k = n2; k >= n3; --k) {
			int activePowerup;
			if ((activePowerup = ((Ball) this.balls.elementAt(k)).getActivePowerup()) > 0) {
				if (activePowerup == Ball.POW_BOMB) {
					this.track.interpolate(((Ball) this.balls.elementAt(k)).distance, this.tmpPoint);
					bombFlag = 1;
				} else if (activePowerup == Ball.POW_FREEZE) {
					final int goal0 = LevelManager.getGoal0();
					final int n9 = k;
					final Board board = this;
					this.freezeActive = '\u0001';
					board.freezeTimer = goal0;
					for (int size = board.balls.size(), m = n9; m < size; ++m) {
						((Ball) board.balls.elementAt(m)).freeze((int) (board.fallScale * (m - n9) * 20.0f));
					}
					for (int i2 = n9 - 1; i2 >= 0; --i2) {
						((Ball) board.balls.elementAt(i2)).freeze((int) (board.fallScale * (n9 - i2) * 20.0f));
					}
				} else if (activePowerup == Ball.POW_REVERSE) {
					final int goal2 = LevelManager.getGoal1();
					final Board board2 = this;
					this.pushActive = '\u0001';
					board2.pushTimer = goal2;
					for (int size2 = board2.balls.size(), i3 = 0; i3 < size2; ++i3) {
						((Ball) board2.balls.elementAt(i3)).setAnimState(Ball.STATE_REVERSE1);
					}
				} else if (activePowerup == Ball.POW_UNIBALL) {
					LevelManager.shooter.setState(Shooter.UNIBALL_MODE, LevelManager.getGoal6());
				} else if (activePowerup == Ball.POW_LASER) {
					LevelManager.shooter.setState(Shooter.LASER_MODE, LevelManager.getGoal5());
				} else if (activePowerup == Ball.POW_COLOR) {
					freezeFlag = ((Ball) this.balls.elementAt(k)).status;
				} else if (activePowerup == Ball.POW_SWAP) {
					this.track.interpolate(((Ball) this.balls.elementAt(k)).distance, this.tmpPoint);
					((Ball) this.balls.elementAt(k)).activatePowerup(0, 0);
					swapFlag = ((Ball) this.balls.elementAt(k)).status;
				}
			}
			array[n7] = k;
			++n7;
		}
		if (swapFlag < 0) {
			for (int l = 0; l < n7; ++l) {
				LevelManager.getShooter().detachFrom((Ball) this.balls.elementAt(array[l]));
				((Ball) this.balls.elementAt(array[l])).sendEvent("explosion.do");
				((Ball) this.balls.elementAt(array[l])).clearEffect();
				this.balls.removeElementAt(array[l]);
			}
			LevelManager.getShooter().pickColors();
			if (bombFlag > 0) {
				final float offsetX = this.tmpPoint.offsetX;
				final float offsetY = this.tmpPoint.offsetY;
				final float f = Ball.RADIUS * LevelManager.getGoal2() * (Ball.RADIUS * LevelManager.getGoal2());
				float n11 = offsetY;
				float n12 = offsetX;
				final Board board3 = this;
				int n14 = 0;
				int n15 = CareerData.startTimer;
				if (GameStats.comboStreak > 1) {
					n15 *= GameStats.comboStreak;
				}
				for (int size3 = board3.balls.size(), n16 = size3 - 1; n16 >= 0; --n16) {
					if (((Ball) board3.balls.elementAt(n16)).distance >= 0.0f) {
						board3.track.interpolate(((Ball) board3.balls.elementAt(n16)).distance, board3.tmpPoint);
						float n17;
						if ((n17 = (board3.tmpPoint.offsetX - n12) * (board3.tmpPoint.offsetX - n12) + (board3.tmpPoint.offsetY - n11) * (board3.tmpPoint.offsetY - n11)) <= f) {
							final int n18;
							final int n19 = (int) ((n18 = 4 * (int) Math.sqrt(n17)) * board3.explodeScale);
							GameStats.score += n15;
							((Ball) board3.balls.elementAt(n16)).explode(n19);
							n14 = 1;
						}
					}
				}
				if (n14 > 0) {
					BaseMidlet.vibrate2(300);
				}
			}
			if (freezeFlag >= 0) {
				int n20 = freezeFlag;
				final Board board4 = this;
				int n21 = 0;
				for (int size4 = board4.balls.size(), n22 = size4 - 1; n22 >= 0; --n22) {
					if (((Ball) board4.balls.elementAt(n22)).distance >= 0.0f && ((Ball) board4.balls.elementAt(n22)).status == n20) {
						((Ball) board4.balls.elementAt(n22)).sendEvent("explosion.do");
						((Ball) board4.balls.elementAt(n22)).clearEffect();
						LevelManager.getShooter().detachFrom((Ball) board4.balls.elementAt(n22));
						board4.balls.removeElementAt(n22);
						n21 = 1;
					}
				}
				if (n21 > 0) {
					BaseMidlet.vibrate2(300);
				}
				LevelManager.getShooter().pickColors();
			}
		} else {
			final float offsetX2 = this.tmpPoint.offsetX;
			final float offsetY2 = this.tmpPoint.offsetY;
			final float n24 = Ball.RADIUS * LevelManager.getGoal4() * (Ball.RADIUS * LevelManager.getGoal4());
			int n25 = swapFlag;
			float n26 = offsetY2;
			float n27 = offsetX2;
			final Board board5 = this;
			for (int size5 = board5.balls.size(), n28 = size5 - 1; n28 >= 0; --n28) {
				if (((Ball) board5.balls.elementAt(n28)).distance >= 0.0f) {
					board5.track.interpolate(((Ball) board5.balls.elementAt(n28)).distance, board5.tmpPoint);
					float n17;
					if ((n17 = (board5.tmpPoint.offsetX - n27) * (board5.tmpPoint.offsetX - n27) + (board5.tmpPoint.offsetY - n26) * (board5.tmpPoint.offsetY - n26)) <= n24) {
						final int n18;
						final int n29 = (int) ((n18 = 3 * (int) Math.sqrt(n17)) * board5.shockScale);
						((Ball) board5.balls.elementAt(n28)).swap(n29, n25);
					}
				}
			}
		}
		return 1;
	}

	public final void setFloorY(final float floorY) {
		this.floorY = floorY;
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

	public final void insertBefore(final Shot shot, Ball hitBall, final char status) {
		final int index;
		if ((index = this.indexOf(hitBall)) < 0) {
			return;
		}
		(hitBall = new Ball()).status = (char)(status + 110);
		hitBall.distance = (((Ball)this.balls.elementAt(index)).distance + ((Ball)this.balls.elementAt(index)).speed);
		hitBall.speed = 0.0f;
		this.balls.insertElementAt(hitBall, index);
		shot.hitBall = hitBall;
	}

	public final void insertAfter(final Shot shot, Ball hitBall, final char status) {
		final int index;
		if ((index = this.indexOf(hitBall)) < 0) {
			return;
		}
		(hitBall = new Ball()).status = (char)(status + 110);
		hitBall.distance = (((Ball)this.balls.elementAt(index)).distance - ((Ball)this.balls.elementAt(index)).speed);
		hitBall.speed = 0.0f;
		if (index == this.balls.size() - 1) {
			this.balls.addElement(hitBall);
		}
		else {
			this.balls.insertElementAt(hitBall, index + 1);
		}
		shot.hitBall = hitBall;
	}

	final void placeBall(final Shot shot, final Ball ball, final char status) {
		final int indexOf;
		ball.status = status;
		ball.setTrack(this);
		if (((Ball) this.balls.elementAt(0)).frozen > '\0') {
			ball.frozen = '\u0001';
			ball.setAnimState(Ball.STATE_FREEZE);
		}
		else if (this.pushActive > '\0') {
			ball.setAnimState(Ball.STATE_REVERSE2);
		}
		if (this.clearMatches(indexOf = this.indexOf(ball), true) == 0) {
			if (indexOf > 0) {
				this.recolorAndMatch(shot, indexOf, indexOf - 1);
			}
			else if (indexOf < this.balls.size() - 1) {
				this.recolorAndMatch(shot, indexOf, indexOf + 1);
			}
		}
	}

	private int recolorAndMatch(final Shot shot, final int n, final int n2) {
		if (shot != null && shot.isUniball()) {
			((Ball) this.balls.elementAt(n)).status = ((Ball) this.balls.elementAt(n2)).status;
			return this.clearMatches(n, true);
		}
		return 0;
	}

	static {
		Board.colorSeen = new int[6];
	}

	public final void markAvailableColors() {
		final int n = this.balls.size();
		for (int i = 0; i < n; ++i) {
			if (((Ball) this.balls.elementAt(i)).status < '\u0064') {
				if (!(((Ball) this.balls.elementAt(i)).distance < -4 * Ball.RADIUS)) {
					Board.colorSeen[(int)((Ball) this.balls.elementAt(i)).status] = 1;
					if (Board.colorSeen[0] + Board.colorSeen[1] + Board.colorSeen[2] + Board.colorSeen[3] + Board.colorSeen[4] + Board.colorSeen[5] == 6) {
						return;
					}
				}
			}
		}
		if (n > 0 && ((Ball) this.balls.elementAt(0)).status < '\u0006') {
			Board.colorSeen[(int)((Ball) this.balls.elementAt(0)).status] = 1;
		}
	}

	public final void pushRow() {
		for (int i = this.balls.size() - 1; i >= 0; --i) {
			if (((Ball) this.balls.elementAt(i)).distance < -Ball.RADIUS) {
				this.balls.removeElementAt(i);
			}
		}
		for (int size = this.balls.size(), j = 0; j < size; ++j) {
			((Ball) this.balls.elementAt(j)).setAnimState(Ball.STATE_LOST);
		}
		this.started = '\u0001';
	}

	public final char getStarted() {
		return this.started;
	}

	public float slideSpeed = 150.0f;
	private char pushActive = '\0';
	private int pushTimer = 0;
	private char freezeActive = '\0';
	private int freezeTimer = 0;
	private char boostActive = '\0';
	private int boostTimer = 0;
	public int safeCount = 24;
	public final void update(final int n) {
		int n7 = -1;
		if (this.started > '\0') {
			this.targetOffset = this.highOffset;
		}
		else {
			int size;
			if ((size = this.balls.size()) > 0) {
				if (((Ball)this.balls.elementAt(0)).distance < 0.0f) {
					((Ball)this.balls.elementAt(0)).distance = 0.0f;
					((Ball)this.balls.elementAt(0)).setColor('\0');
					((Ball)this.balls.elementAt(0)).frozen = '\0';
					for (int i = 1; i < size; ++i) {
						((Ball)this.balls.elementAt(i)).distance = ((Ball)this.balls.elementAt(i - 1)).distance - 2 * Ball.RADIUS;
						((Ball)this.balls.elementAt(i)).setColor('\0');
						((Ball)this.balls.elementAt(i)).frozen = '\0';
					}
					if (this.pushActive > '\0') {
						for (int j = 0; j < size; ++j) {
							((Ball)this.balls.elementAt(j)).setAnimState(0);
						}
						this.pushActive = '\0';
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
					this.targetOffset = this.baseOffset;
				}
			}
		}
		if (GameStats.playTime > 8000 && this.started == '\0' && this.pushActive == '\0' && this.freezeActive == '\0' && this.targetOffset < this.baseOffset) {
			int size2 = 0;
			int size3;
			if ((size3 = this.balls.size()) > 8) {
				for (int l = 0; l < size3; ++l) {
					if (l > 10 || ((Ball)this.balls.elementAt(l)).distance < 0.0f) {
						size2 = l;
						break;
					}
				}
				if (size2 > 0) {
					if (size2 < 4) {
						this.targetOffset = this.lowOffset + (this.baseOffset - this.lowOffset) / 3.0f;
					}
					else if (size2 < 8) {
						this.targetOffset = this.lowOffset + 2.0f * (this.baseOffset - this.lowOffset) / 3.0f;
					}
					else {
						this.targetOffset = this.lowOffset;
					}
				}
			}
			else {
				this.targetOffset = this.lowOffset;
			}
		}
		if (this.targetOffset > this.scrollOffset) {
			this.scrollOffset += this.scrollSpeed * n / 1000.0f;
			if (this.scrollOffset > this.targetOffset) {
				this.scrollOffset = this.targetOffset;
			}
		}
		else if (this.targetOffset < this.scrollOffset) {
			this.scrollOffset -= this.scrollSpeed * n / 1000.0f;
			if (this.scrollOffset < this.targetOffset) {
				this.scrollOffset = this.targetOffset;
			}
		}
		int n2 = 0;
		for (int n3 = this.balls.size(), n4 = n3 - 1; n4 >= 0; --n4) {
			((Ball)this.balls.elementAt(n4)).update(n);
			if (((Ball)this.balls.elementAt(n4)).exploding > '\0') {
				LevelManager.getShooter().detachFrom((Ball)this.balls.elementAt(n4));
				((Ball)this.balls.elementAt(n4)).clearEffect();
				this.balls.removeElementAt(n4);
				n2 = 1;
			}
		}
		if (n2 > 0) {
			LevelManager.getShooter().pickColors();
		}
		float scrollOffset = this.scrollOffset * n / 1000.0f;
		float slideSpeed = this.slideSpeed * n / 1000.0f;
		if (this.boostActive > '\0') {
			scrollOffset *= CareerData.rewardScale;
			slideSpeed *= CareerData.rewardScale;
		}
		if (this.freezeActive > '\0') {
			scrollOffset = 0.0f;
		}
		if (this.pushActive > '\0') {
			int size4;
			if ((size4 = this.balls.size()) > 0) {
				for (int n5 = 0; n5 < size4; ++n5) {
					((Ball)this.balls.elementAt(n5)).setColor('\0');
				}
				((Ball)this.balls.elementAt(size4 - 1)).distance -= scrollOffset;
				((Ball)this.balls.elementAt(size4 - 1)).rotationSpeed = -scrollOffset;
				for (int n6 = size4 - 2; n6 >= 0; --n6) {
					final Ball ball = (Ball)this.balls.elementAt(n6 + 1);
					final Ball ball2 = (Ball)this.balls.elementAt(n6);
					final float distance = ball2.distance;
					ball2.distance -= scrollOffset;
					if (ball2.distance <= 1.0f + ball.distance + ball.speed + ball2.speed) {
						ball2.distance = ball.distance + ball.speed + ball2.speed;
					}
					else if (ball.status == ball2.status) {
						ball2.setColor('\u0001');
						ball2.distance -= slideSpeed;
						if (ball2.distance <= 2.0f + ball.distance + ball.speed + ball2.speed) {
							ball2.distance = ball.distance + ball.speed + ball2.speed;
							if (ball.getColor() == '\0') {
								n7 = n6;
							}
						}
					}
					else if (ball.getColor() > '\0') {
						ball2.setColor('\u0001');
						ball2.distance -= slideSpeed;
						if (ball2.distance < 1.0f + ball.distance + ball.speed + ball2.speed) {
							ball2.distance = ball.distance + ball.speed + ball2.speed;
						}
					}
					ball2.rotationSpeed = ball2.distance - distance;
				}
			}
		}
		else {
			int size5;
			if ((size5 = this.balls.size()) > 0) {
				for (int n9 = 0; n9 < size5; ++n9) {
					((Ball)this.balls.elementAt(n9)).setColor('\0');
				}
				if (((Ball)this.balls.elementAt(size5 - 1)).getColor() == '\0') {
					((Ball)this.balls.elementAt(size5 - 1)).distance += scrollOffset;
					((Ball)this.balls.elementAt(size5 - 1)).rotationSpeed = scrollOffset;
				}
				for (int n10 = size5 - 2; n10 >= 0; --n10) {
					final Ball ball3 = (Ball)this.balls.elementAt(n10 + 1);
					final Ball ball4 = (Ball)this.balls.elementAt(n10);
					final float distance3 = ball4.distance;
					if (ball4.distance - ball3.distance <= 1.0f + ball3.speed + ball4.speed) {
						ball4.distance = ball3.distance + ball3.speed + ball4.speed;
					}
					else if (ball3.status == ball4.status) {
						ball4.setColor('\u0001');
						ball4.distance -= slideSpeed;
						if (ball4.distance <= 2.0f + ball3.distance + ball3.speed + ball4.speed) {
							ball4.distance = ball3.distance + ball3.speed + ball4.speed;
							if (ball3.getColor() == '\0') {
								n7 = n10;
							}
						}
					}
					else if (ball3.getColor() > '\0') {
						ball4.setColor('\u0001');
						ball4.distance -= slideSpeed;
						if (ball4.distance < 1.0f + ball3.distance + ball3.speed + ball4.speed) {
							ball4.distance = ball3.distance + ball3.speed + ball4.speed;
						}
					}
					ball4.rotationSpeed = ball4.distance - distance3;
				}
			}
		}
		if (n7 >= 0) {
			this.clearMatches(n7, false);
		}
		int pushTimer = n;
		if (this.pushActive > '\0') {
			this.pushTimer -= pushTimer;
			if (this.pushTimer <= 0) {
				this.pushTimer = 0;
				this.pushActive = '\0';
				for (int size6 = this.balls.size(), n11 = 0; n11 < size6; ++n11) {
					((Ball)this.balls.elementAt(n11)).setAnimState(Ball.STATE_REVERSE3);
				}
			}
		}
		int freezeTimer = n;
		if (this.freezeActive > '\0') {
			this.freezeTimer -= freezeTimer;
			if (this.freezeTimer <= 0) {
				this.freezeTimer = 0;
				this.freezeActive = '\0';
				for (int size7 = this.balls.size(), n12 = 0; n12 < size7; ++n12) {
					((Ball)this.balls.elementAt(n12)).frozen = '\0';
					((Ball)this.balls.elementAt(n12)).setAnimState(0 + RandomTable.next() % 3);
				}
			}
		}
		int boostTimer = n;
		if (this.boostActive > '\0') {
			this.boostTimer -= boostTimer;
			if (this.boostTimer <= 0) {
				this.boostTimer = 0;
				this.boostActive = '\0';
			}
		}
		if (this.balls.size() > 0 && ((Ball)this.balls.elementAt(0)).distance >= this.floorY + Ball.RADIUS / 2) {
			((Ball)this.balls.elementAt(0)).clearEffect();
			LevelManager.getShooter().detachFrom((Ball)this.balls.elementAt(0));
			this.balls.removeElementAt(0);
			if (this.started == '\0') {
				for (int size8 = this.balls.size(), n13 = 0; n13 < size8; ++n13) {
					((Ball)this.balls.elementAt(n13)).setAnimState(Ball.STATE_LOST);
				}
			}
			this.targetOffset = this.highOffset;
			this.started = '\u0001';
		}
		if (this.balls.size() > 0 && this.targetOffset == this.baseOffset && ((this.balls.size() > this.safeCount && ((Ball)this.balls.elementAt(this.safeCount)).distance > 0.0f) || ((Ball)this.balls.elementAt(this.balls.size() - 1)).distance > 0.0f)) {
			this.targetOffset = this.lowOffset;
		}
		if (this.started == '\0' && this.balls.size() == 0 && this.round > 0) {
			++this.round;
			if (this.round < 11) {
				this.lowOffset *= 1.1f;
				this.targetCount += this.targetCount / 5;
				// refill the chain for the next round without clearing the track
				final int count = this.targetCount;
				RandomTable.next();
				float offset = 0.0f;
				for (int n14 = 0; n14 < count; ++n14) {
					final int color = RandomTable.next() % this.colorCount;
					final Ball ball5;
					(ball5 = new Ball((char) color, offset)).setTrack(this);
					this.balls.addElement(ball5);
					offset -= 2.0f * Ball.RADIUS;
				}
				this.scrollSpeed = 512.0f;
				this.scrollOffset = this.baseOffset;
				this.targetOffset = this.baseOffset;
				LevelManager.getShooter().pickColors();
			}
		}
	}

	public final void scatter() {
		for (int size = this.balls.size(), i = 0; i < size; ++i) {
			if (((Ball)this.balls.elementAt(i)).distance > -Ball.RADIUS) {
				GameStats.score += CareerData.startTimer;
				((Ball)this.balls.elementAt(i)).explode(RandomTable.nextBounded(800));
			}
		}
	}

	public final void startBoost(final int boostTimer) {
		this.boostActive = '\u0001';
		this.boostTimer = boostTimer;
	}

	public final void addRandomBall() {
		int n;
		if ((n = this.balls.size()) > 0 && ((Ball)this.balls.elementAt(0)).frozen > '\0') {
			return;
		}
		int n2 = 0;
		for (int i = 0; i < n; ++i) {
			if (((Ball)this.balls.elementAt(i)).distance > 0.0f) {
				++n2;
			}
		}
		if (n2 > 0) {
			// weighted table of power-up kinds, padded with empty slots (-1) up to 100 entries
			int n6 = 0;
			for (int j = 0; j < 9; ++j) {
				for (int thresholds = LevelManager.thresholds[j], k = 0; k < thresholds; ++k) {
					Board.weightTable[n6++] = j;
				}
			}
			if (n6 < 100) {
				for (int l = n6; l < 100; ++l) {
					Board.weightTable[l] = -1;
				}
				n6 = 100;
			}
			int n5;
			if ((n5 = Board.weightTable[RandomTable.next() % n6]) >= 0) {
				((Ball)this.balls.elementAt(RandomTable.next() % n2)).activatePowerup(Ball.POW_BASE + n5, 1000 * LevelManager.levelNumber);
				if (!CareerData.isPowerupUnlocked(n5)) {
					CareerData.unlockPowerup(n5);
					LevelManager.levelIndexes[n5] = CareerData.getUpgradeLevel(n5);
					Screen.setCurrent(new UnlockEvent(n5));
				}
			}
		}
	}
}

package app.scenario;

import app.engine.Vec2;

public final class Projectile {
	public float x, y;
	private float dx, dy;
	public float speed;
	public char color = '\u0001';
	public static int shotSpeed = 2000;
	private static Vec2 cellPoint = new Vec2();

	public final char getState() {
		return this.settled;
	}

	private static Vec2 hitPoint = new Vec2();
	private char settled = 0;
	private int hitCol = -1;
	private int hitRow = -1;

	public final void update(int elapsed) {
		if(this.settled > 0) {
			++this.settled;
			return;
		}

		float step = this.speed * (float)elapsed / 1000.0F;
		float startX = this.x;
		float startY = this.y;
		float moveX = step * this.dx;
		float moveY = step * this.dy;
		float maxDist = 4.0F * PlayField.cellRadius * PlayField.cellRadius;
		float bestDist = 1.0E6F;
		float cellX = 0.0F;
		float cellY = 0.0F;
		int bestCol = -1;
		int bestRow = -1;
		float targetX = startX + moveX;
		float targetY = startY + moveY;

		// nearest occupied cell within two radii of the end of this move
		for(int col = 0; col < GameController.board.cols; ++col) {
			for(int row = 0; row < GameController.board.rows; ++row) {
				if(GameController.board.getCell(col, row) != 0) {
					GameController.board.getCellCenter(col, row, cellPoint);
					float dist = (targetX - cellPoint.x) * (targetX - cellPoint.x) + (targetY - cellPoint.y) * (targetY - cellPoint.y);
					if(dist < maxDist && dist < bestDist) {
						bestDist = dist;
						cellX = cellPoint.x;
						cellY = cellPoint.y;
						bestCol = col;
						bestRow = row;
					}
				}
			}
		}

		float hitDist;
		if(bestCol < 0) {
			hitDist = 1.0E6F;
		} else {
			// first point along the move where the ball touches that cell
			float qa = moveX * moveX + moveY * moveY;
			float qb = startX * 2.0F * moveX + startY * 2.0F * moveY - cellX * 2.0F * moveX - cellY * 2.0F * moveY;
			float disc;
			if((disc = qb * qb - 4.0F * qa * (startX * startX + startY * startY - cellX * 2.0F * startX - cellY * 2.0F * startY + cellX * cellX
					+ cellY * cellY - 4.0F * PlayField.cellRadius * PlayField.cellRadius)) < 0.0F) {
				hitDist = 1.0E6F;
			} else {
				this.hitCol = bestCol;
				this.hitRow = bestRow;
				float t;
				if(disc == 0.0F) {
					t = -qb / (qa * 2.0F);
				} else {
					float root = (float)Math.sqrt(disc);
					t = (-qb - root) / (qa * 2.0F);
					float other = (-qb + root) / (qa * 2.0F);
					if(other < t) {
						t = other;
					}
				}
				hitPoint.x = startX + t * moveX;
				hitPoint.y = startY + t * moveY;
				hitDist = t * moveX * (t * moveX) + t * moveY * (t * moveY);
			}
		}

		if(hitDist >= 0.0F && hitDist < 1.0E6F) {
			this.settled = 100;
			this.x = hitPoint.x;
			this.y = hitPoint.y;
			if(this.hitCol >= 0 && this.hitRow >= 0) {
				GameController.board.placeShot(this.color, this.x, this.y, this.hitCol, this.hitRow);
				return;
			}
		} else {
			float nextX = this.x + step * this.dx;
			if(this.dx < 0.0F && nextX < PlayField.cellRadius + PlayField.originX) {
				float fraction = 1.0F - (PlayField.cellRadius + PlayField.originX - nextX) / (this.x - nextX);
				this.x += fraction * (step * this.dx);
				this.y += fraction * (step * this.dy);
				this.dx = -this.dx;
				return;
			}
			if(this.dx > 0.0F && nextX > 480.0F - (PlayField.cellRadius + PlayField.originX)) {
				float fraction = 1.0F - (nextX - (480.0F - (PlayField.cellRadius + PlayField.originX))) / (nextX - this.x);
				this.x += fraction * (step * this.dx);
				this.y += fraction * (step * this.dy);
				this.dx = -this.dx;
				return;
			}
			float nextY = this.y + step * this.dy;
			if(nextY < PlayField.originY + PlayField.cellRadius) {
				float fraction = 1.0F - (PlayField.originY + PlayField.cellRadius - nextY) / (this.y - nextY);
				this.x += fraction * (step * this.dx);
				this.y += fraction * (step * this.dy);
				this.settled = 100;
				GameController.board.snapShot(this.color, this.x, this.y);
				return;
			}
			this.x += step * this.dx;
			this.y += step * this.dy;
		}
	}

	public final void aim(float targetX, float targetY) {
		this.dx = targetX - this.x;
		this.dy = targetY - this.y;
		float length = (float)Math.sqrt(this.dx * this.dx + this.dy * this.dy);
		this.dx /= length;
		this.dy /= length;
		this.speed = (float)shotSpeed;
	}
}

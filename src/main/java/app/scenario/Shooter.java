/*
 * Cannon that holds the current and next bubble colors, an aim angle, and muzzle and barrel-tip
 * points rotated around (x, y), along with the Projectiles in flight. GameEventHandler calls
 * loadSequence when a board is generated; shoot launches a Projectile from the muzzle and reloads
 * colors. updateShooter then moves the projectiles and ends the 500 ms cooldown. Colors come from
 * pickColor, which prefers colors still present on GameController.board.
 */
package app.scenario;

import app.model.RandomTable;
import java.util.Vector;

public final class Shooter {
    private int[] sequence;         // each color of the level stored twice in a row
    /**
     * colorFlags is indexed by cell value 0 to 6, with 1 marking a color seen. colorList packs the
     * seen colors, and only its first colorCount entries are valid.
     */
    private int[] colorFlags = new int[7];
    private int[] colorList = new int[7];
    private int colorCount;

    public float x,y;
    public char color,nextColor;
    /**
     * 1 means ready to fire; 0 means cooling down after a shot, with timer counting the
     * milliseconds.
     */
    private char state;
    private int timer;
    public Vector projectiles;
    public float angle;

    private float muzzleOffsetX, gunX, gunY; //basicly the offset of the barrel center
    private float tipOffsetX, tipX, tipY;

    public Shooter() {
        projectiles = new Vector();
        this.colorCount = 0;
        this.state = 1;
        this.color = 'd';
        this.nextColor = 'd';
        this.muzzleOffsetX = -26.0f;
        this.tipOffsetX = 34.0f;
        this.angle = 0.0f;
    }

    /**
     * Example: colors {3, 5} give a sequence of {3, 3, 5, 5}. Current and next colors are then
     * drawn from the board, each retried until containsColor accepts it.
     */
    public final void loadSequence(int[] colors) {
        this.sequence = new int[colors.length << 1];
        for (int i = 0; i < colors.length; ++i) {
            this.sequence[i << 1] = colors[i]; // even indices: 0,2,4,...
            this.sequence[(i << 1) + 1] = colors[i]; // odd indices: 1,3,5,...
        }
        this.pickColor();
        do {
            this.nextColor = (char)this.pickColor();
        } while (GameController.board != null && !GameController.board.containsColor(this.nextColor));
        this.color = this.nextColor;
        do {
            this.nextColor = (char)this.pickColor();
        } while (GameController.board != null && !GameController.board.containsColor(this.nextColor));
        System.out.println("AAA: Color=" + (int)this.color + "  NextColor=" + (int)this.nextColor);
    }

    /**
     * Collects the colors 1 to 6 present on the board and returns one of them at random. With no
     * board, or a board with none of those colors, it returns 1 plus a bounded random value from
     * RandomTable. Example: a board holding only 2 and 5 gives colorList {2, 5} and colorCount 2.
     */
    private int pickColor() {
        RandomTable.nextBounded(6);
        if (GameController.board == null) {
            return 1 + RandomTable.nextBounded(6);
        }
        int n = 0;
        for (n = 0; n < 7; ++n) {
            this.colorFlags[n] = 0;
        }
        for (n = 0; n < GameController.board.cols; ++n) {
            for (int i = 0; i < GameController.board.rows; ++i) {
                // Empty cells (0) and values above 6 are not counted as colors.
                if (GameController.board.cells[n][i] <= '\0' || GameController.board.cells[n][i] > '\6') continue;
                this.colorFlags[GameController.board.cells[n][i]] = 1;
            }
        }
        this.colorCount = 0;
        for (n = 0; n < 7; ++n) {
            if (this.colorFlags[n] <= 0) continue;
            this.colorList[this.colorCount] = n;
            ++this.colorCount;
        }
        if (this.colorCount > 0) {
            return this.colorList[RandomTable.nextBounded(this.colorCount)];
        }
        return 1 + RandomTable.nextBounded(6);
    }

    /**
     * Called after each shot: the old next color becomes current, and a new next color is drawn
     * until the board contains it.
     */
    public final void reloadColors() {
        this.state = 1;
        this.timer = 0;
        do {
            this.color = (char)this.pickColor();
        } while (GameController.board != null && !GameController.board.containsColor(this.color));
        this.color = this.nextColor;
        do {
            this.nextColor = (char)this.pickColor();
        } while (GameController.board != null && !GameController.board.containsColor(this.nextColor));
        System.out.println("Color=" + (int)this.color + "  NextColor=" + (int)this.nextColor);
    }

    /**
     * Limits the angle to ±75 degrees, then rotates the offsets (0, muzzleOffsetX) and (0,
     * tipOffsetX) around (x, y), scaled by cellRadius / 22. Example: at cellRadius 22 and angle 0,
     * the muzzle is at (x, y - 26) and the tip at (x, y + 34); at 30 degrees the muzzle is at (x +
     * 13, y - 22.5).
     */
    public final void updateAim() {
        if (this.angle < 0.0f) {
            if (this.angle < -75.0f) {
                this.angle = -75.0f;
            }
        } else if (this.angle > 75.0f) {
            this.angle = 75.0f;
        }
        float sin = (float)Math.sin(this.angle * 3.1415f / 180.0f);
        float cos = (float)Math.cos(this.angle * 3.1415f / 180.0f);
        this.muzzleOffsetX = -26.0f * PlayField.cellRadius / 22.0f;
        this.tipOffsetX = 34.0f * PlayField.cellRadius / 22.0f;
        this.gunX = cos * 0.0f - this.muzzleOffsetX * sin;
        this.gunY = sin * 0.0f + this.muzzleOffsetX * cos;
        this.gunX += this.x;
        this.gunY += this.y;
        this.tipX = cos * 0.0f - this.tipOffsetX * sin;
        this.tipY = sin * 0.0f + this.tipOffsetX * cos;
        this.tipX += this.x;
        this.tipY += this.y;
    }


    public final void swapColors() {
        char c = this.color;
        this.color = this.nextColor;
        this.nextColor = c;
    }



    /**
     * Current or next colors that have left a non-empty board are replaced while matchCountdown is
     * 0 or less. At level end all projectiles are dropped and nothing else runs. Otherwise the
     * cooldown returns to ready once timer passes 500 ms.
     */
    public final void updateShooter(int elapsed) {
        while (GameController.board != null && !GameController.board.containsColor(this.nextColor) && GameController.board.countBubbles() != 0 && GameController.board.matchCountdown <= 0) {
            this.nextColor = (char)this.pickColor();
        }
        while (GameController.board != null && !GameController.board.containsColor(this.color) && GameController.board.countBubbles() != 0 && GameController.board.matchCountdown <= 0) {
            this.color = (char)this.pickColor();
        }
        if (GameController.levelEnded) {
            for (int i = this.projectiles.size() - 1; i >= 0; --i) {
                this.projectiles.removeElementAt(i);
            }
            return;
        }
        if (this.state == 0) {
            this.timer += elapsed;
            if (this.timer > 500) {
                this.state = 1;
                this.timer = 0;
            }
        }
        // Iterates backwards so removeElementAt does not shift unvisited projectiles. A projectile
        // is removed once its state exceeds 100.
        for (int i = this.projectiles.size() - 1; i >= 0; --i) {
            ((Projectile)this.projectiles.elementAt(i)).update(elapsed);
            if (((Projectile)this.projectiles.elementAt(i)).getState() <= 100) continue;
            this.projectiles.removeElementAt(i);
        }
    }

    /**
     * Ignored while the level is ended, the game is paused or the cannon is cooling down. The
     * angle only follows the target when the target lies strictly between -75 and 75 degrees;
     * otherwise the previous angle is kept.
     */
    public final void shoot(float targetX, float targetY) {
        if (GameController.levelEnded || GameController.paused) {
            return;
        }
        if (this.state == 0) {
            return;
        }
        if (GameController.angleDegrees(targetX - this.x, targetY - this.y) > -75.0f && GameController.angleDegrees(targetX - this.x, targetY - this.y) < 75.0f) {
            this.angle = GameController.angleDegrees(targetX - this.x, targetY - this.y);
        }
        float sin = (float)Math.sin(this.angle * 3.1415f / 180.0f);
        float cos = (float)Math.cos(this.angle * 3.1415f / 180.0f);
        // Same rotation as updateAim but without clamping or rescaling, so it uses the offsets
        // from the last updateAim or from the constructor.
        this.gunX = cos * 0.0f - this.muzzleOffsetX * sin;
        this.gunY = sin * 0.0f + this.muzzleOffsetX * cos;
        this.gunX += this.x;
        this.gunY += this.y;
        this.tipX = cos * 0.0f - this.tipOffsetX * sin;
        this.tipY = sin * 0.0f + this.tipOffsetX * cos;
        this.tipX += this.x;
        this.tipY += this.y;
        Projectile projectile = new Projectile();
        // The shot starts at the muzzle point, not the tip.
        projectile.x = this.gunX;
        projectile.y = this.gunY;
        projectile.aim(targetX, targetY);
        projectile.color = this.color;
        projectile.speed = Projectile.shotSpeed;
        this.projectiles.addElement(projectile);
        // Colors are reloaded before the cooldown starts; setting timer to 1 begins the 500 ms
        // count checked in updateShooter.
        this.reloadColors();
        this.state = 0;
        this.timer = 1;
    }

}

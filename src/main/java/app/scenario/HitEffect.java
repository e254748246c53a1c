package app.scenario;

import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.OptionsScreen;
import java.util.Vector;

// Represents a transient visual effect spawned at a position.
public final class HitEffect {
    // Image containers for different effect types.
    private static SpriteImage hitImage;
    public static SpriteImage[][] frames;

    private float x;
    private float y;

    // Time since spawn (ms). Negative means inactive.
    private int age;

    // Lifetime in ms.
    private int lifetime;

    // Current animation frame index.
    int frame;

    // Effect type identifier used to separate effect kinds.
    int type;

    // Active effects list and an internal pool for reuse.
    private static Vector freePool;
    private static Vector activeList;

    public HitEffect() {
        this.age = -1;
        this.lifetime = 500;
        this.type = -1;
    }

    // Load all image frames for the various effect types.
    public static void loadImages() {
        // Index is the effect type passed to spawn: 0-3 are 16-frame animations, 4-7 single-frame
        // combo overlays, 8-9 level banners.
        frames = new SpriteImage[10][];

        // 0: generic hits (16 frames)
        frames[0] = new SpriteImage[16];
        for (int i = 0; i < frames[0].length; i++) {
            String path = "/gameplay/NORMALOBJECTS/HIT/bug_hit_" + (i + 1) + ".png";
            frames[0][i] = ImageCache.getImage(path);
        }

        // 1: bomb effect (16 frames)
        frames[1] = new SpriteImage[16];
        for (int i = 0; i < frames[1].length; i++) {
            String path = "/gameplay/NORMALOBJECTS/HIT/bomb_" + (i + 1) + ".png";
            frames[1][i] = ImageCache.getImage(path);
        }

        // 2: fire effect (16 frames)
        frames[2] = new SpriteImage[16];
        for (int i = 0; i < frames[2].length; i++) {
            String path = "/gameplay/NORMALOBJECTS/HIT/fire_" + (i + 1) + ".png";
            frames[2][i] = ImageCache.getImage(path);
        }

        // 3: color effect (16 frames)
        frames[3] = new SpriteImage[16];
        for (int i = 0; i < frames[3].length; i++) {
            String path = "/gameplay/NORMALOBJECTS/HIT/color_" + (i + 1) + ".png";
            frames[3][i] = ImageCache.getImage(path);
        }

        // Combo HUD overlays (single frame each)
        frames[4] = new SpriteImage[1];
        frames[4][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/hud_combo_x2.png");
        frames[5] = new SpriteImage[1];
        frames[5][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/hud_combo_x3.png");
        frames[6] = new SpriteImage[1];
        frames[6][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/hud_combo_x4.png");
        frames[7] = new SpriteImage[1];
        frames[7][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/hud_combo_x5.png");

        // 8 and 9: level clear / failed banners, localized based on OptionsScreen.languageIndex
        frames[8] = new SpriteImage[1];
        frames[9] = new SpriteImage[1];

        // A languageIndex outside 0-5 leaves both banner slots null; drawEffect skips null frames,
        // so those banners are simply not drawn.
        if (OptionsScreen.languageIndex == 0) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed.png");
        } else if (OptionsScreen.languageIndex == 1) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared_de.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed_de.png");
        } else if (OptionsScreen.languageIndex == 2) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared_sp.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed_sp.png");
        } else if (OptionsScreen.languageIndex == 3) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared_it.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed_it.png");
        } else if (OptionsScreen.languageIndex == 4) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared_fr.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed_fr.png");
        } else if (OptionsScreen.languageIndex == 5) {
            frames[8][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_cleared_pt.png");
            frames[9][0] = ImageCache.getImage("/gameplay/NORMALOBJECTS/HIT/lvl_failed_pt.png");
        }

        // Shared small hit image used for special effects
        hitImage = ImageCache.getSharedImage("/gameplay/NORMALOBJECTS/HIT/10ptk.png");

        // Initialize pools and pre-allocate effect objects for reuse
        HitEffect.freePool = new Vector();
        HitEffect.activeList = new Vector();
        // All effect objects are created here; spawn never allocates, so at most 32 effects can be
        // active at once.
        for (int i = 0; i < 32; i++) {
            HitEffect effect = new HitEffect();
            HitEffect.freePool.addElement(effect);
        }
    }

    // Return all active effects to the free pool.
    public static void recycleAll() {
        int count = HitEffect.activeList.size();
        // Entries are moved back to the free pool in reverse order, so the pool keeps growing from
        // its tail; spawn takes from that same tail.
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                HitEffect.freePool.addElement(HitEffect.activeList.elementAt(i));
            }
            HitEffect.activeList.removeAllElements();
        }
    }

    // Spawn a new effect from the pool at the given location and type/duration.
    public static void spawn(final int type, final float x, final float y, final long time) {
        int count = HitEffect.freePool.size();
        // When all 32 pooled effects are in use, the spawn request is dropped silently rather than
        // allocating a new object.
        if (count > 0) {
            final HitEffect effect = (HitEffect) HitEffect.freePool.elementAt(count - 1);
            effect.type = type;
            // Age starts at 1, not 0, so a freshly spawned effect already counts as active (age >=
            // 0) and has a nonzero progress on its first update.
            effect.age = 1;
            // The long duration is narrowed to int; a lifetime of 0 would make the progress
            // division below produce NaN or infinity.
            effect.lifetime = (int) time;
            effect.frame = 0;
            effect.x = x;
            effect.y = y;
            HitEffect.activeList.addElement(effect);
            HitEffect.freePool.removeElementAt(count - 1);
        }
    }

    // Advance and update all active effects. Inactive effects are returned to the pool.
    public static void update(final int delta) {
        // Iterating backwards lets finished effects be removed at index i without skipping the
        // element that shifts into its slot.
        for (int count = HitEffect.activeList.size(), i = count - 1; i >= 0; --i) {
            final HitEffect hitEffect = (HitEffect) HitEffect.activeList.elementAt(i);
            hitEffect.age += delta;
            // Once past its lifetime an effect is marked with age -1; it still gets a frame
            // computed this pass and is pooled at the end of the loop body.
            if (hitEffect.age > hitEffect.lifetime) {
                hitEffect.age = -1;
            }
            // Ease-out progress over the lifetime picks the animation frame.
            float remaining = 1.0f - (float) hitEffect.age / hitEffect.lifetime;
            float squared = remaining * remaining;
            float progress = 1.0f - squared * squared;
            final int length = HitEffect.frames[hitEffect.type].length;
            hitEffect.frame = (int) (length * progress);
            // At t = 1 the progress reaches 1.0 and length * progress equals length, one past the
            // last index, so it is clamped. With age -1 the progress is slightly negative and
            // truncates to frame 0.
            if (hitEffect.frame >= length) {
                hitEffect.frame = length - 1;
            }
            if (hitEffect.age < 0) {
                HitEffect.activeList.removeElementAt(i);
                HitEffect.freePool.addElement(hitEffect);
            }
        }
    }

    // Draw all active effects into the renderer. Hit effects also show
    // a rising score image during part of their lifetime.
    public static void draw() {
        // Only effects with a non-negative age are drawn; update already removes expired ones, so
        // this check only matters if draw runs between the two.
        for (int count = HitEffect.activeList.size(), i = count - 1; i >= 0; --i) {
            final HitEffect hitEffect = (HitEffect) HitEffect.activeList.elementAt(i);
            if (hitEffect.age >= 0) {
                GameRenderer.drawEffect(hitEffect, hitEffect.x, hitEffect.y);
                // The score image shows only for type 0, between 10% and 60% of the lifetime. It
                // rises 5 units over a full lifetime; the int division truncates, so the offset is
                // 0 until the age reaches a fifth of the lifetime.
                if (hitEffect.type == 0 && hitEffect.age < 0.6f * hitEffect.lifetime &&
                    hitEffect.age > 0.1f * hitEffect.lifetime) {
                    GameRenderer.drawImageAt(HitEffect.hitImage, hitEffect.x, hitEffect.y - 5 * hitEffect.age / hitEffect.lifetime);
                }
            }
        }
    }
}

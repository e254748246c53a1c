/*
 * Runs a pool of falling glyph particles. initPool must run first to create the active and free
 * lists with 64 spare objects; spawn moves one from the free list, or allocates a new one when it
 * is empty, into the active list; updateParticles applies gravity each frame and returns any that
 * fall below y 1000 to the free list; drawParticles renders the active ones.
 */
package app.scenario;

import java.util.Vector;

public final class Particle {
    private static float particleSpeed = 800.0f;
    private static float gravity = 3500.0f;
    private float posX, posY;
    private float velocityY;
    private char glyph;
    private static Vector activeParticles = null;
    private static Vector freeParticles = null;

    public static void initPool() {
        activeParticles = new Vector();
        freeParticles = new Vector();
        for (int i = 0; i < 64; ++i) {
            Particle p = new Particle();
            freeParticles.addElement(p);
        }
    }

    public static void updateParticles(int elapsed) {
        Particle p;
        int i, n = activeParticles.size();
        // Walks backwards so removing an element does not skip the next one.
        for (i = n - 1; i >= 0; --i) {
            p = (Particle) activeParticles.elementAt(i);
            // elapsed is in milliseconds: 16 ms adds 3500 * 0.016 = 56 to the downward speed.
            p.velocityY += gravity * (elapsed / 1000.0f);
            p.posY += p.velocityY * (elapsed / 1000.0f);
            if (p.posY > 1000.0f) {
                freeParticles.addElement(p);
                activeParticles.removeElementAt(i);
            }
        }
    }

    public static void drawParticles() {
        Particle p;
        int i, n = activeParticles.size();
        for (i = n - 1; i >= 0; --i) {
            p = (Particle) activeParticles.elementAt(i);
            GameRenderer.drawBallAt(p.glyph, p.posX, p.posY);
        }
    }

    public static void spawn(float x, float y, char sym) {
        Particle p;
        int n = freeParticles.size();
        if (n > 0) {
            p = (Particle) freeParticles.elementAt(0);
            freeParticles.removeElementAt(0);
        } else {
            p = new Particle();
        }
        p.posX = x;
        p.posY = y;
        p.glyph = sym;
        p.velocityY = particleSpeed;
        activeParticles.addElement(p);
    }
}

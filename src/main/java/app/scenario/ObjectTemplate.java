/*
 * Record of one scenery object type, filled field by field by ObjectTemplates.loadTemplates and
 * copied into each AnimatedObject by ObjectLayer.
 */
package app.scenario;

public final class ObjectTemplate {
    public String imageName;
    public String imageAltName;
    public int height;
    public int width;
    public int animationType;
    public int frameCount = 1;
    public int columns = 1;
    public int rows = 1;
    public int frameDuration = 40;
    public int frameOffset = 0;
    public int randomStart = 0;
    public int triggerFrame = -1;
    public int loopCount = 0;
    public int loopFlag = 0;
    public float speed = 0.0f;
}

package app.scenario;

/**
 * Shared settings for each object type; defaults apply only when a template is built without
 * loading.
 */
public final class ObjectTemplate {
    public String imageName;
    public String imageAltName;
    public int width;
    public int height;
    public int animationType;
    public int columns = 1;
    public int rows = 1;
    public int layerIndex = 1;
    public int frameDuration = 40;
    public int frameStart = 0;
    public int hasAnimation = 0;
    public int triggerFrame = -1;
    public int loopCount = 0;
    public int loopFlag = 0;
    public float speed = 0.0f;
}

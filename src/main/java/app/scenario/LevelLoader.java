/*
 * Loads a level's scenery from one stream: a table of object templates, then exactly ten
 * ObjectGroups, each holding ObjectLayers of AnimatedObjects. The templates are only needed while
 * building objects, so they are cleared before and after loading. updateLayers advances and draws
 * the loaded groups each frame, and findObject searches them in group order.
 */
package app.scenario;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelLoader {
    private static int layerLimit;
    private ObjectGroup[] layers;

    static {
        layerLimit = 100;
    }

    public LevelLoader() {
        this.layers = null;
    }

    /**
     * Any earlier groups are emptied first. If the stream throws, the exception propagates with
     * templates still held and only some groups filled.
     */
    public final int load(DataInputStream it) throws IOException {
        if (this.layers != null) {
            for (int n = 0; n < 10; ++n) {
                if (this.layers[n] != null) {
                    this.layers[n].clear();
                    this.layers[n] = null;
                }
            }
            this.layers = null;
        }
        ObjectTemplates.clearTemplates();
        ObjectTemplates.loadTemplates(it);
        this.layers = new ObjectGroup[10];
        this.layers[0] = new ObjectGroup();
        for (int n = 0; n < 10; ++n) {
            this.layers[n] = new ObjectGroup();
            this.layers[n].load(it);
        }
        ObjectTemplates.clearTemplates();
        return 1;
    }

    /**
     * Both arguments are unused. Groups 0 to 8 are each updated up to layer index layerLimit
     * (100), which ObjectGroup caps at its own count. This must follow a successful load, because
     * the groups are read without null checks.
     */
    public final void updateLayers(int firstLayer, int lastLayer) {
        for (int i = 0; i <= 8; ++i) {
            this.layers[i].updateLayers(0, layerLimit);
        }
    }

    /**
     * Returns the first object in group order whose triggerFrame equals the one given, or null.
     */
    public final AnimatedObject findObject(int triggerFrame) {
        for (int i = 0; i < 10; ++i) {
            if (this.layers == null || this.layers[i] == null) continue;
            AnimatedObject animatedObject = this.layers[i].findObject(triggerFrame);
            if (animatedObject == null) continue;
            return animatedObject;
        }
        return null;
    }
}

/*
 * Holds an ordered array of ObjectLayers read from a stream as an int count followed by that many
 * layers. updateLayers runs from layer 0 upward, so objects of lower layers are drawn earlier each
 * frame. findObject searches the layers in the same order.
 */
package app.scenario;

import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectGroup {
    private ObjectLayer[] layers = null;
    private int layerCount = 0;

    /**
     * Clears first so a reload drops earlier objects. A negative count makes the array allocation
     * throw.
     */
    public final int load(DataInputStream it) throws IOException {
        this.clear();
        this.layerCount = it.readInt();
        this.layers = new ObjectLayer[this.layerCount];
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i] = new ObjectLayer();
            this.layers[i].load(it);
        }
        return 1;
    }

    public final void updateLayers(int firstLayer, int lastLayer) {
        // lastLayer is the last layer index to update and is capped at layerCount - 1; firstLayer
        // is ignored.
        if (lastLayer >= this.layerCount) {
            lastLayer = this.layerCount - 1;
        }
        for (int i = 0; i <= lastLayer; ++i) {
            this.layers[i].update();
        }
    }

    /**
     * Works when nothing is loaded, and always leaves layers null and layerCount 0.
     */
    public final void clear() {
        if (this.layers != null) {
            for (int i = 0; i < this.layerCount; ++i) {
                if (this.layers[i] == null) continue;
                this.layers[i].clear();
                this.layers[i] = null;
            }
            this.layers = null;
        }
        this.layerCount = 0;
    }

    /**
     * Needs a prior load, because layers is read without a null check.
     */
    final AnimatedObject findObject(int triggerFrame) {
        int count = this.layers.length;
        for (int i = 0; i < count; ++i) {
            AnimatedObject animatedObject = this.layers[i].findObject(triggerFrame);
            if (animatedObject == null) continue;
            return animatedObject;
        }
        return null;
    }
}

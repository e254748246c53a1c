/*
 * Turns stream records into AnimatedObjects by copying fields from the template each record names
 * and loading the object's two images. update() advances every object in insertion order, and
 * since each object draws itself, list order is draw order within the layer. findObject returns
 * the first object whose triggerFrame matches.
 */
package app.scenario;

import app.model.RandomTable;
import app.image.ImageCache;
import app.image.SpriteImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ObjectLayer {
    private Vector objects = new Vector();

    public final int load(DataInputStream it) throws IOException {
        this.objects.removeAllElements();
        // Stream layout: a count, then per object a template ID byte and x and y ints; an unknown
        // ID skips the entry, its coordinates read and dropped.
        int count = it.readInt();
        for (int i = 0; i < count; ++i) {
            ObjectTemplate objectTemplate;
            byte templateId = it.readByte();
            // The ID is checked against the table that ObjectTemplates.loadTemplates has already
            // filled, so templates must be loaded before any layer. Because readByte is signed,
            // only IDs 0 to 127 can reach a template; higher byte values arrive negative and are
            // rejected.
            if ((objectTemplate = ObjectTemplates.getTemplate(templateId)) == null) {
                System.out.println("ERROR: Bad object ID (" + templateId + ")");
                it.readInt();
                it.readInt();
                continue;
            }
            new String(objectTemplate.imageName);
            AnimatedObject animatedObject = new AnimatedObject();
            if ((objectTemplate = ObjectTemplates.getTemplate(templateId)) == null) {
                System.out.println("ERROR: Bad object ID (" + templateId + ")");
            }
            animatedObject.posX = it.readInt();
            animatedObject.posY = it.readInt();
            animatedObject.labels = new String[2];
            animatedObject.labels[0] = objectTemplate.imageName;
            animatedObject.labels[1] = objectTemplate.imageAltName;
            animatedObject.width = objectTemplate.width;
            animatedObject.height = objectTemplate.height;
            animatedObject.zOrder = objectTemplate.animationType;
            animatedObject.frameCount = objectTemplate.frameCount;
            animatedObject.columns = objectTemplate.columns;
            animatedObject.rows = objectTemplate.rows;
            animatedObject.frameDuration = objectTemplate.frameDuration;
            animatedObject.frameOffset = objectTemplate.frameOffset;
            animatedObject.frameStart = 0;
            // Gives objects that share a template different starting frames, drawn from
            // RandomTable and bounded by frameCount.
            if (objectTemplate.randomStart > 0) {
                animatedObject.frameStart = RandomTable.nextBounded(animatedObject.frameCount);
            }
            animatedObject.speed = objectTemplate.speed;
            animatedObject.triggerFrame = objectTemplate.triggerFrame;
            // The object's loopCount comes from the template's loopFlag. In AnimatedObject.update,
            // a nonzero value makes a triggered animation hold its last frame instead of returning
            // to frame 0.
            animatedObject.loopCount = objectTemplate.loopFlag;
            animatedObject.sprites = new SpriteImage[2];
            animatedObject.sprites[0] = ImageCache.getSharedImage("/gameplay/" + animatedObject.labels[0]);
            animatedObject.sprites[1] = ImageCache.getSharedImage("/gameplay/" + animatedObject.labels[1]);
            // The template's animationType is remapped to a draw layer: 0 stays 0, 1 becomes 2, 2
            // becomes 1, and any other value, for example 5, becomes 3.
            if (animatedObject.zOrder != 0) {
                if (animatedObject.zOrder == 1) {
                    animatedObject.zOrder = 2;
                } else {
                    if (animatedObject.zOrder == 2) {
                        animatedObject.zOrder = 1;
                    } else {
                        animatedObject.zOrder = 3;
                    }
                }
            } else {
                animatedObject.zOrder = 0;
            }
            // Starts the looping clock at a random phase so copies do not animate in step.
            // Example: a value of 2345 gives 345 ms, which is 8 frames of 40 ms before frameStart
            // and the modulo are applied.
            animatedObject.elapsedTime = RandomTable.next() % 1000;
            // Frame size is the sheet size divided by the grid, taken from the first image that
            // loaded. Example: a 240 px wide sheet with 4 columns gives frameWidth 60. If neither
            // image loads, both frame sizes stay 0.
            if (animatedObject.sprites[0] != null) {
                animatedObject.frameWidth = animatedObject.sprites[0].getWidth() / animatedObject.columns;
                animatedObject.frameHeight = animatedObject.sprites[0].getHeight() / animatedObject.rows;
            } else if (animatedObject.sprites[1] != null) {
                animatedObject.frameWidth = animatedObject.sprites[1].getWidth() / animatedObject.columns;
                animatedObject.frameHeight = animatedObject.sprites[1].getHeight() / animatedObject.rows;
            }
            if (animatedObject.labels[0].equalsIgnoreCase("bus_stop_1.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_1.png") || animatedObject.labels[0].equalsIgnoreCase("bus_stop_1_s.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_1_s.png")) {
            }
            if (animatedObject.labels[0].equalsIgnoreCase("bus_stop_2.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_2.png") || animatedObject.labels[0].equalsIgnoreCase("bus_stop_2_s.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_2_s.png")) {
            }
            if (animatedObject.labels[0].equalsIgnoreCase("bus_stop_1_city.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_1_city.png")) {
            }
            if (animatedObject.labels[0].equalsIgnoreCase("bus_stop_2_city.png") || animatedObject.labels[1].equalsIgnoreCase("bus_stop_2_city.png")) {
            }
            this.objects.addElement(animatedObject);
        }
        return 1;
    }

    public final void clear() {
        this.objects.removeAllElements();
    }

    public final void update() {
        int count = this.objects.size();
        for (int i = 0; i < count; ++i) {
            AnimatedObject animatedObject = (AnimatedObject)this.objects.elementAt(i);
            animatedObject.update();
        }
    }

    final AnimatedObject findObject(int triggerFrame) {
        int count = this.objects.size();
        for (int i = 0; i < count; ++i) {
            AnimatedObject animatedObject = (AnimatedObject)this.objects.elementAt(i);
            if (animatedObject.triggerFrame != triggerFrame) continue;
            return animatedObject;
        }
        return null;
    }
}

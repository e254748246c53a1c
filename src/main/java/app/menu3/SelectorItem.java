/*
 * A horizontal counterpart to ArrowButton: an item drawn with one of two sprites that sways left
 * and right over time. Its bounds are padded by the amplitude on both sides so the moving sprite
 * stays inside them, and draw reads the owner's elapsed time, so an owner must be set before
 * drawing.
 */
package app.menu3;

import app.model.TextUtil;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;
import sprite.Sprite;

    public final class SelectorItem extends MenuItem {

        /**
         * Sway amplitude in pixels, applied on each side.
         */
        private int wobbleAmplitude = 5;
        private float wobbleScale = 1.0f;

        public SelectorItem() {
            super();
        }

        public final void setWobbleScale(float wobbleScale) {
            this.wobbleScale = wobbleScale;
        }

        public SelectorItem(int x, int y, Sprite normalImage, Sprite selImage, int itemId) {
            super();
            this.itemId = itemId;
            this.top = y;
            // For example, x 100 gives left 95, and right becomes 95 plus the sprite width plus
            // 10.
            this.left = x - this.wobbleAmplitude;

            if ((normalImage != null) && (selImage != null)) {
                images = new Sprite[2];
                images[0] = normalImage;
                images[1] = selImage;
                bottom = top + images[0].getHeight();
                right = left + images[0].getWidth() + 2 * this.wobbleAmplitude;
            } else {
                images = null;
                bottom = top + 10;
                right = left + 10 + 2 * this.wobbleAmplitude;
            }

            this.itemId = itemId;
            selected = false;

            visible = true;
            enabled = true;
        }

        /**
         * Unlike ArrowButton, this subtracts no amplitude, because the padding is horizontal.
         */
        public final void setTop(int top) {
            int h = this.bottom - this.top;
            this.top = top;
            this.bottom = this.top + h;
        }

        public final void draw() {
            if (this.visible == true) {
                // At scale 1 the offset runs from -5 to 5 pixels and repeats every 2π/5 units of
                // elapsed time.
                int wobbleOffset = (int) (wobbleScale * wobbleAmplitude * Math.sin(5.0f * this.owner.getElapsed()));
                // Adding the amplitude back gives the resting x: with left 95 the sprite is drawn
                // at 100 plus the offset.
                int x = left + wobbleAmplitude + wobbleOffset;

                if (!selected && (images != null) && (images[0] != null)) {
                    Renderer.drawImage(images[0], x, top, Graphics.LEFT | Graphics.TOP);
                } else if (selected && (images != null) && (images[1] != null)) {
                    Renderer.drawImage(images[1], x, top, Graphics.LEFT | Graphics.TOP);
                }

                // The label is centred between the drawn x and the padded right, so it moves half
                // as far as the sprite.
                if ((label != null) && (label.length() > 0)) {
                    // Draw item label
                    TextUtil.drawText(label, (x + right) / 2, (top + bottom) / 2, Graphics.VCENTER | Graphics.HCENTER, labelFontId);
                }
            }
        }
    }

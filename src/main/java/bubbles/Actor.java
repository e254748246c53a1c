package bubbles;

import sprite.Sprite;

/**
 * The type Actor.
 *
 */
public final class Actor
{
  /**
   * The Pos x.
   */
  public int posX;

  /**
   * The Pos y.
   */
  public int posY;

  /**
   * The Base x.
   */
  public int baseX;

  /**
   * The Base y.
   */
  public int baseY;

  /**
   * The Kind.
   */
  public int kind;

  /**
   * The Frame count.
   */
  public int frameCount = 1;

  /**
   * The Columns.
   */
  public int columns = 1;

  /**
   * The Rows.
   */
  public int rows = 1;

  /**
   * The Frame duration.
   */
  public int frameDuration = 40;

  /**
   * The Offset.
   */
  public int offset = 0;

  /**
   * The Random offset.
   */
  public int randomOffset = 0;

  /**
   * The Texture.
   */
  public Sprite texture;

  /**
   * The Tex width.
   */
  public int texWidth;

  /**
   * The Tex height.
   */
  public int texHeight;

  /**
   * The Elapsed.
   */
  public int elapsed = 0;

  /**
   * The Frame index.
   */
  public int frameIndex = 0;

  /**
   * Animate.
   */
  public final void animate()
  {
    // Single-frame actors skip timing and always draw.
    if (frameCount > 1)
    {
      elapsed += LevelManager.elapsed;
      frameIndex = elapsed / frameDuration;
      frameIndex += randomOffset;
      // Frames past frameCount, up to frameCount + offset, are skipped and act as a hidden pause.
      // Example: 4 frames, offset 2 means 6 slots, of which 2 are invisible.
      frameIndex %= frameCount + offset;
      if (frameIndex >= frameCount)
        return;
    }
    GameRenderer.drawSprite(this);
  }
}

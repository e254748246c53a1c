package bubbles;

/**
 * The type Object definition.
 *
 */
public final class ObjectDefinition
{
  /**
   * The Name.
   */
  public String name;

  /**
   * The Origin x.
   */
  public int originX;

  /**
   * The Origin y.
   */
  public int originY;

  /**
   * The Type.
   */
  public int type;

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
   * The Random range.
   */
  public int randomRange = 0;

}

package bubbles;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The type Layer.
 *
 */
public final class Layer
{
  private ObjectGroup[] groups = null;

  private int groupCount = 0;

  /**
   * Load int.
   *
   * @param dataInput the data input
   * @return the int
   * @throws IOException the io exception
   */
  public final int load(DataInputStream dataInput) throws IOException
  {
    clear();
    groupCount = dataInput.readInt();
    groups = new ObjectGroup[groupCount];
    for (int i = 0; i < groupCount; i++)
    {
      groups[i] = new ObjectGroup();
      groups[i].load(dataInput);
    }
    return 1;
  }

  /**
   * Update groups.
   *
   * @param start the start
   * @param end   the end
   */
  public final void updateGroups(int start, int end)
  {
    // The start parameter is ignored; groups from 0 to the clamped end are updated.
    if (end >= groupCount)
      end = groupCount - 1;
    for (int i = 0; i <= end; i++)
      groups[i].update();
  }

  /**
   * Clear.
   */
  public final void clear()
  {
    if (groups != null)
    {
      // Uses groupCount, so it must still match groups.length when clearing.
      for (int i = 0; i < groupCount; i++)
      {
        if (groups[i] != null)
        {
          groups[i].clear();
          groups[i] = null;
        }
      }
      groups = null;
    }
    groupCount = 0;
  }
}

package bubbles;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The type Level data.
 *
 */
public final class LevelData
{
  private static int layerLimit = 5;

  private Layer[] layers = null;

  /**
   * Load int.
   *
   * @param dataInput the data input
   * @return the int
   * @throws IOException the io exception
   */
  public final int load(DataInputStream dataInput) throws IOException
  {
    // Layers must be released before the shared ObjectTable is refilled for the new data.
    if (layers != null)
    {
      for (int i = 0; i < 10; i++)
      {
        if (layers[i] != null)
        {
          layers[i].clear();
          layers[i] = null;
        }
      }
      layers = null;
    }
    ObjectTable.clear();
    // Definitions are read first, because every object in the layers refers to them by index.
    ObjectTable.loadDefinitions(dataInput);
    layers = new Layer[10];
    // All 10 layers are read from the stream.
    layers[0] = new Layer();
    for (int i = 0; i < 10; i++)
    {
      layers[i] = new Layer();
      layers[i].load(dataInput);
    }
    // Definitions are needed only while loading, so they are dropped afterwards.
    ObjectTable.clear();
    return 1;
  }

  /**
   * Update layers.
   *
   * @param start the start
   * @param end   the end
   */
  public final void updateLayers(int start, int end)
  {
    for (int i = start; i <= end; i++)
      layers[i].updateGroups(0, layerLimit);
  }
}

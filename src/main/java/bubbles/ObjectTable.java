/*
 * Holds the object definitions read from a level stream in one shared static list, indexed by
 * their order in the stream, so that ObjectGroup can look them up by ID. LevelData clears it
 * before and after reading the layers.
 */
package bubbles;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The type Object table.
 *
 */
public final class ObjectTable
{
  private static Vector definitions = new Vector();

  static void clear()
  {
    definitions.removeAllElements();
  }

  /**
   * Returns null for any index outside the list, which ObjectGroup reports as a bad ID.
   */
  static ObjectDefinition getDefinition(int index)
  {
    if (index >= 0 && index < definitions.size())
    {
      return (ObjectDefinition) definitions.elementAt(index);
    }
    return null;
  }

  /**
   * Load definitions int.
   *
   * @param dataInput the data input
   * @return the int
   * @throws IOException the io exception
   */
  public static int loadDefinitions(DataInputStream dataInput) throws IOException
  {
    int tmpObjects = dataInput.readInt();
    System.out.println("TmpObjects = " + tmpObjects);
    for (int i = 0; i < tmpObjects; i++)
    {
      // Each definition is an int name length, that many name bytes, then origin Y, origin X, a
      // type byte and six ints.
      int nameLen = dataInput.readInt();
      char[] nameChars = new char[nameLen];
      for (int j = 0; j < nameLen; j++)
        nameChars[j] = (char) (dataInput.readByte() & 0xFF);
      String objName = new String(nameChars);
      ObjectDefinition objDef = new ObjectDefinition();
      objDef.name = new String(objName);
      objDef.originY = dataInput.readInt();
      objDef.originX = dataInput.readInt();
      objDef.type = dataInput.readByte();
      objDef.frameCount = dataInput.readInt();
      objDef.columns = dataInput.readInt();
      objDef.rows = dataInput.readInt();
      objDef.frameDuration = dataInput.readInt();
      objDef.offset = dataInput.readInt();
      objDef.randomRange = dataInput.readInt();
      definitions.addElement(objDef);
    }
    return 1;
  }
}

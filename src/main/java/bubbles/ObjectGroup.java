package bubbles;

import app.model.RandomTable;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import sprite.SpriteCache;

/**
 * The type Object group.
 *
 */
public final class ObjectGroup
{
  private Vector objects = new Vector();

  /**
   * Load int.
   *
   * @param dataInput the data input
   * @return the int
   * @throws IOException the io exception
   */
  public final int load(DataInputStream dataInput) throws IOException
  {
    objects.removeAllElements();
    // Each record is a byte definition ID followed by two ints for the position.
    for (int i = 0, iSize = dataInput.readInt(); i < iSize; i++)
    {
      byte objId = dataInput.readByte();
      ObjectDefinition objDef = ObjectTable.getDefinition(objId);
      // With an unknown ID the position ints are still consumed, so the rest of the stream stays
      // aligned.
      if (objDef == null)
      {
        System.out.println(new StringBuffer().append("ERROR: Bad object ID (").append(objId).append(")").toString());
        dataInput.readInt();
        dataInput.readInt();
      }
      else
      {
        String objName = new String(objDef.name);
        Actor bubble = new Actor();
        byte index = objId;
        DataInputStream dataInput2 = dataInput;
        Actor bubble2 = bubble;
        ObjectDefinition objDef2 = ObjectTable.getDefinition(index);
        if (objDef2 == null)
        {
          System.out.println(new StringBuffer().append("ERROR: Bad object ID (").append(index).append(")").toString());
        }
        bubble2.posX = dataInput2.readInt();
        bubble2.posY = dataInput2.readInt();
        String objName2 = new String(objDef2.name);
        bubble2.baseY = objDef2.originY;
        bubble2.baseX = objDef2.originX;
        bubble2.kind = objDef2.type;
        bubble2.frameCount = objDef2.frameCount;
        bubble2.columns = objDef2.columns;
        bubble2.rows = objDef2.rows;
        bubble2.frameDuration = objDef2.frameDuration;
        bubble2.offset = objDef2.offset;
        bubble2.randomOffset = 0;
        if (objDef2.randomRange > 0)
        {
          bubble2.randomOffset = RandomTable.nextBounded(bubble2.frameCount);
        }
        bubble2.texture = SpriteCache.acquireSprite("/gameplay/" + objName2);
        // Maps the stored type to kind: 1 and 2 swap, and any other nonzero value becomes 3.
        if (bubble2.kind != 0)
        {
          if (bubble2.kind == 1)
            bubble2.kind = 2;
          else if (bubble2.kind == 2)
            bubble2.kind = 1;
          else
            bubble2.kind = 3;
        }
        else
        {
          bubble2.kind = 0;
        }
        int nResult = 0;
        if (bubble2.texture == null)
        {
          System.out.println(new StringBuffer().append("(nRecquireTexture>0 && m_Texture==null) [").append(objName2).append("]").toString());
        }
        else
        {
          bubble2.elapsed = RandomTable.next() % 1000;
          // Frame size is the sheet size divided by the grid. A columns or rows value of 0 in the
          // data throws ArithmeticException.
          bubble2.texWidth = bubble2.texture.getWidth() / bubble2.columns;
          bubble2.texHeight = bubble2.texture.getHeight() / bubble2.rows;
          nResult = 1;
        }
        // Objects without a texture are dropped, so drawing never meets a null sprite.
        if (nResult > 0)
        {
          objects.addElement(bubble);
        }
      }
    }
    return 1;
  }

  /**
   * Clear.
   */
  public final void clear()
  {
    objects.removeAllElements();
  }

  /**
   * Update.
   */
  public final void update()
  {
    for (int i = 0, iSize = objects.size(); i < iSize; i++)
    {
      Actor a = (Actor) objects.elementAt(i);
      a.animate();
    }
  }
}

/*
 * Builds and animates the list of Actor objects for one group of a level layer. load reads a count
 * and then records of object ID and position from the stream. For each record it copies the
 * animation settings from the ObjectDefinition that ObjectTable holds for that ID and loads the
 * sprite, keeping the actor only if the sprite loaded. update calls animate on each kept actor in
 * load order.
 */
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
    // Each record is one byte of ID followed by two ints for x and y.
    for (int i = 0, iSize = dataInput.readInt(); i < iSize; i++)
    {
      byte objId = dataInput.readByte();
      ObjectDefinition objDef = ObjectTable.getDefinition(objId);
      // With an unknown ID the position ints are still consumed, so the rest of the stream stays
      // aligned.
      if (objDef == null)
      {
        System.out.println("ERROR: Bad object ID (" + objId + ")");
        dataInput.readInt();
        dataInput.readInt();
      }
      else
      {
        String objName = new String(objDef.name);
        Actor actor = new Actor();
        actor.posX = dataInput.readInt();
        actor.posY = dataInput.readInt();
        actor.baseY = objDef.originY;
        actor.baseX = objDef.originX;
        actor.kind = objDef.type;
        actor.frameCount = objDef.frameCount;
        actor.columns = objDef.columns;
        actor.rows = objDef.rows;
        actor.frameDuration = objDef.frameDuration;
        actor.offset = objDef.offset;
        actor.randomOffset = 0;
        // randomRange only switches the random start on; the offset itself is drawn below
        // frameCount.
        if (objDef.randomRange > 0)
        {
          actor.randomOffset = RandomTable.nextBounded(actor.frameCount);
        }
        actor.texture = SpriteCache.acquireSprite("/gameplay/" + objName);
        // Kinds 1 and 2 swap, 0 stays 0, and any other value becomes 3.
        if (actor.kind != 0)
        {
          if (actor.kind == 1)
            actor.kind = 2;
          else if (actor.kind == 2)
            actor.kind = 1;
          else
            actor.kind = 3;
        }
        else
        {
          actor.kind = 0;
        }
        int loaded = 0;
        // An actor without a texture is dropped, after its position has already been read.
        if (actor.texture == null)
        {
          System.out.println("(nRecquireTexture>0 && m_Texture==null) [" + objName + "]");
        }
        else
        {
          // A random start time, reduced modulo 1000, keeps actors of the same kind out of step
          // with each other.
          actor.elapsed = RandomTable.next() % 1000;
          // One frame is a single cell of the sprite sheet grid; a sheet 256 pixels wide with 4
          // columns gives a texWidth of 64.
          actor.texWidth = actor.texture.getWidth() / actor.columns;
          actor.texHeight = actor.texture.getHeight() / actor.rows;
          loaded = 1;
        }
        if (loaded > 0)
        {
          objects.addElement(actor);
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
      Actor actor = (Actor) objects.elementAt(i);
      actor.animate();
    }
  }
}

/*
 * Holds one mutable index, which starts at -1.
 */
package bubbles;

final class Selection
{
  public int index = -1;
}

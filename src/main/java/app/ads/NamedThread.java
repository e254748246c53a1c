/*
 * Thread whose constructor discards the name and whose run does nothing.
 */
package app.ads;

public class NamedThread extends Thread
{
    public NamedThread( String name )
    {
        super();
    }


    public void run()
    {
    }

}

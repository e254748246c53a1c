/*
 * MIDlet whose lifecycle methods and initApp do nothing, leaving them for subclasses to override.
 */
package app.ads;

import javax.microedition.midlet.MIDlet;

public class BaseMidlet extends MIDlet
{
    public void startApp()
    {
    }


    public void pauseApp()
    {
    }


    public void destroyApp( boolean unconditional )
    {
    }


    public void initApp()
    {
    }

}

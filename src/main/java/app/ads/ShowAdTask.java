/*
 * One-shot task scheduled by triggerCheck: shows a new MenuScreen for the host, starts it, then
 * cancels its own Timer so that thread ends.
 */
package app.ads;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

 final class ShowAdTask extends TimerTask
{
    private final Timer timer;


    ShowAdTask( Timer timer )
    {
	this.timer = timer;
    }


    public final void run()
    {
	MenuScreen menu = new MenuScreen( FastTrigger.host );
	Display.getDisplay( FastTrigger.midlet ).setCurrent( menu );
	menu.startCanvas();
	timer.cancel();
    }
}

/*
 * Timer task that keeps FastTrigger.globalIgnore set, which makes triggerCheck return early, until
 * its tick count reaches limit; it then clears the flag and cancels the trigger's ticker.
 * FastTrigger.restart schedules it once per second, so limit is roughly seconds.
 */
package app.ads;

import java.util.TimerTask;

public class GlobalIgnoreTask extends TimerTask
{
    /** Limit ticks **/
    private long limit;

    /** Inner counter **/
    private long ticks;

    /** Trigger object **/
    private FastTrigger trigger;

    /** Parent **/
    private final FastTrigger parent;


    /**
     * @param parent Parent
     * @param limit Ticks until enable trigger again
     */
    public GlobalIgnoreTask( FastTrigger parent, long limit, FastTrigger trigger )
    {
        this.parent = parent;
        this.limit = 0;
        this.ticks = 0;
        this.limit = limit;
        this.trigger = trigger;
    }


    private GlobalIgnoreTask( FastTrigger parent )
    {
        this.parent = parent;
        limit = 0;
        ticks = 0;
    }


    public void run()
    {
        ticks++;
        try
        {
            // Equality, not >=: a limit of 0 or less is never reached, so the flag stays set until
            // FastTrigger.stop clears it.
            if( ticks == limit )
            {
                //reset stuff
                cancel();
                // Cancelling the Timer ends its thread; restart passes the same FastTrigger as
                // parent and trigger.
                trigger.ticker.cancel();
                FastTrigger.globalIgnore = false;
                ticks = 0;
            }
            else
            {
                FastTrigger.globalIgnore = true;
            }
        }
        catch ( Exception e )
        {
            // On failure the ignore stays on.
            FastTrigger.globalIgnore = true;
            ticks = 0;

        }
    }
}

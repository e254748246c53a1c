package app.ads;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

public class FastTrigger
{
    /** Rules instance **/
    public static TriggerRule[] rules = null;

    /** An ad screen is up **/
    public static boolean screenBusy = false;

    /** Singleton instance **/
    public static FastTrigger instance = null;

    /** Debug mode **/
    public static boolean debug = false;

    /** TimeOut for global triggering after press **/
    private long ignoreTime = 20;

    /** Timer ticker **/
    public Timer ticker = null;

    /** Backup timer **/
    public Timer backupTimer = null;

    /** GlobalIgnoreTask**/
    public GlobalIgnoreTask ignoreTask;

    /** Global triggering ignore utility **/
    public static boolean globalIgnore = false;

    /** Midlet instance **/
    public static MIDlet midlet = null;

    /** Ad host **/
    public static AdHost host = null;

    /** Pause the game while an ad shows **/
    public static boolean pauseOnAd = true;

    /** Cleared by FAST-excludeDialog; while set, the ad screen opens on its menu **/
    public static boolean excludeDialog = true;


    /** @param original - original string **/
    public static String removeChar( String original, char toRemove )
    {
        // Returns the input unchanged if an error is thrown. A null input returns null.
        try
        {
            String iNewString = "";
            for ( int i = 0; i < original.length(); i++ )
            {
                if( original.charAt( i ) == toRemove )
                {
                    continue;
                }
                else
                {
                    iNewString += original.charAt( i );
                }
            }

            return iNewString;
        }
        catch ( Exception e )
        {
            return original;
        }
    }


    /** Restart the timeouting of the triggering via timer **/
    public void restart()
    {
        // Ignore is on while the new timer is set up. It is cleared again only if scheduling
        // fails, or by the task when the limit is reached.
        globalIgnore = true;

        try
        {
            ticker.cancel();
            ignoreTask.cancel();

        }
        catch ( Exception e )
        {
        }
        ticker = null;//		garbage collect
        ignoreTask = null;

        try
        {
            ticker = new Timer();
            // The task stops triggering for ignoreTime ticks of one second each.
            ignoreTask = new GlobalIgnoreTask( this, ignoreTime, this );
            ticker.schedule( ignoreTask, 1, 1000 );
        }
        catch ( Exception e )
        {
            globalIgnore = false;
        }
    }


    /** Stop the timer **/
    public void stop()
    {
        try
        {
            if( ticker != null )
            {
                //cancel ignore
                ticker.cancel();
            }
            if( ignoreTask != null )
            {
                //cancel ignore
                ignoreTask.cancel();
            }
        }
        catch ( Exception e )
        {
        }
        ticker = null;//		garbage collect
        ignoreTask = null;
        globalIgnore = false;
    }


    /**
     * Splits the obtained jad property into triggering rules, returns
     * null if the input is empty
     */
    public Vector split( String input, String delimiter )
    {
        // A null input throws NullPointerException here, outside the try.
        if( input.length() < 1 )
            return null;
        try
        {
            Vector words = new Vector();

            while ( input.length() > 0 )
            {

                int si = input.indexOf( delimiter );

                if( si == -1 )
                {
                    words.addElement( input );
                    return words;
                }
                else if( input.startsWith( delimiter ) )
                {

                    // Separators at the start are skipped, so empty entries are dropped. For
                    // example, ",,a,b," gives [a, b].
                    input = input.substring( delimiter.length() );
                    continue;
                }
                else
                {
                    words.addElement( input.substring( 0, si ) );
                    input = input.substring( si + delimiter.length() );
                }
            }
            return words;
        }
        catch ( Exception e )
        {
            return null;
        }
    }


    /**
     * Private singleton constuctor
     */
    private FastTrigger()
    {
    }


    /**
     * Public constructor, reads the triggering rules from the jad properties
     */
    public FastTrigger( AdHost iHost )
    {
        FastTrigger.midlet = null;
        host = iHost;
        // The host must also be a MIDlet, otherwise the cast throws ClassCastException outside the
        // try.
        FastTrigger.midlet = (MIDlet)host; // the host is the MIDlet
        setInstance();
        try
        {
            try
            {
                // If the property is missing or not a number, ignoreTime falls back to 15 seconds.
                ignoreTime = Long.parseLong( FastTrigger.midlet.getAppProperty( BundleManager.rewriteJadParam1( "FAST-GlobalIgnoreTime" ) ) );
            }
            catch ( Exception e )
            {
                ignoreTime = 15L;
            }
            String moduleTrg = FastTrigger.midlet.getAppProperty( BundleManager.rewriteJadParam1( "FAST-Trigger" ) );
            if( moduleTrg == null )
                return;
            // The value "none", or any value shorter than 2 characters, leaves rules null.
            if( moduleTrg.equals( "none" ) || moduleTrg.length() < 2 )
                return;
            String ruleList = FastTrigger.removeChar( moduleTrg, ' ' ).trim();
            Vector ruleTexts = split( ruleList, "," );
            // If split returns null, the exception handler leaves the trigger off with rules null.
            rules = new TriggerRule[ruleTexts.size()];
            for ( int i = 0; i < ruleTexts.size(); i++ )
            {
                rules[i] = new TriggerRule( this, (String) ruleTexts.elementAt( i ) );
            }
        }
        catch ( Exception e )
        { //it's better to be OFF, at all!
            ignoreTime = 15;
            rules = null;
            e.printStackTrace();
            System.out.println( "Exception in FASTTrigger constructor" );
        }
    }


    /** Set self reference instance **/
    private void setInstance()
    {
        instance = this;
    }


    /**
     * Checks whether a played resource matches a trigger rule and, if so,
     * shows the ad screen
     */
    public static void triggerCheck( final Object soundToTest )
    {
        if( debug && soundToTest instanceof String )
        {
            System.out.println( "Debug. triggerCheck() parameter is: " + (String) soundToTest );
            System.out.println( "Debug. FASTTrigger.FASTGlobalIgnore: " + globalIgnore );
        }

        // While the ignore is on, nothing is checked, so at most one ad is scheduled per ignore
        // window.
        if( globalIgnore )
            return;

        try
        {
            if( soundToTest == null )
                return;
            if( rules == null )
                return;
            if( soundToTest instanceof String )
            {
                String sound = (String) soundToTest;
                // The name is normalized to a leading slash before rules are tested. Only the
                // first matching rule fires.
                if( !sound.startsWith( "/" ) )
                    sound = "/" + sound;
                for ( int i = 0; i < rules.length; i++ )
                {
                    if( rules[i].matches( sound ) )
                    {
                        // The ad screen opens one second later on its own timer, and the matching
                        // rule is then locked for its limit in seconds.
                        globalIgnore = true;
                        //show the ad screen after a second
                        Timer timer = new Timer();
                        timer.schedule( new ShowAdTask( timer ), 1000 );
                        rules[i].arm();
                        return;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }

}

package app.ads;

import app.midlet2.VservManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

public class TriggerRule
{
    /**
     * Name of triggering sound; may contain wildcards
     */
    public String soundName;

    /**
     * Trigger ON for how long? Expressed in sec
     */
    public long limit;

    /**
     * Timer
     */
    public Timer timer;

    /**
     * TimerTask
     */
    public TimerTask task;

    /**
     * Trigger is finished, rearmed
     */
    private boolean armed;

    /**
     * Wildcard at the end of the string, enabling platform specific names
     */
    private boolean wildcard;

    /**
     * Counter
     */
    private long counter;

    /**
     * ************* Variables for vserv ads *********************
     */
    static Hashtable configHashTable;

    static MIDlet vservMidlet;

    static boolean isEndInstanceRunning;

    /**
     * Owner reference
     */
    private final FastTrigger owner;


    /**
     * Constuctor
     *
     * @param ruleText rule in the form name:seconds
     */
    public TriggerRule( FastTrigger owner, String ruleText )
    {
        this.owner = owner;
        armed = true;
        wildcard = false;
        try
        {
            // Spaces are removed before splitting, so "a: 5" parses like "a:5". The first ':'
            // separates the name from the seconds.
            ruleText = FastTrigger.removeChar( ruleText, ' ' );
            ruleText = ruleText.trim();
            soundName = ruleText.substring( 0, ruleText.indexOf( ":" ) );
            limit =
                Long.parseLong( ruleText.substring( ruleText.indexOf( ":" ) + 1, ruleText.length() ) );

            //let's detect wildcard
            if( soundName.indexOf( "*" ) == -1 )
                wildcard = false;
            else
            {
                soundName = FastTrigger.removeChar( soundName, '*' );
                wildcard = true;
            }
        }
        catch ( Exception e )
        {
            // A malformed rule gets a name that is unlikely to match any sound, with limit 100.
            soundName = "NOSTRINGATALL";
            limit = 100;

            //Ad at the end: show ad using the vserv Manager library
            vservMidlet = FastTrigger.midlet;

            // The end-of-app ad manager is started only once per class load, however many rules
            // fail.
            if( !isEndInstanceRunning )
            {
                isEndInstanceRunning = true;
                configHashTable = new Hashtable();
                configHashTable.put( "staticAdOnlyOnFailure", "false" );
                configHashTable.put( "zoneId", "YOUR_ZONE_ID" );
                configHashTable.put( "viewMandatory", "true" );
                configHashTable.put( "staticAdResource", "Your_Resource_Name.Extention" );
                configHashTable.put( "supportedScreens", "352x288|300x250|216x162|168x126|120x90" );

                configHashTable.put( "staticAdPosition", "0" );
                configHashTable.put( "staticAdTemplate", "staticAd_end.txt" );
                configHashTable.put( "showAds", "true" );

                ( new VservManager( vservMidlet, configHashTable ) ).showAtEnd();
            }
        }
    }


    /**
     * Rearm or launch - but DON'T disarm!
     */
    public void arm()
    {
        try
        {
            if( armed )
            {
                //schedule new timer
                timer = new Timer();
                task = new TriggerRuleTask( this, limit, this );
                // The task runs every second. Once armed is false, matches refuses until the count
                // task re-arms the rule.
                timer.schedule( task, 1, 1000 );
                armed = false; //and not yet disarmed
            }
        }
        catch ( Exception e )
        {
            armed = true; // so that a later arm can retry
        }

    }


    /**
     * Disarm all
     */
    public void disarm()
    {

        // disarm may be called before any arm, when timer is null. The null pointer exception is
        // swallowed, and the rule is re-armed anyway.
        try
        {
            //cancel stuff
            timer.cancel();
            task.cancel();
        }
        catch ( Exception e )
        {
        }
        timer = null;//		garbage collect
        task = null;
        armed = true;
    }


    /**
     * Wildcard matching
     *
     * @param testSound Sound name to test
     * @return True if every character matches or is '?'
     */
    private boolean matchesWildcard( String testSound )
    {
        int i = 0;
        for ( i = 0; i < soundName.length(); i++ )
        {
            // A testSound shorter than soundName ends the loop early, so it does not match.
            if( i < testSound.length() && ( soundName.charAt( i ) == '?' || ( soundName.charAt( i ) == testSound.charAt( i ) ) ) )
            {
                continue;
            }
            else
            {
                break;
            }
        }

        // Only the prefix of testSound that is as long as soundName must match, so longer names
        // also pass.
        if( i == soundName.length() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Check if trigger request is matching
     *
     * @param testSound Incoming sound file name
     * @return True if matches and is armed
     */
    public boolean matches( String testSound )
    {
        if( !armed )
            return false;
        // A '?' at index 0 is not detected here, so that rule uses the plain comparison below.
        if( soundName.indexOf( "?" ) > 0 )
        // '?' matches any single character
        {
            return matchesWildcard( testSound );
        }
        else if( wildcard )
        // Wildcard was given - match if the name is contained
        {
            if( testSound.indexOf( soundName ) >= 0 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // Normal trigger without wildcard, with or without slash in front
        if( testSound.equals( soundName ) )
        {
            return true;
        }
        // The leading slash is optional in the rule.
        if( testSound.equals( "/" + soundName ) )
        {
            return true;
        }
        return false;
    }


    /**
     * Sets the armed state of a rule
     */
    static boolean setArmed( TriggerRule rule, boolean armed )
    {
        rule.armed = armed;
        return armed;
    }
}

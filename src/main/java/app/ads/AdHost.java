/*
 * Ad host callbacks; FastTrigger casts the host to MIDlet, so implementers must be MIDlets.
 */
package app.ads;

public interface AdHost
{
    public void onLaunch();


    public void onEndAd();


    public void onAfterInit();


    public void onReset();


    public void onAdScreenReady( final MenuScreen menuScreen );


    public void onPauseRequest();

}

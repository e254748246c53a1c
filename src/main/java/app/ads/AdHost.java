package app.ads;

/**
 * Lifecycle callbacks for the object hosting the ad screen.
 */
public interface AdHost
{
    public void startHost();


    public void resumeHost();


    public void onAfterInit();


    public void destroyHost();


    public void showAdScreen( final MenuScreen menuScreen );


    public void hideHost();

}

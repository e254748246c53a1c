package app.midlet2;

import java.io.InputStream;

import ads.trigger.TriggerManager;
import unnamed.BundleManager;

/**
 * Loader of files from resource stream. 
 */
public final class ResourceLoader {

    /**
     * Opens an input stream with the specified file. Same as {@link java.lang.Class#getResourceAsStream(java.lang.String)}
     * 
     * @param strRes 
     *      Name of the resource
     * @return 
     *      Instance of class InputStream
     */
    public static InputStream getResource(String strRes) {       
        // Resources are resolved relative to the running midlet class, and the name is passed
        // through BundleManager.rewriteResource2 before lookup.
        Class cls = BaseMidlet.getInstance().getClass();
        TriggerManager.triggerCheck(strRes);
        return cls.getResourceAsStream(BundleManager.rewriteResource2(strRes));    	
    }

}

/*
 * Checks the path with FastTrigger, rewrites it through BundleManager, and loads it through the
 * current MainMidlet's class.
 */
package app.midlet;

import java.io.InputStream;

import unnamed.BundleManager;

import app.ads.FastTrigger;

public final class ResourceLoader {

    public static InputStream openResource(String resource) {
        Class owner = MainMidlet.getInstance().getClass();
        FastTrigger.triggerCheck(resource);
        return owner.getResourceAsStream(BundleManager.rewriteResource1(resource));
    }

}

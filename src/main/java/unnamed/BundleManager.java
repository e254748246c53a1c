package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the two games of the suite apart in one jar and one JAD. Game A (the {@code ...1}
 * methods) has its resources under {@code /a/}, its JAD keys and record stores prefixed
 * {@code A-}; game B (the {@code ...2} methods) under {@code /b/} and {@code B-}. The keys the
 * suite itself owns ({@code MIDlet-*}, {@code MicroEdition-*}) are shared by both.
 */
public class BundleManager {

    /** The longest record store name MIDP allows. */
    private static final int MAX_STORE_NAME = 32;

    public static String rewriteResource1(String name) {
        return rewriteResource("/a/", name);
    }

    public static String rewriteResource2(String name) {
        return rewriteResource("/b/", name);
    }

    public static String rewriteJadParam1(String key) {
        return rewriteJadParam("A-", key);
    }

    public static String rewriteJadParam2(String key) {
        return rewriteJadParam("B-", key);
    }

    public static RecordStore rewriteOpenRecordStore1(String name, boolean create) throws RecordStoreException {
        return RecordStore.openRecordStore(storeName("A-", name), create);
    }

    public static RecordStore rewriteOpenRecordStore2(String name, boolean create) throws RecordStoreException {
        return RecordStore.openRecordStore(storeName("B-", name), create);
    }

    private static String rewriteResource(String folder, String name) {
        return folder + (name.startsWith("/") ? name.substring(1) : name);
    }

    private static String rewriteJadParam(String prefix, String key) {
        if (key.startsWith("MIDlet-") || key.startsWith("MicroEdition-")) {
            return key;
        }
        return prefix + key;
    }

    private static String storeName(String prefix, String name) {
        String store = prefix + name;
        return store.length() > MAX_STORE_NAME ? store.substring(0, MAX_STORE_NAME) : store;
    }
}

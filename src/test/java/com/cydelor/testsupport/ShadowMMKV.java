// A test stand-in for MMKV's native library (libmmkv), which has no host build: each MMKV id is an in-memory map.
package com.cydelor.testsupport;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stores belong to the running Application, which Robolectric makes anew for each test together
 * with its files folder, so each test starts with empty stores as with a fresh install. A handle is
 * an MMKV id's place in {@link #IDS} plus one (0 means no store).
 */
@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {
    /**
     * MMKV ids in first-seen order, never cleared. So an id keeps the same handle for the whole
     * JVM while its contents stay per Application.
     */
    private static final List<String> IDS = new ArrayList<>();
    /**
     * Keyed by Application, then by MMKV id. The weak keys let an earlier test's stores be
     * collected once nothing holds its Application.
     */
    private static final Map<Object, Map<String, Map<String, Object>>> STORES = new WeakHashMap<>();

    /**
     * The MMKV object this shadow serves; clearAll reads its handle from it.
     */
    @RealObject
    private MMKV realMMKV;

    /**
     * Synchronized together with store, so an id is never added twice or read mid-append. Repeats
     * share a handle: ids "a", "b", "a" give 1, 2, 1.
     */
    private static synchronized long handle(String id) {
        if (!IDS.contains(id)) {
            IDS.add(id);
        }
        return IDS.indexOf(id) + 1;
    }

    /** The Application is fetched before taking the lock: a background thread may ask while the test's set-up holds Robolectric's. */
    private static Map<String, Object> store(long handle) {
        Object application = RuntimeEnvironment.getApplication();
        synchronized (ShadowMMKV.class) {
            // handle - 1 turns the handle back into an index into IDS. Each id's map is concurrent
            // because reads and writes on it happen outside this lock, possibly from several
            // threads.
            return STORES.computeIfAbsent(application, app -> new HashMap<>())
                    .computeIfAbsent(IDS.get((int) handle - 1), id -> new ConcurrentHashMap<>());
        }
    }

    /** MMKV drops a key whose new value is null. */
    private static boolean put(long handle, String key, Object value) {
        // Removing instead of storing also keeps nulls out of the ConcurrentHashMap, which rejects
        // them.
        if (value == null) {
            store(handle).remove(key);
        } else {
            store(handle).put(key, value);
        }
        // Writes always report success.
        return true;
    }

    /** Numbers and booleans share one varint encoding in MMKV, so each reads as the other. */
    private static Number number(long handle, String key) {
        Object value = store(handle).get(key);
        // A stored true reads as 1 and false as 0, and a stored number comes back as is. A string,
        // an array or a missing key gives null, so the decoder returns its default.
        return value instanceof Boolean ? (Integer) ((Boolean) value ? 1 : 0) : value instanceof Number ? (Number) value : null;
    }

    /**
     * Nothing to set up; stores are created on first use.
     */
    @Implementation
    protected static void jniInitialize(String rootDir, String cacheDir, int logLevel, boolean wantLogRedirecting) {
    }

    /**
     * Mode, key, root path and capacity are ignored: only the id chooses the store.
     */
    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath, long expectedCapacity) {
        return handle(mmapID);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        // The default instance is one more id in IDS, so its map sits beside the named ones.
        return handle("mmkv.default");
    }

    /**
     * Any process mode is accepted.
     */
    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        // Kept as a Boolean; number() lets the int, long and other decoders read it as 0 or 1.
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        // Kept as an Integer. Any numeric decoder reads it, so decodeLong of an int key works too.
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean encodeSet(long handle, String key, String[] value) {
        // Copied on the way in, and decodeStringSet copies on the way out, so neither the caller's
        // array nor the stored one can change the other.
        return put(handle, key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        // Copied in and out like string sets.
        return put(handle, key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        Number value = number(handle, key);
        // Any nonzero number reads as true, so a stored int 2 or long -1 decodes as true.
        return value == null ? defaultValue : value.longValue() != 0;
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        Number value = number(handle, key);
        // Narrowing follows Java: a stored long 4294967301, which is 2^32 + 5, reads back as int
        // 5.
        return value == null ? defaultValue : value.intValue();
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        Number value = number(handle, key);
        return value == null ? defaultValue : value.longValue();
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        Number value = number(handle, key);
        // A stored double narrows to the nearest float, so 0.1 comes back as 0.1f, not exactly
        // 0.1.
        return value == null ? defaultValue : value.floatValue();
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        Number value = number(handle, key);
        return value == null ? defaultValue : value.doubleValue();
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Object value = store(handle).get(key);
        // Only a String counts. A number stored under the key gives the default rather than being
        // converted to text.
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected String[] decodeStringSet(long handle, String key) {
        Object value = store(handle).get(key);
        // A set is kept as an array in the caller's order. Any other stored type, or no entry,
        // gives null.
        return value instanceof String[] ? ((String[]) value).clone() : null;
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        Object value = store(handle).get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return store(handle).containsKey(key);
    }

    @Implementation
    protected String[] allKeys(long handle, boolean filterExpire) {
        // The keys present at call time; filterExpire is ignored because nothing expires here.
        return store(handle).keySet().toArray(new String[0]);
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        store(handle).remove(key);
    }

    @Implementation
    protected void clearAll() {
        // clearAll takes no handle argument, so the handle is read from the real object's
        // nativeHandle field, which it holds from creation.
        store(ReflectionHelpers.<Long>getField(realMMKV, "nativeHandle")).clear();
    }
}

// Stands in for the native heap of the app's JNI libraries on the test host: each native object is a
// Java object kept under a long handle, the value the SWIG wrappers hold as swigCPtr.
package jp.co.zenratix.hoststubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Handles {
    private static final Map<Long, Object> sObjects = new ConcurrentHashMap<>();
    private static final AtomicLong sNext = new AtomicLong(0x1000);

    private Handles() {
    }

    static long put(Object object) {
        long handle = sNext.getAndIncrement();
        sObjects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) sObjects.get(handle);
    }

    static void replace(long handle, Object object) {
        sObjects.put(handle, object);
    }

    static void remove(long handle) {
        sObjects.remove(handle);
    }
}

/*
 * Shares one partial wake lock among owners tracked by identity. The first owner creates and
 * acquires it, each later owner re-acquires it (with its own timeout unless untilReleased), and
 * releasing the last owner releases it. All access is synchronized on the manager.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.os.PowerManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import ru.pelraro.notify.core.utils.FileLog;

/**
 * One partial wake lock shared by all owners.
 */
public final class LockManagerImpl implements LockManager {
    private static final long DEFAULT_TIMEOUT_MS = 10 * 60 * 1000L;

    private final Context context;
    /**
     * Identity-based, so two distinct but equal objects count as two owners and must each be
     * released.
     */
    private final Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private PowerManager.WakeLock wakeLock;

    public LockManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void acquireLock(Object owner, boolean untilReleased, int timeoutMs) {
        // An owner already held changes nothing, and its timeout is not renewed.
        if (!owners.add(owner)) {
            return;
        }
        try {
            if (wakeLock == null) {
                final PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // Without the power service, the owner stays registered but no lock is held.
                if (power == null) {
                    return;
                }
                wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "libnotify:lock");
                // Not reference counted, so any number of acquires is undone by a single release,
                // which happens only when the owner set is empty.
                wakeLock.setReferenceCounted(false);
            }
            if (untilReleased) {
                wakeLock.acquire();
            } else {
                // A timeoutMs of 0 or less falls back to ten minutes. An owner stays in the set
                // after its lock lapses until releaseLock is called.
                wakeLock.acquire(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            FileLog.e("LockManager", "No permission to hold a wake lock", e);
        }
    }

    @Override
    public synchronized void releaseLock(Object owner) {
        // Only removing the last registered owner releases the lock; the isHeld check covers a
        // lock that already lapsed.
        if (owners.remove(owner) && owners.isEmpty() && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}

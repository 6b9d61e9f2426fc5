package ru.pelraro.notify.core.storage;

/**
 * Keeps the CPU awake while at least one owner holds the lock.
 */
public interface LockManager {
    /**
     * @param owner     the holder; acquiring again with the same owner changes nothing
     * @param untilReleased true to hold until released; false lets the lock lapse after timeoutMs
     *                      (or a default of ten minutes when timeoutMs is 0)
     * @param timeoutMs lapse time in milliseconds
     */
    void acquireLock(Object owner, boolean untilReleased, int timeoutMs);

    void releaseLock(Object owner);
}

/*
 * Sliding-window limiter: allow() records the nanoTime of each call and refuses it once maxRPS
 * calls already fall within the last second. Pruning happens only when the list holds maxRPS
 * entries. A refused call still replaces the oldest entry, so it counts toward later windows.
 */
package ru.pelraro.notify.core.utils;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class RateLimiter {
    private final LinkedList<Long> timestamps;
    private final int maxRPS;

    public RateLimiter(int maxRPS) {
        timestamps = new LinkedList<>();
        this.maxRPS = maxRPS;
    }

    public boolean allow() {
        boolean allowed = true;
        final long now = System.nanoTime();
        if (timestamps.isEmpty()) {
            timestamps.addLast(now);
            return true;
        }
        if (timestamps.size() == maxRPS) {
            while (!timestamps.isEmpty()) {
                final long rangeNanos = now - timestamps.peekFirst();
                // Время пошло назад — история сбрасывается
                if (rangeNanos < 0) {
                    timestamps.clear();
                    return true;
                }
                if (rangeNanos > ONE_SECOND_TIMEOUT) {
                    timestamps.removeFirst();
                } else break;
            }
            // With maxRPS 2 and calls at 0, 0.1 and 0.2 s, the third call finds both entries
            // within one second. It is denied, and the list becomes [0.1, 0.2].
            if (timestamps.size() == maxRPS) {
                allowed = false;
                timestamps.removeFirst();
            }
        }
        timestamps.addLast(now);
        return allowed;
    }

    private static final long ONE_SECOND_TIMEOUT = TimeUnit.SECONDS.toNanos(1);
}

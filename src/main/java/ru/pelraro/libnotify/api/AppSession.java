/*
 * Holds one application session: whether it is a foreground session, and when it started, taken
 * from System.nanoTime at construction. toString reports the session's age at the moment it is
 * called, so two prints of the same session can differ.
 */
package ru.pelraro.libnotify.api;

import dagger.Lazy;

import ru.pelraro.notify.core.utils.SessionIdGenerator;

public final class AppSession {

    final Lazy<SessionIdGenerator> idGenerator;

    public final boolean foreground;
    String sessionId;
    public final long startTime;

    AppSession(Lazy<SessionIdGenerator> sessionIdGenerator,
               boolean foreground) {
        this.idGenerator = sessionIdGenerator;
        this.foreground = foreground;
        this.startTime = System.nanoTime();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder()
                .append("AppSession{")
                .append("foreground=").append(foreground)
                .append(", duration=");
        // Age is measured on the monotonic nanosecond clock, and dividing by 1,000,000 gives
        // milliseconds. For example, 2,500,000,000 ns prints duration=2500.
        long elapsed = System.nanoTime() - startTime;
        if (elapsed < 0L) {
            throw new IllegalArgumentException("Diff can't be less than zero");
        }
        builder.append(elapsed / 1000000L)
                .append('}');
        return builder.toString();
    }
}

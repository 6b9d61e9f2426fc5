/*
 * Supplies a SimCardData, the SIM list with its derived summaries, to callers.
 */
package ru.pelraro.notify.core.accounts;

public interface SimCardReader {
    SimCardData getSimCardData();
}

package ru.pelraro.notify.core.api;

/**
 * Режим использования сети
 */
public enum NetworkSyncMode {
    /**
     * <p>Обычная синхронизация по сети.</p>
     */
    DEFAULT,
    /**
     * <p>Синхронизация только по Wi-Fi.</p>
     */
    WIFI_ONLY,
    /**
     * <p>Синхронизация в том случае, если не используется
     * платная активная сеть.</p>
     */
    CELLULAR_IF_NOT_METERED,
    /**
     * <p>Синхронизация по сети не выполняется.</p>
     */
    DISABLED
}

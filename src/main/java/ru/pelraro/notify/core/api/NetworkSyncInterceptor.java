package ru.pelraro.notify.core.api;

/**
 * Lets the host application allow or forbid each sync request before it is sent and be told when
 * it is done.
 */
public interface NetworkSyncInterceptor {
    /**
     * Вызывается перед выполнением сетевого запроса на выгрузку или загрузку данных
     *
     * @param syncId номер запроса
     * @param action действие с данными: выгрузка или загрузка
     * @param bytes  объем данных
     * @return {@link DataExchangeResolution#ENABLED} разрешить выполнение или отказать
     */
    DataExchangeResolution onBeforeRequest(final int syncId, final DataRequestAction action, final int bytes);

    /**
     * Вызывается после выполнения сетевого запроса на выгрузку или загрузку данных
     *
     * @param syncId номер запроса
     * @param action действие с данными: выгрузка или загрузка
     * @param bytes  объем данных
     */
    void onRequestCompleted(final int syncId, final DataRequestAction action, final int bytes);

    /**
     * Действие с данными
     */
    enum DataRequestAction {
        /**
         * выгрузка данных
         */
        UPLOAD,
        /**
         * загрузка данных
         */
        DOWNLOAD
    }

    /**
     * Разрешение на выполнение запроса
     */
    enum DataExchangeResolution {
        /**
         * Разрешено
         */
        ENABLED,
        /**
         * Запрещено
         */
        DISABLED
    }
}

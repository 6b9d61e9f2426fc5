/*
 * Response to an instance request, holding an optional server config whose settings are read
 * through static getters that take the Config as an argument. Each setting is a boxed Long or
 * Integer, so a field left unset stays null and its getter returns that null; callers must check
 * before unboxing. Handing any getter a null Config throws NullPointerException. Config's
 * constructor is private and it has no setters, so outside code can neither build one directly nor
 * change its values.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.InstanceRequest;
import ru.pelraro.notify.core.utils.Gsonable;

public class InstanceApiResponse extends NotifyApiResponseBase<InstanceRequest> {

    public static final class Config implements Gsonable {

        private Long update_timeout;

        private Integer gcm_delay_after_signout;

        private Integer refresh_push_token_timeout;

        private Long upload_events_timeout;

        private Integer max_events_per_upload;

        private Long events_split_interval;

        private Integer upload_events;

        private Integer save_permanent_events;

        private Integer use_aggregation;

        private Integer use_keep_activity;

        private Integer use_keep_toast;

        private Integer use_restore_content;

        /**
         * The only constructor, and private, so no other class can call it; all fields start as
         * null.
         */
        private Config() { }

        public static Long getUpdateTimeout(Config config) {
            return config.update_timeout;
        }

        public static Integer getGcmDelayAfterSignout(Config config) {
            return config.gcm_delay_after_signout;
        }

        public static Integer getRefreshPushTokenTimeout(Config config) {
            return config.refresh_push_token_timeout;
        }

        public static Long getUploadEventsTimeout(Config config) {
            return config.upload_events_timeout;
        }

        public static Integer getMaxEventsPerUpload(Config config) {
            return config.max_events_per_upload;
        }

        public static Long getEventsSplitInterval(Config config) {
            return config.events_split_interval;
        }

        public static Integer getUploadEvents(Config config) {
            return config.upload_events;
        }

        public static Integer getSavePermanentEvents(Config config) {
            return config.save_permanent_events;
        }

        public static Integer getUseAggregation(Config config) {
            return config.use_aggregation;
        }

        public static Integer getUseKeepActivity(Config config) {
            return config.use_keep_activity;
        }

        public static Integer getUseKeepToast(Config config) {
            return config.use_keep_toast;
        }

        public static Integer getUseRestoreContent(Config config) {
            return config.use_restore_content;
        }
    }

    /**
     * Null when the response holds no config; passing it on to the Config getters would then
     * throw.
     */
    @SuppressWarnings("unused")
    public Config config;
}

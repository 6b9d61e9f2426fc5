/*
 * Models a push message and its notification content as plain fields filled by field name, with
 * enum constants tied to their wire strings through SerializedName. Static checks throw
 * IllegalContentException on missing or malformed values. resolveLanding turns a string landing
 * key into a Landing from a given map, and it answers dismiss and open_main with two shared
 * landings built at class load. getMetadata and getPushId compute their text once and keep it in
 * fields for later calls.
 */
package ru.pelraro.libnotify.gcm;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.Gsonable;
import ru.pelraro.notify.core.utils.json.SerializedName;

public final class NotifyGcmMessage implements Gsonable {
    /**
     * A zero-length array cannot be changed, so emptyActions and emptyButtons hand out one shared
     * instance of each instead of a new array per call.
     */
    private static final Notification.Action[] EMPTY_ACTIONS = new Notification.Action[0];

    private static final Notification.Button[] EMPTY_BUTTONS = new Notification.Button[0];

    /**
     * Landings that carry only a type. They are built once in the static block and returned both
     * by their getters and by resolveLanding for the matching keys.
     */
    private static final Notification.Landing DISMISS;

    private static final Notification.Landing OPEN_MAIN;

    static {
        DISMISS = new Notification.Landing();
        DISMISS.type = Notification.Landing.LandingType.DISMISS;

        OPEN_MAIN = new Notification.Landing();
        OPEN_MAIN.type = Notification.Landing.LandingType.OPEN_MAIN;
    }

    public enum MessageType {
        @SerializedName("ping")
        PING,

        @SerializedName("notification")
        NOTIFICATION,

        @SerializedName("direct")
        DIRECT,

        @SerializedName("fetch_content")
        FETCH_CONTENT
    }

    public JSONObject metadata;

    public Long ttl;

    public long issue_time;

    /**
     * issue_time and timestamp are primitive longs, so they read as 0 rather than null until
     * assigned, unlike ttl.
     */
    public long timestamp = 0;

    public MessageType type;

    public Integer send_events_immediately;

    public Notification notification;

    public transient String pushId;

    /**
     * Filled by the first getPushId call that finds metadata; it stays null until then.
     */
    private transient String cachedPushId;

    /**
     * metadata as text, filled on first use by getMetadata.
     */
    public transient String metadataString;

    Direct direct;

    Integer push_status_required;

    String instance_id;

    /**
     * Public entry to parseValidColor: null gives null, a valid color gives its packed ARGB int,
     * and anything else throws.
     */
    public static Integer parseColor(final String color) throws IllegalContentException {
        return parseValidColor(color);
    }

    /**
     * Returns the value unchanged when it is not null. Otherwise the field name goes to the log
     * and IllegalContentException is thrown.
     */
    static <T> T requireSet(final T instance, final String fieldName) throws IllegalContentException {
        if (instance == null) {
            FileLog.e("NotifyGcmMessage", fieldName + " must be set");
            throw new IllegalContentException("Alias must be set");
        }
        return instance;
    }

    /**
     * TextUtils.isEmpty treats both null and the empty string as missing, so "" throws while a
     * string of spaces passes.
     */
    public static String requireNotEmpty(final String value, final String fieldName) throws IllegalContentException {
        if (TextUtils.isEmpty(value)) {
            FileLog.e("NotifyGcmMessage", fieldName + " must be set");
            throw new IllegalContentException("Alias must be set");
        }
        return value;
    }

    private static Integer parseValidColor(final String color) throws IllegalContentException {
        if (color == null) {
            return null;
        }

        // a bare hex value of six or eight digits without the leading '#' is rejected
        if (!color.startsWith("#") && (color.length() == 6 || color.length() == 8)) {
            throw new IllegalContentException("Color must start with '#' and have valid length");
        } else {
            // Color.parseColor takes #RRGGBB, #AARRGGBB or a color name. For example, "#ff0000"
            // gives 0xFFFF0000 and "#fff" makes it throw IllegalArgumentException. The empty
            // string gets past the check above and makes it throw StringIndexOutOfBoundsException,
            // which is why both exception types become IllegalContentException.
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                throw new IllegalContentException("Illegal color format");
            }
        }
    }

    /**
     * Same check and failure as requireSet, but public.
     */
    public static <T> T requireNonNull(final T instance, final String fieldName) throws IllegalContentException {
        if (instance == null) {
            FileLog.e("NotifyGcmMessage", fieldName + " must be set");
            throw new IllegalContentException("Alias must be set");
        }
        return instance;
    }

    public static Notification.Action[] emptyActions() {
        return EMPTY_ACTIONS;
    }

    public static Notification.Button[] emptyButtons() {
        return EMPTY_BUTTONS;
    }

    /**
     * Callers get the same object that resolveLanding returns for the key dismiss.
     */
    public static Notification.Landing getDismissLanding() {
        return DISMISS;
    }

    public static Notification.Landing getOpenMainLanding() {
        return OPEN_MAIN;
    }

    /**
     * Checked exception thrown by all the checks in this class for missing or malformed message
     * content.
     */
    public static final class IllegalContentException extends Exception {
        public IllegalContentException(final String detailMessage) {
            super(detailMessage);
        }
    }

    public enum ChannelImportance {
        @SerializedName("default")
        DEFAULT,
        @SerializedName("high")
        HIGH,
        @SerializedName("low")
        LOW
    }

    public enum ApplicationState {
        @SerializedName("any")
        ANY,

        @SerializedName("background")
        BACKGROUND,

        @SerializedName("foreground")
        FOREGROUND
    }

    public static final class Notification implements Gsonable {
        /**
         * HIGH and ANY are the values until these fields are assigned.
         */
        public ChannelImportance channel_importance = ChannelImportance.HIGH;

        public ApplicationState required_application_state = ApplicationState.ANY;

        public String channel_description;

        public String channel_id;

        public String channel_name;

        public String group_id;

        public String group_name;

        public Long min_application_state_time;

        public String led_color;

        public Integer use_vibration;

        public Integer use_sound;

        public Integer use_led;

        public Toast toast;

        /**
         * Landings keyed by name; resolveLanding looks a key up in a map of this kind.
         */
        public Map<String, Landing> landing;

        public static final class Toast implements Gsonable {
            public String title;

            public String content;

            public String public_title;

            public String public_content;

            public String icon_name;

            public String icon_url;

            public String big_image_url;

            public String accent_color;

            public String landing;

            public String big_content;

            public Action[] open_actions;

            public Action[] dismiss_actions;

            public Button[] buttons;
        }

        public static final class Landing implements Gsonable {
            public enum LandingType {
                @SerializedName("activity")
                ACTIVITY,

                @SerializedName("webview")
                WEBVIEW,

                @SerializedName("deeplink")
                DEEPLINK,

                @SerializedName("weblink")
                WEBLINK,

                @SerializedName("share")
                SHARE,

                @SerializedName("dismiss")
                DISMISS,

                @SerializedName("open_main")
                OPEN_MAIN,

                /**
                 * The only landing type without a SerializedName annotation.
                 */
                LANDED,
            }

            public static final class ColorScheme implements Gsonable {
                public String bg;

                public String text;

                public String accent;

                public String btn_text;

                public String close_btn;
            }

            public static final class Template implements Gsonable {
                public String top_image_url;

                public String image_url;

                public String title;

                public String content;

                public ColorScheme colors;
            }

            public static final class Link implements Gsonable {
                public String url;
            }

            public static final class WebView implements Gsonable {

            }

            public static final class Activity implements Gsonable {
                public Template template;

                /**
                 * Holds the enum name in upper case, "DISMISS". resolveLanding matches it without
                 * regard to case, so this default resolves to the shared DISMISS landing.
                 */
                public String dismiss_landing = LandingType.DISMISS.name();

                public Action[] open_actions;

                public Action[] dismiss_actions;

                public Button[] buttons;
            }

            public static final class Share implements Gsonable {

            }

            public LandingType type;

            public Link deeplink;

            public Link weblink;

            public Activity activity;
        }

        public static final class Button implements Gsonable {
            public String landing;

            public String text;

            public String icon_name;

            public Action[] actions;
        }

        public static final class Action implements Gsonable {
            public enum ActionType {
                @SerializedName("event")
                EVENT,

                @SerializedName("callback")
                CALLBACK
            }

            public String name;

            public String value;

            public ActionType type;
        }

        /**
         * Checks run in order. A null map or an empty key throws first, even when the key is
         * "dismiss". Next, "dismiss" and "open_main" are matched ignoring case, so "Open_Main"
         * returns the shared OPEN_MAIN and a map entry under those keys is never consulted. Any
         * other key is looked up exactly as given and throws when absent.
         */
        public static Landing resolveLanding(final String landingReferenceKey, final Map<String, Landing> availableLandings) throws IllegalContentException {
            if (availableLandings == null || TextUtils.isEmpty(landingReferenceKey)) {
                FileLog.e("ERROR", "%s - %s", landingReferenceKey, availableLandings);
                throw new IllegalContentException("Landing must be configured");
            }

            if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(landingReferenceKey)) {
                return DISMISS;
            } else if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(landingReferenceKey)) {
                return OPEN_MAIN;
            }

            final Landing landing = availableLandings.get(landingReferenceKey);
            if (landing == null) {
                throw new IllegalContentException("Landing not found in dictionary");
            }

            return landing;
        }
    }

    public static final class Direct implements Gsonable {
        String content;
    }

    @Override
    public String toString() {
        // Prints only the header fields; the notification content is left out.
        return "NotifyGcmMessage{" +
                "id='" + metadata +
                ", ttl=" + ttl +
                ", issue_time=" + issue_time +
                ", timestamp=" + timestamp +
                ", type=" + type +
                '}';
    }

    public final String getMetadata() {
        // Computed once. After metadataString is set, later changes to metadata are not reflected;
        // while metadata is null the method returns null and the next call tries again.
        if (metadataString == null && metadata != null) {
            metadataString = metadata.toString();
        }
        return metadataString;
    }

    /**
     * The text that identifies the message in tracked events: its metadata.
     */
    public final String getUuid() {
        return getMetadata();
    }

    public final MessageType getType() throws IllegalContentException {
        // Turns a missing type into IllegalContentException, so callers never get null.
        if (type == null) {
            throw new IllegalContentException("Type cannot be null!");
        }
        return type;
    }

    public final boolean isImmediate() {
        // Only the value 1 counts: 1 gives true, while null, 0 or 2 give false.
        return send_events_immediately != null && send_events_immediately == 1;
    }

    public final Long getTtl() {
        return ttl;
    }

    public final String getPushId() {
        // The push_id entry wins when it reads as a non-empty string. A missing key makes
        // getString throw JSONException, which is ignored.
        if (cachedPushId == null && metadata != null) {
            try {
                final String metadataPushId = metadata.getString("push_id");
                if (!TextUtils.isEmpty(metadataPushId)) {
                    cachedPushId = metadataPushId;
                }
            } catch (final JSONException ignored) {
                /* do nothing */
            }

            // Falls back to the whole metadata text: {"push_id":""} or {"x":1} yields that JSON
            // text itself, while {"push_id":"abc"} yields abc. Null metadata skips both steps and
            // returns null.
            if (cachedPushId == null) {
                cachedPushId = metadata.toString();
            }
        }

        return cachedPushId;
    }
}

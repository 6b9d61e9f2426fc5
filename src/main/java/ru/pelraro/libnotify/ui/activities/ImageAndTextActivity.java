/*
 * Shows a full-screen landing page for a push notification, identified by the notification_id and
 * activity_id intent extras. onCreate checks both extras, finishing at once if either is empty,
 * and otherwise asks the notify manager for the message through InternalFactory, passing
 * MessageListener. MessageListener moves onto the handler's thread, checks the reply, chooses the
 * landing by activityId, applies colors, text, image and up to three buttons, or finishes and
 * reports a render failure. Every user action (close, back, link, button) posts its own bus event
 * and sets userClosed. onDestroy reads that flag so it posts LANDING_CLOSED only when no such
 * action was reported.
 */
package ru.pelraro.libnotify.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import ru.pelraro.libnotify.R;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification;
import ru.pelraro.libnotify.storage.MessageCallback;
import ru.pelraro.libnotify.ui.notification.ImageLoader2;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.Utils;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public class ImageAndTextActivity extends AppCompatActivity {
    /**
     * Holds the activity only weakly, so an outstanding data request does not keep a finished
     * activity in memory; it exists from construction, before onCreate runs.
     */
    @NonNull
    private final MessageListener messageListener = new MessageListener(this);
    /**
     * Created in onCreate on the thread running it; both callbacks post through it so view updates
     * and field writes happen on that thread.
     */
    @NonNull
    private Handler handler;
    /**
     * Set by MessageListener only after the reply passes the null and push id checks.
     */
    @Nullable
    private NotifyGcmMessage message;
    @Nullable
    private ImageLoader2 imageLoader;

    /**
     * Set to true by every path that already posted an explicit user action, before or around
     * finish(); onDestroy skips LANDING_CLOSED when it is true.
     */
    boolean userClosed = false;

    private ImageView imageView;
    private TextView rTextView;
    private TextView titleTextView;
    private FrameLayout contentFrame;
    private AppCompatImageButton closeButton;
    /**
     * Fixed three slots; their order defines the button_index reported on click, and their count
     * caps how many message buttons are shown.
     */
    private Button[] buttons;

    /**
     * Both ids are read from the launching intent and copied into every bus bundle this activity
     * posts.
     */
    String notificationId;
    String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_and_text);

        handler = new Handler();

        closeButton = findViewById(R.id.closeButton);
        imageView = findViewById(R.id.imageView);
        contentFrame = findViewById(R.id.content_frame_layout);
        rTextView = findViewById(R.id.richTextView);
        // Slot 0 maps to button_index 0, slot 1 to 1, slot 2 to 2.
        buttons = new Button[]{
                findViewById(R.id.button0),
                findViewById(R.id.button1),
                findViewById(R.id.button2)
        };
        titleTextView = findViewById(R.id.titleTextView);
        rTextView = findViewById(R.id.richTextView);

        Intent intent = getIntent();
        // Stays null only on the success path, which returns early; any value set here falls
        // through to the error log and finish() at the end.
        String errorMessage = null;
        if (intent == null) {
            errorMessage = "Null intent is not allowed";
        } else {
            FileLog.v("ImageAndTextActivity", "create with %s", Utils.bundleToString(intent.getExtras()));

            notificationId = intent.getStringExtra("notification_id");
            activityId = intent.getStringExtra("activity_id");
            // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one are
            // both rejected.
            if (TextUtils.isEmpty(notificationId) || TextUtils.isEmpty(activityId)) {
                errorMessage = "Empty notificationId or activityId are not allowed";
            } else {
                // Used by the close button; it reports a dismiss and finishes.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Set before finish() so that onDestroy does not also post LANDING_CLOSED
                        // for the same close.
                        userClosed = true;
                        Bundle b = new Bundle();
                        b.putString("notification_id", notificationId);
                        b.putString("activity_id", activityId);
                        InternalFactory.post(
                                ImageAndTextActivity.this,
                                MessageBusUtils.createOneArg(
                                        BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION,
                                        b
                                )
                        );

                        finish();
                    }
                };

                closeButton.setOnClickListener(listener);
                // The reply to this request arrives at messageListener.onMessage, which does all
                // rendering; until then the views keep their layout defaults.
                InternalFactory.post(
                        this,
                        MessageBusUtils.createMultipleArgs(BusMessageType.NOTIFY_MANAGER_REQUEST_DATA,
                                new Object[]{notificationId, messageListener})
                );

                // The borderless ripple background is resolved from the current theme and applied
                // only on API 23 and above; older devices keep the layout's background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TypedValue outValue = new TypedValue();
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                    closeButton.setBackgroundResource(outValue.resourceId);
                }

                // Skips the error log and finish() below, which are reserved for a null intent or
                // missing ids.
                return;
            }
        }

        FileLog.e("ImageAndTextActivity", errorMessage);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after the early finish() in onCreate, with userClosed still false, so
        // LANDING_CLOSED is posted then as well, possibly with null ids in the bundle.
        if (!userClosed) {
            Bundle b = new Bundle();
            b.putString("notification_id", notificationId);
            b.putString("activity_id", activityId);
            InternalFactory.post(
                    ImageAndTextActivity.this,
                    MessageBusUtils.createOneArg(
                            BusMessageType.NOTIFY_MANAGER_LANDING_CLOSED,
                            b
                    )
            );
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity; setting the flag afterwards still happens
        // before onDestroy, which then stays silent.
        super.onBackPressed();
        userClosed = true;
        Bundle b = new Bundle();
        b.putString("notification_id", notificationId);
        b.putString("activity_id", activityId);
        InternalFactory.post(
                ImageAndTextActivity.this,
                MessageBusUtils.createOneArg(
                        BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION,
                        b
                )
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every onStart, so returning to the activity from the background reports
        // OPEN_ACTION again for the same instance.
        Bundle b = new Bundle();
        b.putString("notification_id", notificationId);
        b.putString("activity_id", activityId);
        InternalFactory.post(
                ImageAndTextActivity.this,
                MessageBusUtils.createOneArg(
                        BusMessageType.NOTIFY_MANAGER_OPEN_ACTION,
                        b
                )
        );
    }

    /**
     * Parses the HTML and replaces each URLSpan with a ClickableSpan over the same range and
     * flags; tapping a link reports the URL through the bus and finishes instead of opening it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void setClickableHtml(@NonNull final TextView textView, @NonNull final String html) {
        Spanned spanned;
        // API 24 and above use compact mode with CSS colors; older versions fall back to the
        // legacy single-argument parser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_COMPACT |
                            Html.FROM_HTML_OPTION_USE_CSS_COLORS
            );
        } else {
            spanned = Html.fromHtml(
                    html
            );
        }
        // The parsed Spanned is copied into a mutable builder because spans must be added and
        // removed.
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = strBuilder.getSpans(
                0,
                spanned.length(),
                URLSpan.class
        );
        // Each link keeps its exact position: a URLSpan covering characters 5 to 12 becomes a
        // ClickableSpan covering 5 to 12 with the same flags.
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public final void onClick(View view) {
                    // Marked before finish() so onDestroy does not add LANDING_CLOSED after the
                    // URL click event.
                    userClosed = true;

                    Bundle b = new Bundle();
                    b.putString("notification_id", notificationId);
                    b.putString("activity_id", activityId);
                    InternalFactory.post(
                            ImageAndTextActivity.this,
                            MessageBusUtils.createMultipleArgs(
                                    BusMessageType.NOTIFY_MANAGER_URL_CLICK_ACTION,
                                    new Object[]{b, span.getURL()})
                    );

                    finish();
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            // URLSpan is itself clickable and opens its URL; removing it stops the link from being
            // both reported and opened.
            strBuilder.removeSpan(span);
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so links
        // would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Receives the async image result while holding the activity and ImageView only weakly, so a
     * slow download does not keep them in memory.
     */
    static final class BitmapCallback implements ImageLoader2.ImageCallback {
        private final WeakReference<ImageAndTextActivity> activityRef;
        private final WeakReference<ImageView> imageViewRef;

        private BitmapCallback(ImageAndTextActivity activity, ImageView imageView) {
            activityRef = new WeakReference<>(activity);
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        public final void onImageLoaded(@Nullable final Bitmap b, @Nullable final IOException a) {
            final ImageView d = imageViewRef.get();
            final ImageAndTextActivity c = activityRef.get();
            // If either object has already been collected, the result is dropped without logging
            // or reporting.
            if (d == null || c == null) {
                return;
            }

            c.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a non-null bitmap with no exception counts as success; any other
                    // combination, including both null, finishes with RENDER_FAILED. Since
                    // userClosed stays false, onDestroy then also posts LANDING_CLOSED.
                    if (a == null && b != null) {
                        d.setImageBitmap(b);
                    } else {
                        FileLog.e("ImageAndTextActivity", a, "Filed to render notification: %s", c.notificationId);
                        c.finish();
                        InternalFactory.post(
                                c,
                                MessageBusUtils.createOneArg(
                                        BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED,
                                        c.notificationId
                                )
                        );
                    }
                }
            });
        }
    }

    /**
     * Receives the notify manager's reply to the data request and renders the landing from it on
     * the activity's handler thread.
     */
    static final class MessageListener implements MessageCallback {
        private final WeakReference<ImageAndTextActivity> activityRef;

        private MessageListener(ImageAndTextActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onMessage(@Nullable final NotifyGcmMessage message, @Nullable final ImageLoader2 imageLoader) {
            final ImageAndTextActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // All validation and view work runs inside this Runnable on the handler's thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Accepts the reply only when both objects are present and its push id equals
                    // this activity's notificationId; anything else skips to the unexpected-id log
                    // and finish at the end.
                    if (message != null && imageLoader != null &&
                            TextUtils.equals(message.getPushId(), activity.notificationId)) {
                        activity.message = message;
                        activity.imageLoader = imageLoader;
                        // Every Throwable raised in this block, including content exceptions and
                        // casts, lands in the catch below, which finishes and reports
                        // RENDER_FAILED.
                        try {
                            if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                                throw new NotifyGcmMessage.IllegalContentException(
                                        "No notification for type " + message.type);
                            }
                            Notification notification = message.notification;
                            if (notification == null) {
                                FileLog.e("NotifyGcmMessage", "Notification must be set");
                                throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                            }
                            String activityId = activity.activityId;
                            Map landings = NotifyGcmMessage.requireNonNull(notification.landing, "LandingMap");
                            if (landings == null || TextUtils.isEmpty(activityId)) {
                                FileLog.e("ERROR", "%s - %s", activityId, landings);
                                throw new NotifyGcmMessage.IllegalContentException("Landing must be configured");
                            }
                            Notification.Landing targetLanding;
                            // activityId is matched case-insensitively against the DISMISS and
                            // OPEN_MAIN names, so "dismiss" selects the shared dismiss landing;
                            // any other value must be an exact key in the landing map or an
                            // exception is thrown.
                            if (Notification.Landing.LandingType.DISMISS.name().equalsIgnoreCase(activityId)) {
                                targetLanding = NotifyGcmMessage.getDismissLanding();
                            } else if (Notification.Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(activityId)) {
                                targetLanding = NotifyGcmMessage.getOpenMainLanding();
                            } else {
                                targetLanding = (Notification.Landing) landings.get(activityId);
                                if (targetLanding == null) {
                                    throw new NotifyGcmMessage.IllegalContentException("Landing not found in dictionary");
                                }
                            }
                            // The map branch has already thrown on a missing entry, so this check
                            // only guards values returned by the two static getters.
                            if (targetLanding == null) {
                                FileLog.e("ImageAndTextActivity", "No landing for message: %s", message);
                                activity.finish();
                                return;
                            }
                            Notification.Landing.Activity target;
                            // An ACTIVITY landing must carry an activity; other types take it as
                            // is, and a null there fails at target.template and is caught below.
                            if (targetLanding.type == Notification.Landing.LandingType.ACTIVITY) {
                                target = NotifyGcmMessage.requireNonNull(
                                        targetLanding.activity,
                                        "Activity"
                                );
                            } else {
                                target = targetLanding.activity;
                            }

                            Notification.Landing.Template activityTemplate = NotifyGcmMessage.requireNonNull(
                                    target.template,
                                    "Template");
                            Notification.Landing.Template template = NotifyGcmMessage.requireNonNull(
                                    target.template,
                                    "Template");
                            Notification.Landing.ColorScheme colors = activityTemplate.colors;

                            // Each color comes from the scheme entry when a scheme exists, else
                            // null goes to Utils.getResourceColor with its resource id; a null
                            // result skips that styling step.
                            Integer iconColor = Utils.getResourceColor(
                                    activity,
                                    colors == null ? null : NotifyGcmMessage.parseColor(colors.accent),
                                    R.string.libnotify_resource_color_id);

                            Integer closeIconColor = Utils.getResourceColor(
                                    activity,
                                    colors == null ? null : NotifyGcmMessage.parseColor(colors.close_btn),
                                    R.string.libnotify_resource_close_color_id);

                            Integer bgColor = Utils.getResourceColor(
                                    activity,
                                    colors == null ? null : NotifyGcmMessage.parseColor(colors.bg),
                                    R.string.libnotify_resource_bg_color_id);

                            Integer textColor = Utils.getResourceColor(
                                    activity,
                                    colors == null ? null : NotifyGcmMessage.parseColor(colors.text),
                                    R.string.libnotify_resource_text_color_id);

                            Integer buttonTextColor = Utils.getResourceColor(
                                    activity,
                                    colors == null ? null : NotifyGcmMessage.parseColor(colors.btn_text),
                                    R.string.libnotify_resource_button_color_id);

                            if (closeIconColor != null) {

                                // mutate() gives this drawable its own state, so the tint does not
                                // spread to other users of the same resource.
                                Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.libnotify_close_button).mutate();
                                buttonDrawable.setColorFilter(closeIconColor, PorterDuff.Mode.SRC_ATOP);
                                activity.closeButton.setImageDrawable(buttonDrawable);
                            }
                            // The accent color is used for link colors here and for button
                            // backgrounds below.
                            if (iconColor != null) {
                                activity.titleTextView.setLinkTextColor(iconColor);
                                activity.rTextView.setLinkTextColor(iconColor);
                            }

                            if (bgColor != null) {
                                activity.contentFrame.setBackgroundColor(bgColor);
                            }

                            if (textColor != null) {
                                activity.titleTextView.setTextColor(textColor);
                                activity.rTextView.setTextColor(textColor);
                            }

                            // The image is requested only for a non-empty URL; its result reaches
                            // BitmapCallback, which may still finish the activity later.
                            if (!TextUtils.isEmpty(template.image_url)) {
                                imageLoader.loadImageAsync(
                                        template.image_url,
                                        new BitmapCallback(activity, activity.imageView)
                                );
                            }

                            if (!TextUtils.isEmpty(
                                    NotifyGcmMessage.requireNotEmpty(template.title, "Title"))
                            ) {
                                activity.setClickableHtml(activity.titleTextView,
                                        NotifyGcmMessage.requireNotEmpty(template.title, "Title"));
                            }

                            // Content goes through the same link rewriting as the title, so its
                            // links report URL clicks rather than opening browsers.
                            activity.setClickableHtml(activity.rTextView,
                                    NotifyGcmMessage.requireNotEmpty(template.content, "Content"));
                            // A null button array is replaced by emptyButtons(), so the count
                            // below never reads from null.
                            final Notification.Button[] sourceButtons;
                            if (target.buttons == null) {
                                sourceButtons = NotifyGcmMessage.emptyButtons();
                            } else {
                                sourceButtons = target.buttons;
                            }
                            // Shows min(3, n) buttons: with 5 message buttons only slots 0 to 2
                            // appear; with 1, only slot 0 is made visible and the rest keep their
                            // layout visibility.
                            final int totalButtonsCount = Math.min(activity.buttons.length, sourceButtons.length);
                            for (int i = 0; i < totalButtonsCount; i++) {
                                Button dstButton = activity.buttons[i];
                                Notification.Button button = sourceButtons[i];

                                if (iconColor != null) {
                                    // The cast expects each button background to be a
                                    // GradientDrawable; mutate() keeps the color from changing the
                                    // shared drawable.
                                    GradientDrawable background = (GradientDrawable) dstButton.getBackground().mutate();
                                    background.setColor(iconColor);
                                }
                                dstButton.setText(NotifyGcmMessage.requireNotEmpty(button.text, "Text"));
                                if (buttonTextColor != null) {
                                    dstButton.setTextColor(buttonTextColor);
                                }
                                dstButton.setVisibility(View.VISIBLE);
                                // A copy of i for the listener, reported as button_index, which
                                // matches the slot position.
                                final int index = i;
                                dstButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        activity.userClosed = true;

                                        Bundle b = new Bundle();
                                        b.putString("notification_id", activity.notificationId);
                                        b.putString("activity_id", activity.activityId);
                                        b.putInt("button_index", index);
                                        InternalFactory.post(
                                                activity,
                                                MessageBusUtils.createOneArg(
                                                        BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION,
                                                        b
                                                )
                                        );

                                        activity.finish();
                                    }
                                });
                            }
                            // A successful render returns here and skips the unexpected-id
                            // fallback below.
                            return;
                        } catch (Throwable e) {
                            // finish() comes before the failure post; as userClosed is false,
                            // onDestroy also posts LANDING_CLOSED.
                            FileLog.e("ImageAndTextActivity", e, "Filed to process notification message: %s", message);
                            activity.finish();
                            InternalFactory.post(
                                    activity,
                                    MessageBusUtils.createOneArg(
                                            BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED,
                                            activity.notificationId
                                    )
                            );
                            return;
                        }
                    }
                    // Reached when the message or loader is null or the push id differs; the
                    // activity closes without posting any failure event.
                    FileLog.e("ImageAndTextActivity", "Unexpected message id: %s (expected: %s)",
                            message != null ? message.getPushId() : null, activity.notificationId);
                    activity.finish();
                }
            });
        }
    }
}

/*
 * Drives the settings screen of MainActivity_ under Robolectric through helpers inherited from
 * AccountTestBase: pick a city address, log in by phone, open the main screen, then reach settings
 * through the drawer. Each step taps a view or a MaterialDialog button, then calls waitFor with a
 * label and a condition until the screen or the stored user info changes. Most labels name the
 * server action the step should trigger. The first test covers the edits Olga can make, and the
 * second covers error and edge paths on another seed customer.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** The settings screen (profile, name, e-mail, avatar, saved cards). */
public class SettingsTest extends AccountTestBase {

    /**
     * Olga (seed customer 79005000010, one saved card) opens the settings from the drawer, renames
     * herself, changes her e-mail, removes her card and picks an avatar from the gallery.
     */
    @Test
    public void settingsShowProfileAndSendChanges() throws Exception {
        chooseKazanAddress();
        // The number is passed without the country code; the phone field later shows it formatted
        // as +7 900 500-00-10.
        loginAs("9005000010");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();

        drawer(screen, R.id.drawer_settings);
        // The masked card only appears once the profile has loaded, so waiting for it makes the
        // asserts below read loaded values rather than empty fields.
        waitFor("profile.detail", () -> "411111******1111".equals(text(screen, R.id.textViewItemCreditCard)));
        assertEquals("Ольга", text(screen, R.id.editTextSettingsName));
        assertEquals("olga@example.com", text(screen, R.id.editTextSettingsEmail));
        assertEquals("+7 900 500-00-10", text(screen, R.id.editTextSettingsPhoneNumber));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textSettingsCreditCard).getVisibility());

        screen.findViewById(R.id.editTextSettingsName).performClick();
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ольга", nameDialog.getInputEditText().getText().toString());
        // The trailing space is deliberate: the next wait expects the saved name without it, so
        // the name must come back trimmed.
        nameDialog.getInputEditText().setText("Ольга Петрова ");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("profile.update name", () -> "Ольга Петрова".equals(text(screen, R.id.editTextSettingsName)));
        // The drawer header must pick up the new name too, not just the settings field.
        assertEquals("Ольга Петрова", text(screen, R.id.textViewDrawerName));

        screen.findViewById(R.id.editTextSettingsEmail).performClick();
        MaterialDialog emailDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        emailDialog.getInputEditText().setText("olga.p@example.com");
        emailDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("profile.update email", () -> "olga.p@example.com".equals(text(screen, R.id.editTextSettingsEmail)));
        // The stored user info must match what the screen shows, not only the field text.
        assertEquals("olga.p@example.com", userInfo().getUserEMail());

        // A tap on the saved card asks first, then removes it, and the list shows none.
        ((View) screen.findViewById(R.id.textViewItemCreditCard).getParent()).performClick();
        // The dialog's text is checked before confirming, so the card is only removed after this
        // explicit question.
        MaterialDialog cardDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Удалить карту?", cardDialog.getContentView().getText().toString());
        cardDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("profile.card.remove", () -> screen.findViewById(R.id.textSettingsCreditCard).getVisibility() == View.GONE);
        // A null lookup means the card row was taken out of the layout, not just hidden.
        assertNull(screen.findViewById(R.id.textViewItemCreditCard));

        // The avatar: the gallery item of the photo dialog, the picked picture, the (stand-in) cropper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permission granted first, the tap leads straight to the photo dialog
        // read on the next line.
        screen.findViewById(R.id.relativeLayoutSettingsCreateAvatar).performClick();
        MaterialDialog photoDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        chooseItem(photoDialog, "Выбрать из галереи");
        // The gallery choice starts an activity for a result; capturing its intent lets the test
        // answer it as the gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(picture.toPath(), bytes);
        // Delivers the written file's Uri as a successful pick, which starts the avatar upload.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app keeps the path the server gives and puts its image host in front of it.
        waitFor("profile.update avatar", () -> userInfo().getUserAvatar().contains("/images/upload/avatar-551-"));
        // Cutting at "/images/" drops the host the app adds, leaving the path the server gave
        // back.
        String path = userInfo().getUserAvatar().substring(userInfo().getUserAvatar().indexOf("/images/"));
        // Fetching that path from the test server and comparing the bytes proves the picture was
        // stored unchanged.
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /**
     * A profile that fails to load shows the error view until retried. Without an avatar the photo
     * dialog offers only camera and gallery; with one it also offers removal, which clears the
     * avatar on the server. An e-mail the screen finds invalid is refused without a request.
     */
    @Test
    public void avatarRemovalOfferedOnlyWithAvatarAndInvalidEmailRefused() throws Exception {
        chooseKazanAddress();
        loginAs("9005000011");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();
        // A failed profile load leaves the error view, whose retry button loads the profile.
        server.failNext("profile.detail");
        // The failure is queued before opening settings, so the screen's first profile load fails
        // and shows the error view.
        drawer(screen, R.id.drawer_settings);
        waitFor("the error view", () -> screen.findViewById(R.id.buttonRetry).isShown());
        screen.findViewById(R.id.buttonRetry).performClick();
        // The phone field filling in proves the retry issued a new, successful profile load.
        waitFor("profile.detail", () -> "+7 900 500-00-11".equals(text(screen, R.id.editTextSettingsPhoneNumber)));

        screen.findViewById(R.id.editTextSettingsEmail).performClick();
        MaterialDialog emailDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // This address has no dot after the @, so the screen should refuse it.
        emailDialog.getInputEditText().setText("olga@example");
        emailDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("invalid e-mail refused", () -> "Неверный адрес электронной почты".equals(snackbar(screen)));
        // The stored e-mail of this customer stays empty, so the refused value never reached the
        // user info.
        assertEquals("", userInfo().getUserEMail());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.relativeLayoutSettingsCreateAvatar).performClick();
        MaterialDialog noAvatar = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Without an avatar there is no removal entry, so the dialog lists two items.
        assertEquals(2, noAvatar.getItems().size());
        // A camera refused brings the profile back from the progress.
        chooseItem(noAvatar, "Сделать фото");
        // The denied camera result is delivered directly with the fragment's request code,
        // standing in for the system permission dialog.
        screen.onRequestPermissionsResult(SettingsFragment.MY_PERMISSIONS_REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs the UI work posted by the permission callback before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        // A visible e-mail field shows the profile is back in place of the progress view.
        assertTrue(screen.findViewById(R.id.editTextSettingsEmail).isShown());

        screen.findViewById(R.id.relativeLayoutSettingsCreateAvatar).performClick();
        chooseItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Выбрать из галереи");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 9, 9});
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The customer has no avatar yet, so this second upload is what makes the removal entry
        // appear.
        waitFor("avatar uploaded", () -> userInfo().getUserAvatar().contains("/images/upload/avatar-"));

        screen.findViewById(R.id.relativeLayoutSettingsCreateAvatar).performClick();
        MaterialDialog withAvatar = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With an avatar the dialog gains a third item, the removal.
        assertEquals(3, withAvatar.getItems().size());
        chooseItem(withAvatar, "Удалить фото");
        // After removal only the image host remains, because the app still puts it in front of the
        // now-empty path.
        waitFor("avatar removed", () -> userInfo().getUserAvatar().equals("https://api.delivery-service.example"));
    }
}

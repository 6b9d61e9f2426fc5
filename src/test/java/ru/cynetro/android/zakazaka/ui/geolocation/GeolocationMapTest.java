/*
 * Tests the map screen that turns a device location into a delivery address. The location comes
 * from Robolectric's location-manager shadow, with providers switched on or off and a simulated
 * GPS fix. The map is built from the intent the start screen launches or from its own intent
 * builder. For a served point it fills in the city and address, and confirming saves them in the
 * user info and returns RESULT_OK, which sends the start screen on to the main screen. A point
 * outside the served cities, or location turned off, shows another child of the view flipper
 * instead.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** The map finds the user's address from the location and checks that the city is served. */
public class GeolocationMapTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS-provider fix for simulateLocation, with 10 m accuracy and the current time
     * alongside the coordinates.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void mapFindsServedAddressAndSavesIt() {
        installDevice();
        // The permissions are granted before any screen starts, so the screens find them already
        // held.
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With GPS on, the map goes to the location search instead of the location-off dialog that
        // the second test sees.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<NewStartScreenActivity_> start = Robolectric.buildActivity(NewStartScreenActivity_.class,
                NewStartScreenActivity_.intent(app()).fromMain(false).get()).setup();
        start.get().findViewById(R.id.buttonStartScreenAuto).performClick();
        Intent mapIntent = nextStarted();
        assertEquals(GeolocationMapActivity_.class.getName(), mapIntent.getComponent().getClassName());

        ActivityController<GeolocationMapActivity_> map = Robolectric.buildActivity(GeolocationMapActivity_.class, mapIntent).setup();
        // The find button hides the start overlay; the fix is simulated only after that.
        map.get().findViewById(R.id.buttonStartHydeFind).performClick();
        assertEquals(View.GONE, map.get().findViewById(R.id.startHyde).getVisibility());
        shadowOf(locationManager()).simulateLocation(location(55.7887, 49.1221));
        // The city text filling in marks the end of the address lookup; the flipper then shows the
        // address with its confirm button.
        waitFor("the address at the location", () -> text(map.get(), R.id.textViewGeolocationMapCity).equals("Казань"));
        assertEquals("улица Пушкина, 11", text(map.get(), R.id.textViewGeolocationMapAddress));
        assertEquals(GeolocationMapFragment.VIEW_ADDRESS_AND_BUTTON,
                ((ViewFlipper) map.get().findViewById(R.id.viewFlipperGeolocationMap)).getDisplayedChild());

        // Confirming stores the point as "latitude,longitude" and splits the address into city,
        // street and house, with the served city's domain.
        map.get().findViewById(R.id.buttonGeolocationMapYesGo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map.get()).getResultCode());
        assertTrue(map.get().isFinishing());
        assertEquals("55.7887,49.1221", userInfo().getCoord());
        assertEquals("Казань", userInfo().getUserCity());
        assertEquals("улица Пушкина", userInfo().getUserStreet());
        assertEquals("11", userInfo().getUserHouse());
        assertEquals("http://kazan", userInfo().getDomain());

        // The start screen is given the map's result by hand; on RESULT_OK it starts the main
        // screen and finishes.
        shadowOf(start.get()).receiveResult(mapIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    /** With location off the map says so; a point outside every delivery city is not served and nothing is kept. */
    @Test
    public void locationOffAndPointOutsideEveryCity() {
        installDevice();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both providers off, the location-off dialog appears as the map opens.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        ActivityController<GeolocationMapActivity_> off = Robolectric.buildActivity(GeolocationMapActivity_.class,
                GeolocationMapActivity_.intent(app()).extraAddress(null).get()).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Геолокация выключена", dialog.getTitleView().getText().toString());
        // Dismissing with the negative button leaves the map on its no-location state.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The main looper is idled so the dismissal has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ViewFlipper state = off.get().findViewById(R.id.viewFlipperGeolocationMap);
        assertEquals(GeolocationMapFragment.VIEW_NO_GPS, state.getDisplayedChild());
        // The first map is destroyed before a second one is built with GPS on.
        off.pause().stop().destroy();

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<GeolocationMapActivity_> map = Robolectric.buildActivity(GeolocationMapActivity_.class,
                GeolocationMapActivity_.intent(app()).extraAddress(null).get()).setup();
        map.get().findViewById(R.id.buttonStartHydeFind).performClick();
        // A point outside every delivery city.
        shadowOf(locationManager()).simulateLocation(location(56.3269, 44.0059));
        ViewFlipper panel = map.get().findViewById(R.id.viewFlipperGeolocationMap);
        waitFor("the answer for the point", () -> panel.getDisplayedChild() == GeolocationMapFragment.VIEW_WE_NOT_WORK_THIS_AREA);
        assertEquals("Мы пока не доставляем в этот район", ((TextView) panel.getCurrentView()).getText().toString());
        // The city stays empty and the screen stays open: nothing was saved.
        assertEquals("", userInfo().getUserCity());
        assertFalse(map.get().isFinishing());
    }
}

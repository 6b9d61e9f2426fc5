/*
 * Tests entering an address by hand. From the map, tapping the address opens city selection, then
 * street search, then an address form. Each screen's result is handed back with returnResult,
 * innermost first, until the map finds the typed address and saves it in the user info. Two more
 * tests open the street search directly, the way the order form does: one with a logged-in
 * customer's saved address, an unknown street and an empty house, and one that changes the city
 * from the search's menu. Every screen is built from the intent its caller started, since
 * Robolectric starts none itself.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

/** The address typed by hand (city, street, house and flat) comes back to the screen that asked for it. */
public class SelectCityTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Scans only the rows the list has laid out as children and returns null when none matches, so
     * callers wait for a row before clicking it.
     */
    private static View rowWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(textId);
            // A row without that text view is skipped.
            if (shown != null && shown.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void addressByHandComesBackToTheMap() {
        installDevice();
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The map, opened from the start screen, shows the address at the user's location.
        ActivityController<NewStartScreenActivity_> start = Robolectric.buildActivity(NewStartScreenActivity_.class,
                NewStartScreenActivity_.intent(app()).fromMain(false).get()).setup();
        start.get().findViewById(R.id.buttonStartScreenAuto).performClick();
        ActivityController<GeolocationMapActivity_> map = Robolectric.buildActivity(GeolocationMapActivity_.class, nextStarted()).setup();
        map.get().findViewById(R.id.buttonStartHydeFind).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7887);
        here.setLongitude(49.1221);
        // This fix has no accuracy or time, unlike the map test's helper, and still resolves to
        // the address.
        shadowOf(locationManager).simulateLocation(here);
        waitFor("the address at the location", () -> text(map.get(), R.id.textViewGeolocationMapAddress).equals("улица Пушкина, 11"));
        // "Find me" finds the same address again.
        map.get().findViewById(R.id.buttonGeolocationMapFindMe).performClick();
        ViewFlipper panel = map.get().findViewById(R.id.viewFlipperGeolocationMap);
        // "Find me" runs the lookup again, and the wait ends when the flipper is back on the
        // address panel.
        waitFor("the address found again", () -> panel.getDisplayedChild() == GeolocationMapFragment.VIEW_ADDRESS_AND_BUTTON);

        // The user gives the address by hand instead: city, street, then house, housing and flat.
        map.get().findViewById(R.id.textViewGeolocationMapAddress).performClick();
        // The map is paused and stopped while the hand-entry screens cover it, and is restarted
        // before their result reaches it.
        map.pause().stop();
        Intent cityIntent = nextStarted();
        assertEquals(SelectCItyActivity_.class.getName(), cityIntent.getComponent().getClassName());
        ActivityController<SelectCItyActivity_> city = Robolectric.buildActivity(SelectCItyActivity_.class, cityIntent).setup();
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The city screen first asks whether the detected city is the user's; yes leads straight
        // to the street search for that city.
        assertEquals("Ваш город — Казань?", question.getContentView().getText().toString());
        question.getActionButton(DialogAction.POSITIVE).performClick();
        Intent searchIntent = nextStarted();
        assertEquals(SearchAddressActivity_.class.getName(), searchIntent.getComponent().getClassName());

        ActivityController<SearchAddressActivity_> search = Robolectric.buildActivity(SearchAddressActivity_.class, searchIntent).setup();
        SearchView street = searchField(search.get());
        // The hint names the city that was passed on.
        assertEquals("Улица в Казани", String.valueOf(street.getQueryHint()));
        // A partial name; false means the query is not submitted, so the list fills from the text
        // alone.
        street.setQuery("Баум", false);
        RecyclerView streets = search.get().findViewById(R.id.recyclerView);
        waitFor("the streets found", () -> rowWithText(streets, R.id.textViewStreetName, "улица Баумана") != null);
        // Picking a street opens the form for house, housing and flat, with the street filled in.
        rowWithText(streets, R.id.textViewStreetName, "улица Баумана").performClick();
        Intent changeIntent = nextStarted();
        assertEquals(ChangeAddressActivity_.class.getName(), changeIntent.getComponent().getClassName());

        ActivityController<ChangeAddressActivity_> change = Robolectric.buildActivity(ChangeAddressActivity_.class, changeIntent).setup();
        assertEquals("улица Баумана", text(change.get(), R.id.editTextChangeAddressStreet));
        ((EditText) change.get().findViewById(R.id.editTextChangeAddressHouse)).setText("10");
        ((EditText) change.get().findViewById(R.id.editTextChangeAddressHousing)).setText("2");
        ((EditText) change.get().findViewById(R.id.editTextChangeAddressHouseroom)).setText("5");
        change.get().findViewById(R.id.buttonChangeAddressYesGo).performClick();

        // Results go back innermost first: form to search, search to city, city to map. The map is
        // restarted before its result arrives and resumed after, the order Android uses.
        returnResult(change.get(), search.get());
        returnResult(search.get(), city.get());
        map.restart();
        returnResult(city.get(), map.get());
        map.resume();

        // Back on the map, which finds the typed address; "yes, go" keeps it.
        waitFor("the typed address on the map", () -> text(map.get(), R.id.textViewGeolocationMapAddress).equals("улица Баумана, 10к2"));
        assertEquals("Казань", text(map.get(), R.id.textViewGeolocationMapCity));
        map.get().findViewById(R.id.buttonGeolocationMapYesGo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map.get()).getResultCode());
        Address saved = userInfo().getUserAddress();
        assertEquals("Казань", saved.getCity());
        assertEquals("улица Баумана", saved.getStreet());
        assertEquals("10", saved.getHouse());
        assertEquals("2", saved.getHousing());
        assertEquals("5", saved.getHouseroom());
        // The saved point is where the typed address was found, not the first fix.
        assertEquals("55.790836,49.1149", userInfo().getCoord());
    }

    private static SearchView searchField(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search field lives in the toolbar menu, so the menu item is waited for before its
        // action view is taken.
        waitFor("the street search field", () -> toolbar.getMenu().findItem(R.id.action_search_address) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search_address).getActionView();
    }

    /**
     * The street search offers a customer's saved address, which comes back at a tap; an unknown
     * street is said; an empty house is not refused on the address screen.
     */
    @Test
    public void savedAddressUnknownStreetAndEmptyHouse() {
        String phone = "9002000003";
        loginAs(phone);
        // A saved address on the server for this customer, with house 2, flat 7 and a point.
        server.addAddress(phone, "Казань", "Кремлёвская улица", "2", "7", "55.7925,49.1118");
        // As the order form opens it, with the customer's city.
        Intent searchIntent = SearchAddressActivity_.intent(app()).extraZakaCityList(null).extraCity("Казань")
                .extraReqKey(SearchAddressActivity.REQ_SELECTE_CITY_FROM_ORDERING).get();

        // With no query, the list shows the customer's saved addresses, each as street, house and
        // flat, under a visible heading.
        ActivityController<SearchAddressActivity_> saved = Robolectric.buildActivity(SearchAddressActivity_.class, searchIntent).setup();
        RecyclerView savedList = saved.get().findViewById(R.id.recyclerView);
        waitFor("the saved addresses", () -> rowWithText(savedList, R.id.textViewStreetName, "Кремлёвская улица, д. 2, кв. 7") != null);
        assertEquals(View.VISIBLE, saved.get().findViewById(R.id.textViewSearchAddressFragment).getVisibility());
        // A saved address comes back at once, as RESULT_OK with the address parcel under
        // "address", without going through the form.
        rowWithText(savedList, R.id.textViewStreetName, "Кремлёвская улица, д. 2, кв. 7").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saved.get()).getResultCode());
        Address picked = shadowOf(saved.get()).getResultIntent().getParcelableExtra("address");
        assertEquals("Казань", picked.getCity());
        assertEquals("Кремлёвская улица", picked.getStreet());
        assertEquals("2", picked.getHouse());
        assertEquals("7", picked.getHouseroom());
        saved.pause().stop().destroy();

        // A second search screen from the same intent; its hint changes once the city list has
        // loaded.
        ActivityController<SearchAddressActivity_> search = Robolectric.buildActivity(SearchAddressActivity_.class, searchIntent).setup();
        SearchView street = searchField(search.get());
        waitFor("the city list", () -> String.valueOf(street.getQueryHint()).equals("Улица в Казани"));
        street.setQuery("Ленина", false);
        // A street with no match shows the empty view with its message.
        waitFor("the answer", () -> search.get().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE
                && text(search.get(), R.id.textViewEmptyMainMessageWithIcon).equals("Улица не найдена"));
        street.setQuery("Декабр", false);
        RecyclerView streets = search.get().findViewById(R.id.recyclerView);
        waitFor("the streets found", () -> rowWithText(streets, R.id.textViewStreetName, "улица Декабристов") != null);
        rowWithText(streets, R.id.textViewStreetName, "улица Декабристов").performClick();
        Intent changeIntent = nextStarted();
        ActivityController<ChangeAddressActivity_> change = Robolectric.buildActivity(ChangeAddressActivity_.class, changeIntent).setup();
        // The house field starts empty, and the form accepts it as it is.
        assertEquals("", text(change.get(), R.id.editTextChangeAddressHouse));
        change.get().findViewById(R.id.buttonChangeAddressYesGo).performClick();
        // The search passes the form's address on as its own result, with the city's domain filled
        // in.
        returnResult(change.get(), search.get());
        assertEquals(Activity.RESULT_OK, shadowOf(search.get()).getResultCode());
        Address typed = shadowOf(search.get()).getResultIntent().getParcelableExtra("address");
        assertEquals("улица Декабристов", typed.getStreet());
        assertEquals("", typed.getHouse());
        assertEquals("kazan", typed.getDomain());
    }

    /** A city chosen from the street search's menu is the one the search then goes on in. */
    @Test
    public void cityChangedFromStreetSearch() {
        installDevice();
        ActivityController<SearchAddressActivity_> search = Robolectric.buildActivity(SearchAddressActivity_.class,
                SearchAddressActivity_.intent(app()).extraZakaCityList(null).extraCity("Казань")
                        .extraReqKey(SearchAddressActivity.REQ_SELECTE_CITY_FROM_ORDERING).get()).setup();
        SearchView street = searchField(search.get());
        waitFor("the city list", () -> String.valueOf(street.getQueryHint()).equals("Улица в Казани"));
        // The menu's city item opens the city list from the search.
        shadowOf(search.get()).clickMenuItem(R.id.action_city);
        Intent cityIntent = nextStarted();
        assertEquals(SelectCItyActivity_.class.getName(), cityIntent.getComponent().getClassName());

        ActivityController<SelectCItyActivity_> city = Robolectric.buildActivity(SelectCItyActivity_.class, cityIntent).setup();
        RecyclerView cities = city.get().findViewById(R.id.recyclerView);
        waitFor("the cities", () -> rowWithText(cities, R.id.textViewCityName, "Москва") != null);
        rowWithText(cities, R.id.textViewCityName, "Москва").performClick();
        // Moscow's result goes straight back to the open search, which changes its hint and then
        // looks up streets in Moscow.
        returnResult(city.get(), search.get());

        assertEquals("Улица в Москве", String.valueOf(street.getQueryHint()));
        street.setQuery("Твер", false);
        RecyclerView streets = search.get().findViewById(R.id.recyclerView);
        waitFor("the streets found", () -> rowWithText(streets, R.id.textViewStreetName, "Тверская улица") != null);
    }
}

/*
 * Drives the screen where one menu item is set up before it goes into the cart. It keeps a
 * quantity counter and recomputes the total from the base cost, the addon total reported by
 * ConstructorFragment and the quantity, then sends the order through NetworkService. The reply
 * comes back as a CartConstructorAddResponse on MyApplication.BUS. On success the activity closes,
 * and onDestroy reposts the result as an AddItemResponse. Views and extras are filled in by
 * ConstructorActivity_, which calls init() once the layout is bound.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartConstructorAddResponse;
import ru.cynetro.android.zakazaka.model.CartSingletone;

public class ConstructorActivity extends AppCompatActivity implements ConstructorAdapter.OnAddonClickListener {
    public static final int STATE_LOADING = 1;
    public static final int STATE_BUTTON = 0;
    protected NetworkService networkService;
    protected CartSingletone cartSingletone;
    /**
     * Starts empty and is filled by onEvent after a successful add; onDestroy posts it only when
     * its status is 0.
     */
    AddItemResponse addItemResponse = new AddItemResponse();
    protected AppCompatTextView textViewItemName, textViewPriceWithAddons, textViewItemCount;
    protected ViewFlipper viewFlipperItemCount;
    /**
     * Set from the launching intent by ConstructorActivity_ before this class's onCreate runs;
     * each keeps its Java default when its extra is absent.
     */
    long extraItemID;
    String extraItemName;
    int extraItemCost;

    public static void show(Activity activity, long extraItemID, String extraItemName, int extraItemCost) {
        ConstructorActivity_
                .intent(activity)
                .extraItemID(extraItemID)
                .extraItemName(extraItemName)
                .extraItemCost(extraItemCost)
                .start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must be in place before makeAnOrder so the CartConstructorAddResponse
        // handler can receive the reply; onDestroy undoes it.
        MyApplication.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored result is reposted at teardown, after closeConstructor has finished the
        // activity; unregistering comes after the post.
        if (addItemResponse.getStatus() == 0) {
            MyApplication.BUS.post(addItemResponse);
        }
        MyApplication.BUS.unregister(this);
    }

    /**
     * Called from ConstructorActivity_.onViewChanged, so the view fields are assigned by now. The
     * count text starts at "1", and minesItem, plusItem and updatePrice parse it back as an
     * integer.
     */
    void init() {
        viewFlipperItemCount.setDisplayedChild(STATE_BUTTON);
        textViewItemName.setText(extraItemName);
        textViewItemCount.setText(String.format("%d", 1));
    }

    void closeConstructor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * The quantity lives only in the text view. A value of 1 is left alone, so the quantity never
     * goes below 1: 2 becomes 1, and a further tap does nothing.
     */
    void minesItem() {
        int numbers = Integer.parseInt(textViewItemCount.getText().toString());
        if (numbers != 1) {
            textViewItemCount.setText(String.format("%d", Integer.parseInt(textViewItemCount.getText().toString()) - 1));
            updatePrice();
        }
    }

    void plusItem() {
        textViewItemCount.setText(String.format("%d", Integer.parseInt(textViewItemCount.getText().toString()) + 1));
        updatePrice();
    }

    void makeAnOrder() {
        viewFlipperItemCount.setDisplayedChild(STATE_LOADING);
        ConstructorFragment constructorFragment = (ConstructorFragment) getSupportFragmentManager().findFragmentByTag(ConstructorFragment.TAG);

        // The total is read back from the price label. Every character except digits and dots is
        // stripped, so the currency suffix added by updatePrice drops out before parsing.
        // ConstructorFragment must be attached under its TAG. The reply arrives later through
        // onEvent.
        networkService.addCartConstructor(
                extraItemID,
                constructorFragment.getAddonChoiceList(),
                Integer.parseInt(textViewItemCount.getText().toString()),
                Double.parseDouble(textViewPriceWithAddons.getText().toString().replaceAll("[^0-9.]", "")),
                extraItemName,
                MyApplication.BUS);
    }

    private void updatePrice() {

        ConstructorFragment constructorFragment = (ConstructorFragment) getSupportFragmentManager().findFragmentByTag(ConstructorFragment.TAG);
        int addonPrice = constructorFragment.getAddonPrice();

        int numbers = Integer.parseInt(textViewItemCount.getText().toString());
        // Base cost plus chosen addons, times quantity: cost 300, addons 50 and quantity 2 give
        // (300 + 50) * 2 = 700.
        int cost = (extraItemCost + addonPrice) * numbers;
        textViewPriceWithAddons.setText(String.format("%d%s", cost, getResources().getString(R.string.rubble)));
    }

    @Override
    public void onUpdatePrice() {
        updatePrice();
    }

    @Subscribe
    public void onEvent(CartConstructorAddResponse response) {
        // Status 0 means success: the result and a ZakaItem carrying only the item id are stored
        // for onDestroy to post, and the activity closes. On any other status the screen stays
        // open and only the flipper is reset.
        if (response.getStatus() == 0) {
            addItemResponse.setResult(response.getResult());
            addItemResponse.setStatus(0);
            ZakaItem zakaItem = new ZakaItem();
            zakaItem.setId(extraItemID);
            addItemResponse.setBundle(zakaItem);
            closeConstructor();
        }
        viewFlipperItemCount.setDisplayedChild(STATE_BUTTON);
    }
}

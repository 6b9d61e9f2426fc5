/*
 * Builds a settings screen as one RecyclerView. Position 0 is a header with avatar, name, phone,
 * push switch and a cards label. Saved credit cards follow, and the last row is an email footer.
 * The header and footer read the current user from NetworkService each time they bind. Cards
 * arrive through setData or addData along with a server total, which drives isNeedMoreItems. Taps
 * are passed back through SettingFragmentInterface. The push switch and card removal call
 * NetworkService directly.
 */
package ru.cynetro.android.zakazaka.ui.userdata.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.CreditCard;

public class CreditCardSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * Row type codes; only their distinctness matters, as getItemViewType assigns them by
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;

    /**
     * Counts of fixed rows, not type codes; they offset positions, so card index i sits at adapter
     * position i + 1.
     */
    private static final int HEADER = 1;
    private static final int FOOTER = 1;

    private SettingFragmentInterface settingFragmentInterface;
    private NetworkService networkService;
    private List<CreditCard> items = new ArrayList<>();

    /**
     * Stays -1 until data arrives. Then isNeedMoreItems is false, since no list size is below -1.
     */
    private int totalItems = -1;

    /**
     * The default avatar shows while loading, for an empty URI and on failure.
     * resetViewBeforeLoading clears a recycled header's old picture first.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user_avatar)
            .showImageForEmptyUri(R.drawable.default_user_avatar)
            .showImageOnFail(R.drawable.default_user_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();


    public CreditCardSettingsAdapter(SettingFragmentInterface settingFragmentInterface, NetworkService networkService) {
        this.settingFragmentInterface = settingFragmentInterface;
        this.networkService = networkService;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than header or footer gets the card layout.
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_settings, parent, false));
        else if (viewType == TYPE_FOOTER)
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_settings, parent, false));
        else
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_credit_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            ((HeaderViewHolder) holder).bind(networkService);
        else if (getItemViewType(position) == TYPE_FOOTER)
            ((FooterViewHolder) holder).bind(networkService);
        else
            ((ItemViewHolder) holder).bind(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 cards the count is 4: position 0 is the header, 1 and 2 are cards, and 3 is
        // greater than 2, so it is the footer.
        if (position == 0)
            return TYPE_HEADER;
        else if (position > items.size())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    private CreditCard getItem(int position) {
        // Removes the header offset: position 1 maps to items[0].
        return items.get(position - 1);
    }

    @Override
    public int getItemCount() {
        return HEADER + items.size() + FOOTER;
    }

    public void addData(final List<? extends CreditCard> items, final int totalItems) {
        int oldListSize = this.items.size();
        this.items.addAll(items);
        this.totalItems = totalItems;
        // New rows start after the header and the old cards. With 3 cards and 2 added, positions 4
        // and 5 are inserted and the footer moves to 6.
        notifyItemRangeInserted(HEADER + oldListSize, items.size());
    }

    /**
     * Replaces all cards and rebinds every row, the header included, so the cards label visibility
     * is recomputed.
     */
    public void setData(final List<? extends CreditCard> items, final int totalItems) {
        this.items.clear();
        this.items.addAll(items);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
       // For example, 10 loaded out of a total of 25 gives true.
       return items.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textViewItemCreditCard;

        ItemViewHolder(View view) {
            super(view);
            textViewItemCreditCard = view.findViewById(R.id.textViewItemCreditCard);
        }

        public void bind(CreditCard creditCard) {
            // The icon comes from the PAN's first character: "4" gives Visa, "5" gives MasterCard,
            // anything else the generic card.
            if (creditCard.getPan().startsWith("4"))
                textViewItemCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0);
            else if (creditCard.getPan().startsWith("5"))
                textViewItemCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_master_card, 0, 0, 0);
            else
                textViewItemCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_other_card, 0, 0, 0);
            textViewItemCreditCard.setText(creditCard.getPan());
            // A tap asks before removing the card; SettingsFragment's ProfileCardRemoveResponse
            // handler reloads the profile and so the list.
            itemView.setOnClickListener(v -> new MaterialDialog.Builder(v.getContext())
                    .content(R.string.settingsDeleteCard)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> {
                        // Removal is only requested here. The local list is not changed, so the
                        // row stays until new data is set.
                        settingFragmentInterface.showProgressDialog();
                        networkService.removeCreditCard(creditCard.getId());
                    })
                    .show());
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imageViewSettingsAvatar;
        RelativeLayout relativeLayoutSettingsCreateAvatar;
        AppCompatEditText editTextSettingsName;
        AppCompatEditText editTextSettingsPhoneNumber;
        Switch switchSettingsPushNotification;
        AppCompatTextView textSettingsCreditCard;

        HeaderViewHolder(View view) {
            super(view);
            imageViewSettingsAvatar = view.findViewById(R.id.imageViewSettingsAvatar);
            relativeLayoutSettingsCreateAvatar = view.findViewById(R.id.relativeLayoutSettingsCreateAvatar);
            editTextSettingsName = view.findViewById(R.id.editTextSettingsName);
            editTextSettingsPhoneNumber = view.findViewById(R.id.editTextSettingsPhoneNumber);
            switchSettingsPushNotification = view.findViewById(R.id.switchSettingsPushNotification);
            textSettingsCreditCard = view.findViewById(R.id.textSettingsCreditCard);
            editTextSettingsName.setSelectAllOnFocus(true);
        }

        public void bind(NetworkService network) {
            // Every bind reads fresh user info. The phone is shown with a "+7" prefix, so
            // "9001112233" becomes "+79001112233".
            imageLoader.displayImage(network.getUserInfo().getUserAvatar(), imageViewSettingsAvatar, displayImageOptions);
            editTextSettingsName.setText(network.getUserInfo().getUserName());
            // On a holder's first bind no checked-change listener is attached yet, so this call
            // neither saves nor logs.
            switchSettingsPushNotification.setChecked(network.getUserInfo().isOnPushNotification());
            editTextSettingsPhoneNumber.setText(String.format("+7%s", network.getUserInfo().getPhoneNumber()));

            relativeLayoutSettingsCreateAvatar.setOnClickListener(v -> settingFragmentInterface.editAvatar());
            editTextSettingsPhoneNumber.setOnClickListener(v -> settingFragmentInterface.amendPhoneNumber());

            // Name and email edits are not saved here; the current field text goes to the
            // interface.
            editTextSettingsName.setOnClickListener(v -> settingFragmentInterface.amendName(editTextSettingsName.getText().toString()));
            switchSettingsPushNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Saves the new state, then records the matching event both with NetworkService
                // and in Amplitude under the same name.
                network.getUserInfo().saveIsOnPushNotification(isChecked);
                if(isChecked) {
                    network.addEvent("action_push_on");
                    Amplitude.getInstance().logEvent("action_push_on");
                }
                else
                {
                    network.addEvent("action_push_off");
                    Amplitude.getInstance().logEvent("action_push_off");
                }
            });
            // The "credit cards" caption is hidden while there are no cards.
            textSettingsCreditCard.setVisibility(items.isEmpty()?View.GONE:View.VISIBLE);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        AppCompatEditText editTextSettingsEmail;
        AppCompatTextView textViewSettingsAddEmailDescription;

        FooterViewHolder(View view) {
            super(view);
            editTextSettingsEmail = view.findViewById(R.id.editTextSettingsEmail);
            textViewSettingsAddEmailDescription = view.findViewById(R.id.textViewSettingsAddEmailDescription);
        }

        public void bind(NetworkService network) {
            // With an empty email the add-email description stays visible and the field is left as
            // it is.
            if (!network.getUserInfo().getUserEMail().equals("")) {
                textViewSettingsAddEmailDescription.setVisibility(View.GONE);
                editTextSettingsEmail.setText(network.getUserInfo().getUserEMail());
            }
            editTextSettingsEmail.setOnClickListener(v -> settingFragmentInterface.amendEmail(editTextSettingsEmail.getText().toString()));
        }
    }

    /**
     * Callbacks through which the header, footer and card rows pass user actions back;
     * showProgressDialog comes just before a card removal request.
     */
    public interface SettingFragmentInterface {
        void showSnackBarFragmentState(int notImplemented);

        void editAvatar();

        void amendPhoneNumber();

        void amendName(String userName);

        void amendEmail(String userEmail);

        void showProgressDialog();
    }
}

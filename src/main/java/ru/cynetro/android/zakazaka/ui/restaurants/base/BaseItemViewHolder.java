/*
 * Fills a recycler row with an item's image, title, description and an optional restaurant strip,
 * and leaves extra views and click handling to subclasses. The constructor takes the shared
 * ImageLoader. init then stores the generic object I, builds two image display option sets, looks
 * up the shared views and calls initOtherElements so subclasses can find their own views. bind
 * runs for each row: it fills the shared views, wires the organisation strip and the whole-row
 * click, then passes the cart and the progress flag to bindOtherElements.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;

public abstract class BaseItemViewHolder<I> extends RecyclerView.ViewHolder {

    /**
     * Object supplied by whoever creates the holder; subclasses read it, while this class only
     * stores it.
     */
    protected I itemInteface;

    protected ImageLoader imageLoader;
    private RelativeLayout layoutOrg;
    private AppCompatImageView imageOrgImage;
    private AppCompatTextView textOrgName;
    public AppCompatImageView imageViewItemImage;
    public AppCompatTextView textViewItemTitle;
    public AppCompatTextView textViewItemDescription;
    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions displayImageOptionsOrg;

    public BaseItemViewHolder(View baseItemView, I item) {
        super(baseItemView);
        // Taken before init so that the image calls in bind already have a loader.
        imageLoader = ImageLoader.getInstance();
        init(baseItemView, item);
    }

    protected void init(View baseItemView, final I item) {
        this.itemInteface = item;

        // Organisation logos get no placeholder, so after the reset a missing or failed logo
        // leaves the view empty.
        displayImageOptionsOrg = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        // Dish images fall back to default_item while loading, on failure, and when the URL is
        // null or empty. The reset stops a recycled holder from showing the previous dish's
        // picture.
        displayImageOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.default_item)
                .showImageOnLoading(R.drawable.default_item)
                .showImageForEmptyUri(R.drawable.default_item)
                .build();

        // Any of these may be null when a layout lacks the id; bind checks each one before using
        // it.
        layoutOrg = (RelativeLayout) baseItemView.findViewById(R.id.layoutOrg);
        imageOrgImage = (AppCompatImageView) baseItemView.findViewById(R.id.imageOrgImage);
        textOrgName = (AppCompatTextView) baseItemView.findViewById(R.id.textOrgName);
        imageViewItemImage = (AppCompatImageView) baseItemView.findViewById(R.id.imageViewItemImage);
        textViewItemTitle = (AppCompatTextView) baseItemView.findViewById(R.id.textViewItemTitle);
        textViewItemDescription = (AppCompatTextView) baseItemView.findViewById(R.id.textViewItemDescription);

        // Runs last so subclasses can rely on the shared views already being found.
        initOtherElements(baseItemView);
    }

    protected abstract void initOtherElements(View baseView);

    /**
     * Image and title are always rebound, so an empty name or image clears the old title or shows
     * the default image on a recycled holder.
     */
    public void bind(final Item item, boolean isItemInProgress, CartSingletone cartSingletone) {

        if (imageViewItemImage != null &&
                item != null) {

            imageLoader.displayImage(item.getImage(), imageViewItemImage, displayImageOptions);
        }

        if (textViewItemTitle != null &&
                item != null) {

            textViewItemTitle.setText(item.getName());
        }

        // A null description leaves whatever text the view already holds, including text from a
        // previously bound item.
        if (textViewItemDescription != null &&
                item != null &&
                item.getDescription() != null) {

            textViewItemDescription.setText(item.getDescription());
        }

        if (layoutOrg != null) {
            // The strip is shown only when there is both a logo URL and a non-empty name;
            // otherwise it is set to GONE so it takes no space.
            if (imageOrgImage != null &&
                    textOrgName != null &&
                    item != null &&
                    item.getOrgImage() != null &&
                    !TextUtils.isEmpty(item.getOrgName())) {

                imageLoader.displayImage(item.getOrgImage(), imageOrgImage, displayImageOptionsOrg);
                textOrgName.setText(item.getOrgName());

                // Opens the restaurant screen for this item's organisation id and name. The
                // listener is replaced on every bind, so it always refers to the item now shown.
                layoutOrg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RestrauntActivity.show(layoutOrg.getContext(),
                                "",
                                0,
                                item.getOrgID(),
                                item.getOrgName(),
                                "",
                                true);
                    }
                });

                layoutOrg.setVisibility(View.VISIBLE);
            } else {
                layoutOrg.setVisibility(View.GONE);
            }
        }

        // Recreated on each bind so the click passes the item currently shown, not one from before
        // the holder was recycled.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener(item);
            }
        });

        // Called last, so subclass code sees the shared views already filled.
        bindOtherElements(item, cartSingletone, isItemInProgress);
    }

    protected abstract void onItemClickListener(Item item);

    protected abstract void bindOtherElements(Item item, CartSingletone cartSingletone, boolean isItemInProgress);
}

/*
 * Renders the support chat as a RecyclerView with two row types, operator and user, each filled by
 * its own ViewHolder. A switch on the message's getData value then draws the row as text, a
 * picture or a sticker. Messages are held newest first, since addData inserts at index 0, and
 * getItem reverses the index so the newest message is drawn at the bottom. Sticker rows look up
 * their picture in the list given to setStickers. The startUpload flag, true from construction,
 * makes the first bind of the bottom row ask SupportInterface to scroll to the end, and picture
 * and sticker rows wait for their image load before doing so. getLastSupportMessageId and
 * getLastSupportMessageDate read the newest operator message.
 */
package ru.cynetro.android.zakazaka.ui.support;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.ChatSticker;
import ru.cynetro.android.zakazaka.ui.model.MessageChat;

/**
 * Адаптер для списка сообщений и стикеров
 */

class SupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {
    /**
     * Messages with the newest at index 0. Adapter positions run the other way, through getItem.
     */
    private List<MessageChat> items;
    /**
     * Stickers searched by findSticker. Empty until setStickers is called, and until then every
     * sticker row gets the bare base address.
     */
    private List<ChatSticker> stickers;
    private DisplayImageOptions displayImageOptionsUserAvatar;
    private DisplayImageOptions displayImageOptionsSupportAvatar;
    private DisplayImageOptions displayImageOptionsContent;
    private ImageLoader imageLoader;
    private NetworkService networkService;
    /**
     * True until the bottom row (the newest message) has been bound and the list has scrolled to
     * it once. It is cleared in bind or in the image-load callbacks, and nothing in this class
     * sets it back to true.
     */
    private boolean startUpload;
    private SupportInterface supportInterface;
    /**
     * -1 until setData or addData runs, then the message count. getTotalItems returns it.
     */
    private int totalItems;

    /**
     * Operator messages use the support layout, and all others use the user layout.
     */
    private static final int TYPE_ITEM_SUPPORT_MESSAGE = 0;
    private static final int TYPE_ITEM_USER_MESSAGE = 1;

    /**
     * The NetworkService is kept for the user avatar, which bind reads each time a user row is
     * drawn.
     */
    SupportAdapter(SupportInterface supportInterface, NetworkService networkService) {
        items = new ArrayList<>();
        stickers = new ArrayList<>();
        totalItems = -1;
        imageLoader = ImageLoader.getInstance();
        this.startUpload = true;
        this.supportInterface = supportInterface;
        // Each of the three option sets shows one fixed drawable while loading, for an empty URI
        // and on failure. Each caches in memory and on disk, and resets the view first so a
        // recycled row never shows the previous row's picture.
        displayImageOptionsUserAvatar = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.default_user_avatar)
                .showImageForEmptyUri(R.drawable.default_user_avatar)
                .showImageOnFail(R.drawable.default_user_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        displayImageOptionsSupportAvatar = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.support_avatar)
                .showImageForEmptyUri(R.drawable.support_avatar)
                .showImageOnFail(R.drawable.support_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        displayImageOptionsContent = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        this.networkService = networkService;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two constants arrive here. Any value
        // other than the user type gets the support layout.
        if (viewType == TYPE_ITEM_USER_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user_message, parent, false);
            return new ItemUserMessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_support_message, parent, false);
            return new ItemSupportMessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder because getItemViewType gives the same answer at this
        // position that chose the layout in onCreateViewHolder.
        if (getItemViewType(position) == TYPE_ITEM_USER_MESSAGE) {
            ItemUserMessageViewHolder ItemUserMessageViewHolder = (ItemUserMessageViewHolder) holder;
            ItemUserMessageViewHolder.bind(getItem(position), position);
        } else {
            ItemSupportMessageViewHolder ItemSupportMessageViewHolder = (ItemSupportMessageViewHolder) holder;
            ItemSupportMessageViewHolder.bind(getItem(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Список хранится от новых к старым, поэтому позиция отсчитывается с конца
    private MessageChat getItem(int position) {
        // Example with items [C, B, A], C being the newest: position 0 gives index 2, A, at the
        // top, and position 2 gives index 0, C, at the bottom. An out-of-range position throws
        // IndexOutOfBoundsException.
        return items.get((items.size() - 1) - position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only isOperatorMessage decides the layout. getData only picks the content inside it.
        if (getItem(position).isOperatorMessage()) {
            return TYPE_ITEM_SUPPORT_MESSAGE;
        } else {
            return TYPE_ITEM_USER_MESSAGE;
        }
    }

    private class ItemSupportMessageViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageViewChatSupportAvatar;
        private AppCompatTextView textViewChatSupportMessage;
        private AppCompatImageView imageViewChatContentImage;
        private AppCompatImageView imageViewChatContentSticker;
        private AppCompatTextView textViewChatSupportMessageDetail;
        private LinearLayoutCompat linearLayoutChatSupport;

        private ItemSupportMessageViewHolder(final View itemView) {
            super(itemView);
            imageViewChatSupportAvatar = (RoundedImageView) itemView.findViewById(R.id.imageViewChatSupportAvatar);
            textViewChatSupportMessage = (AppCompatTextView) itemView.findViewById(R.id.textViewChatSupportMessage);
            imageViewChatContentImage = (AppCompatImageView) itemView.findViewById(R.id.imageViewChatContentImage);
            imageViewChatContentSticker = (AppCompatImageView) itemView.findViewById(R.id.imageViewChatContentSticker);
            textViewChatSupportMessageDetail = (AppCompatTextView) itemView.findViewById(R.id.textViewChatSupportMessageDetail);
            linearLayoutChatSupport = (LinearLayoutCompat) itemView.findViewById(R.id.linearLayoutChatSupport);
        }

        /**
         * Fills an operator row. The avatar comes from the message, with the support drawable as
         * placeholder, and the content form is chosen by getData. Each branch sets the visibility
         * of every content view, because holders are reused and may still show another message's
         * form.
         */
        public void bind(final MessageChat messageChat, final int position) {
            imageLoader.displayImage(messageChat.getAvatar(), imageViewChatSupportAvatar, displayImageOptionsSupportAvatar);
            // The support label string and the formatted date are joined with no separator, so any
            // spacing has to come from the string resource.
            textViewChatSupportMessageDetail.setText(String.format("%s%s", textViewChatSupportMessageDetail.getResources().getString(R.string.supportSupport), messageChat.getFormatDate()));
            switch (messageChat.getData()) {
                case 0: {
                    imageViewChatContentImage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    textViewChatSupportMessage.setText(messageChat.getMessage());
                    textViewChatSupportMessage.setVisibility(View.VISIBLE);
                    textViewChatSupportMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatSupport.setBackgroundResource(R.drawable.background_support_message);
                    // position == items.size() - 1 is the bottom row, the newest message. Text is
                    // set at once, so the first scroll to the end happens right here, and then the
                    // flag is cleared.
                    if (position == items.size() - 1 && startUpload) {
                        supportInterface.scrollToEndList();
                        startUpload = false;
                    }
                    break;
                }
                case 1: {
                    textViewChatSupportMessage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    // For a picture in the bottom row while startUpload holds, the scroll waits
                    // for the load to finish. Failure, completion or cancellation each scroll and
                    // clear the flag, so the list moves after the picture is in the view. Any
                    // other row loads with no listener.
                    if (position == items.size() - 1 && startUpload) {
                        imageLoader.displayImage(messageChat.getImage(), imageViewChatContentImage, displayImageOptionsContent, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }
                        });
                    } else {
                        // Rows other than the bottom one, or any row after the first scroll, load
                        // with no listener and do not move the list.
                        imageLoader.displayImage(messageChat.getImage(), imageViewChatContentImage, displayImageOptionsContent);
                    }
                    imageViewChatContentImage.setVisibility(View.VISIBLE);
                    textViewChatSupportMessageDetail.setVisibility(View.VISIBLE);
                    // Picture rows keep the bubble background and the detail line, unlike sticker
                    // rows.
                    linearLayoutChatSupport.setBackgroundResource(R.drawable.background_support_message);
                    break;
                }
                case 2: {
                    textViewChatSupportMessage.setVisibility(View.GONE);
                    imageViewChatContentImage.setVisibility(View.GONE);
                    if (position == items.size() - 1 && startUpload) {
                        // The same waiting scroll as for pictures, but the URI comes from
                        // findSticker. An unknown ID, or a sticker list not yet set, yields the
                        // bare base address.
                        imageLoader.displayImage(findSticker(messageChat.getStickerID()), imageViewChatContentSticker, displayImageOptionsContent, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }
                        });
                    } else {
                        imageLoader.displayImage(findSticker(messageChat.getStickerID()), imageViewChatContentSticker, displayImageOptionsContent);
                    }
                    imageViewChatContentSticker.setVisibility(View.VISIBLE);
                    // Sticker rows drop the detail line and the bubble. A background colour of 0
                    // is fully transparent.
                    textViewChatSupportMessageDetail.setVisibility(View.GONE);
                    linearLayoutChatSupport.setBackgroundColor(0);
                    break;
                }
                // Any getData value not handled above is drawn as text, the same as 0.
                default: {
                    imageViewChatContentImage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    textViewChatSupportMessage.setText(messageChat.getMessage());
                    textViewChatSupportMessage.setVisibility(View.VISIBLE);
                    textViewChatSupportMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatSupport.setBackgroundResource(R.drawable.background_support_message);
                    if (position == items.size() - 1 && startUpload) {
                        supportInterface.scrollToEndList();
                        startUpload = false;
                    }
                    break;
                }
            }
        }
    }

    private class ItemUserMessageViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageViewChatUserAvatar;
        private AppCompatTextView textViewChatUserMessage;
        private AppCompatImageView imageViewChatContentImage;
        private AppCompatImageView imageViewChatContentSticker;
        private AppCompatTextView textViewChatUserMessageDetail;
        private LinearLayoutCompat linearLayoutChatUser;
        /**
         * Overlay shown for -5 rows.
         */
        private View viewSelectedOverlay;
        /**
         * Overlay shown for -6 rows. It takes the tap that reports a failed picture.
         */
        private View viewErrorOverlay;

        private ItemUserMessageViewHolder(final View itemView) {
            super(itemView);
            imageViewChatUserAvatar = (RoundedImageView) itemView.findViewById(R.id.imageViewChatUserAvatar);
            textViewChatUserMessage = (AppCompatTextView) itemView.findViewById(R.id.textViewChatUserMessage);
            imageViewChatContentImage = (AppCompatImageView) itemView.findViewById(R.id.imageViewChatContentImage);
            imageViewChatContentSticker = (AppCompatImageView) itemView.findViewById(R.id.imageViewChatContentSticker);
            textViewChatUserMessageDetail = (AppCompatTextView) itemView.findViewById(R.id.textViewChatUserMessageDetail);
            linearLayoutChatUser = (LinearLayoutCompat) itemView.findViewById(R.id.linearLayoutChatUser);
            viewSelectedOverlay = itemView.findViewById(R.id.viewOverlay);
            viewErrorOverlay = itemView.findViewById(R.id.viewErrorOverlay);
        }

        /**
         * Fills a user row. The avatar comes from networkService's current user info rather than
         * from the message, so every user row shows the same picture.
         */
        public void bind(final MessageChat messageChat, final int position) {
            imageLoader.displayImage(networkService.getUserInfo().getUserAvatar(), imageViewChatUserAvatar, displayImageOptionsUserAvatar);
            // Unlike operator rows, the detail line holds only the formatted date, with no label
            // before it.
            textViewChatUserMessageDetail.setText(messageChat.getFormatDate());
            switch (messageChat.getData()) {
                // -6 shows the picture with the error overlay visible and the selection overlay
                // hidden. The picture is not in the sticker list, so findSticker is not used.
                case -6: {
                    textViewChatUserMessage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    // The host that getImage puts in front is stripped, so the loader gets the
                    // picked picture's own URI. Every loading callback scrolls to
                    // the end. Unlike the startUpload branches, these rows do not clear the flag
                    // and scroll on each bind.
                    imageLoader.displayImage(messageChat.getImage().replace("https://api.delivery-service.example", ""), imageViewChatContentImage, displayImageOptionsContent, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            supportInterface.scrollToEndList();
                        }
                    });
                    imageViewChatContentImage.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatUser.setBackgroundResource(R.drawable.background_user_message2);
                    viewSelectedOverlay.setVisibility(View.GONE);
                    viewErrorOverlay.setVisibility(View.VISIBLE);
                    // clickErrorSendImage takes no arguments, so the tapped message is not passed
                    // on. The listener stays on the view when the holder is reused, but every
                    // other branch sets the overlay to GONE, so it gets no taps there.
                    viewErrorOverlay.setOnClickListener(view ->
                            supportInterface.clickErrorSendImage()
                    );
                    break;
                }
                // -5 loads the picture the same way as -6, scrolling on every load callback
                // without touching startUpload. It shows the selection overlay instead of the
                // error overlay and sets no click handler.
                case -5: {
                    textViewChatUserMessage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    imageLoader.displayImage(messageChat.getImage().replace("https://api.delivery-service.example", ""), imageViewChatContentImage, displayImageOptionsContent, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            supportInterface.scrollToEndList();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            supportInterface.scrollToEndList();
                        }
                    });
                    imageViewChatContentImage.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatUser.setBackgroundResource(R.drawable.background_user_message2);
                    viewSelectedOverlay.setVisibility(View.VISIBLE);
                    viewErrorOverlay.setVisibility(View.GONE);
                    break;
                }
                case 0: {
                    imageViewChatContentImage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    textViewChatUserMessage.setText(messageChat.getMessage());
                    textViewChatUserMessage.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatUser.setBackgroundResource(R.drawable.background_user_message2);
                    // Every user branch sets both overlays, since a reused holder may have shown
                    // either one.
                    viewSelectedOverlay.setVisibility(View.GONE);
                    viewErrorOverlay.setVisibility(View.GONE);
                    // The first scroll to the newest row works the same as in operator text rows.
                    if (position == items.size() - 1 && startUpload) {
                        supportInterface.scrollToEndList();
                        startUpload = false;
                    }
                    break;
                }
                case 1: {
                    textViewChatUserMessage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    // The same rule as the operator picture branch: only the bottom row, and only
                    // before the first scroll, waits for the load and then scrolls.
                    if (position == items.size() - 1 && startUpload) {
                        imageLoader.displayImage(messageChat.getImage(), imageViewChatContentImage, displayImageOptionsContent, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }
                        });
                    } else {
                        imageLoader.displayImage(messageChat.getImage(), imageViewChatContentImage, displayImageOptionsContent);
                    }
                    imageViewChatContentImage.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatUser.setBackgroundResource(R.drawable.background_user_message2);
                    viewSelectedOverlay.setVisibility(View.GONE);
                    viewErrorOverlay.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    textViewChatUserMessage.setVisibility(View.GONE);
                    imageViewChatContentImage.setVisibility(View.GONE);
                    if (position == items.size() - 1 && startUpload) {
                        // Stickers in user rows follow the operator sticker branch, including the
                        // fallback to the bare base address for an unknown ID.
                        imageLoader.displayImage(findSticker(messageChat.getStickerID()), imageViewChatContentSticker, displayImageOptionsContent, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                supportInterface.scrollToEndList();
                                startUpload = false;
                            }
                        });
                    } else {
                        imageLoader.displayImage(findSticker(messageChat.getStickerID()), imageViewChatContentSticker, displayImageOptionsContent);
                    }
                    imageViewChatContentSticker.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.GONE);
                    // Transparent background with no detail line, as in operator sticker rows.
                    linearLayoutChatUser.setBackgroundColor(0);
                    viewSelectedOverlay.setVisibility(View.GONE);
                    viewErrorOverlay.setVisibility(View.GONE);
                    break;
                }
                // Any getData value not handled above is drawn as text and can still trigger the
                // first scroll.
                default: {
                    imageViewChatContentImage.setVisibility(View.GONE);
                    imageViewChatContentSticker.setVisibility(View.GONE);
                    textViewChatUserMessage.setText(messageChat.getMessage());
                    textViewChatUserMessage.setVisibility(View.VISIBLE);
                    textViewChatUserMessageDetail.setVisibility(View.VISIBLE);
                    linearLayoutChatUser.setBackgroundResource(R.drawable.background_user_message2);
                    viewSelectedOverlay.setVisibility(View.GONE);
                    viewErrorOverlay.setVisibility(View.GONE);
                    if (position == items.size() - 1 && startUpload) {
                        supportInterface.scrollToEndList();
                        startUpload = false;
                    }
                    break;
                }
            }
        }
    }


    /**
     * Linear search over stickers by ID. It returns the base address plus the matching sticker's
     * image path, and if IDs repeat, the first match wins. With no match or an empty list it
     * returns the base address alone, which the loader then tries as the picture URI.
     */
    private String findSticker(long id) {
        if (!stickers.isEmpty()) {
            for (ChatSticker chatSticker : stickers) {
                if (chatSticker.getId() == id) {
                    return "https://api.service.example" + chatSticker.getImage();
                }
            }
        }
        return "https://api.service.example";
    }


    /**
     * Установка списка сообщений
     *
     * @param data Список сообщений
     */
    public void setData(List<? extends MessageChat> data) {
        // Replaces all messages. The caller's list has to be ordered newest first to match
        // getItem. totalItems becomes the new size (0 for an empty list) and every row is redrawn.
        // startUpload is not reset here, so once the first scroll has happened, a later setData
        // does not scroll by itself.
        items.clear();
        items.addAll(data);
        totalItems = data.size();
        notifyDataSetChanged();
    }

    /**
     * Добавление одного сообщения
     *
     * @param message Сообщение
     */

    public void addData(final MessageChat message) {
        // Index 0 is the newest end, so the message appears in the bottom row. totalItems follows
        // the new size, and every visible row is rebound, not only the new one.
        items.add(0, message);
        totalItems = items.size();
        notifyDataSetChanged();
    }

    void setStickers(List<? extends ChatSticker> data) {
        // Redrawing after the swap makes sticker rows that were bound before this list arrived
        // look up their URLs again.
        this.stickers.clear();
        this.stickers.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // Never asks for more pages. getTotalItems reports totalItems, which is -1 before any data
        // has been set.
        return false;
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Получение идетификатора последнего сообщения от службы поддержки
     *
     * @return идетификатор последнего сообщения от службы поддержки
     */

    long getLastSupportMessageId() {
        // items runs newest first, so the first operator message found is the newest one. Returns
        // 0 when there is none or the list is empty.
        for (MessageChat messageChat : items) {
            if (messageChat.isOperatorMessage()) {
                return messageChat.getId();
            }
        }
        return 0;
    }

    /**
     * Получение даты последнего сообщения от службы поддержки
     *
     * @return дата последнего сообщения от службы поддержки
     */

    Date getLastSupportMessageDate() {
        // The same scan as getLastSupportMessageId. With no operator message it returns new
        // Date(0), the epoch, which every later date compares after.
        for (MessageChat messageChat : items) {
            if (messageChat.isOperatorMessage()) {
                return messageChat.getDate();
            }
        }
        return new Date(0);
    }

    /**
     * Callbacks to the owner passed to the constructor. clickErrorSendImage comes from the error
     * overlay of a -6 row. scrollToEndList comes from the first bind of the bottom row and from
     * every load callback of -6 and -5 rows.
     */
    interface SupportInterface {
        void clickErrorSendImage();

        void scrollToEndList();
    }
}

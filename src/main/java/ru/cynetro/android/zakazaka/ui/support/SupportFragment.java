/*
 * Runs a support chat screen with a message list filled from chat history, a text box, a sticker
 * grid and an image attach flow. The image flow picks a photo from the camera or storage, crops
 * it, shows it as a pending item and uploads it Base64-encoded. Requests go through
 * networkService, and their responses arrive as EventBus events in the onEvent methods, which
 * refill the adapters and re-enable the send buttons. While the fragment is resumed, a Timer polls
 * profile counters and a broadcast receiver reloads history; onPause stops both. The pending image
 * lives in chatMessage and stays at the head of each history load until its upload succeeds.
 */
package ru.cynetro.android.zakazaka.ui.support;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaMessageChat;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatHistoryResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatImageAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatStickersResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCountersResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.ui.model.ChatSticker;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.utils.Log;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Acts as the image picker callback, the sticker click listener and the adapter's callback, so all
 * three feed back into this fragment's shared state.
 */
public class SupportFragment extends ParentListProgressFragment
		implements ImagePickerCallback, StickerAdapter.OnStickerClickListener, SupportAdapter.SupportInterface {

	public static final String TAG = "SupportFragment";

	public static final int REQ_CAMERA = 0;
	public final static int REQ_GET_PHONE_MEMORY = 1;
	/**
	 * Request codes for the storage permission prompt in sendImage() and the camera permission
	 * prompt in startDialogAddImage().
	 */
	public static final int MY_PERMISSIONS_REQUEST_STORAGE = 202;
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 203;

	public static final String BROADCAST_ACTION = "ru.cynetro.android.p0961servicebackbroadcast";
	private BroadcastReceiver broadcastReciever;
	/**
	 * Period in milliseconds of the polling timer. It is not final, so a change takes effect at
	 * the next getMessageCounter call.
	 */
	public static int UPDATE_TIME_INTERFAL_MS = 5000;


	protected View rootView;

	protected AppCompatEditText editTextSupportNewMessage;

	protected AppCompatImageButton
			imageButtonSelectPhoto, imageButtonSupportSend,
			imageButtonSelectStiker;

	protected FrameLayout layoutStickerSelector;

	protected EndlessRecyclerView recyclerViewSticker;

	private SupportAdapter supportAdapter;

	private StickerAdapter stickerAdapter;

	private SupportFragmentInterface supportFragmentInterface;

	/**
	 * The host activity must implement this, which onAttach enforces. Of its methods, only
	 * showRateSupport is called in this class.
	 */
	public interface SupportFragmentInterface {
		void showRateSupport();

		void hideRateSupport();

		void expandRateSupport();

		void collapsRateSupport();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host of the wrong type is rethrown as a ClassCastException whose message names the
			// context.
			supportFragmentInterface = (SupportFragmentInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SupportFragmentInterface");
		}
	}

	/**
	 * True while the button shows the sticker icon and the panel is hidden. False while the panel
	 * is open and the button shows the keyboard icon.
	 */
	private boolean isStikerIcon = true;
	/**
	 * Set by sendSticker so that the next keyboard-visibility callback knows the sticker button
	 * caused the change. It is reset after each callback.
	 */
	private boolean click = false;
	private boolean isOpenKeyboard = false;
	private CameraImagePicker cameraImagePicker;
	private ImagePicker imagePicker;
	/**
	 * The pending image message. It is set when the cropped image is posted and cleared only by a
	 * successful ChatImageAddResponse.
	 */
	private ZakaMessageChat chatMessage = null;
	private Handler handler;
	private Timer messagesTimer;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_support;
	}

	public static SupportFragment newInstance() {
		return SupportFragment_.builder().build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the picked image in the chat as a pending message while it is being uploaded
		handler = new Handler() {
			@Override
			public void handleMessage(Message mes) {
				// The photo button stays disabled until ChatImageAddResponse arrives or the file
				// read fails. The message text keeps the file path so that clickErrorSendImage can
				// re-read it.
				imageButtonSelectPhoto.setClickable(false);
				chatMessage = new ZakaMessageChat();
				// clickErrorSendImage restores this same value on retry, and -6 replaces it when
				// the upload or read fails.
				chatMessage.setData(-5);
				chatMessage.setDate(Calendar.getInstance().getTime());
				chatMessage.setMessage((String) mes.obj);
				chatMessage.setImage(Uri.fromFile(new File((String) mes.obj)).toString());
				getEventBus().post(chatMessage);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Delay 0 makes the first poll run at once, then every UPDATE_TIME_INTERFAL_MS.
		getMessageCounter(0);
		// The receiver is recreated on each resume because onPause unregisters it. Any broadcast
		// with BROADCAST_ACTION reloads the history.
		broadcastReciever = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				Log.d("broadcast intent!");
				networkService.getChatHistory();
			}
		};
		IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
		getActivity().registerReceiver(broadcastReciever, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().setProgressBarIndeterminateVisibility(false);
		// Cancelling here stops polling while paused, and onResume restarts it.
		if (messagesTimer != null) {
			messagesTimer.cancel();
		}
		getActivity().unregisterReceiver(broadcastReciever);
		SupportFragment.this.hideKeyboard(getActivity(), rootView);
	}

	protected void init() {
		// Stickers are laid out in a grid of 4 columns.
		recyclerViewSticker.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		stickerAdapter = new StickerAdapter(this);
		recyclerViewSticker.setAdapter(stickerAdapter);
		networkService.getChatStickers();
		networkService.getChatHistory();
		// The panel is hidden when the keyboard opens, or when it closes without a sticker tap. It
		// is shown when the keyboard closes right after a tap. Example: with the keyboard open, a
		// tap sets click and flips isStikerIcon to false, and renderStikerIcon hides the keyboard.
		// The callback then gets isOpen=false and click=true, so the panel opens with the keyboard
		// icon.
		KeyboardVisibilityEvent.setEventListener(getActivity(), isOpen -> {
			isOpenKeyboard = isOpen;
			if (isOpen || !click) {
				isStikerIcon = true;
				if (imageButtonSelectStiker != null) {
					imageButtonSelectStiker.setImageResource(R.drawable.ic_stiker);
				}
				if (layoutStickerSelector != null) {
					layoutStickerSelector.setVisibility(View.GONE);
				}
			} else {
				isStikerIcon = false;
				if (imageButtonSelectStiker != null) {
					imageButtonSelectStiker.setImageResource(R.drawable.ic_key);
				}
				if (layoutStickerSelector != null) {
					layoutStickerSelector.setVisibility(View.VISIBLE);
				}
			}
			scrollToEndList();
			click = false;
		});
	}

	@Override protected void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// Stacking from the end keeps a short history at the bottom, as in a chat.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setProgressView(R.layout.item_progress_view);
		recyclerView.setRefreshing(false);
		recyclerView.setFocusable(false);
		recyclerView.setFocusableInTouchMode(false);
		recyclerView.setPadding(0, 0, 0, 0);
		supportAdapter = new SupportAdapter(this, networkService);
		recyclerView.setAdapter(supportAdapter);
	}

	@Override protected EmptyViewBundle initEmptyViewContent() {
		return new EmptyViewBundle(
				R.string.supportHaveQuestion,
				R.string.supportStartWrite,
				R.drawable.empty_support);
	}

	@Override protected EventBus createEventBus() {
		return new EventBus();
	}

	/**
	 * Does nothing, so the list requests no further pages through this method.
	 */
	@Override public void loadNextPage() {

	}

	@Override
	protected boolean isNeedMoreItemsForAdapter() {
		return supportAdapter.isNeedMoreItems();
	}

	@Override
	protected void onButtonRetryClick() {
		// Retry repeats the two requests that init() makes.
		setProgressView();
		networkService.getChatStickers();
		networkService.getChatHistory();
	}

	/**
	 * On API 23+, when storage permission is missing, this call only shows the system prompt and
	 * returns without opening the dialog.
	 */
	public void sendImage() {
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_STORAGE);
			} else {
				startDialogAddImage();
			}
		} else {
			startDialogAddImage();
		}
	}

	public void startDialogAddImage() {
		new MaterialDialog.Builder(getActivity())
				.items(R.array.supportAddPhotoDialog)
				.itemsCallback((dialog, view, which, text) -> {
					// Item 0 is the camera, guarded by the same permission check for CAMERA. Item
					// 1 is the storage picker.
					switch (which) {
						case 0:
							if (Build.VERSION.SDK_INT >= 23) {
								int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
								if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
									ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
								} else {
									this.startCameraImagePicker();
								}
							} else {
								this.startCameraImagePicker();
							}
							break;
						case 1:
							// A new picker is created on each choice and kept in the field,
							// because onResultMemory passes the returned intent to it.
							imagePicker = new ImagePicker(this);
							imagePicker.setImagePickerCallback(this);
							imagePicker.pickImage();

							break;
					}
				}).show();
	}

	public void startCameraImagePicker() {
		cameraImagePicker = new CameraImagePicker(this);
		cameraImagePicker.setImagePickerCallback(this);
		cameraImagePicker.pickImage();
	}

	/**
	 * SupportFragment_ calls this for request code 3111. Submitting the intent makes the picker
	 * report through onImagesChosen or onError.
	 */
	void onResultMemory(int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			imagePicker.submit(intent);
		}
	}

	/**
	 * SupportFragment_ calls this for request code 4222 and passes the result to the camera picker
	 * kept by startCameraImagePicker.
	 */
	void onResultCamera(int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			cameraImagePicker.submit(intent);
		}
	}

	public void sendSticker() {
		click = true;
		// With the sticker icon shown and the keyboard closed, the panel opens directly here.
		// Otherwise the flag flips, and renderStikerIcon either opens the keyboard or hides it so
		// that the keyboard listener opens the panel.
		if (isStikerIcon && !isOpenKeyboard) {
			isStikerIcon = false;
			imageButtonSelectStiker.setImageResource(R.drawable.ic_key);
			layoutStickerSelector.setVisibility(View.VISIBLE);
			scrollToEndList();
		} else {
			isStikerIcon = !isStikerIcon;
		}
		renderStikerIcon(true);
	}

	/**
	 * With requestFocus true in the sticker state, only the keyboard is opened, and the keyboard
	 * listener hides the panel. With false, the panel is hidden directly without touching the
	 * keyboard.
	 */
	private void renderStikerIcon(boolean requestFocus) {
		if (isStikerIcon) {
			if (requestFocus) {
				showKeyboard(editTextSupportNewMessage);
			} else {
				imageButtonSelectStiker.setImageResource(R.drawable.ic_stiker);
				layoutStickerSelector.setVisibility(View.GONE);
				scrollToEndList();
			}
		} else {
			hideKeyboard(getActivity(), rootView);
		}
	}

	public boolean isStikerIcon() {
		return isStikerIcon;
	}

	/**
	 * Closes the sticker panel without opening the keyboard.
	 */
	public void hideSelectedSticker() {
		isStikerIcon = true;
		renderStikerIcon(false);
	}

	@Override public void clickErrorSendImage() {
		// Retries the upload with the file path stored in the pending message's text. It relies on
		// chatMessage still being set after a failure.
		chatMessage.setData(-5);
		sendImage(chatMessage.getMessage());
		supportAdapter.notifyDataSetChanged();
	}

	public long getLastSupportMessageId() {
		return supportAdapter.getLastSupportMessageId();
	}

	@Override
	public void scrollToEndList() {
		// Called after every data change and panel toggle so the newest item stays in view.
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			int position = recyclerView.getAdapter().getItemCount() - 1;
			recyclerView.scrollToPosition(position);
		}
	}

	public void sendMessage() {
		// Text that is blank after trimming shows a toast instead. The send button stays disabled
		// until ChatAddResponse arrives, and the field is cleared only on success.
		if (!editTextSupportNewMessage.getText().toString().trim().equals("")) {
			imageButtonSupportSend.setClickable(false);
			networkService.addChatMessage(editTextSupportNewMessage.getText().toString().trim());
		} else {
			Utils.showToast(getActivity(), getResources().getString(R.string.supportNotMessage));
		}
	}

	void onResultCropper(int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			CropImage.ActivityResult result = CropImage.getActivityResult(intent);
			String image = result.getUri().getPath();
			// The pending message is queued before sendImage runs. If the read fails, the failure
			// Runnable posted to the same handler runs after it and finds chatMessage set.
			Message message = Message.obtain();
			message.obj = image;
			handler.sendMessage(message);
			sendImage(image);
		}
	}

	@Subscribe
	public void onEvent(ChatHistoryResponse chatHistoryResponse) {
		// Status 1 takes the error branch. The error view replaces the list only when nothing has
		// been loaded yet.
		if (chatHistoryResponse.getStatus() == 1) {
			if (supportAdapter.getItemCount() == 0) {
				setErrorView();
			}
		} else {
			// The pending image is placed first and kept across reloads until the upload response
			// clears it.
			if (chatMessage != null) {
				List<ZakaMessageChat> chats = new ArrayList<>();
				chats.add(chatMessage);
				chats.addAll(chatHistoryResponse.getResult());
				supportAdapter.setData(chats);
			} else {
				supportAdapter.setData(chatHistoryResponse.getResult());
			}
			setDataView();
			scrollToEndList();
		}
	}

	@Subscribe
	public void onEvent(ChatImageAddResponse chatImageAddResponse) {
		// On status 1 the pending item gets -6 so that it can be retried through
		// clickErrorSendImage. Otherwise it is dropped and the history reloaded. In both cases the
		// photo button is enabled again.
		if (chatImageAddResponse.getStatus() == 1) {
			chatMessage.setData(-6);
			supportAdapter.notifyDataSetChanged();
			Utils.showToast(getActivity(), getResources().getString(R.string.supportErrorAddImage));
		} else {
			chatMessage = null;
			networkService.getChatHistory();
		}
		imageButtonSelectPhoto.setClickable(true);
	}

	@Subscribe
	public void onEvent(ChatAddResponse chatAddResponse) {
		// On status 1 the typed text is kept for another try. Otherwise it is cleared and the
		// history reloaded. In both cases the send button is enabled again.
		if (chatAddResponse.getStatus() == 1) {
			Utils.showToast(getActivity(), getResources().getString(R.string.supportErrorAddMessage));
		} else {
			editTextSupportNewMessage.setText("");
			networkService.getChatHistory();
		}
		imageButtonSupportSend.setClickable(true);
	}

	private void getMessageCounter(long delay) {
		// Cancelling any existing timer first keeps a single polling timer alive.
		if (messagesTimer != null) {
			messagesTimer.cancel();
		}
		messagesTimer = new Timer();
		// Runs on the Timer thread, so the rating bar and the network call are posted to the UI
		// thread (views may only be touched there). Rating is
		// offered when the last support message is more than 10800000 ms (3 hours) after the last
		// rating and more than 5000 ms old.
		messagesTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Date lastMessageDate = supportAdapter.getLastSupportMessageDate();
				// An epoch date from the adapter skips the rating check. Example: last rating at T
				// and last support message at T+4h gives 14400000 > 10800000, and if that message
				// is 10 s old the prompt shows.
				if (!new Date(0).equals(lastMessageDate)) {
					long timeLasGivingRating = lastMessageDate.getTime() - networkService.getUserInfo().getLastRateTime();
					if (timeLasGivingRating > 10800000) {
						long timeSinceLastMessage = Calendar.getInstance().getTimeInMillis() - lastMessageDate.getTime();
						if (timeSinceLastMessage > 5000) {
							getActivity().runOnUiThread(supportFragmentInterface::showRateSupport);
						}
					}
				}
				// The counter request is sent on every tick, whether or not the rating was
				// offered.
				getActivity().runOnUiThread(getMessagesRunnable);
			}
		}, delay, UPDATE_TIME_INTERFAL_MS);
	}

	/**
	 * Passing this fragment's eventBus makes ProfileCountersResponse arrive at the onEvent below.
	 */
	private Runnable getMessagesRunnable = () -> networkService.profileCounters(eventBus);

	@Subscribe
	public void onEvent(ProfileCountersResponse response) {
		if (response.getStatus() == 1) {
			return;
		}
		// A chat counter above 0 triggers a history reload. A zero counter or status 1 does
		// nothing.
		if (response.getResult().getChat() > 0) {
			networkService.getChatHistory();
		}
	}

	@Subscribe
	public void onEvent(ChatStickersResponse chatStickersResponse) {
		// Only status 0 applies the stickers. Both adapters are null-checked before use.
		if (chatStickersResponse.getStatus() == 0) {
			if (supportAdapter != null) {
				supportAdapter.setStickers(chatStickersResponse.getResult());
			}
			if (stickerAdapter != null) {
				stickerAdapter.setData(chatStickersResponse.getResult());
			}
		}
	}

	@Subscribe
	public void onEvent(ZakaMessageChat zakaMessageChat) {
		// Receives the pending image message posted by the handler and shows it at the end of the
		// list.
		supportAdapter.addData(zakaMessageChat);
		scrollToEndList();
	}

	/**
	 * The whole file is read into memory and sent Base64-encoded. If reading fails, nothing is
	 * sent and the pending message is marked as failed. The other files in the same directory are
	 * deleted first.
	 */
	private void sendImage(String image) {
		File file = new File(image);
		// The byte array is sized from file.length() cast to int.
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
			buf.read(bytes, 0, bytes.length);
		} catch (Exception e) {
			setDataView();
			handler.post(() -> {
				if (chatMessage != null) {
					chatMessage.setData(-6);
					supportAdapter.notifyDataSetChanged();
				}
				imageButtonSelectPhoto.setClickable(true);
				Utils.showToast(getActivity(), getResources().getString(R.string.supportErrorAddImage));
			});
			return;
		}
		// Deletion runs only after the read succeeds, just before the upload request.
		deleteAllFilesExceptCurrent(image);
		networkService.addChatImage(Base64.encodeToString(bytes, Base64.DEFAULT));
	}

	private boolean deleteAllFilesExceptCurrent(String currentPath) {
		// Files match only when getPath() equals currentPath exactly. Example: with current
		// "/d/a.jpg", "/d/b.jpg" is deleted. Returns true if at least one delete succeeded.
		File directory = new File(new File(currentPath).getParent());
		boolean deleted = false;
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.getPath().equals(currentPath)) {
						deleted |= file.delete();
					}
				}
			}
		}
		return deleted;
	}

	@Override
	public void onStickerClick(ChatSticker chatSticker) {
		networkService.addChatSticker(chatSticker.getId());
	}

	@Override
	public void onError(String s) {
		// Only this exact message produces a toast. Any other error is silent.
		if (s.equals("java.io.FileNotFoundException: No such file or directory")) {
			Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.file_not_found));
		}
	}

	@Override
	public void onImagesChosen(List<ChosenImage> list) {
		// Only the first chosen image's thumbnail is used. Other files in its directory are
		// deleted before cropping. The crop result comes back through onActivityResult with code
		// 203.
		String mediaPath = list.get(0).getThumbnailPath();
		deleteAllFilesExceptCurrent(mediaPath);
		CropImage.activity(Uri.fromFile(new File(mediaPath)))
				.setActivityTitle(getActivity().getResources().getString(R.string.cropperActivityTitle))
				.setCropShape(CropImageView.CropShape.RECTANGLE)
				.setAllowRotation(true)
				.setGuidelines(CropImageView.Guidelines.ON_TOUCH)
				.start(getActivity(), SupportFragment.this);
	}
}

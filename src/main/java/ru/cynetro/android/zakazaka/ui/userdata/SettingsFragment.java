/*
 * Settings screen for the user's profile: it lists the bound payment cards and lets the user
 * change name, email, phone number and avatar. init requests the profile through networkService,
 * and replies arrive as bus events handled by the onEvent methods. In those, a status of 1 shows
 * an error and any other status refreshes the data; each successful name, email or card change
 * requests the profile again, so the list and the drawer are rebuilt. The avatar flow goes from
 * editAvatar to startDialogEditAvatar, then a camera or gallery picker, then onImagesChosen and
 * the cropper, and ends in onResultCropper, which uploads the image as Base64. The parent's
 * progress, data and error views are switched around each request.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCardRemoveResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.UpdateUserDataResponse;
import ru.cynetro.android.zakazaka.model.OnShadowListener;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.userdata.adapters.CreditCardSettingsAdapter;
import ru.cynetro.android.zakazaka.utils.Utils;
import ru.cynetro.android.zakazaka.utils.Validator;

/**
 * Фрагмент настроек
 */
public class SettingsFragment extends ParentListProgressFragment implements CreditCardSettingsAdapter.SettingFragmentInterface, ImagePickerCallback {

    public static final String TAG = "SettingsFragment";
    public static final int REQ_CAMERA = 0;
    public static final int REQ_GET_PHONE_MEMORY = 1;
    public static final int REQ_REMOVE = 2;

    protected LinearLayoutCompat linearLayoutSettingsButtonBlock;

    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 902;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 903;

    /**
     * Pickers are created when the user picks a source, and onResultMemory and onResultCamera
     * submit results to these same instances, so each must be set before its result arrives.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private CreditCardSettingsAdapter creditCardSettingsAdapter;
    /**
     * Both fields hold the host activity, cast in onAttach; they are used on resume and pause and
     * after a profile load.
     */
    private OnShadowListener onShadowListener;
    private UpdateDrawerInterface updateDrawerInterface;

    // данные профиля
    private ZakaProfileDetail profileDetail = null;


    protected View rootView;

    public static SettingsFragment newInstance() {
        // Builds the SettingsFragment_ subclass, which injects networkService and binds views
        // before init runs.
        return SettingsFragment_.builder().build();
    }

    /**
     * Runs once views are bound. It shows progress until the profile reply and logs the visit to
     * analytics. It also creates the card adapter before the request goes out, since onEvent and
     * onResume both use the adapter.
     */
    void init() {
        setProgressView();

        Amplitude.getInstance().logEvent("transition_to_settings");
        networkService.addEvent("transition_to_settings");

        creditCardSettingsAdapter = new CreditCardSettingsAdapter(this, networkService);
        recyclerView.setAdapter(creditCardSettingsAdapter);

        // запрос данных профиля
        networkService.getProfileDetail(MyApplication.BUS);
    }

    @Override
    protected void initRecyclerView() {
        // Vertical list with a fixed gap between cards taken from dividerHeightInCardList;
        // pull-to-refresh starts off and padding is cleared.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setRefreshing(false);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * After a successful login the profile is fetched again; any other result leaves the screen as
     * it is.
     */
    void onResultLogin(int result) {
        if (result == Activity.RESULT_OK) {
            networkService.getProfileDetail(MyApplication.BUS);
        }
    }

    void onResultMemory(int resultCode, Intent data) {
        // On cancel or failure, the progress view shown by the avatar dialog is replaced by the
        // data view.
        if (resultCode == Activity.RESULT_OK) {
            imagePicker.submit(data);
        } else {
            setDataView();
        }
    }

    void onResultCamera(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            cameraImagePicker.submit(data);
        } else {
            setDataView();
        }
    }

    void onResultCropper(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped file is read whole into memory, with the array sized from the file
            // length. For example, a 9,000-byte file gives 9,000 bytes and about 12,000 Base64
            // characters, plus the line breaks that Base64.DEFAULT inserts.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            String path = result.getUri().getPath();
            File file = new File(path);
            // If the read fails, the data view is restored and nothing is uploaded.
            byte[] bytes = new byte[(int) file.length()];
            try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file))) {
                reader.read(bytes, 0, bytes.length);
            } catch (Exception e) {
                setDataView();
                return;
            }
            networkService.updateAvatar(Base64.encodeToString(bytes, Base64.DEFAULT));
            // Once the upload is sent, every other file in the cropped file's directory is
            // removed, and only this one is kept.
            deleteAllFilesExceptCurrent(path);
        } else {
            setDataView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shadow is hidden while this screen is resumed and shown again in onPause; the
        // adapter is redrawn on each return.
        onShadowListener.onHideShadow();
        creditCardSettingsAdapter.notifyDataSetChanged();

        isVisibleBottomButton();
    }

    /**
     * Событие обновления данных о профиле
     *
     * @param response полученный ответ
     */
    @Subscribe
    public void onEvent(ProfileDetailResponse response) {
        // Status 1 is the failure case. Any other status counts as success, and the result must
        // then carry a non-null profile with a non-null bindings list.
        if (response.getStatus() == 1) {
            setErrorView();
            Utils.showShackbar(getActivity(), getActivity().getString(R.string.settingsFailureUserDateDownload), rootView);
        } else {
            profileDetail = response.getResult();
            // The profile is saved to user info before the adapter gets the card bindings and
            // their count, and before the host is asked to refresh its drawer menu.
            networkService.getUserInfo().saveAllUserData(profileDetail);
            creditCardSettingsAdapter.setData(profileDetail.getBindings(),
                    profileDetail.getBindings().size());
            creditCardSettingsAdapter.notifyDataSetChanged();
            updateDrawerInterface.updateMenuOverSettings();
            setDataView();
        }
        isVisibleBottomButton();
    }

    /***
     * Событие обновления данных пользователя
     * @param response полученный ответ
     */
    @Subscribe
    public void onEvent(UpdateUserDataResponse response) {
        // On success the profile is requested again to show the new values; in both cases the data
        // view replaces the progress view.
        if (response.getStatus() == 1) {
            Utils.showShackbar(getActivity(), getActivity().getString(R.string.settingsFailureUserDateUpdate), rootView);
        } else {
            networkService.getProfileDetail(MyApplication.BUS);
        }
        setDataView();
    }

    /***
     * Событие удаления карты
     * @param response полученный ответ
     */
    @Subscribe
    public void onEvent(ProfileCardRemoveResponse response) {
        // A removed card is logged to both analytics calls, and the list is reloaded from a fresh
        // profile request.
        if (response.getStatus() == 1) {
            Utils.showShackbar(getActivity(), getActivity().getString(R.string.errorDelCard), rootView);
        } else {
            MyApplication.fireBaseEvent("card_off");
            Amplitude.getInstance().logEvent("card_off");
            networkService.getProfileDetail(MyApplication.BUS);
        }
        setDataView();
    }

    @Override
    protected void onButtonRetryClick() {
        // Retry sends the profile request again.
        networkService.getProfileDetail(MyApplication.BUS);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        // Whether more items are needed is decided by the card adapter.
        return creditCardSettingsAdapter.isNeedMoreItems();
    }


    /**
     * Удаление картинок в диреткории после редактирования
     *
     * @param currentFilePath текущий файл
     */
    private void deleteAllFilesExceptCurrent(String currentFilePath) {

        // Removes every entry in the directory that holds currentFilePath, except that path
        // itself. It stops quietly on an empty path, on a path with no parent, on a missing
        // directory, or when listFiles returns null.
        if (TextUtils.isEmpty(currentFilePath)) {
            return;
        }

        File currentFile = new File(currentFilePath);

        if (TextUtils.isEmpty(currentFile.getParent())) {
            return;
        }

        File parentPath = new File(currentFile.getParent());

        if (!parentPath.exists()) {
            return;
        }

        File[] filesArray = parentPath.listFiles();

        if (null == filesArray) {
            return;
        }

        for (File file : filesArray) {
            // Paths are compared as exact strings. For example, for /x/a.jpg with siblings
            // /x/b.jpg and /x/c.jpg, the two siblings are deleted.
            if (!file.getPath().equals(currentFilePath)) {
                file.delete();
            }
        }
    }

    @Override
    public void loadNextPage() {
        //stub method
    }

    @Override
    public void showProgressDialog() {
        // Shows the parent's progress view, not a dialog.
        setProgressView();
    }

    @Override
    public void showSnackBarFragmentState(int message) {
        Utils.showShackbar(getActivity(), getString(message), rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement both OnShadowListener and UpdateDrawerInterface;
            // otherwise attaching fails with a ClassCastException.
            onShadowListener = (OnShadowListener) context;
            updateDrawerInterface = (UpdateDrawerInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShadowListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onHideShadow in onResume.
        onShadowListener.onShowShadow();
    }

    // Диалоги смены данных
    @Override
    public void amendPhoneNumber() {
        // Confirming opens EnterPhoneNumberActivity; the number is changed there, not in this
        // fragment.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.change_phone_number_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> EnterPhoneNumberActivity.show(getActivity()))
                .show();
    }

    @Override
    public void amendName(String name) {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.settingsAmendName))
                .content(getString(R.string.settingsEnterName))
                .input(getString(R.string.settingsEditTextHintName), name,
                        (dialog, input) -> {
                            hideKeyboard();
                            // Trimmed input is sent only if it differs from the stored user name.
                            // For example, "  Ann " with "Ann" stored sends nothing, and no
                            // progress view appears.
                            if (!input.toString().trim().equals(networkService.getUserInfo().getUserName())) {
                                setProgressView();
                                networkService.updateName(input.toString().trim());
                            }
                        })
                .show();
    }

    @Override
    public void amendEmail(String email) {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.settingsAmendEmail))
                .content(getString(R.string.settingsEnterEmail))
                .input(getString(R.string.settingsEditTextHintEmail), email,
                        (dialog, input) -> {
                            hideKeyboard();
                            // The update is sent only when both checks pass on the trimmed text;
                            // otherwise the invalid-email message is shown and no request goes
                            // out.
                            if (!input.toString().trim().equals(networkService.getUserInfo().getUserName()) &&
                                    Validator.isEmailValid(input.toString().trim())) {
                                setProgressView();
                                networkService.updateEmail(input.toString().trim());
                            } else {
                                showSnackBarFragmentState(R.string.settingsInvalidEmail);
                            }
                        })
                .show();
    }

    // блок выбора аватарки
    @Override
    public void editAvatar() {
        // From API 23 the storage permission is checked at run time; when it is missing, it is
        // only requested and the dialog is not opened in this call.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                startDialogEditAvatar();
            }
        } else {
            startDialogEditAvatar();
        }
    }

    public void startDialogEditAvatar() {
        int resArray;

        // Which item array to show depends on whether the avatar URL is the image host alone, which
        // getUserAvatar gives for an empty avatar path. Item indexes 0, 1 and 2 below must match
        // the entries of the chosen array.
        if (networkService.getUserInfo().getUserAvatar().equals("https://api.delivery-service.example")) {
            resArray = R.array.settingsCreatePhotoDialogWithoutAvatar;
        } else {
            resArray = R.array.settingsCreatePhotoDialogWithAvatar;
        }

        new MaterialDialog.Builder(getActivity())
                .items(resArray)
                .itemsCallback(((dialog, view, which, text) -> {
                    // Progress is shown before the chosen action runs. setDataView clears it after
                    // a cancelled or failed pick, a picker error, or a failed read of the crop.
                    showProgressDialog();
                    switch (which) {
                        case 0:
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // When camera permission is missing, it is only requested and
                                    // the progress view stays shown until the answer. The picker
                                    // is not started from here.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                                } else {
                                    startCameraImagePicker();
                                }
                            } else {
                                startCameraImagePicker();
                            }
                            break;

                        case 1:
                            // A fresh gallery picker is made for each choice, and this fragment
                            // receives its onImagesChosen or onError.
                            imagePicker = new ImagePicker(this);
                            imagePicker.setImagePickerCallback(this);
                            imagePicker.pickImage();
                            break;

                        case 2:
                            // The third item sends the fixed value "1" instead of image data.
                            networkService.updateAvatar("1");
                            break;
                    }
                }))
                .show();
    }

    public void startCameraImagePicker() {
        // The camera picker is kept in a field because onResultCamera submits the returned data to
        // it.
        cameraImagePicker = new CameraImagePicker(this);
        cameraImagePicker.setImagePickerCallback(this);
        cameraImagePicker.pickImage();
    }

    private void hideKeyboard() {
        // Does nothing when the fragment is detached or no view has focus, since the window token
        // comes from the focused view.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onError(String s) {
        // Any picker error restores the data view; only the exact file-not-found message also
        // shows a snackbar.
        setDataView();

        if (s.equals("java.io.FileNotFoundException: No such file or directory")) {
            Utils.showShackbar(getActivity(), getActivity().getResources().getString(R.string.file_not_found), rootView);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used, through its thumbnail path, so the list must not be
        // empty.
        String currentFilePath = list.get(0).getThumbnailPath();
        // Other files next to the thumbnail are cleared before cropping.
        deleteAllFilesExceptCurrent(currentFilePath);
        // The cropper is started for this fragment, so its result returns through onActivityResult
        // to onResultCropper. It asks for an oval crop fixed at 1:1 and 200 by 200 pixels.
        CropImage.activity(Uri.fromFile(new File(currentFilePath)))
                .setActivityTitle(getActivity().getResources().getString(R.string.cropperActivityTitle))
                .setCropShape(CropImageView.CropShape.OVAL)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setAllowRotation(true)
                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                .setRequestedSize(200, 200)
                .start(getActivity(), this);
    }

    private void isVisibleBottomButton() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return null;
    }


    /**
     * Implemented by the host activity and called after each successful profile load.
     */
    public interface UpdateDrawerInterface {
        void updateMenuOverSettings();
    }
}

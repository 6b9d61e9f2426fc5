// Stand-in for kbeanie multipicker's CameraImagePicker (the library is not served here): pickImage
// starts the system camera (request code 4222); its answer is stored like ImagePicker's.
package com.kbeanie.multipicker.api;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class CameraImagePicker extends ImagePicker {

    public CameraImagePicker(Fragment fragment) {
        super(fragment);
    }

    /** Asks for no output file (that would need a file provider), so the camera answers with a Bitmap. */
    @Override
    public void pickImage() {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_IMAGE_CAMERA);
    }
}

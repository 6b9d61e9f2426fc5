// Stand-in for kbeanie multipicker's ImagePicker (the library is not served here): pickImage starts
// the system's picker for an image (request code 3111); submit takes the picker's answer, copies the
// image into the app's cache and hands its path to the callback.
package com.kbeanie.multipicker.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    static final int PICK_IMAGE_DEVICE = 3111;
    static final int PICK_IMAGE_CAMERA = 4222;

    private static final String FOLDER = "picked_images";

    final Fragment fragment;
    private ImagePickerCallback callback;

    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    /**
     * The answer holds the image's Uri (a gallery, or a camera asked for a file) or, from a camera
     * asked for no file, a small Bitmap under "data".
     */
    public void submit(Intent data) {
        List<ChosenImage> images = new ArrayList<>();
        try {
            images.add(new ChosenImage(store(data).getAbsolutePath()));
        } catch (IOException e) {
            callback.onError(e.toString());
            return;
        }
        callback.onImagesChosen(images);
    }

    private File store(Intent data) throws IOException {
        Context context = fragment.requireContext();
        File folder = new File(context.getCacheDir(), FOLDER);
        folder.mkdirs();
        Uri uri = data != null ? data.getData() : null;
        Bitmap bitmap = data != null && uri == null ? data.getParcelableExtra("data") : null;
        if (uri == null && bitmap == null) {
            throw new FileNotFoundException("No such file or directory");
        }
        String extension = uri != null
                ? MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri))
                : null;
        File file = new File(folder, "image_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        if (uri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }
}

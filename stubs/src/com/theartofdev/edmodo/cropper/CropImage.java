// Stand-in for the Edmodo image cropper (the library is not served here): it opens no crop screen.
// start() hands the image back uncropped, as a crop result (request code 203, RESULT_OK) delivered
// to the fragment's onActivityResult on the main looper; the crop options are not applied.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {

        private final Uri uri;

        private ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            return this;
        }

        /**
         * The context argument is ignored, whereas the real builder uses it to build the intent
         * that the fragment starts for a result; here the result arrives only later through the
         * posted task, and is dropped if the fragment is no longer added.
         */
        public void start(Context context, Fragment fragment) {
            Intent result = new Intent().putExtra(EXTRA_RESULT_URI, uri);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, result);
                }
            });
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

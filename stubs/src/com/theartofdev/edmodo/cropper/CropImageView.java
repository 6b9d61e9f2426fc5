// Stand-in for the Edmodo image cropper's CropImageView (the library is not served here): only its
// option types are used, to set up CropImage.activity().
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum Guidelines {
        ON_TOUCH
    }
}

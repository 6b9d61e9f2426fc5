// Stand-in for kbeanie multipicker's ImagePickerCallback (the library is not served here): told
// the images picked, or the error text when the picked image could not be stored.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {

    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}

// Stand-in for kbeanie multipicker's ChosenImage (the library is not served here): a picked image
// stored as a file in the app's cache. No smaller copy is made, so the thumbnail is that file.
package com.kbeanie.multipicker.api.entity;

public final class ChosenImage {

    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return path;
    }
}

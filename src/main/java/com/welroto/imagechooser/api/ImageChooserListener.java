package com.welroto.imagechooser.api;

/**
 * Told by ImageChooserManager what came of a pick: the chosen image, or why there is none.
 */
public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}

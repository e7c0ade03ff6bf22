package com.welroto.imagechooser.api;

/**
 * An image that was picked or taken, as a file of its own in the chooser's folder.
 */
public class ChosenImage {

    private String _filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        _filePathOriginal = filePathOriginal;
    }

    /**
     * The full path of the picture file as it was picked or taken.
     */
    public String getFilePathOriginal() {
        return _filePathOriginal;
    }
}

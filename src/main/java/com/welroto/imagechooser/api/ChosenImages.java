package com.welroto.imagechooser.api;

/**
 * Several chosen images at once. ImageChooserManager picks one image at a time, so it never
 * hands one of these on; the listener's onImagesChosen names the type.
 */
public class ChosenImages {
}

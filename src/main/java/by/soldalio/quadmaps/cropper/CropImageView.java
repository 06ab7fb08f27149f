package by.soldalio.quadmaps.cropper;

/**
 * Options of the crop view; only the guidelines mode the profile screen asks for.
 */
public final class CropImageView {

    public enum Guidelines {
        /**
         * The sole value; setGuidelines accepts it and changes nothing.
         */
        ON
    }
}

// Stand-in for PickImage (com.vansuita.pickimage), which is not served here: the settings of the pick
// dialog. The app uses the defaults.
package com.vansuita.pickimage.bundle;

public class PickSetup {
    String title = "Choose";
    String galleryButtonText = "Gallery";
    String cancelText = "Cancel";

    public String getTitle() {
        return title;
    }

    public String getGalleryButtonText() {
        return galleryButtonText;
    }

    public String getCancelText() {
        return cancelText;
    }
}

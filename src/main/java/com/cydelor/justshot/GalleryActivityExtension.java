package com.cydelor.justshot;

import com.melnetor.gallery.version2.GalleryActivity;

/**
 * The app's own entry to the photo gallery: the home screen and the template camera open it (the
 * template ones with the template's extras), and the ad manager tells it apart by its name.
 */
public class GalleryActivityExtension extends GalleryActivity {
}

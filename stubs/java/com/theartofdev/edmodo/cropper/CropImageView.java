// Stand-in for ArthurHub's Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no registry here serves.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}

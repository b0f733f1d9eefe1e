/* Stand-in for UMeng social sharing (not served by any registry): an image to share, by URL or
 * path. Not the vendor's code. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String image;

    public UMImage(Context context, String imageUrlOrPath) {
        this.image = imageUrlOrPath;
    }

    /** Stand-in internal: the image's URL or path. */
    public String getImage() {
        return image;
    }
}

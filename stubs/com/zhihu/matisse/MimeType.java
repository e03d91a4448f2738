/*
 * Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members this app
 * uses. The picture is chosen with the system picker instead of the library's own screen.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Kinds of media that can be picked. */
public enum MimeType {
    /**
     * Only seven types here; Matisse's enum lists more video formats, so ofAll and ofVideo cover
     * fewer kinds.
     */
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public String getMimeTypeName() {
        return mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4);
    }
}

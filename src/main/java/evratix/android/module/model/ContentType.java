/*
 * Lists content kinds: text, image, and text with image.
 */
package evratix.android.module.model;

public enum ContentType {
    Text,
    Image,
    TextWithImage
}

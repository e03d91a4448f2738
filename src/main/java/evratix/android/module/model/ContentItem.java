/*
 * Holds a text, its ContentType and its Validity, with no setters; a null validity becomes
 * Invalid, and the no-argument constructor gives empty text, type Text and Invalid.
 */
package evratix.android.module.model;

public class ContentItem {
    private String mText;
    private ContentType mType = ContentType.Text;
    private Validity mValidity = Validity.Invalid;

    public ContentItem(){
        mText = "";
    }

    public ContentItem(String text, ContentType type, Validity validity) {
        mText = text;
        mType = type;
        mValidity = ((validity == null) ? Validity.Invalid : validity);
    }

    public String getText() {
        return mText;
    }

    public ContentType getType() {
        return mType;
    }

    public Validity getValidity() {
        return mValidity;
    }
}

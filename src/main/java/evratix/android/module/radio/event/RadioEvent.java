/*
 * Holds a mutable integer code and string tag; the radio fragments build one with code 1 and tag
 * "localarticle" and post it on the event bus.
 */
package evratix.android.module.radio.event;

public class RadioEvent {

    int code;
    String tag;

    public RadioEvent() {
        super();
    }

    public RadioEvent(int code, String tag) {
        super();
        this.code = code;
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }

}

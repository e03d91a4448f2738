/*
 * id is a boxed Long and so may be null, unlike position. The no-argument constructor leaves id
 * and key null and position 0, and the other constructor sets all three.
 */
package evratix.android.mvp.bean;

/**
 * The place of one section of the word result page (its key, e.g. "mt", and its position) in the
 * order the user set; kept in table WORD_SHOW_POSITION.
 */
public class WordShowPosition {
    private Long id;
    private String key;
    private int position;

    public WordShowPosition() {
    }

    public WordShowPosition(Long id, String key, int position) {
        this.id = id;
        this.key = key;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

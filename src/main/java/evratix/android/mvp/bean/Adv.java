/*
 * Plain data record for an advertisement entry, with defaults on every field except id, so a
 * no-arg instance is never null-valued elsewhere. Equality and hashing cover only the eight
 * content fields, so the id, download flag and display stamp can change without changing whether
 * two records match.
 */
package evratix.android.mvp.bean;

public class Adv {

    /**
     * The only field left null by the no-arg constructor; it takes no part in equals or hashCode.
     */
    private Long id;
    private String advId = "";
    private String imageUrl = "";
    private Long startTime = 0L;
    private Long endTime = 0L;
    /**
     * Defaults to 3 when not set; the class does not enforce any range or unit.
     */
    private Integer showTime = 3;
    private String contentUrl = "";
    private String contentTitle = "";
    /**
     * Stored as a plain string with "white" as the default; the class does not parse or validate
     * it.
     */
    private String skipTextColor = "white";
    private Boolean isPicDownloaded = false;
    private Long lastDisplayStamp = 0L;

    /**
     * Keeps every field initialiser, so only id starts out null.
     */
    public Adv(){

    }

    /**
     * Assigns all eleven fields in declaration order with no null checks, so passing null replaces
     * a field's non-null default.
     */
    public Adv(Long id, String advId, String imageUrl, Long startTime, Long endTime, Integer showTime, String contentUrl, String contentTitle, String skipTextColor, Boolean isPicDownloaded, Long lastDisplayStamp) {
        this.id = id;
        this.advId = advId;
        this.imageUrl = imageUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.showTime = showTime;
        this.contentUrl = contentUrl;
        this.contentTitle = contentTitle;
        this.skipTextColor = skipTextColor;
        this.isPicDownloaded = isPicDownloaded;
        this.lastDisplayStamp = lastDisplayStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getShowTime() {
        return showTime;
    }

    public void setShowTime(Integer showTime) {
        this.showTime = showTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getSkipTextColor() {
        return skipTextColor;
    }

    public void setSkipTextColor(String skipTextColor) {
        this.skipTextColor = skipTextColor;
    }

    public Boolean getIsPicDownloaded() {
        return isPicDownloaded;
    }

    public void setIsPicDownloaded(Boolean isPicDownloaded) {
        this.isPicDownloaded = isPicDownloaded;
    }

    /**
     * Compares advId, imageUrl, startTime, endTime, showTime, contentUrl, contentTitle and
     * skipTextColor, each null-safely. Two records that differ only in id, isPicDownloaded or
     * lastDisplayStamp are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an Adv.
        if (o == null || getClass() != o.getClass()) return false;

        Adv adv = (Adv) o;

        if (advId != null ? !advId.equals(adv.advId) : adv.advId != null) return false;
        if (imageUrl != null ? !imageUrl.equals(adv.imageUrl) : adv.imageUrl != null) return false;
        if (startTime != null ? !startTime.equals(adv.startTime) : adv.startTime != null)
            return false;
        if (endTime != null ? !endTime.equals(adv.endTime) : adv.endTime != null) return false;
        if (showTime != null ? !showTime.equals(adv.showTime) : adv.showTime != null) return false;
        if (contentUrl != null ? !contentUrl.equals(adv.contentUrl) : adv.contentUrl != null)
            return false;
        if (contentTitle != null ? !contentTitle.equals(adv.contentTitle) : adv.contentTitle != null)
            return false;
        // The last field's comparison becomes the result directly; a null skipTextColor equals
        // only another null.
        return skipTextColor != null ? skipTextColor.equals(adv.skipTextColor) : adv.skipTextColor == null;

    }

    /**
     * Folds the same eight fields that equals uses, in the same order, as result = 31 * result +
     * fieldHash, so equal records hash alike. Changing any of these fields while the object sits
     * in a hash-based collection strands it under its old hash.
     */
    @Override
    public int hashCode() {
        // A null field contributes 0, matching equals treating two nulls as equal.
        int result = advId != null ? advId.hashCode() : 0;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (showTime != null ? showTime.hashCode() : 0);
        result = 31 * result + (contentUrl != null ? contentUrl.hashCode() : 0);
        result = 31 * result + (contentTitle != null ? contentTitle.hashCode() : 0);
        result = 31 * result + (skipTextColor != null ? skipTextColor.hashCode() : 0);
        return result;
    }

    /**
     * Like isPicDownloaded, this value is outside equals and hashCode, so updating it keeps a
     * record's identity in sets and maps.
     */
    public Long getLastDisplayStamp() {
        return lastDisplayStamp;
    }

    public void setLastDisplayStamp(Long lastDisplayStamp) {
        this.lastDisplayStamp = lastDisplayStamp;
    }
}

/*
 * Holds one tip's attributes as read from an Item element.
 */
package evratix.android.module.dynamictips;

public class TipItem {
    public String bondId;
    public String text;
    public String imageSrc;
    public float alpha;
    public Integer scale;
}

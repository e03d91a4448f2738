/*
 * Holds one distribution entry from the update manifest; the parser sets isUpdateInfoAvailable
 * only when the entry's closing tag is seen.
 */
package zendezo.android.autoupdate;

public class UpdateInfo {
	public boolean isUpdateInfoAvailable=false;
	public double Version=1;
	public String ZhDescription="";
	public String EnDescription="";
	public String Size="";
	public String Url="";
}

/*
 * One parsed update entry, with defaults meaning an unavailable version 1.0 and no URL.
 */
package evratix.android.personalization.update;

public class UpdateInfo {
	public boolean isUpdateInfoAvailable = false;
	public double Version = 1.0;
	public String ZhDescription = "";
	public String EnDescription = "";
	public String Size = "";
	public String Url = "";
}

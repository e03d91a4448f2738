/*
 * Holds one distribution entry from the update XML; the defaults apply to fields the XML omits.
 */
package evratix.android.module.personalization.update;

public class UpdateInfo {
	
	// 是否启用
	public boolean enabled = false;
	// 版本号
	public double version = 1;
	// 最小可使用版本, 如果当前版本低于此版本, 则强制升级
	public double minVersion = -1;
	public String descriptionZh = "";
	public String descriptionEn = "";
	
	public String size = "";
	// 下载地址
	public String downloadUrl = "";
	
}

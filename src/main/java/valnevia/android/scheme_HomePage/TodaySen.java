/*
 * Serializable holder for a sentence in English and in Chinese, a raw JSON string and a sig value,
 * exposed through plain accessors.
 */
package valnevia.android.scheme_HomePage;

import java.io.Serializable;

public class TodaySen implements Serializable{
	private String engSen;
	private String chiSen;
	private String sig;
	private String jsonStr;
	/**
	 * Leaves sig null, whereas the no-argument constructor sets all four fields, sig included, to
	 * empty strings; sig is set only by these constructors.
	 */
	public TodaySen(String engSen, String chiSen, String jsonStr) {
		super();
		this.jsonStr = jsonStr;
		this.engSen = engSen;
		this.chiSen = chiSen;
		this.sig = null;
	}
	public TodaySen() {
		super();
		this.jsonStr = "";
		this.engSen = "";
		this.chiSen = "";
		this.sig = "";
	}
	public String getJsonStr() {
		return jsonStr;
	}
	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
	public String getEngSen() {
		return engSen;
	}
	public void setEngSen(String engSen) {
		this.engSen = engSen;
	}
	public String getChiSen() {
		return chiSen;
	}
	public void setChiSen(String chiSen) {
		this.chiSen = chiSen;
	}
	
}

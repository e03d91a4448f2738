/*
 * Serializable holder for one phonetic entry of a word, made of three string fields. It can be
 * built empty, from explicit values, or from a query response.
 */
package valnevia.android.wordlist.obj;

import evratix.android.query.schema.QueryResponse;

import java.io.Serializable;

/**
 * Phonetic unit data structure. Contian phonetic infomation of word.
 */
public class PhoneticUnit implements Serializable{
	
	private static final long serialVersionUID = -2584620882692371842L;

	//V
	private String V;
	
	//File
	private String File;
	
	//PhoneticType
	private String PhoneticType;
	
	/**
	 * Starts every field as an empty string, unlike the response constructor.
	 */
	public PhoneticUnit() {
		super();
		setV("");
		setFile("");
		setPhoneticType("");
	}

	public PhoneticUnit(String v, String file, String phoneticType) {
		super();
		V = v;
		File = file;
		PhoneticType = phoneticType;
	}
	
	/**
	 * Leaves all fields null when the response or its web result is null; otherwise only V is set,
	 * from the first phonetic entry's target, and File and PhoneticType stay null.
	 */
	public PhoneticUnit(QueryResponse res) {
		super();
		if (res == null) {
			return;
		}
		
		if ((res.getWebResult() == null)) {
			return;
		}

		if (res.getWebResult().getPhonetics() != null &&
				res.getWebResult().getPhonetics().size() > 0) {
			
			V = res.getWebResult().getPhonetics().get(0).getTarget();
		}
	}
	
	public String getV() {
		return V;
	}

	public void setV(String v) {
		V = v;
	}

	public String getFile() {
		return File;
	}

	public void setFile(String file) {
		File = file;
	}

	public String getPhoneticType() {
		return PhoneticType;
	}

	public void setPhoneticType(String phoneticType) {
		PhoneticType = phoneticType;
	}

}

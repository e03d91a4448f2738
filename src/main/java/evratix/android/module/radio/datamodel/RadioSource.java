/*
 * Holds one source entry built by RadioXmlParser.parseSources, which sets each field from the
 * matching child tag of a Source element; fields for absent tags stay null and sourceId stays 0.
 */
package evratix.android.module.radio.datamodel;

public class RadioSource {

	/**
	 * Parsed with Integer.parseInt from the SourceID tag text.
	 */
	private int sourceId;
	private String sourceName;
	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceDesp() {
		return sourceDesp;
	}

	public void setSourceDesp(String sourceDesp) {
		this.sourceDesp = sourceDesp;
	}

	public String getSourceImage() {
		return sourceImage;
	}

	public void setSourceImage(String sourceImage) {
		this.sourceImage = sourceImage;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	private String sourceDesp;
	private String sourceImage;
	private String sourceUrl;

}

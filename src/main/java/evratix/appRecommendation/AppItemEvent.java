/*
 * A plain serializable holder for one recommendation entry. It is filled through setters, and
 * AppRecDataStorage writes these to disk as whole lists.
 */
package evratix.appRecommendation;

import java.io.Serializable;

/** One recommended app: its name, description, publisher, rating, icon and store link. */
public class AppItemEvent implements Serializable {
	/**
	 * This value is fixed so that lists saved earlier can still be read after compatible field
	 * changes. Changing it makes older files unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String appName;
	private String description;
	private String publisher;
	/**
	 * The rating is a float, and nothing here limits its range.
	 */
	private float rate;
	private String imageUrl;
	private String url;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

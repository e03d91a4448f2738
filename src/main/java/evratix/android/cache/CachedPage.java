/*
 * Serializable snapshot of one day's home page: the daily word, a news header, the daily sentence
 * extras, a note and the search history. timestamp is the epoch day that PageStorage uses as the
 * file name, and dirty decides whether PageCache writes the page. One constructor maps a
 * QueryResult into these parts; the other does the same and keeps an older page's search history.
 */
package evratix.android.cache;

import evratix.android.query.schema.QueryResult;

import java.io.Serializable;

public class CachedPage implements Serializable {

	private static final long serialVersionUID = 1L;

	NewsItem 	header 	= null;
	DailyWordItem detail 	= null;
	PageExtra 	extra		= null;
	CachedTextInfo note 	= null;
	SearchHistory history 	=null;
	
	public long timestamp = 0;
	/**
	 * savePage and persistCurrent skip the page while this is true; the no-argument constructor
	 * clears it through setHistory, and the QueryResult constructor clears it directly.
	 */
	public boolean dirty = true;
	
	public CachedPage() {
		//Empty cached page
		this.setHistory(new SearchHistory() );
	}
	
	public CachedPage(QueryResult data) {
		this.timestamp = data.timestamp;
		
		detail = new DailyWordItem();
		detail.word = data.wordDetails.getWord();
		detail.imageUrl = data.wordDetails.getImageUrl(); 
		detail.exampleTranslation = data.wordDetails.getExampleTranslation();
		detail.phonetic = data.wordDetails.getPhonetic();
		// DailyContentParser keeps PronunciationUS as the pronunciation, PronunciationUK in the
		// definition slot and the Chinese meaning as the example.
		detail.usPhonetic = data.wordDetails.getPronunciation();
		detail.ukPhonetic = data.wordDetails.getDefinition();
		detail.definition = data.wordDetails.getExample();
		detail.example = data.wordDetails.getExample();
		
		header = new NewsItem();
		header.linkUrl = data.translation.linkUrl;
		header.imageUrl = data.translation.imageUrl;
		header.source = data.translation.source;
		header.title = data.translation.title;
		header.content = data.translation.content;
		
		extra = new PageExtra();
		extra.chinese = data.dailySentence.Chinese;
		extra.english = data.dailySentence.English;
		extra.image = data.dailySentence.image;
		extra.type = data.dailySentence.Type;
		extra.linkUrl = data.dailySentence.LinkUrl;
		extra.linkTitle = data.dailySentence.LinkTitle;
		
		dirty = false;
	}

	public void setHeader(NewsItem header) {

		if (this.header != null) {
			this.header = header;
			this.dirty = false;
		}
	}
	public NewsItem getHeader() {
		return this.header;
	}

	
	public void setDetail(DailyWordItem detail) {

		if (this.detail != null) {
			this.detail = detail;
			this.dirty = false;
		}
	}
	public DailyWordItem getDetail() {
		return this.detail;
	}

	
	public void setNote(CachedTextInfo note) {

		if (this.note != null) {
			this.note = note;
			this.dirty = false;
		}
	}
	public CachedTextInfo getNote() {
		return this.note;
	}
	
	/**
	 * A null argument is ignored, leaving the current history and the dirty flag unchanged.
	 */
	public void setHistory(SearchHistory history ) {

		if (history != null) {
			this.history = history;
			this.dirty = false;
		}
	}
	public SearchHistory getHistory() {
		return this.history;
	}
	
	public PageExtra getExtra() {
		return extra;
	}

	/**
	 * Rebuilds the content from the new data while keeping the older page's search history across
	 * a refresh.
	 */
	public CachedPage(QueryResult newData, CachedPage oldData) {
		this(newData);
		
		// The QueryResult constructor leaves history null, so the result has a history only when
		// oldData had one.
		if (oldData != null) {
			setHistory ( oldData.getHistory());
		}
	}
	
}

/*
 * Keeps in-memory lists of daily and sample sentence books, loads them through SentenceBookStore
 * and writes each change back through it. The chosen daily and sample book GUIDs are kept in the
 * "DefaultSentenceBook" shared preferences. Construction and reload run initDefaults, which
 * creates the two default books once, purges books flagged deleted for over a week and sorts the
 * rest into the two lists by type. Some sentence edits save at once through updateBook; others
 * only set the dirty flag, which saveIfDirty later turns into a save of every listed book.
 * Removing a sentence usually marks it deleted and keeps it in the book, and SentenceSync is told
 * about uploaded or deleted sentences.
 */
package evratix.android.module.sentence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SentenceBookManager {
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in int before widening
     * to long. initDefaults purges a deleted book once its last change is older than this.
     */
    public static final long ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;
    /**
     * GUIDs of the two built-in books. deleteBook refuses both, removeBook refuses only the daily
     * one, and the bulk deletes empty these books instead of deleting them.
     */
    public static final String DEFAULT_DAILY_GUID = "defaultDailySentenceBook";
    public static final String DEFAULT_SAMPLE_GUID = "defaultSampleSentenceBook";

    /**
     * Shared instance, created lazily on the application context by getInstance or
     * loadInstanceAsync.
     */
    private static SentenceBookManager instance;

    public static final String SUPER_SAMPLE_GUID = "superSampleSentenceBook";
    /**
     * Display names given to the default daily and sample books when initDefaults first creates
     * them.
     */
    public static final String DAILY_NAME="每日一句";
    public static final String SAMPLE_NAME="例句";

    /**
     * Cached GUIDs. The getters reread preferences on every call and overwrite these fields, so
     * the stored preference decides the value.
     */
    private String dailyGuid;
    private String sampleGuid;

	public SentenceBook dailyBook = null;
	/**
	 * Set by loadBook to its result on every call, null included.
	 */
	public SentenceBook lastBook = null;
	private Context context = null;
	private String dailyName = DAILY_NAME;
    private String sampleName = SAMPLE_NAME;
	private int sentenceLimit = 1000;

	/**
	 * Filled by type in initDefaults. reload clears and refills whichever list objects are current
	 * rather than replacing them.
	 */
	private List<SentenceBook> dailyBooks = new ArrayList<SentenceBook>();
	private List<SentenceBook> sampleBooks = new ArrayList<SentenceBook>();

	/**
	 * True while sentence changes exist only in memory; saveIfDirty writes every book and then
	 * clears it.
	 */
	private boolean dirty = false;
	
	/**
	 * Static book handed out by getDailyBook. loadBook draws sentences from it for rebuilt books,
	 * and builds nothing while it is still null.
	 */
	private static SentenceBook dailySentenceBook;

    /**
     * Creates the static book with the "DailySentenceBook" type on first call and returns the same
     * object afterwards.
     */
    public static SentenceBook getDailyBook() {
        if(dailySentenceBook ==null) {
            dailySentenceBook = new SentenceBook("DailySentenceBook");
        }

        return dailySentenceBook;
    }

    /**
     * Receives the manager from loadInstanceAsync on the thread whose Looper the handler is bound
     * to.
     */
    public interface Callback {
        void onLoaded(SentenceBookManager sentenceBookManager) ;
    }

    /**
     * Construction runs initDefaults, which reads every stored book, so the first call does that
     * work on the calling thread.
     */
    public static SentenceBookManager getInstance() {
	    if(instance==null) {
	        instance = new SentenceBookManager(BingDictionaryApplication.getInstance());
        }

        return instance;
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so the caller's thread must
     * have one, such as the main thread. The manager itself is built synchronously on the caller's
     * thread; the worker thread only posts it back, so the callback runs later on that Looper
     * thread.
     */
    public static void loadInstanceAsync(final Callback callback) {

        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // The message's obj carries the static instance placed there by obtainMessage.
                SentenceBookManager sentenceBookManager = (SentenceBookManager) msg.obj;
                callback.onLoaded(sentenceBookManager);
            }
        };


        if(instance==null) {
            instance = new SentenceBookManager(BingDictionaryApplication.getInstance());

            new Thread(new Runnable() {

                @Override
                public void run() {

                    Message msg = handler.obtainMessage(0, instance);
                    handler.sendMessage(msg);
                }
            }).start();


        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = handler.obtainMessage(0, instance);
                    handler.sendMessage(msg);
                }
            }).start();
        }

    }

	public List<SentenceBook> getDailyBooks() {
		return dailyBooks;
	}

	public void deleteDailyBooks() {
		if (dailyBooks == null || dailyBooks.size() == 0) {
			return;
		}

		try {
			// Pending in-memory edits are written first, so storage matches the books before the
			// loop empties or deletes them.
			saveIfDirty();
			for (SentenceBook book : dailyBooks) {


                // The default daily book is emptied and saved rather than deleted, so it stays in
                // storage.
                if (book.getGUID().equals(DEFAULT_DAILY_GUID)) {
                    book.clearSentences();
                    SentenceBookStore.saveBook(book.getGUID(), book, context);

                } else {
                    book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
                    SentenceBookStore.deleteBook(context, book.getGUID());
                    // If the deleted book was the chosen daily book, the choice falls back to the
                    // default GUID.
                    if (book.getGUID().equals(getDailyGuid())) {
                        this.setDailyGuid(DEFAULT_DAILY_GUID);
                    }
                }
			}
			
			// Rebuilds both lists from storage after the loop has finished iterating, so deleted
			// books drop out.
			reload();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteSampleBooks() {
		if (sampleBooks == null || sampleBooks.size() == 0) {
			return;
		}
		try {

			saveIfDirty();
			for (SentenceBook book : sampleBooks) {

                // Same rule as deleteDailyBooks: the default sample book is emptied and kept, and
                // the chosen sample GUID falls back if it pointed at a deleted book.
                if (book.getGUID().equals(DEFAULT_SAMPLE_GUID)) {
                    book.clearSentences();
                    SentenceBookStore.saveBook(book.getGUID(), book, context);

                   } else {
                    book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
                    SentenceBookStore.deleteBook(context, book.getGUID());
                    if (book.getGUID().equals(getSampleGuid())) {
                        this.setSampleGuid(DEFAULT_SAMPLE_GUID);
                    }
                }
			}
			reload();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setDailyBooks(List<SentenceBook> dailyBooks) {
		this.dailyBooks = dailyBooks;
	}

	public List<SentenceBook> getSampleBooks() {
		return sampleBooks;
	}

	public void setSampleBooks(List<SentenceBook> sampleBooks) {
		this.sampleBooks = sampleBooks;
	}

	/**
	 * Counts sentences in daily books only; sample books are not included. Returns 0 when the list
	 * is null, for example after setDailyBooks(null).
	 */
	public int getTotalSentenceCount() {
		if (dailyBooks == null) {
			return 0;
		}
		int count = 0;
		for (int index = 0; index < dailyBooks.size(); index++) {
			count += dailyBooks.get(index).getSentenceCount();
		}
		return count;
	}

	public String getDailyName() {
		return dailyName;
	}

	public void setDailyName(String dailyName) {
		this.dailyName = dailyName;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * Reads the preference on each call, giving DEFAULT_DAILY_GUID when nothing is stored, and
	 * refreshes the cached field.
	 */
	public String getDailyGuid() {
		dailyGuid = context.getSharedPreferences("DefaultSentenceBook", Context.MODE_PRIVATE).getString("DailySentence_GUID", DEFAULT_DAILY_GUID);
		return dailyGuid;
	}

	public void setDailyGuid(String dailyGuid) {
		// commit writes synchronously, so a getDailyGuid that follows sees the new value.
		SharedPreferences settings = context.getSharedPreferences("DefaultSentenceBook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DailySentence_GUID", dailyGuid);
		editor.commit();
		this.dailyGuid = dailyGuid;
	}

	public String getSampleGuid() {
	    // Same pattern as getDailyGuid, defaulting to DEFAULT_SAMPLE_GUID.
	    sampleGuid = context.getSharedPreferences("DefaultSentenceBook", Context.MODE_PRIVATE).getString("SampleSentence_GUID", DEFAULT_SAMPLE_GUID);
		return sampleGuid;
	}

	public void setSampleGuid(String sampleGuid) {
		SharedPreferences settings = context.getSharedPreferences("DefaultSentenceBook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SampleSentence_GUID", sampleGuid);
		editor.commit();
		this.sampleGuid = sampleGuid;
	}

	/**
	 * Throws NullPointerException if the list was set to null through setDailyBooks; the same
	 * holds for getSampleBookCount.
	 */
	public int getDailyBookCount() {
		return dailyBooks.size();
	}

	public int getSampleBookCount() {
		return sampleBooks.size();
	}

	public SentenceBookManager(Context context) {
		// The context serves both preferences and SentenceBookStore; initDefaults runs before the
		// constructor returns, so a new manager is already loaded.
		this.context = context;
		initDefaults();

	}

	private void initDefaults() {
		try {
			SharedPreferences settings = context.getSharedPreferences("DefaultSentenceBook", Context.MODE_PRIVATE);

			SentenceBookStore.loadAllBooks(context);
			// The "daily_sentence" preference marks that the default daily book exists. On first
			// run it is missing, so an empty default book is built and saved, and the marker is
			// set to the current daily GUID.
			if (settings.getString("daily_sentence", null) == null) {
				SentenceBook dailySentenceBook = new SentenceBook("DailySentenceBook");
				dailySentenceBook.setGUID(DEFAULT_DAILY_GUID);
				dailySentenceBook.setDisplayName(DAILY_NAME);
                dailySentenceBook.setSentences(new ArrayList<Sentence>());

                Calendar calendar = Calendar.getInstance();
                calendar.set(2012, 12,20);
                
                // Last-modified keeps the calendar value set above, while saveNewBook below
                // replaces the create time with the current time before saving.
                dailySentenceBook.setCreateTime(calendar.getTimeInMillis());
                dailySentenceBook.setLastModifiedTime(dailySentenceBook.getCreateTime());
				saveNewBook(dailySentenceBook);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("daily_sentence", this.getDailyGuid());
				editor.commit();
			}

			// Same one-time creation for the default sample book, guarded by the "sample_sentence"
			// marker. Its last-modified time is the constructor's create time, and saveNewBook
			// then stamps the create time with now.
			if (settings.getString("sample_sentence", null) == null) {
				SentenceBook sampleSentenceBook = new SentenceBook("SampleSentenceBook");
				sampleSentenceBook.setGUID(DEFAULT_SAMPLE_GUID);
				sampleSentenceBook.setDisplayName(SAMPLE_NAME);
                sampleSentenceBook.setSentences(new ArrayList<Sentence>());
				sampleSentenceBook.setCreateTime(sampleSentenceBook.getCreateTime());
                sampleSentenceBook.setLastModifiedTime(sampleSentenceBook.getCreateTime());
				saveNewBook(sampleSentenceBook);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("sample_sentence", this.getSampleGuid());
				editor.commit();
			}


            // Books are read after the defaults may have been saved, so a freshly created default
            // book appears in this list.
            List<SentenceBook> existingBooks = SentenceBookStore.loadAllBooks(context);
            for (SentenceBook book : existingBooks) {
                if (book == null || book.getGUID() == null) {
                    continue;
                }

                // Example: a book flagged deleted 8 days ago is 691,200,000 ms old, which exceeds
                // 604,800,000, so removeBook purges it. A book flagged 6 days ago stays in storage
                // but is added to neither list.
                if (book.isDeletedFlag() && (DateUtil.getCurrentTimeMillis() - book.getLastModifiedTime() > ONE_WEEK_MILLIS)) {
                    removeBook(book);
                } else {
                    if (!book.isDeletedFlag()) {
                        // Types other than daily or sample fall to default and appear in neither
                        // list.
                        SentenceBook.SentenceBookType type = SentenceBook.SentenceBookType.parse(book.getType());
                        switch (type) {
                            case DailySentenceBook: {
                                dailyBooks.add(book);
                                break;
                            }
                            case SampleSentenceBook: {
                                sampleBooks.add(book);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
            
		} catch (Exception e) {
			// Failures are printed and swallowed, so the lists may be left only partly filled.
			e.printStackTrace();
		}

	}
	
	/**
	 * Tries storage first and ignores exceptions from it. On null, rebuilds the book from the
	 * static daily book's sentences whose related word is among the dates stored for this GUID,
	 * then saves it and adds it to a list.
	 */
	public SentenceBook loadBook(final String guid) {
        SentenceBook sentenceBook = null;
        try {
            sentenceBook = SentenceBookStore.loadBook(guid, context);
        } catch (Exception e) {}

        if (sentenceBook == null) {
            try {
                List<Sentence> sampleSentences = new ArrayList<Sentence>();
                List<String> bookDates = SentenceBookStore.loadDates(guid, context);
                if(dailySentenceBook!=null) {
                    List<Sentence> dailySentences = dailySentenceBook.getSentences();
                	if (dailySentences != null) {
	                    for(Sentence s : dailySentences) {
	                        // Matches each sentence's related word against the stored date strings
	                        // for this GUID.
	                        if(bookDates.contains(s.getRelatedWord())) {
	                            sampleSentences.add(s);
	                        }
	                    }
                	}
                    boolean isSuperSample = guid.equalsIgnoreCase(SentenceBookManager.DEFAULT_SAMPLE_GUID);
                    // A book is built only when at least one sentence matched or the GUID equals
                    // the default sample GUID ignoring case; otherwise null is returned.
                    if(sampleSentences.size()>0 || isSuperSample) {
                        // The type string decides later list placement: sample for the default
                        // sample GUID, daily for any other GUID.
                        sentenceBook = new SentenceBook(guid.equalsIgnoreCase(DEFAULT_SAMPLE_GUID) ? "SampleSentenceBook" : "DailySentenceBook");
                        sentenceBook.setGUID(guid);
                        if(guid.equalsIgnoreCase(DEFAULT_DAILY_GUID)) {
                            sentenceBook.setDisplayName(DAILY_NAME);
                        } else if(isSuperSample) {
                            sentenceBook.setDisplayName(SAMPLE_NAME);
                        }
                        sentenceBook.setSentences(sampleSentences);
                        SentenceBookStore.saveBook(guid, sentenceBook, context);

                        // 如果是第一次加载，把加载结果放入相应的列表中
                        if(dailyBooks!=null && sampleSentences.size()>0) {
                            // A book with matched sentences goes to the daily list even for the
                            // sample GUID. The sample list gets it only when no sentence matched
                            // and the GUID is the default sample GUID.
                            dailyBooks.add(sentenceBook);
                        } else if (isSuperSample && sampleBooks != null) {
                            sampleBooks.add(sentenceBook);
                        }
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

 		lastBook = sentenceBook;
 		return sentenceBook;
	}

	/**
	 * Searches daily books before sample books, comparing GUIDs ignoring case, so a GUID in both
	 * lists resolves to the daily book. Returns null when neither list has it, and can return
	 * books flagged deleted that are still listed.
	 */
	public SentenceBook findBookByGuid(String guid) {
		for (SentenceBook b : dailyBooks) {
			if (b.getGUID().equalsIgnoreCase(guid)) {
				return b;
			}
		}

		for (SentenceBook b : sampleBooks) {
			if (b.getGUID().equalsIgnoreCase(guid)) {
				return b;
			}

		}
		
		return null;
	}
	
	/**
	 * Stamps both times with now, saves, then files the book by parsed type, with any type other
	 * than sample going to the daily list. Unlike updateBook, it appends without checking whether
	 * the GUID is already listed.
	 */
	public void addBook(SentenceBook book) {
		book.setCreateTime(DateUtil.getCurrentTimeMillis());
        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		SentenceBookStore.saveBook(book.getGUID(), book, context);
		SentenceBook.SentenceBookType sentenceBookType = SentenceBook.SentenceBookType.parse(book.getType());
		switch (sentenceBookType) {
		case SampleSentenceBook:
			sampleBooks.add(book);
			break;
		default:
			dailyBooks.add(book);
			break;
		}
	}

    public void renameBook(SentenceBook book, String newName) {
        // Only the display name changes; updateBook then replaces the list entry, stamps the time
        // and saves.
        book.setDisplayName(newName);

        updateBook(book);
    }

    /**
     * Hard delete from storage, unlike deleteBook, which keeps a flagged copy. The default daily
     * book is refused with false. The book is dropped from the daily list if present, and a chosen
     * GUID that pointed at it falls back to its default.
     */
    public boolean removeBook(SentenceBook book) {
		if (book == null) {
			return false;
		}
        
        if(book.getGUID().equals(DEFAULT_DAILY_GUID)) {
            return false;
        }
        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		SentenceBookStore.deleteBook(this.context, book.getGUID());
		if (dailyBooks != null) {
			dailyBooks.remove(book);
		}

		if (book.getGUID().equals(getDailyGuid())) {
			this.setDailyGuid(DEFAULT_DAILY_GUID);
		}

		if (book.getGUID().equals(getSampleGuid())) {
			this.setSampleGuid(DEFAULT_SAMPLE_GUID);
		}
		
        return true;
	}
	
	/**
	 * Chooses the list by parsed type, with anything but sample meaning daily, and stamps
	 * last-modified with now. It replaces the entry whose GUID matches ignoring case, or appends
	 * when none does, and then saves. Example: updating a sample book "abc" while the sample list
	 * holds "ABC" at index 2 puts the new object at index 2.
	 */
	public void updateBook(SentenceBook book) {
		SentenceBook.SentenceBookType sentenceBookType = SentenceBook.SentenceBookType.parse(book.getType());
		List<SentenceBook> books;
		switch (sentenceBookType) {
		case SampleSentenceBook:
			books = sampleBooks;
			break;
		default:
			books = dailyBooks;
			break;
		}
		boolean bookHasExisted = false;
		int index = 0;

        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		for (SentenceBook b : books) {
			if (b.getGUID().equalsIgnoreCase(book.getGUID())) {
				books.set(index, book);
				bookHasExisted = true;
				break;
			}
			index++;
		}
		if (!bookHasExisted) {
			books.add(book);
		}

         SentenceBookStore.saveBook(book.getGUID(), book, context);
	}

	/**
	 * Soft delete. Both default books are refused, and a chosen GUID that pointed at this book
	 * reverts to its default. The book is flagged deleted, emptied and saved through updateBook,
	 * so it stays listed until the next reload hides it, and initDefaults purges it from storage a
	 * week later.
	 */
	public boolean deleteBook(SentenceBook book) {
		if (book.getGUID().equals(DEFAULT_DAILY_GUID) || book.getGUID().equals(DEFAULT_SAMPLE_GUID)) {
			return false;
		}

		if (book.getGUID().equals(getDailyGuid())) {
			this.setDailyGuid(DEFAULT_DAILY_GUID);
		}

		if (book.getGUID().equals(getSampleGuid())) {
			this.setSampleGuid(DEFAULT_SAMPLE_GUID);
		}

		book.setDeletedFlag(true);
        book.setSentences(new ArrayList<Sentence>());
        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());

		updateBook(book);
		return true;

	}

	/**
	 * Each sentence is removed at its key's position and re-added at the end, flagged deleted with
	 * a fresh time, so the entry stays as a tombstone. A sentence the book lacks gives index -1,
	 * remove throws, and the result is false, with earlier sentences already moved and the book
	 * not saved.
	 */
	public boolean removeSentences(List<Sentence> sentences, SentenceBook book) {
		try {
			for (Sentence s : sentences) {
				int index = indexOfSentence(book, s);
				book.Sentences.remove(index);
				s.setDeletedFlag(true);
				s.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
				book.Sentences.add(s);
			}
			updateBook(book);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

   public boolean removeSelectedSentences(Map<String, Boolean> selectedSentenceMap, SentenceBook book) {
        try {
            List<Sentence> sentenceList = new ArrayList<Sentence>();
            for(int index=0; index<book.Sentences.size(); index++) {
                Sentence s = book.Sentences.get(index);
                // Only keys mapped to true are flagged; missing keys and keys mapped to false are
                // left alone, and flagged entries keep their positions.
                if(selectedSentenceMap.containsKey(s.getSentenceKey()) && selectedSentenceMap.get(s.getSentenceKey())==true) {
                    s.setDeletedFlag(true);
                    s.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
                    book.Sentences.set(index, s);
                    sentenceList.add(s);
                }
            }

            updateBook(book);
            // The book is saved before SentenceSync learns of the flagged sentences.
            SentenceSync.deleteSentences(sentenceList, book, context);
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }

        return true;
    }
    
    /**
     * Builds the key as word followed by signature and matches it exactly against every sentence
     * key in the chosen daily book, deleted entries included. Example: word "run" and signature
     * "AB12" find a sentence keyed "runAB12".
     */
    public Sentence findSentenceByKey(String word, String signature) {
        SentenceBook dailyBook = findBookByGuid(getDailyGuid());
        if (dailyBook==null) {
            return null;
        }

        List<Sentence> list = dailyBook.getSentences();
        for(Sentence s : list) {
            String key = word + signature;
            if(s.getSentenceKey().equals(key)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns false without change when isDailySentenceStored finds the same key with the same
     * deleted flag. Otherwise any entry with that key, such as a deleted copy, is replaced by this
     * sentence at the end. Nothing is saved here; only dirty is set, so saveIfDirty must run for
     * the change to last.
     */
    public boolean addDailySentence(Sentence sentence) {
        sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
        SentenceBook book = findBookByGuid(getDailyGuid());
       
        if(isDailySentenceStored(sentence)) {
            return false;
        }

        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
        
        int index = indexOfSentence(book, sentence);
        if (index != -1) {
        	List<Sentence> sentences = book.getSentences();
            sentences.remove(index);
            book.setSentences(sentences);
        }

        List<Sentence> sentences = book.getSentences();
        sentences.add(sentence);
        book.setSentences(sentences);
        
        dirty = true;
        
        return true;
    }
	
    public boolean removeDailySentence(Sentence sentence) {
        SentenceBook book = findBookByGuid(getDailyGuid());
        try {
            List<Sentence> sentences = new ArrayList<Sentence>();
            sentences.add(sentence);
            // removeSentences already saves through updateBook, and its own result does not change
            // what this method returns.
            removeSentences(sentences, book);
            sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
            book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
            dirty = true;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean addSentence(SentenceBook book, Sentence sentence) {
        // Earlier unsaved changes, such as those from addDailySentence, are saved before the
        // reload below.
        saveIfDirty();
        sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());

        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
        
        int index = indexOfSentence(book, sentence);
        if (index != -1) {
        	 List<Sentence> sentences = book.getSentences();
            sentences.remove(index);
            book.setSentences(sentences);
        }

        List<Sentence> sentences = book.getSentences();
        sentences.add(sentence);
        book.setSentences(sentences);

        dirty = true;
        // updateBook saves this book. reload then rebuilds both lists from storage, so other book
        // objects held in memory are replaced by fresh copies.
        updateBook(book);
        reload();

        List<Sentence> sentenceList = new ArrayList<Sentence>();
        sentenceList.add(sentence);
        // SentenceSync receives only this sentence, after the save.
        SentenceSync.uploadSentences(sentenceList, book, context);
        return true;
    }

	public boolean removeSentence(SentenceBook book, Sentence sentence) {
		try {
			List<Sentence> sentences = new ArrayList<Sentence>();
			sentences.add(sentence);
			// Tombstones and saves through removeSentences, then hands the one sentence to
			// SentenceSync on the calling thread.
			removeSentences(sentences, book);
            sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
            book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
			dirty = true;
            SentenceSync.deleteSentences(sentences, book, context);

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Applies the removal to every book of the given type. A book without the sentence is left
	 * unchanged by removeSentences, yet it still gets a new last-modified time and its own worker
	 * thread calling SentenceSync.deleteSentences.
	 */
	public boolean removeSentence(SentenceBook.SentenceBookType type, final Sentence sentence) {
        List<SentenceBook> books;
        switch (type) {
        case SampleSentenceBook:
            books = sampleBooks;
            break;
        default:
            books = dailyBooks;
            break;
        }

        for (final SentenceBook book : books) {
	        List<Sentence> sentences = new ArrayList<Sentence>();
	        sentences.add(sentence);
	        removeSentences(sentences, book);
	        // 标记句子的删除时间.
	        sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
	        book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
	        dirty = true;
	            new Thread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    List<Sentence> sentences = new ArrayList<Sentence>();
                        sentences.add(sentence);
	                    SentenceSync.deleteSentences(sentences, book, context);
	                    
	                }
	            }).start();
        }
        
        // One analytics event per call, chosen by type, however many books were touched.
        switch (type) {
        case SampleSentenceBook:
            UmengEvents.logEvent(null, context, UmengEvents.removeSampleSentence);
            break;
        default:
            UmengEvents.logEvent(null, context, UmengEvents.removeDailySentence);
            break;
        }
        
        return true;
    }

	/**
	 * Linear search by sentence key that includes deleted entries; returns the first match or -1.
	 */
	private int indexOfSentence(SentenceBook book, Sentence sentence) {
		for (int index = 0; index < book.getSentences().size(); index++) {
			if (book.getSentences().get(index).getSentenceKey().equals(sentence.getSentenceKey())) {
				return index;
			}
		}
		return -1;
	}
	

	/**
	 * True only when the chosen daily book holds the key with the same deleted flag, so a live
	 * sentence counts as absent if only a deleted copy exists. As a side effect it stamps the
	 * argument's last-modified time. A null sentence or key gives false.
	 */
	public boolean isDailySentenceStored(Sentence sentence) {
		if(sentence==null || sentence.getSentenceKey()==null) {
			return false;
		}

		sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
		SentenceBook book = findBookByGuid(getDailyGuid());
		for (Sentence s : book.getSentences()) {
			if (s.getSentenceKey().equals(sentence.getSentenceKey()) && s.isDeletedFlag()==sentence.isDeletedFlag()) {
				return true;
			}
		}
		return false;
	}


    /**
     * Ignores any flag and looks only for a live entry with this key in the chosen daily book.
     */
    public boolean hasActiveDailySentence(String sentenceKey) {
        SentenceBook book = findBookByGuid(getDailyGuid());
        for (Sentence s : book.getSentences()) {
            if (s.getSentenceKey().equals(sentenceKey) && !s.isDeletedFlag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches every daily book, not just the chosen one, requiring both the key and the deleted
     * flag to match.
     */
    public boolean containsInDailyBooks(Sentence sentence) {
        for(SentenceBook book : dailyBooks) {
            for (Sentence s : book.getSentences()) {
                if (s.getSentenceKey().equals(sentence.getSentenceKey()) && s.isDeletedFlag()==sentence.isDeletedFlag()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scope as containsInDailyBooks, but any live entry with the key counts.
     */
    public boolean hasActiveInDailyBooks(String sentenceKey) {
        for(SentenceBook book : dailyBooks) {
            for (Sentence s : book.getSentences()) {
                if (s.getSentenceKey().equals(sentenceKey) && !s.isDeletedFlag()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The sample-list counterpart of containsInDailyBooks, comparing both key and deleted flag.
     */
    public boolean containsInSampleBooks(Sentence sentence) {
        for(SentenceBook book : sampleBooks) {
            for (Sentence s : book.getSentences()) {
                if (s.getSentenceKey().equals(sentence.getSentenceKey()) && s.isDeletedFlag()==sentence.isDeletedFlag()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasActiveInSampleBooks(String sentenceKey) {
        for(SentenceBook book : sampleBooks) {
            for (Sentence s : book.getSentences()) {
                if (s.getSentenceKey().equals(sentenceKey) && !s.isDeletedFlag()) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Removes the entry outright, leaving no tombstone, and saves with no SentenceSync call. A
     * missing sentence makes remove(-1) throw, so the result is false.
     */
    public boolean removeSentenceFromBook(final Sentence sentence, SentenceBook book) {
        try {
            int index = indexOfSentence(book, sentence);
            book.Sentences.remove(index);
            book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
            updateBook(book);
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }

    /**
     * Removes the sentences in order. If one is missing, the earlier ones are already gone from
     * memory but the book is not saved, and the result is false.
     */
    public boolean removeSentencesQuietly(List<Sentence> sentences, SentenceBook book) {
        try {
            for (Sentence s : sentences) {
                int index = indexOfSentence(book, s);
                book.Sentences.remove(index);
            }
            book.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
            updateBook(book);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void saveNewBook(SentenceBook sentenceBook) {
        // Overwrites the create time with now and saves. The book is added to neither list, so it
        // appears only after initDefaults reads it back or it is added through addBook.
        sentenceBook.setCreateTime(DateUtil.getCurrentTimeMillis());
        SentenceBookStore.saveBook(sentenceBook.getGUID(), sentenceBook, context);
    }
    
    /**
     * Only when dirty is set, writes every book in both lists through updateBook, which also gives
     * each book a new last-modified time. The flag is cleared either way.
     */
    public void saveIfDirty() {
        if(dirty) {
            for(SentenceBook book : dailyBooks) {
                updateBook(book);
            }
            for(SentenceBook book : sampleBooks) {
                updateBook(book);
            }
        }
        
        dirty = false;
    }
    
    public Sentence createSentence(String en, String cn, String word, String imageName) {
        Sentence sentence = new Sentence();
        if (en != null) {
            // The signature is TextUtil.md5Truncated of the lowercased English text with length
            // 24, uppercased, so texts differing only in case share a signature. With a null en,
            // an empty sentence is returned.
            sentence.setSignature(TextUtil.md5Truncated(en.toLowerCase(), 24).toUpperCase());
            sentence.setRelatedWord(word);
            sentence.setEnglish(en);
            sentence.setChinese(cn);
            sentence.setImage(imageName);
        }
        return sentence;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Clears the current lists in place and reruns initDefaults, dropping any in-memory edits not
     * yet saved; the bulk deletes and addSentence run saveIfDirty first for this reason.
     */
    public void reload() {
        this.dailyBooks.clear();
        this.sampleBooks.clear();
        initDefaults();
    }
}

/*
 * Holds a serializable list of ReciteSettings and the name of the selected book, with books
 * matched by name through equals. The selection is tracked both by selectedName and by each book's
 * meaningEnabled flag. selectBook clears the flag on every other book. ensureSelection, when no
 * name is set, picks the first book whose flag is still set, or else the first book.
 */
package evratix.android.module.wordRecite.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReciteBookList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public List<ReciteSettings> books = new ArrayList<ReciteSettings>();
	public String selectedName;
	
	/**
	 * Returns the first book whose name equals name; returns null when none matches or books is
	 * null.
	 */
	public ReciteSettings findBook(String name) {
		if(books != null) {
			for(ReciteSettings book : books) {
				if(book.getName().equals(name)) {
					return book;
				}
			}
		}
		return null;
	}
	
	/**
	 * Example: with no name selected and books [A(flag false), B(flag true)], B is selected; if
	 * every flag is false, A is selected. Does nothing when a name is already set or the list is
	 * empty.
	 */
	public void ensureSelection() {
		if((selectedName == null || selectedName.isEmpty()) && books != null && books.size() > 0) {
			for(ReciteSettings book : books) {
				if(book.isMeaningEnabled()) {
					selectedName = book.getName();
					break;
				}
			}
			if(selectedName == null || selectedName.isEmpty()) {
				this.selectedName = books.get(0).getName();
			}
		}
	}
	
	public boolean containsBook(String bookName) {
		
		for(ReciteSettings settings : books) {
			if(settings.getName().equals(bookName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * selectBook clears meaningEnabled on books with other names, so the new book is left as the
	 * only one that can still be flagged.
	 */
	public void addBook(ReciteSettings book) {
		// first, add item
		this.books.add(book);
		// select the newly added book
		this.selectedName = book.getName();
		selectBook(book.getName());
	}
	
	/**
	 * Removes only the first matching book. If that book was selected, the selection moves to the
	 * first remaining book, or to the empty string, which ensureSelection treats as no selection.
	 */
	public void removeBook(String bookName) {
		for(ReciteSettings book : books) {
			if(book.getName().equals(bookName)) {
				this.books.remove(book);
				// finish the for loop
				break;
			}
		}
		if(bookName.equals(this.selectedName)) {
			if(this.books.size() > 0) {
				this.selectedName = this.books.get(0).getName();
			} else {
				this.selectedName = "";
			}
		}
	}
	
	public ReciteSettings getSelectedBook() {
		if(this.books != null) {
			for (ReciteSettings book : this.books) {
				if(book.getName().equals(this.selectedName)) {
					return book;
				}
			}
		}
		return null;
	}
	
	public void selectBook(String bookName) {
		// first select this book name
		this.selectedName = bookName;
		// in books, set all others' meaningEnabled to false except for this book
		if(this.books != null) {
			for (ReciteSettings book : this.books) {
				if(!book.getName().equals(bookName)) {
					book.setMeaningEnabled(false);
				}
			}
		}
	}
	
}

/*
 * Holds one home page's data as a serializable bundle: a text body, one TodaySen, one TodayWord, a
 * list of Picture entries, a list of new-word strings and a date string, all reached through plain
 * accessors with no validation.
 */
package valnevia.android.scheme_HomePage;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePage implements Serializable {
	private String content;
	private TodaySen todaySen;
	private TodayWord todayWord;
	/**
	 * Both lists start empty, so their getters return a non-null list until a setter stores null;
	 * setters keep the caller's list itself, so later changes by the caller show here.
	 */
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	private ArrayList<String> newWords = new ArrayList<String>();
	private String date;
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public TodaySen getTodaySen() {
		return todaySen;
	}
	
	public void setTodaySen(TodaySen todaySen) {
		this.todaySen = todaySen;
	}
	
	public TodayWord getTodayWord() {
		return todayWord;
	}
	
	public void setTodayWord(TodayWord todayWord) {
		this.todayWord = todayWord;
	}
	
	public ArrayList<Picture> getPictures() {
		return pictures;
	}
	
	public void setPictures(ArrayList<Picture> pictures) {
		this.pictures = pictures;
	}
	
	public ArrayList<String> getNewWords() {
		return newWords;
	}
	
	public void setNewWords(ArrayList<String> newWords) {
		this.newWords = newWords;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	
}

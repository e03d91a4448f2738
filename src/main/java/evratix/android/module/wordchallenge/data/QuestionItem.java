/*
 * Holds one parsed quiz question with its options. QuestionsParser in this package writes the
 * package-private fields directly, and the getters expose the headword, the text and the words to
 * add or search.
 */
package evratix.android.module.wordchallenge.data;

import java.util.ArrayList;

public class QuestionItem{
	
	public String phonetic;
	
	public String audioSignature;
	
	String label = "";
	
	/** 题目 ID */
	public String questionId = "";
	
	/** 文本 */
	String text = "";

	/** 提示 */
	String hint = "";
	
	String translation = "";

	boolean active = true;
	
	/** 词头 */
	String headword = "";

	String source = "";
	
	/** 要添加的词 */
	String wordToAdd = "";
	
	/** 用户要查的词 */
	String wordToSearch = "";
	
	/** 包含的选项 */
	public ArrayList<Choice> choices = null;

	public String getHeadword(){
		return this.headword;
	}
	
	public String getText(){
		return this.text;
	}
	
	public String getWordToAdd(){
		return this.wordToAdd;
	}
	
	public String getWordToSearch(){
		return this.wordToSearch;
	}
}

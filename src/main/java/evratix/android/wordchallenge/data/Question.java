package evratix.android.wordchallenge.data;

import java.util.ArrayList;

/**
 * Question text, word fields and choices for one challenge item. The string fields default to "",
 * and Choices stays null until it is filled in.
 */
public class Question {
	String QuestionPoolId = "";
	/** 题目Id */
	public String Id = "";
	/** 题目文本 */
	String Text = "";
	String Type = "";
	String Freq = "";
	boolean Reviewed = true;
	/** 题目单词*/
	String Headword = "";
	String Signature = "";
	/** 用户添加到单词本单词*/
	String WordToAdd = "";
	/** 用于单词查询的单词*/
	String WordToSearch = "";
	/** 单词答案选项*/
	public ArrayList<Choice> Choices = null;
	/** 题目音频 */
	public String MP3Sig;
	public String Phonetic;

	/**
	 * @return the wordToAdd
	 */
	public String getWordToAdd() {
		return WordToAdd;
	}


	/**
	 * @return the headword
	 */
	public String getHeadword() {
		return Headword;
	}

	/**
	 * @return the WordToSearch
	 */
	public String getWordToSearch() {
		return WordToSearch;
	}



	/**
	 * @return the text
	 */
	public String getText() {
		return Text;
	}

	
}

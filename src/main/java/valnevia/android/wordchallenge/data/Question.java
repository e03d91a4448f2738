/*
 * Holds one challenge question with its choices and word data; the constructor sets most string
 * fields to empty, while Phonetic, MP3Sig and Choices start as null.
 */
package valnevia.android.wordchallenge.data;

import java.util.ArrayList;

public class Question {
	public String Id;
	String Headword;
	String Text;
	public ArrayList<Choice> Choices;
	String Type;
	String Freq;
	boolean Reviewed = true;
	public String Phonetic;
	String Signature;
	public String MP3Sig;
	String WordToAdd;
	String WordToSearch;
	String QuestionPoolId="";
	
	public Question() {
		Id="";
		Headword="";
		Text="";
		Type="";
		Freq="";
		Signature="";
		WordToAdd="";
		WordToSearch="";
	}
	
	public String getHeadword(){
		return this.Headword;
	}
	
	public String getText(){
		return this.Text;
	}
	
	public String getWordToAdd(){
		return this.WordToAdd;
	}
	
	public String getWordToSearch(){
		return this.WordToSearch;
	}
}

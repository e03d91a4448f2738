/*
 * Holds one answer option of a quiz question: QuestionsParser fills it from a Choice element, and
 * selected starts false for every new option.
 */
package evratix.android.module.wordchallenge.data;

public class Choice {
	public String headword;
	public String text;
	public String answer;
	
	public boolean rightAnswer = false;
	public boolean selected = false;
	
	public Choice(){
		
	}
	public Choice(String headword, String text, String answer, boolean rightAnswer) {
		this.headword = headword;
		this.text = text;
		this.answer = answer;
		this.rightAnswer = rightAnswer;
	}
}

/*
 * Holds one answer option of a question: its id, text, related headword, whether it is correct,
 * and whether the user selected it.
 */
package valnevia.android.wordchallenge.data;

public class Choice {
	public String Id;
	public String Text;
	public String Headword;
	public boolean RightAnswer=false;
	public boolean UserChecked=false;
	
	public Choice(){
		
	}
	
	public Choice(String Id,String Text,String Headword,boolean RightAnswer){
		this.Id=Id;
		this.Text=Text;
		this.Headword=Headword;
		this.RightAnswer=RightAnswer;
	}
}

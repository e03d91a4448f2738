/*
 * A plain record for one answer option: id, text, headword, whether it is correct and whether the
 * user picked it.
 */
package evratix.android.wordchallenge.data;

public class Choice {
	public String Id;
	public String Text;
	public String Headword;
	public boolean RightAnswer = false;
	public boolean UserChecked = false;

	public Choice() {}
	public Choice(String tid, String ttext, String theadword,boolean isRight)
	{
		this.Id=tid;
		this.Text=ttext;
		this.Headword=theadword;
		this.RightAnswer =isRight;
	}
}

/*
 * A question pool's name, alias and type; each defaults empty.
 */
package evratix.android.wordchallenge.data;

public class QuestionPool {
	public String Name="";
	public String Alias="";
	public String QPType="";

	public QuestionPool()
	{
	}
}

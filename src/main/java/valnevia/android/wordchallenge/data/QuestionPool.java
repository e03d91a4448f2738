/*
 * Pairs a question pool's name with its display alias, both empty by default.
 */
package valnevia.android.wordchallenge.data;

public class QuestionPool {
	public String Name;
	public String Alias;

	public QuestionPool() {
		Name="";
		Alias = "";
	}
}

/*
 * Carries an evaluation type and ID, both empty by default, plus boxed wave bytes that start null.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class EvaluationArg{
    public String type= "";
    public Byte[] wave = null;
    public String ID= "";
}

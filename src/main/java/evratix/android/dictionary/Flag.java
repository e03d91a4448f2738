/*
 * A mutable boolean holder: code that shares one instance sees each value set through setValue.
 */
package evratix.android.dictionary;

public class Flag
{
	private boolean value;

	public Flag(boolean value)
	{
		this.value = value;
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
}

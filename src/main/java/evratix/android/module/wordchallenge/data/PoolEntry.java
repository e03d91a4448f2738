/*
 * Holds one question pool's name, alias and type, each defaulting to an empty string.
 */
package evratix.android.module.wordchallenge.data;

public class PoolEntry {
	
	public String name = "";
	
	public String alias = "";
	
	public String poolType = "";
}

/*
 * Two static lists of NotebookUnit, both starting empty, that any code can read and change
 * directly.
 */
package valnevia.android.dataMng;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class Cache
{
	public static List<NotebookUnit> userBook = new ArrayList<NotebookUnit>();
	public static List<NotebookUnit> buildinBook = new ArrayList<NotebookUnit>();
	
}

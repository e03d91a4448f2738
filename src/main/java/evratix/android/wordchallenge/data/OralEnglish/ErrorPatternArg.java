/*
 * Holds a list of wave byte arrays and a list of XML strings, both starting empty.
 */
package evratix.android.wordchallenge.data.OralEnglish;

import java.util.ArrayList;

public class ErrorPatternArg{
    public ArrayList<byte[]> wave = new ArrayList<byte[]>();
    public ArrayList<String> xml = new ArrayList<String>();
}

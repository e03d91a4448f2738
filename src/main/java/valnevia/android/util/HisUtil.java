/*
 * Stores a list of word entries as a plain text file, one "word:explanation" line per entry.
 * saveHistory turns each map into a string and passes the list to writeList. readHistory gets the
 * lines back through readList and rebuilds the maps, so both sides must agree on the keys
 * "wordText" and "wordExp" and on the colon separator. I/O errors are printed and swallowed, which
 * leaves an empty or partial result.
 */
package valnevia.android.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HisUtil 
{
	//use to write list to File
	public static void writeList(ArrayList<String> list, File myFile)
	{
		try {
			// FileWriter truncates the file first, so each call replaces the whole content rather
			// than appending.
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(myFile));
			for (String str : list) {
				writer.write(str + "\n");
			}
			writer.flush();
			writer.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//use to read list from File
	public static ArrayList<String> readList(File myFile) 
	{
		// If the file is missing or unreadable, the list comes back empty, or holds only the lines
		// read before the error.
		ArrayList<String> list = new ArrayList<String>();
		try {	
			BufferedReader reader = new BufferedReader(
					new FileReader(myFile));
			String str = reader.readLine();
			while (str != null) {
				list.add(str);
				str = reader.readLine();
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	//save the history object to file.
	public static void saveHistory(ArrayList<HashMap<String,Object>> listItem,File myFile)
	{
		ArrayList<String> sourData = new ArrayList<String>();
		HashMap<String, Object> temp;
		String tempString = "";
		
		for(java.util.Iterator<HashMap<String, Object>> itr = listItem.iterator(); itr.hasNext(); )
		{
			tempString="";
			temp = itr.next();
			// A key missing from the map is concatenated as the text "null".
			tempString = tempString + temp.get("wordText");
			tempString = tempString + ":";
			tempString = tempString + temp.get("wordExp");
			// writeList appends its own newline, so each entry is followed by an empty line in the
			// file; readHistory skips those lines.
			tempString = tempString + "\n";
			sourData.add(tempString);
		}
		HisUtil.writeList(sourData, myFile);
	}

	//read the file to the history object
	public static ArrayList<HashMap<String,Object>> readHistory(File myFile)
	{
		ArrayList<HashMap<String, Object>> reList= new ArrayList<HashMap<String, Object>>();
		ArrayList<String> sourData = new ArrayList<String>();
		
		String[] strs;
		sourData = HisUtil.readList(myFile);
		for(java.util.Iterator<String> sItr = sourData.iterator(); sItr.hasNext();)
		{
			String s = sItr.next();
			// Example: "apple:fruit" gives ["apple","fruit"]. An empty line gives one element, and
			// so does "apple:", because split drops trailing empty strings; both are skipped
			// below.
			strs=s.split(":");
			if(strs.length==1)
				continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("wordText", strs[0]);
			map.put("wordExp", strs[1]);
			reList.add(map);
		}
		return reList;
	}
	
}

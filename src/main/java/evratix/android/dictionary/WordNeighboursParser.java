/*
 * Turns a JSON object with "word" and "neighbours" into a fixed 20-slot array whose first slot is
 * the word, returning null on null input or any JSON error.
 */
package evratix.android.dictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordNeighboursParser
{

	public static String[] parseWordNeighbours(String json)
	{
		// A quoted payload is unwrapped by dropping every backslash and the outer two characters.
		if (json != null && json.length() > 0 && json.charAt(0) == '\"')
		{
			String temp = json.replace("\\", "");
			json = temp.substring(1, temp.length() - 1);
		}

		if (json == null)
		{
			return null;
		}

		try
		{
			JSONObject filtered = new JSONObject(json);
			JSONArray parsed = filtered.getJSONArray("neighbours");

			String[] streamlined = new String[20];
			streamlined[0] = filtered.getString("word");

			// Slots 1 to 19 hold neighbours; for example, 3 neighbours give neighbourLength 4,
			// filling slots 1–3 and leaving 4–19 null, and more than 19 neighbours are cut off.
			int neighbourLength = Math.min(20, parsed.length() + 1);
			for (int i = 1; i < neighbourLength; i++)
			{
				streamlined[i] = parsed.getString(i - 1);
			}

			return streamlined;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}

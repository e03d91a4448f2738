/*
 * Parses a JSON response for one word into a ResultHolder and stores it in HttpUtil.entryCache,
 * keyed by the word's "Key" field. The call to parse first gives entryCache a fresh empty map and
 * clears languageCache, unwraps a quoted payload with stripQuotes, then reads "word". parseEntry
 * copies "sig" into the holder's key, "def" pairs into secondaryValues and "pron" pairs into
 * primaryValues. JSON errors are swallowed: parse leaves whatever it had cached, and parseEntry
 * returns a partly filled holder.
 */
package evratix.android.dictionary;

import evratix.android.utility.HttpUtil;
import evratix.android.utility.ResultHolder;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WordJsonParser
{
	/**
	 * A leading quote marks a quoted payload. It is read as a JSON string, which removes the quotes
	 * and one level of escaping.
	 */
	private static String stripQuotes(String json)
	{
		if (json != null && json.length() > 0 && json.charAt(0) == '\"')
		{
			try
			{
				Object value = new JSONTokener(json).nextValue();
				if (value instanceof String)
				{
					return (String) value;
				}
			}
			catch (JSONException e)
			{ }
			// If the quoted text does not read as a JSON string, this fallback drops every
			// backslash and then the first and last characters.
			String temp = json.replace("\\", "");
			json = temp.substring(1, temp.length() - 1);
		}
		return json;
	}

	private static ResultHolder parseEntry(JSONObject translatedEntry)
	{
		ResultHolder resultHolder = new ResultHolder();
		try
		{
				// The fields are read in this order, so an error keeps what came before it: a
				// missing "def" yields a holder with only the key set.
				resultHolder.key = translatedEntry.getString("sig");

				//parse def
				JSONObject def = translatedEntry.getJSONObject("def");
				Iterator<?> keys = def.keys();
				while (keys.hasNext())
				{
					String entryKey = keys.next().toString();
					resultHolder.secondaryValues.put(entryKey, def.getString(entryKey));
				}

				//parse pron
				JSONObject pron = translatedEntry.getJSONObject("pron");
				Iterator<?> pronKeys = pron.keys();
				while (pronKeys.hasNext())
				{
					String entryKey = pronKeys.next().toString();
					resultHolder.primaryValues.put(entryKey, pron.getString(entryKey));
				}
			
		}
		catch (JSONException e)
		{
			return resultHolder;
		}


		return resultHolder;
	}

	public static void parse(String json)
	{
		try
		{
			// The map is replaced before any check, so even a null or unreadable input leaves
			// entryCache empty.
			HttpUtil.entryCache = new HashMap<String, ResultHolder>();

			json = stripQuotes(json);
			if (json == null)
			{
				return;
			}
			// languageCache is cleared only for non-null input.
			HttpUtil.languageCache.clear();
			if (json != null)
			{
				JSONObject filtered = new JSONObject(json);
				JSONObject entry = filtered.getJSONObject("word");

				String entryKey = entry.getString("Key");
				JSONObject translatedEntry = entry.getJSONObject("Value");

				ResultHolder holder = parseEntry(translatedEntry);
				HttpUtil.entryCache.put(entryKey, holder);
				
			}
		}
		catch (JSONException e)
		{ }
	}
}

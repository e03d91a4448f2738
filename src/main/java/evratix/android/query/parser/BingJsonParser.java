/*
 * Static helpers turn a JSON response text, or an object taken from it, into plain Java values.
 * firstValue parses the text and picks the first element of its top-level value array, which
 * parseWordEntry and getMeaningGroups then read. parseFragments, parseExamples and parseImages
 * instead take a JSONObject from the caller and descend through the first entry of its meanings
 * array. firstObject and parseStringArray are the shared steps, and parseImages hands each entry
 * to parseThumbnail. JSONExceptions are printed and turned into null or empty results rather than
 * passed on.
 */
package evratix.android.query.parser;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evratix.android.query.schema.Definition;
import evratix.android.query.schema.WebResult;

/**
 * Bing Json Parser
 * 
 */
public class BingJsonParser {

	// Label - 权威英汉双解
	public static final String label01 = "权威英汉双解";
	public static final String label02 = "权威英汉双解发音";
	public static final String label03 = "例句";
	public static final String label04 = "变形";
	public static final String label05 = "提示";
	public static final String label06 = "发音";
	public static final String label07 = "图片";
	public static final String label08 = "网络";
	public static final String label09 = "动词";
	public static final String label10 = "音近词";
	public static final String label11 = "形近词";
	public static final String definitionKey = "Definition";
	public static final String examplesLabel = "Examples";
	public static final String sentenceKey = "Sentence";
	public static final String idiomKey = "idiom";
	public static final String discriminatorKey = "Discriminator";
	public static final String grammarLabelsKey = "GrammarLabels";
	public static final String complementsKey = "Complements";
	public static final String geographicLabelsKey = "GeographicLabels";
	public static final String registerLabelsKey = "RegisterLabels";

	/**
	 * These key fields are not final, so assigning one changes the name that every later call
	 * looks up. meaningsKey and meaningsAltKey hold the same name: parseExamples and parseImages
	 * read the first, and parseFragments reads the second.
	 */
	public static String valueKey = "value";
	public static String meaningGroupsKey = "meaningGroups";
	public static String meaningsKey = "meanings";
	public static String partsOfSpeechKey = "partsOfSpeech";
	public static String meaningsAltKey = "meanings";
	public static String richDefinitionsKey = "richDefinitions";
	public static String fragmentsKey = "fragments";
	public static String synonymsKey = "synonyms";
	public static String antonymsKey = "antonyms";
	public static String bingIdKey = "bingid";
	public static String examplesKey = "examples";
	public static String domainsKey = "domains";
	public static String subDefinitionsKey = "subDefinitions";
	public static String imageKey = "image";
	public static String nameKey = "name";
	public static String descriptionKey = "description";
	public static String textKey = "text";

	public static final String translationLabel = "翻译";
	public static final String classifiedDictLabel = "分类词典";
	public static final String quickDefinitionLabel = "快速释义";
	public static final String englishEnglishLabel = "英英";
	public static final String englishChineseLabel = "英汉";
	public static final String chineseChineseLabel = "汉汉";
	public static final String chineseEnglishLabel = "汉英";
	public static final String collocationLabel = "搭配";
	public static final String phraseLabel = "词组";
	
	/**
	 * Returns null when the text is null, fails to parse (the JSONException is printed), lacks a
	 * value array or has an empty one. The first element must be an object for the cast to
	 * succeed.
	 */
	private static JSONObject firstValue(String jsonText) {
		JSONObject object = null;
		if (jsonText != null) {
			try {
				JSONObject obj = new JSONObject(jsonText);
				if (obj != null) {
					JSONArray array = obj.optJSONArray(valueKey);
					if (array != null && array.length() > 0) {
						object = (JSONObject) array.get(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * The result always carries the query. The subtitle is set only when a first value exists, and
	 * is an empty string if bingid is absent; a main Definition is set only when name is present.
	 */
	public static WebResult parseWordEntry(String jsonText, String query) {
		WebResult result = new WebResult();
		result.setQuery(query);
		JSONObject obj = firstValue(jsonText);
		if (obj != null) {
			// parse bingid
			result.setSubtitle(obj.optString(bingIdKey, ""));
			// parse name
			String name = obj.optString(nameKey, null);
			if (name != null) {
				Definition define = new Definition();
				define.setSource(name);
				result.setMainDefinition(define);
			}
		}
		return result;
	}

	/**
	 * Returns null unless the text yields a first value that holds a meaningGroups array.
	 */
	public static JSONArray getMeaningGroups(String jsonText) {
		if (jsonText != null) {
			JSONObject obj = firstValue(jsonText);
			if (obj != null) {
				return obj.optJSONArray(meaningGroupsKey);
			}
		}
		return null;
	}

	/**
	 * Follows the first meanings entry, then its first richDefinitions entry, and returns the key
	 * strings of that entry's fragments objects. Returns null when either first entry is missing,
	 * but an empty list when only fragments or key is missing.
	 */
	public static ArrayList<String> parseFragments(JSONObject obj, String key) {
		JSONObject object = firstObject(obj, meaningsAltKey);
		if (object != null) {
			object = firstObject(object, richDefinitionsKey);
			if (object != null) {
				return parseStringArray(object, fragmentsKey, key);
			}
		}
		return null;
	}

	/**
	 * Returns null when obj is null, the field is missing, not an array or empty, or element 0 is
	 * not an object.
	 */
	public static JSONObject firstObject(JSONObject obj, String key) {
		if (obj != null) {
			JSONArray array = obj.optJSONArray(key);
			if (array != null && array.length() > 0) {
				try {
					return array.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null; the list is empty when any argument or the array is missing. The
	 * valueKey parameter hides the static field of the same name. Non-object elements are skipped,
	 * while an object lacking the field adds an empty string, so three objects where one lacks the
	 * key still give three entries.
	 */
	public static ArrayList<String> parseStringArray(JSONObject obj,
			String arrayKey, String valueKey) {
		ArrayList<String> stringArray = new ArrayList<String>();
		if (obj != null && arrayKey != null) {
			JSONArray array = obj.optJSONArray(arrayKey);
			if (array != null && array.length() > 0) {
				if (valueKey != null) {
					JSONObject object;
					for (int i = 0; i < array.length(); i++) {
						try {
							object = array.getJSONObject(i);
							if (object != null) {
								stringArray.add(object.optString(valueKey));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return stringArray;
	}

	/**
	 * Maps the index of each entry in the first meaning's key array to that entry's examples
	 * strings. Entries without an examples array get no key, so the keys can have gaps: of three
	 * entries where only 0 and 2 have examples, the keys are 0 and 2. The map is empty, never
	 * null, when there is no first meaning or no key.
	 */
	public static ArrayMap<Integer, ArrayList<String>> parseExamples(
			JSONObject obj, String key) {
		ArrayMap<Integer, ArrayList<String>> examples = new ArrayMap<Integer, ArrayList<String>>();
		JSONObject firstMeaning = firstObject(obj,meaningsKey);
		if(firstMeaning == null){
			return examples;
		}
		JSONObject subObj;
		if(firstMeaning != null ){
			if (key != null) {
				JSONArray array = firstMeaning.optJSONArray(key);
				if (array != null && array.length() > 0) {
					for(int i = 0; i < array.length(); i++){
						try {
							subObj = array.getJSONObject(i);
							if (subObj != null) {
								JSONArray sentences = subObj.optJSONArray(examplesKey);
								if (sentences != null) {
									ArrayList<String> exampleTexts = new ArrayList<String>();
									for(int j = 0; j < sentences.length(); j++){
										exampleTexts.add(sentences.optString(j));
									}
									examples.put(i, exampleTexts);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return examples;
	}

	/**
	 * Unlike parseExamples, every object entry gets its index as a key, even when parseThumbnail
	 * returns an empty map for it.
	 */
	public static ArrayMap<Integer, HashMap<String, String>> parseImages(JSONObject obj, String key) {
		ArrayMap<Integer, HashMap<String, String>> images = new ArrayMap<Integer, HashMap<String, String>>();
		JSONObject firstMeaning = firstObject(obj,meaningsKey);
		if(firstMeaning == null){
			return images;
		}
		JSONObject subObj;
		if(firstMeaning != null ){
			if (key != null) {
				JSONArray array = firstMeaning.optJSONArray(key);
				if (array != null && array.length() > 0) {
					for(int i = 0; i < array.length(); i++){
						try {
							subObj = array.getJSONObject(i);
							if (subObj != null) {
								images.put(i, parseThumbnail(subObj,imageKey));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return images;
	}

	/**
	 * Missing fields become empty strings through optString. getJSONObject throws when the key
	 * object or its thumbnail is missing, and the catch returns whatever was gathered. No image
	 * object gives an empty map; no thumbnail gives the six main entries without the three
	 * samll-prefixed ones.
	 */
	public static HashMap<String,String> parseThumbnail(JSONObject obj, String key){
		HashMap<String,String> img = new HashMap<String,String>();
		JSONObject subObj;
		if(obj == null){
			return img; 
		}
		if(obj != null){
			if(key != null){
				try {
					subObj = obj.getJSONObject(key);
					if(subObj != null){
						img.put("webSearchUrl", subObj.optString("webSearchUrl"));
						img.put("headLine", subObj.optString("headLine"));
						img.put("contentUrl", subObj.optString("contentUrl"));
						img.put("hostPageUrl", subObj.optString("hostPageUrl"));
						img.put("width", subObj.optString("width"));
						img.put("height", subObj.optString("height"));
						JSONObject thumbnail;
						thumbnail = subObj.getJSONObject("thumbnail");
						if(thumbnail != null) {
							img.put("samllContentUrl", thumbnail.optString("contentUrl"));
							img.put("samllWidth", thumbnail.optString("width"));
							img.put("samllHeight", thumbnail.optString("height"));
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
		return img;
	}
}

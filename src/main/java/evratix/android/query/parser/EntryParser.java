/*
 * Converts one dictionary entry, given as a JSON object, into a Category. parseEntry walks the
 * entry's rich-definition array and routes each item by its domain list: items whose first domain
 * is "idiom" go to parseIdiom, and items with no domain key go to parseSense. Both sub-parsers
 * read each sub-definition's labels through readLabels and branch on the first label, and
 * parseExample builds example sentences from two-fragment arrays. A JSONException is caught per
 * array element, so a malformed item skips only itself. All methods are static and share no state.
 */
package evratix.android.query.parser;

import evratix.android.query.schema.Category;
import evratix.android.query.schema.Example;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.query.schema.Meaning;
import evratix.android.query.schema.Pronunciation;
import evratix.android.query.schema.WordDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryParser {

    /**
     * Always returns a Category named after title, even when parsing fails. It stays empty when
     * entryObject is null or when BingJsonParser.firstObject finds no meanings object under
     * meaningsAltKey.
     */
    public static Category parseEntry(JSONObject entryObject, String title) {
        Category category = new Category();
        category.setName(title);

        if (entryObject == null) {
            return category;
        }

        JSONObject definitionObj = BingJsonParser.firstObject(entryObject, BingJsonParser.meaningsAltKey);

        if (definitionObj == null) {
            return category;
        }

        JSONArray subObjArray = definitionObj.optJSONArray(BingJsonParser.richDefinitionsKey);
        if (subObjArray != null) {
            for (int i = 0; i < subObjArray.length(); i++) {
                // Each item has its own try, so a missing text key in one item is logged and the
                // loop moves on to the next item.
                try {
                    JSONObject subObj = subObjArray.getJSONObject(i);
                    // If the first fragment's text is absent, description stays "", and parseIdiom
                    // returns null for an empty phrase, so that idiom is dropped.
                    String description = "";
                    JSONArray fragmentsArray = subObj.optJSONArray(BingJsonParser.fragmentsKey);
                    if (fragmentsArray != null && fragmentsArray.length() > 0) {
                        description = fragmentsArray.getJSONObject(0).getString(BingJsonParser.textKey);
                    }

                    if (subObj.has(BingJsonParser.domainsKey)) {
                        JSONArray domainArray = subObj.optJSONArray(BingJsonParser.domainsKey);
                        if (domainArray != null && domainArray.length() > 0) {

                            // Only the first domain is checked, and it is lower-cased, so "Idiom"
                            // also matches. Items with any other first domain are ignored and are
                            // not parsed as senses either.
                            switch (domainArray.getString(0).toLowerCase()) {
                                case "idiom":
                                    Meaning meaning = parseIdiom(subObj, description);
                                    if (meaning != null) {
                                        category.addMeaning(meaning);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Items without a domains key are treated as senses, and each one adds a
                        // WordDetail to the entry group.
                        WordDetail wordDetail = parseSense(subObj);
                        if (wordDetail != null) {
                            category.getEntryGroup().addEntry(wordDetail);
                            // The group is only ever switched to expanded here, never back, so a
                            // single sense with US pronunciation text expands the whole group.
                            if (wordDetail.getUsPronunciationText() != null) {
                                category.getEntryGroup().setExpanded(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return category;
    }

    /**
     * Returns a new WordDetail, left empty when there are no sub-definitions. Each sub-definition
     * that has a fragments array and at least one label is dispatched on that first label, and
     * later items add to or overwrite what earlier ones set.
     */
    public static WordDetail parseSense(JSONObject subObj) {
        WordDetail wordDetail = new WordDetail();

        JSONArray subDefArray = subObj.optJSONArray(BingJsonParser.subDefinitionsKey);
        if (subDefArray == null || subDefArray.length() == 0) {
            return wordDetail;
        }

        JSONObject sub;
        for (int i = 0; i < subDefArray.length(); i++) {
            try {
                sub = subDefArray.getJSONObject(i);
                JSONArray fragmentsArray = sub.optJSONArray(BingJsonParser.fragmentsKey);
                if (sub == null || fragmentsArray == null) {
                    continue;
                }

                List<String> domains = readLabels(sub);

                if (domains.size() <= 0) {
                    continue;
                }

                JSONObject labelObj = null;
                // Unlike parseEntry, this match is exact and case-sensitive.
                switch (domains.get(0)) {
                    case "Definition":
                        // Needs exactly two fragments: fragment 0 gives the region and fragment 1
                        // the symbol. For fragments ["A", "B"] the UK pronunciation gets region
                        // "A" and symbol "B". Any other fragment count is ignored.
                        if (fragmentsArray.length() == 2) {
                            Pronunciation ukSpeech = new Pronunciation();
                            ukSpeech.setSymbol(fragmentsArray.optJSONObject(1).getString(BingJsonParser.textKey));
                            ukSpeech.setRegion(fragmentsArray.optJSONObject(0).getString(BingJsonParser.textKey));
                            wordDetail.setUkPronunciation(ukSpeech);
                        }
                        break;
                    // Same layout as "Definition", but it fills the US pronunciation, which
                    // parseEntry checks when it decides whether to expand the group.
                    case "Discriminator":
                        if (fragmentsArray.length() == 2) {
                            Pronunciation usSpeech = new Pronunciation();
                            usSpeech.setSymbol(fragmentsArray.optJSONObject(1).getString(BingJsonParser.textKey));
                            usSpeech.setRegion(fragmentsArray.optJSONObject(0).getString(BingJsonParser.textKey));
                            wordDetail.setUsPronunciation(usSpeech);
                        }
                        break;
                    // The four label cases read only the first fragment's text. If that fragment
                    // is not an object, or has no text key, the JSONException skips the whole
                    // sub-definition.
                    case "GrammarLabels":
                        labelObj = fragmentsArray.getJSONObject(0);
                        if (labelObj != null) {
                            wordDetail.addMeaning(labelObj.getString(BingJsonParser.textKey));
                        }
                        break;
                    case "RegisterLabels":
                        labelObj = fragmentsArray.getJSONObject(0);
                        if (labelObj != null) {
                            wordDetail.addPhrase(labelObj.getString(BingJsonParser.textKey));
                        }
                        break;
                    case "Complements":
                        labelObj = fragmentsArray.getJSONObject(0);
                        if (labelObj != null) {
                            wordDetail.addSentence(labelObj.getString(BingJsonParser.textKey));
                        }
                        break;
                    case "GeographicLabels":
                        labelObj = fragmentsArray.getJSONObject(0);
                        if (labelObj != null) {
                            wordDetail.addForm(labelObj.getString(BingJsonParser.textKey));
                        }
                        break;
                    // The full label list is passed on because parseExample needs the second label
                    // to accept the example.
                    case "Examples":
                        Example example = parseExample(fragmentsArray, domains);
                        if (example != null) {
                            wordDetail.addExample(example);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wordDetail;
    }

    /**
     * Returns null for a null or empty phrase, and otherwise a Meaning that may have no fields
     * set. The word is set only inside the two-fragment "Definition" branch, so a Meaning with no
     * such sub-definition has no word.
     */
    public static Meaning parseIdiom(JSONObject idiomObject, String phrase) {
        if (phrase == null || phrase.isEmpty()) {
            return null;
        }

        Meaning meaning = new Meaning();
        JSONArray subDefArray = idiomObject.optJSONArray(BingJsonParser.subDefinitionsKey);
        if (subDefArray != null && subDefArray.length() > 0) {
            for (int i = 0; i < subDefArray.length(); i++) {
                try {
                    JSONObject sub = subDefArray.getJSONObject(i);
                    if (sub == null) {
                        continue;
                    }

                    JSONArray fragmentsArray = sub.optJSONArray(BingJsonParser.fragmentsKey);
                    // Unlike parseSense, an empty fragments array is skipped here as well.
                    if (fragmentsArray == null || fragmentsArray.length() == 0) {
                        continue;
                    }

                    List<String> domains = readLabels(sub);
                    if (domains.isEmpty()) {
                        continue;
                    }

                    switch (domains.get(0)) {
                        case "Definition":
                            if (fragmentsArray.length() == 2) {
                                // Fragment 1 becomes the part of speech and fragment 0 the
                                // definition, the same positions parseSense uses for symbol and
                                // region. A later "Definition" item overwrites an earlier one.
                                meaning.setPartOfSpeech(fragmentsArray.optJSONObject(1).getString(BingJsonParser.textKey));
                                meaning.setDefinition(fragmentsArray.optJSONObject(0).getString(BingJsonParser.textKey));
                                meaning.setWord(phrase);
                            }
                            break;
                        case "Examples":
                            Example example = parseExample(fragmentsArray, domains);
                            if (example != null) {
                                meaning.addExample(example);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return meaning;
    }

    /**
     * Copies the domains array into a list in its original order. A missing array gives an empty
     * list, which both callers treat as "skip this sub-definition".
     */
    private static List<String> readLabels(JSONObject subObject) {
        List<String> labels = new ArrayList<>();

        JSONArray domainArray = subObject.optJSONArray(BingJsonParser.domainsKey);
        if (domainArray != null) {
            for (int i = 0; i < domainArray.length(); i++) {
                // optString turns a non-string element into its string form.
                labels.add(domainArray.optString(i));
            }
        }

        return labels;
    }

    /**
     * Returns null unless there are at least two labels, the second equals "Sentence" ignoring
     * case, and there are exactly two fragments. It throws JSONException when a fragment lacks the
     * text key, which ends up in the caller's per-item catch.
     */
    private static Example parseExample(JSONArray fragmentsArray, List<String> domains) throws JSONException {
        Example example = null;
        if (domains != null &&
                domains.size() > 1 &&
                domains.get(1).equalsIgnoreCase("Sentence") &&
                fragmentsArray.length() == 2) {
            ExampleDetail exampleDetail = new ExampleDetail();
            // Fragment 0 is stored as the Chinese text and fragment 1 as the English text.
            exampleDetail.setChinese(
                    fragmentsArray.optJSONObject(0).getString(BingJsonParser.textKey));
            exampleDetail.setEnglish(
                    fragmentsArray.optJSONObject(1).getString(BingJsonParser.textKey));
            // The Example is created with "" as its second argument.
            example = new Example(exampleDetail, "");
        }

        return example;
    }
}

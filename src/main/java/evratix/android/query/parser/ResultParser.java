/*
 * Turns a raw JSON response string into an Explanation in a single pass through parseResult. It
 * reads the headword, then the top-level pronunciation array as relations, then each item of the
 * SCN array as a Category. Each Category holds an EntryGroup of senses and a list of idiom
 * meanings. Child node keys are kept as constants, while a few leaf keys such as "V", "B" and "C"
 * are written inline. A null string yields null, whereas any JSONException silently ends parsing
 * and returns whatever was filled in up to that point.
 */
package evratix.android.query.parser;

import evratix.android.query.schema.Category;
import evratix.android.query.schema.Definition;
import evratix.android.query.schema.EntryGroup;
import evratix.android.query.schema.Explanation;
import evratix.android.query.schema.Meaning;
import evratix.android.query.schema.Pronunciation;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.WordDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {

    /**
     * JSON keys of the child nodes read by parseResult. "SEN" is also written as a literal inside
     * the idiom branch.
     */
    private static final String CHILDNODE_SCN = "SCN";
    private static final String CHILDNODE_SEN = "SEN";
    private static final String CHILDNODE_GRA = "GRA";
    private static final String CHILDNODE_DIS = "DIS";
    private static final String CHILDNODE_DEF = "DEF";
    private static final String CHILDNODE_PRO = "PRO";
    private static final String CHILDNODE_REG = "REG";
    private static final String CHILDNODE_IDM = "IDM";
    private static final String CHILDNODE_SC = "SC";
    private static final String CHILDNODE_HW = "HW";
    private static final String CHILDNODE_COM = "COM";

    public static Explanation parseResult(String result) {
        if (result == null) {
            return null;
        }

        Explanation explanation = new Explanation();
        // One try wraps the whole parse. For example, a PRO item without "V" makes getString
        // throw, and everything after it is skipped. Categories already added are kept, while the
        // category being built is lost, because addCategory runs only once that category is
        // complete.
        try {
            JSONObject root = new JSONObject(result);
            if (root != null) {

                JSONObject hwObj = root.optJSONObject(CHILDNODE_HW);
                if (hwObj != null) {
                    Definition definition = new Definition();
                    // A headword object without "DHW" gives an empty source.
                    definition.setSource(hwObj.optString("DHW", ""));
                    explanation.setDefinition(definition);
                }

                JSONArray proArray = root.optJSONArray(CHILDNODE_PRO);
                if (proArray != null) {
                    for (int i = 0; i < proArray.length(); i++) {
                        JSONObject para = proArray.getJSONObject(i);
                        if (para != null) {
                            Relation relation = new Relation();
                            // "V" maps to the target and "C" to the relation type. Both are
                            // required, so a missing key aborts the parse.
                            relation.setTarget(para.getString("V"));
                            relation.setRelationType(para.getString("C"));
                            explanation.addRelation(relation);
                        }

                    }
                }

                JSONArray scnArray = root.optJSONArray(CHILDNODE_SCN);
                if (scnArray != null) {
                    for (int i = 0; i < scnArray.length(); i++) {
                        JSONObject scnObject = scnArray.getJSONObject(i);

                        if (scnObject != null) {
                            Category category = new Category();
                            JSONArray posArray = scnObject.optJSONArray("P");
                            if (posArray != null && posArray.length() > 0) {
                                // Only the first element of "P" names the category, converted with
                                // toString. Without it the category stays unnamed.
                                category.setName(posArray.get(0).toString());
                            }

                            JSONArray senArray = scnObject.optJSONArray(CHILDNODE_SEN);
                            if (senArray != null) {
                                EntryGroup entryGroup = new EntryGroup();

                                // set once any sense carries a discriminator
                                boolean isUkSpeech = false;
                                for (int j = 0; j < senArray.length(); j++) {
                                    JSONObject sense = senArray.getJSONObject(j);
                                    if (sense != null) {
                                        // Every sense object becomes one WordDetail and is added
                                        // even when none of the keys below are present.
                                        WordDetail wordDetail = new WordDetail();

                                        JSONArray graArray = sense.optJSONArray(CHILDNODE_GRA);
                                        if (graArray != null) {
                                            for (int k = 0; k < graArray.length(); k++) {
                                                wordDetail.addMeaning(graArray.optString(k));
                                            }
                                        }

                                        JSONArray regArray = sense.optJSONArray(CHILDNODE_REG);
                                        if (regArray != null) {
                                            for (int k = 0; k < regArray.length(); k++) {
                                                // Register labels are passed through
                                                // FormalityLabels.expandFormalityLabel before being
                                                // stored as phrases. The idiom branch below stores
                                                // them unexpanded.
                                                wordDetail.addPhrase(FormalityLabels.expandFormalityLabel(regArray.optString(k)));
                                            }
                                        }

                                        JSONArray comArray = sense.optJSONArray(CHILDNODE_COM);
                                        if (comArray != null) {
                                            for (int k = 0; k < comArray.length(); k++) {
                                                wordDetail.addSentence(comArray.optString(k));
                                            }
                                        }

                                        // DIS fills the US pronunciation with "B" as the symbol
                                        // and "V" as the region. Missing keys become "".
                                        JSONObject disObj = sense.optJSONObject(CHILDNODE_DIS);
                                        if (disObj != null) {
                                            isUkSpeech = true;

                                            Pronunciation pro = new Pronunciation();
                                            pro.setSymbol(disObj.optString("B", ""));
                                            pro.setRegion(disObj.optString("V", ""));
                                            wordDetail.setUsPronunciation(pro);
                                        }

                                        // DEF fills the UK pronunciation with the same "B"/"V"
                                        // layout. This matches EntryParser, where "Definition"
                                        // means UK and "Discriminator" means US.
                                        JSONObject defObj = sense.optJSONObject(CHILDNODE_DEF);
                                        if (defObj != null) {
                                            Pronunciation pro = new Pronunciation();
                                            pro.setSymbol(defObj.optString("B", ""));
                                            pro.setRegion(defObj.optString("V", ""));
                                            wordDetail.setUkPronunciation(pro);
                                        }

                                        entryGroup.addEntry(wordDetail);

                                    }
                                }

                                // The group is attached even when the SEN array is empty. In that
                                // case it stays unexpanded, because the flag is applied only after
                                // the loop.
                                category.setEntryGroup(entryGroup);
                                entryGroup.setExpanded(isUkSpeech);

                            }

                            // For each idiom item, the word is the first element of that item's
                            // own nested IDM array.
                            JSONArray idmArray = scnObject.optJSONArray(CHILDNODE_IDM);
                            if (idmArray != null) {
                                for (int j = 0; j < idmArray.length(); j++) {
                                    JSONObject idmObject = idmArray.getJSONObject(j);
                                    if (idmObject != null) {
                                        Meaning meaning = new Meaning();
                                        JSONArray idmWrdArray = idmObject.optJSONArray(CHILDNODE_IDM);
                                        if (idmWrdArray != null && idmWrdArray.length() > 0) {
                                            meaning.setWord(idmWrdArray.get(0).toString());
                                        }

                                        JSONArray scArray = idmObject.optJSONArray(CHILDNODE_SC);
                                        if (scArray != null && scArray.length() > 0) {
                                            // Only the first SC object and its first SEN object
                                            // are read. Any further ones are ignored.
                                            JSONObject scObject = scArray.getJSONObject(0);
                                            JSONArray scSenArray = scObject.optJSONArray("SEN");
                                            if (scSenArray != null && scSenArray.length() > 0) {
                                                JSONObject senObject = scSenArray.getJSONObject(0);
                                                if (senObject != null) {
                                                    JSONObject senDefObj = senObject.optJSONObject(CHILDNODE_DEF);
                                                    if (senDefObj != null) {
                                                        // "B" gives the part of speech and "V" the
                                                        // definition. REG entries here become synonyms
                                                        // rather than phrases.
                                                        meaning.setPartOfSpeech(senDefObj.optString("B", ""));
                                                        meaning.setDefinition(senDefObj.optString("V", ""));
                                                    }

                                                    JSONArray senRegArray = senObject.optJSONArray(CHILDNODE_REG);
                                                    if (senRegArray != null) {
                                                        for (int k = 0; k < senRegArray.length(); k++) {
                                                            meaning.addSynonym(senRegArray.optString(k));
                                                        }
                                                    }

                                                }
                                            }

                                        }

                                        // The meaning is added even when no word or definition was
                                        // found.
                                        category.addMeaning(meaning);

                                    }
                                }
                            }

                            explanation.addCategory(category);
                        }

                    }
                }

            }
        } catch (JSONException e) {
        }

        // Returns the possibly partial Explanation, including after a caught JSONException.
        return explanation;
    }
}

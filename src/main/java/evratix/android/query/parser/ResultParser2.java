/*
 * Turns a dictionary lookup JSON string into a QueryResponse. parseResult gets the word entry and
 * the list of meaning groups from BingJsonParser. It routes each group to one of the private
 * helpers by the description and the name of that group's first part-of-speech entry, and gathers
 * their output in local lists. After the loop those lists are attached to the WebResult, and the
 * WebResult, the explanation and the synonym groups are attached to the response. The helpers
 * share no state: each reads one meaning-group object and builds schema objects from the strings
 * BingJsonParser extracts.
 */
package evratix.android.query.parser;

import android.support.v4.util.ArrayMap;

import evratix.android.query.schema.Definition;
import evratix.android.query.schema.Explanation;
import evratix.android.query.schema.Item;
import evratix.android.query.schema.Link;
import evratix.android.query.schema.Phrase;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.Synonym;
import evratix.android.query.schema.SynonymGroup;
import evratix.android.query.schema.Tag;
import evratix.android.query.schema.WebResult;
import evratix.android.query.schema.WordGroup;
import evratix.android.query.schema.WordInfo;
import evratix.android.query.schema.ExampleDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser2 {


    /**
     * The query text is always set. When jsonStr is null no other setter runs and the response is
     * returned as constructed. Otherwise each meaning group may match one case of the description
     * switch and, separately, one case of the name switch, so a single group can feed two
     * sections. A JSONException inside one group abandons only that group's remaining steps.
     * Results already collected from it and from other groups are kept.
     */
    public static QueryResponse parseResult(String jsonStr, String queryWord) {
        QueryResponse response = new QueryResponse();
        response.setQueryText(queryWord);

        ArrayList<Phrase> phraseGroups = new ArrayList<>();
        ArrayList<Relation> relations = new ArrayList<>();
        ArrayList<SenseGroup> definitions = new ArrayList<>();
        ArrayList<SenseGroup> examples = new ArrayList<>();//english-english
        ArrayList<SenseGroup> explanations = new ArrayList<>(); //bilingual
        ArrayList<SynonymGroup> groups = new ArrayList<>();
        ArrayList<WordInfo> wordInfos = new ArrayList<>();//perhaps images
        ArrayList<WordGroup> wordGroups = new ArrayList<>();
        // Assigned only inside the non-null branch, from parseWordEntry, before any section writes
        // phrase definitions or tags into it.
        WebResult webResult;//web definition

        if (jsonStr != null) {
            webResult = BingJsonParser.parseWordEntry(jsonStr, queryWord);
            JSONArray mgs = BingJsonParser.getMeaningGroups(jsonStr);
            Explanation explanation = null;

            for (int i = 0; i < mgs.length(); i++) {
                try {
                    JSONObject meaningGroup = mgs.optJSONObject(i);
                    if (meaningGroup != null) {
                        JSONArray meanings = meaningGroup.optJSONArray(BingJsonParser.partsOfSpeechKey);
                        if (meanings != null && meanings.length() > 0) {
                            // Only the first part-of-speech entry decides the routing.
                            // getJSONObject throws for an element that is not an object, and the
                            // catch at the end of the loop body then skips the rest of this group.
                            JSONObject firstPartOfSpeech = meanings.getJSONObject(0);
                            if (firstPartOfSpeech != null) {
                                String desc = firstPartOfSpeech.optString(BingJsonParser.descriptionKey);
                                String pos = firstPartOfSpeech.optString(BingJsonParser.nameKey);

                                // desc and pos come from optString, so a missing key yields a
                                // value that matches none of the case labels, and the group is
                                // ignored by that switch.
                                switch (desc) {
                                    case "快速释义":
                                        // The definition section stores the part of speech
                                        // abbreviated through PartOfSpeechMapper, while every
                                        // other section receives the raw name.
                                        SenseGroup def = parseDefinitionSection(meaningGroup, PartOfSpeechMapper.toPosAbbreviation(pos));
                                        if (def != null) {
                                            definitions.add(def);
                                        }
                                        break;
                                    case "英汉":
                                    case "汉英":
                                        SenseGroup explanationGroup = parseWebSection(meaningGroup, pos);
                                        if (explanationGroup != null) {
                                            explanations.add(explanationGroup);
                                        }
                                        break;
                                    case "英英":
                                    case "汉汉":
                                        SenseGroup exampleGroup = parseWebSection(meaningGroup, pos);
                                        if (exampleGroup != null) {
                                            examples.add(exampleGroup);
                                        }
                                        break;
                                    case "搭配":
                                        WordGroup wg = parseVariants(meaningGroup, pos);
                                        if (wg != null)
                                            wordGroups.add(wg);
                                        break;
                                    case "发音":
                                        Relation relation = parsePhonetic(meaningGroup, pos);
                                        if (relation != null)
                                            relations.add(relation);
                                        break;
                                    case "词组":
                                        //词组
                                        ArrayList<Definition> phraseDefinitions = parseCategories(meaningGroup);
                                        // Each phrase group replaces the phrase definitions set by
                                        // an earlier one instead of appending to them.
                                        if (phraseDefinitions != null)
                                            webResult.setPhraseDefinitions(phraseDefinitions);
                                        break;
                                    case "分类词典":
                                        Phrase grp = parsePronunciation(meaningGroup, pos);
                                        if (grp != null) {
                                            phraseGroups.add(grp);
                                        }
                                        break;
                                    case "权威英汉双解":
                                        // The explanation is created lazily on the first
                                        // authoritative group and stays null when none appears.
                                        // Each later authoritative group adds one more parsed
                                        // entry to the same object.
                                        if (explanation == null) {
                                            explanation = new Explanation();
                                            explanation.setText(queryWord);
                                        }
                                        explanation.addRelation(EntryParser.parseEntry(meaningGroup, pos));
                                        break;
                                    case "权威英汉双解发音":
                                        // Merges with relations already collected, including ones
                                        // from earlier pronunciation groups. The first relation
                                        // whose type matches case-insensitively takes the new
                                        // target when its own is null or differs, and at most one
                                        // relation is updated. If no type matches, the new
                                        // relation is appended. For example, an earlier type US
                                        // with target x followed by type us with target y leaves a
                                        // single relation targeting y.
                                        Relation phoneticRelation = parsePhonetic(meaningGroup, pos);
                                        if (phoneticRelation != null) {
                                            boolean found = false;
                                            for (Relation collected : relations) {
                                                if (collected.getRelationType().equalsIgnoreCase(phoneticRelation.getRelationType())) {
                                                    if (collected.getTarget() == null || !collected.getTarget().equalsIgnoreCase(phoneticRelation.getTarget())) {
                                                        collected.setTarget(phoneticRelation.getTarget());
                                                    }
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                relations.add(phoneticRelation);
                                            }
                                        }
                                        break;
                                    case "例句":
                                        if (mgs != null) {
                                            // Each example-sentence group replaces the details set
                                            // by a previous one.
                                            ArrayList<ExampleDetail> samples = parseTranslations(meaningGroup);
                                            response.setDetails(samples);
                                        }
                                        break;
                                    case "提示":
                                        SynonymGroup synonymGroup = parseSentences(meaningGroup, pos);
                                        if (synonymGroup != null) {
                                            groups.add(synonymGroup);
                                        }
                                        break;
                                    case "图片":
                                        //perhaps images
                                        ArrayList<WordInfo> infos = parseImages(meaningGroup, BingJsonParser.synonymsKey);
                                        if (infos != null) {
                                            wordInfos.addAll(infos);
                                        }
                                        break;
                                }

                                // Second routing pass, keyed on the entry's name rather than its
                                // description, so it also runs for groups already handled above.
                                switch (pos) {
                                    case "翻译":
                                        // The header keeps the last translation group that yields
                                        // exactly two fragments. parseKeyValue returns null for
                                        // any other count, and the header is then left as it was.
                                        Link link = parseKeyValue(meaningGroup);
                                        if (link != null) {
                                            response.setHeader(link);
                                        }
                                        break;
                                    case "变形":
                                        if (webResult != null) {
                                            // Tags from a later inflection group overwrite those
                                            // of an earlier one.
                                            webResult.setTags(parseAttributes(meaningGroup));
                                        }
                                        break;
                                }
                            }
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            //translation
            if (definitions.size() == 0) {
                SenseGroup translationGroup = new SenseGroup();
                Sense translationSense = new Sense();
                if (response.getHeader() != null) {
                    translationSense.setText("【翻译】 " + MessageXmlParser.cleanMessageMarkup(response.getHeader().getUrl()));
                    translationGroup.addSense(translationSense);
                    definitions.add(0, translationGroup);
                }
            }

            // The lists are passed even when empty, so sections that never appeared arrive as
            // empty lists rather than nulls.
            webResult.setPhraseGroups(phraseGroups);
            webResult.setRelations(relations);
            webResult.setDefinitions(definitions);
            webResult.setExamples(examples);
            webResult.setExplanations(explanations);
            webResult.setWordGroups(wordGroups);
            webResult.setWordInfos(wordInfos);

            response.setExplanation(explanation);
            response.setGroups(groups);
            response.setWebResult(webResult);
        }
        return response;
    }

    /**
     * Keeps only entries of exactly four strings, mapping positions 0, 2 and 3 to English, Chinese
     * and audio URL; position 1 is not read. Entries of any other length are dropped, and a null
     * map yields an empty list.
     */
    private static ArrayList<ExampleDetail> parseTranslations(JSONObject o) {
        ArrayList<ExampleDetail> feedback = new ArrayList<>();
        ArrayMap<Integer, ArrayList<String>> result = BingJsonParser.parseExamples(o, BingJsonParser.richDefinitionsKey);
        if (result != null) {
            for (Map.Entry<Integer, ArrayList<String>> en : result.entrySet()) {
                if (en.getValue().size() == 4) {
                    ExampleDetail detail = new ExampleDetail();
                    detail.setEnglish(en.getValue().get(0));
                    detail.setChinese(en.getValue().get(2));
                    detail.setAudioUrl(en.getValue().get(3));
                    feedback.add(detail);
                }
            }
        }
        return feedback;
    }

    /**
     * Builds one synonym per two-string entry, with position 0 as the meaning and position 1 as
     * the word list. Synonyms and title are set only when BingJsonParser returned a map, but the
     * group object is returned either way.
     */
    private static SynonymGroup parseSentences(JSONObject o, String name) {
        SynonymGroup group = new SynonymGroup();
        ArrayList<Synonym> synonyms = new ArrayList<>();
        ArrayMap<Integer, ArrayList<String>> result = BingJsonParser.parseExamples(o, BingJsonParser.richDefinitionsKey);
        if (result != null) {
            for (Map.Entry<Integer, ArrayList<String>> en : result.entrySet()) {
                if (en.getValue().size() == 2) {
                    Synonym synonym = new Synonym();
                    synonym.setMeaning(en.getValue().get(0));
                    // Joined alternatives are made readable, e.g. big$$large becomes big; large.
                    synonym.setWord(en.getValue().get(1).replace("$$", "; "));
                    synonyms.add(synonym);
                }
            }
            group.setSynonyms(synonyms);
            group.setTitle(name);
        }
        return group;
    }

    /**
     * Each two-string entry becomes a Definition with position 0 as its source and position 1 as
     * its text; entries of other lengths are dropped.
     */
    private static ArrayList<Definition> parseCategories(JSONObject o) {
        ArrayList<Definition> definitions = new ArrayList<>();
        ArrayMap<Integer, ArrayList<String>> result = BingJsonParser.parseExamples(o, BingJsonParser.richDefinitionsKey);
        if (result != null) {
            for (Map.Entry<Integer, ArrayList<String>> en : result.entrySet()) {
                if (en.getValue().size() == 2) {
                    Definition definition = new Definition();
                    definition.setText(en.getValue().get(1));
                    definition.setSource(en.getValue().get(0));
                    definitions.add(definition);
                }
            }
        }
        return definitions;
    }

    /**
     * Exactly two text fragments are required, read as the text followed by the value stored in
     * the url field. That url is what parseResult later shows as the fallback translation.
     */
    private static Link parseKeyValue(JSONObject o) {
        ArrayList<String> result = BingJsonParser.parseFragments(o, BingJsonParser.textKey);
        if (result != null && result.size() == 2) {
            Link link = new Link();
            link.setText(result.get(0));
            link.setUrl(result.get(1));
            return link;
        }
        return null;
    }

    /**
     * Every fragment string becomes one Item key, in fragment order. Items are set only when at
     * least one fragment exists, and the name is the raw part-of-speech name.
     */
    private static WordGroup parseVariants(JSONObject o, String pos) {
        WordGroup wordGroup = new WordGroup();
        ArrayList<Item> items = new ArrayList<>();
        ArrayList<String> result = BingJsonParser.parseFragments(o, BingJsonParser.textKey);
        if (result != null && result.size() > 0) {
            for (String it : result) {
                Item item = new Item();
                item.setKey(it);
                items.add(item);
            }
            wordGroup.setItems(items);
        }
        if (pos != null) {
            wordGroup.setName(pos);
        }
        return wordGroup;
    }

    /**
     * Each fragment is split into a label and a value on an ASCII colon, falling back to a
     * full-width colon only when no ASCII colon is present.
     */
    private static ArrayList<Tag> parseAttributes(JSONObject o) {
        ArrayList<Tag> attributes = new ArrayList<>();
        ArrayList<String> result = BingJsonParser.parseFragments(o, BingJsonParser.textKey);
        if (result != null) {
            for (String s : result) {
                String[] crr = null;
                if (s.contains(":")) {
                    crr = s.split(":");
                } else if (s.contains("：")) {
                    crr = s.split("：");
                }
                // Exactly two parts are required. past:went gives label past and value went, while
                // a:b:c is skipped with three parts. past: is skipped too, because split drops the
                // trailing empty part and leaves one.
                if (crr != null && crr.length == 2) {
                    Tag tag = new Tag();
                    tag.setLabel(crr[0]);
                    tag.setValue(crr[1]);
                    attributes.add(tag);
                }
            }
        }
        return attributes;
    }

    /**
     * Reads the first object under meaningsAltKey and turns each rich-definition child into one
     * Sense. The group's part of speech is always set, even when no senses are found.
     */
    private static SenseGroup parseWebSection(JSONObject o, String pos) {
        SenseGroup group = new SenseGroup();
        group.setPartOfSpeech(pos);
        boolean paraphrase = false;
        if (pos.equalsIgnoreCase("网络")) {
            paraphrase = true;
        }
        ArrayList<Sense> senses = new ArrayList<>();
        JSONObject scpr = BingJsonParser.firstObject(o, BingJsonParser.meaningsAltKey);
        if (scpr != null) {
            JSONArray frags = scpr.optJSONArray(BingJsonParser.richDefinitionsKey);
            if (frags != null) {
                for (int j = 0; j < frags.length(); j++) {
                    try {
                        JSONObject child = frags.getJSONObject(j);
                        if (child != null) {
                            Sense sense = new Sense();
                            // Concatenates the text of every fragment into one sense text. A
                            // missing fragments array or text key throws, and only this child is
                            // skipped.
                            JSONArray fragments = child.getJSONArray(BingJsonParser.fragmentsKey);
                            if (fragments != null) {
                                String str = "";
                                for (int k = 0; k < fragments.length(); k++) {
                                    JSONObject obj = fragments.getJSONObject(k);
                                    str += obj.getString(BingJsonParser.textKey);
                                }
                                sense.setText(str);
                            }

                            // For the web section, named 网络, the first example string becomes a
                            // source label. If that array is missing the throw happens before
                            // senses.add, so the whole sense is dropped.
                            if (paraphrase) {
                                JSONArray labels = child.getJSONArray(BingJsonParser.examplesKey);
                                if (labels != null && labels.length() > 0) {
                                    sense.setLabel("网页来源: " + labels.getString(0));
                                }
                            }

                            senses.add(sense);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Senses are set only when at least one was built, so an empty section leaves the group's
        // senses unset.
        if (senses.size() > 0) {
            group.setSenses(senses);
        }

        return group;
    }

    /**
     * Each text fragment becomes one Sense in order. pos arrives already abbreviated by the caller
     * and is set only when non-null.
     */
    private static SenseGroup parseDefinitionSection(JSONObject o, String pos) {
        SenseGroup group = new SenseGroup();
        ArrayList<Sense> senses = new ArrayList<>();
        ArrayList<String> result = BingJsonParser.parseFragments(o, BingJsonParser.textKey);
        if (result != null && result.size() > 0) {
            for (String it : result) {
                Sense sense = new Sense();
                sense.setText(it);
                senses.add(sense);
            }
            group.setSenses(senses);
        }
        if (pos != null) {
            group.setPartOfSpeech(pos);
        }
        return group;
    }

    /**
     * The first text fragment becomes the target and the group name becomes the relation type.
     * That type is what parseResult compares case-insensitively when merging later pronunciation
     * groups.
     */
    private static Relation parsePhonetic(JSONObject o, String pos) {
        Relation relation = new Relation();
        ArrayList<String> result = BingJsonParser.parseFragments(o, BingJsonParser.textKey);
        if (result != null && result.size() > 0) {
            relation.setTarget(result.get(0));
        }
        if (pos != null) {
            relation.setRelationType(pos);
        }
        return relation;
    }

    /**
     * From the first object under meaningsKey, the names in the synonyms array are stored as
     * sentences and the names in the antonyms array as tags. The group name becomes the text.
     */
    private static Phrase parsePronunciation(JSONObject o, String pos) {
        Phrase grp = new Phrase();
        JSONObject scpr = BingJsonParser.firstObject(o, BingJsonParser.meaningsKey);
        if (scpr != null) {
            ArrayList<String> synonyms = BingJsonParser.parseStringArray(scpr, BingJsonParser.synonymsKey, BingJsonParser.nameKey);
            grp.setSentences(synonyms);
            ArrayList<String> antonyms = BingJsonParser.parseStringArray(scpr, BingJsonParser.antonymsKey, BingJsonParser.nameKey);
            grp.setTags(antonyms);
        }
        if (pos != null) {
            grp.setText(pos);
        }
        return grp;
    }

    /**
     * Maps each image record's fields onto WordInfo. Search URL, host page, headline and content
     * URL go to word, phonetic, meaning and example. The full width and height go to the start and
     * end offsets, and the small image URL, width and height go to source, rank and count.
     */
    private static ArrayList<WordInfo> parseImages(JSONObject o, String pos) {
        ArrayMap<Integer, HashMap<String, String>> result = BingJsonParser.parseImages(o, pos);
        ArrayList<WordInfo> infos = new ArrayList<>();
        if (result != null) {
            for (Map.Entry<Integer, HashMap<String, String>> it : result.entrySet()) {
                // Empty maps are skipped. A non-empty map whose width, height, samllWidth or
                // samllHeight value is missing or not numeric is skipped as well.
                if (it.getValue().size() > 0) {
                    // infos.add comes last, so a parse failure part way through leaves nothing of
                    // that record in the list.
                    try {
                        WordInfo info = new WordInfo();
                        info.setWord(it.getValue().get("webSearchUrl"));
                        info.setPhonetic(it.getValue().get("hostPageUrl"));
                        info.setMeaning(it.getValue().get("headLine"));
                        info.setExample(it.getValue().get("contentUrl"));
                        info.setStartOffset(Integer.parseInt(it.getValue().get("width")));
                        info.setEndOffset(Integer.parseInt(it.getValue().get("height")));
                        info.setSource(it.getValue().get("samllContentUrl"));
                        info.setRank(Integer.parseInt(it.getValue().get("samllWidth")));
                        info.setCount(Integer.parseInt(it.getValue().get("samllHeight")));
                        infos.add(info);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return infos;
    }
}

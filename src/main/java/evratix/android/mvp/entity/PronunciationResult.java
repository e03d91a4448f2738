/*
 * Three levels nest: the sentence holds a list of words, and each word holds a list of phonemes,
 * each level with its own score. All scores default to 0 and the lists to null, so a response that
 * lacks a level leaves 0 or null rather than an empty list.
 */
package evratix.android.mvp.entity;

import java.util.List;

/**
 * The pronunciation rating of one read sentence: the sentence score, and per word its score and
 * the score of each of its phonemes (0 to 100).
 */
public class PronunciationResult {
    /**
     * Defaults to false, so an answer without this field reads as unsuccessful.
     */
    private boolean success;
    private int score;
    private List<WordDetailsBean> wordDetails;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<WordDetailsBean> getWordDetails() {
        return wordDetails;
    }

    public void setWordDetails(List<WordDetailsBean> wordDetails) {
        this.wordDetails = wordDetails;
    }

    public static class WordDetailsBean {
        private String word;
        private int pronunciationScore;
        /**
         * The word's pronunciationScore is stored as received; nothing here derives it from these
         * phoneme scores.
         */
        private List<PhonemeDetailsBean> phonemeDetails;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getPronunciationScore() {
            return pronunciationScore;
        }

        public void setPronunciationScore(int pronunciationScore) {
            this.pronunciationScore = pronunciationScore;
        }

        public List<PhonemeDetailsBean> getPhonemeDetails() {
            return phonemeDetails;
        }

        public void setPhonemeDetails(List<PhonemeDetailsBean> phonemeDetails) {
            this.phonemeDetails = phonemeDetails;
        }

        public static class PhonemeDetailsBean {
            private String phon;
            private int score;

            public String getPhon() {
                return phon;
            }

            public void setPhon(String phon) {
                this.phon = phon;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }
        }
    }
}

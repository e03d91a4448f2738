/*
 * Holds the string constants for the service: six endpoints built by appending a path name to one
 * shared API base, plus a separator, an audio base address with its query string, and a platform
 * prefix.
 */
package evratix.android.module.wordchallenge.badge;

public class ApiUrls {

    private static final String API_BASE_URL = "https://quiz-api.example/api/";
    /**
     * Each endpoint is the base plus its path, so changing API_BASE_URL moves all six at once.
     */
    public static final String QUESTION_POOL_URL = API_BASE_URL + "QuestionPoolList";
    public static final String GET_QUESTIONS_URL= API_BASE_URL + "GetQuestions";
    public static final String ORAL_EVALUATION_URL = API_BASE_URL + "GetOralEnglishEvaluation";
    public static final String EXAM_RESULT_URL = API_BASE_URL + "ExamResult";
    public static final String RANKING_DATA_URL = API_BASE_URL + "RankingData";
    public static final String USER_FEEDBACK_URL = API_BASE_URL + "UserFeedback";

    public static final String SEPARATOR = "     ";

    public static final String AUDIO_BASE_URL = "https://audio-cdn.example/media/audio/tom/";
    public static final String AUDIO_QUERY_PARAMS = "mkt=zh-CN&form=BDCN23&";

    public static final String ANDROID_PREFIX = "Android.";
}

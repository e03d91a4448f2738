/*
 * Holds the endpoint URLs and request constants used by the networking code. Each API URL is the
 * shared root plus a method name, and SecurityHelper.getMethodNameFromUrl recovers that name from
 * the text after the last slash when a request is signed.
 */
package evratix.android.wordchallenge.utility;

public class APIUtility {
    private static final String rootUrl="http://quiz-backend.example/api/";
    public static final String QuestionsUrl=rootUrl+"GetQuestions";
    public static final String QuestionPoolsUrl=rootUrl+"QuestionPoolList";
    public static final String SubmitResultUrl=rootUrl+"ExamResult";
    public static final String FeedbackUrl=rootUrl+"UserFeedback";
    public static final String RankingDataUrl=rootUrl+"RankingData";
    public static final String SentenceEvaluationUrl=rootUrl+"GetOralEnglishEvaluation";
    public static final String EngkooMediServerUrl="http://media-server.example:8129/en-us/";
    public static final String ClientIDPrefix="Android.";
    public static final String FormCode="mkt=zh-CN&form=BDCN23&";
    public static final String Android2_3_CompableSuffix="     ";
}

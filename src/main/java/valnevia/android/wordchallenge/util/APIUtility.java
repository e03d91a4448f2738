/*
 * Builds each quiz-service endpoint by appending a method name to one shared root, so
 * SecurityHelper can later take that name back off the final URL segment.
 */
package valnevia.android.wordchallenge.util;

public class APIUtility {

	private static final String rootUrl = "http://quiz-api.example/api/";

	public static final String Android2_3_CompableSuffix = "     ";
	public static final String QuestionPoolsUrl = rootUrl+"QuestionPoolList";
	public static final String QuestionsUrl = rootUrl+"GetQuestions";
	public static final String SubmitResultUrl = rootUrl+"ExamResult";
	public static final String FeedbackUrl = rootUrl+"UserFeedback";
	public static final String RankingDataUrl = rootUrl+"RankingData";
}

/*
 * Fetches quiz data from a web API and keeps the state of the round in progress: the question
 * pools, the current question list, the elapsed time and the oral-English results. Requests are
 * built on the calling thread, posted on a new worker thread, and their results are handed back
 * through a Handler, so callbacks arrive on the thread that made the request. Scoring and
 * answer-count methods all read the shared mCurrentQuestionList, so getQuestions must have
 * succeeded before they are called. Exam results and feedback are sent as XML strings queued on
 * PostManager rather than posted directly.
 */
package evratix.android.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import evratix.android.utility.NotificationUtility;
import evratix.android.utility.TimeUtility;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.data.OralEnglish.ServiceRecord;
import evratix.android.wordchallenge.data.OralEnglish.WordEOType;
import evratix.android.wordchallenge.utility.NetworkUtility;
import evratix.android.wordchallenge.utility.PostManager;
import evratix.android.wordchallenge.utility.SecurityHelper;

import zendezo.android.instrumentation.InstrumentationLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class WordChallengeProxy {
	public interface QuestionPoolsCallback {
		public void getQuestionPoolsCompleted(QuestionPools questionPools);
	}

	public interface QuestionsCallback {
		public void getQuestionsCompleted(QuestionsResponse questionsResponse);
	}

	private static WordChallengeProxy _instance = null;

	/**
	 * Sent with every request; only _clientId is rebuilt, in the constructor, from a fixed prefix
	 * and the app's unique id.
	 */
	private String _sessionId = "111";
	private String _clientId = "123456";
	/**
	 * Number of questions asked for by the next getQuestions call: 5 for oral-English pools,
	 * otherwise 20.
	 */
	private int _questionCount = 20;

	private PostManager mPostManager = null;

	public ArrayList<Question> mCurrentQuestionList;

	public QuestionPool mCurrentQuestionPool = new QuestionPool();
	/**
	 * Round duration in seconds, set by callers; getScore and sendExamResult read it through
	 * getElipsedTime.
	 */
	public int mRoundElipsedTime = 0;
	/**
	 * Evaluation results of the current oral-English round. getOralEnglishQuestionFinishCount
	 * counts its entries and getOralEnglishScore averages their scores; getQuestions replaces it
	 * with an empty table for each oral-English round.
	 */
	public Hashtable<String, ServiceRecord> CurrentOralEnglishQuestionListResult = new Hashtable<String, ServiceRecord>();
	public RankingData mRankingData = null;

	public PlayHistory mPlayHistory = null;

	public QuestionPools mQuestionPools = null;

	public boolean RedoMode = false;
	public boolean ReviewMode = false;

	public PlayQuota mPlayQuota = null;

	private Context mContext = null;

	/**
	 * Latest pronunciation score per headword, read by getRankedOralEnglishWord.
	 */
	private Hashtable<String, Integer> mOralWordsHashTable = new Hashtable<String, Integer>();
	private NetworkUtility mNetworkUtility = new NetworkUtility();

	public WordChallengeProxy(Context context) {
		mPostManager = new PostManager(context);
		mRankingData = new RankingData(context);
		mPlayHistory = new PlayHistory(context);
		mQuestionPools = new QuestionPools(context);
		mPlayQuota = new PlayQuota(context);
		mContext = context;

		_clientId = "Android.3.6.0.0."
				+ InstrumentationLogger.getInstance(context).getAppUniqueId();
		Log.i("clientId", _clientId);
	}

	public interface GetSentenceEvaluationCompleteListener {
		public void OnGetSentenceEvaluationComplete(ServiceRecord objRecord);

		public void OnGetSentenceEvaluationError(String strMessage);
	};

	/**
	 * Lazily creates the shared instance; the context passed on the first call is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static WordChallengeProxy getInstance(Context context) {
		if (_instance == null) {
			_instance = new WordChallengeProxy(context);
		}
		return _instance;
	}

	public void getQuestionPools(
			final boolean forceRefresh,
			final QuestionPoolsCallback questionPoolsCallback) {
		final QuestionPoolsResponse response = new QuestionPoolsResponse();
		final QuestionPoolsRequest request = new QuestionPoolsRequest(
				_sessionId, _clientId);

		// A Handler built here belongs to the calling thread, so the worker thread below delivers
		// its result back to that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				questionPoolsCallback.getQuestionPoolsCompleted((QuestionPools) msg.obj);
			}
		};

		// Cached pools are reused only when they were stored on the current date; in that case the
		// callback runs at once, on the calling thread.
		if (!forceRefresh
				&& mQuestionPools.Today.equals(TimeUtility.getCurDateStr())) {
			questionPoolsCallback.getQuestionPoolsCompleted(this.mQuestionPools);
		} else {
			boolean network_ok = checkNetwork();
			if (!network_ok) {
				// With no network the callback receives null after checkNetwork has shown its
				// toast.
				questionPoolsCallback.getQuestionPoolsCompleted(null);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String xml = request.getQuestionPoolsRequestXml();
						String securityKey = SecurityHelper.GenerateSigature(_clientId,
								SecurityHelper.getMethodNameFromUrl("http://quiz-api.example/api/QuestionPoolList"));

						NetworkUtility.PostResult result = mNetworkUtility
								.Post("http://quiz-api.example/api/QuestionPoolList", xml,securityKey);

						if (result.IsSuccess) {
							boolean isParseCorrect = response.parseServiceResponse(result.ResponseString);
							if (isParseCorrect) {
								// The fetched list and today's date are cached together, which
								// makes later calls on the same day take the cached branch.
								mQuestionPools.mPoolList = response.QuestionPoolList;
								mQuestionPools.Today = TimeUtility.getCurDateStr();
								mQuestionPools.SaveToCache();

								Message msg = handler.obtainMessage(0,
										mQuestionPools);
								handler.sendMessage(msg);
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUnknownError("get questions error.");
									}
								});
							}
						}
					}
				}).start();
			}
		}
	}

	public void getQuestions(final QuestionsCallback questionsCallback,
			QuestionPool questionPool) {
		mCurrentQuestionPool = questionPool;
		// Starting an oral-English round clears both the per-question results and the per-word
		// scores from any earlier round.
		if ("QPT_OralEnglish".equals(questionPool.QPType)) {
			CurrentOralEnglishQuestionListResult = new Hashtable<String, ServiceRecord>();
			_questionCount = 5;
			mOralWordsHashTable = new Hashtable<String, Integer>();
		} else {
			_questionCount = 20;
		}

		final QuestionsRequest request = new QuestionsRequest(_sessionId,
				_clientId, String.valueOf(this._questionCount),
				mCurrentQuestionPool.Name);

		final QuestionsResponse response = new QuestionsResponse();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				questionsCallback.getQuestionsCompleted((QuestionsResponse) msg.obj);
			}
		};

		boolean network_ok = checkNetwork();
		// The callback can receive null here, and the request thread below still starts.
		if (!network_ok)
			questionsCallback.getQuestionsCompleted(null);

		Thread thread = new Thread() {
			@Override
			public void run() {
				String xml = request.getRequestXml();
				String securityKey = SecurityHelper.GenerateSigature(_clientId,
						SecurityHelper.getMethodNameFromUrl("http://quiz-api.example/api/GetQuestions"));

				NetworkUtility.PostResult result = mNetworkUtility.Post(
						"http://quiz-api.example/api/GetQuestions",xml,securityKey);

				if (result.IsSuccess) {
					boolean isParseCorrect = response.parseServiceResponse(result.ResponseString);
					if (isParseCorrect) {
						// Choices inside each question are reordered; the order of the questions
						// themselves is unchanged.
						response.QuestionList = SuffleQuestionsList(response.QuestionList);
						mCurrentQuestionList = response.QuestionList;

						// A successful fetch always leaves redo mode, whatever the previous round
						// was.
						RedoMode = false;

						Message msg = handler.obtainMessage(0, response);
						handler.sendMessage(msg);
					} else {
						// A parse failure is reported to the callback as a null response, as is a
						// failed post further down.
						handler.sendMessage(handler.obtainMessage(0, null));
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUnknownError("get questions error.");
							}
						});
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0, null));
				}
			}
		};
		thread.start();
	}

	/**
	 * Moves a random remaining choice into a new list until the old one is empty, which gives each
	 * order the same chance. For choices A, B, C, picking indexes 1, 1, 0 yields B, C, A. The
	 * original Choices lists are emptied and then replaced.
	 */
	private ArrayList<Question> SuffleQuestionsList(
			ArrayList<Question> questionList) {
		Random rand = new Random();
		for (int i = 0; i < questionList.size(); i++) {
			ArrayList<Choice> choices = new ArrayList<Choice>();
			while (questionList.get(i).Choices.size() > 0) {
				int index = rand.nextInt(questionList.get(i).Choices.size());
				choices.add(questionList.get(i).Choices.get(index));
				questionList.get(i).Choices.remove(index);
			}
			questionList.get(i).Choices = choices;
		}
		return questionList;
	}

	public void SuffleQuestionsList() {
		mCurrentQuestionList = SuffleQuestionsList(mCurrentQuestionList);
	}

	public ArrayList<Question> getQuestionList() {
		if (mCurrentQuestionList != null)
			return mCurrentQuestionList;
		else
			return null;
	}

	/**
	 * Needs mCurrentQuestionList to be set, because getUserAnswerXml walks it; the score and time
	 * are read when the message is built.
	 */
	public void sendExamResult() {
		String postData = "<Message><SessionID>"
				+ this._sessionId
				+ "</SessionID><ClientID>"
				+ this._clientId
				+ "</ClientID><FuncName>ExamResult</FuncName><Paras><QuestionPool>"
				+ mCurrentQuestionPool.Alias + "</QuestionPool><Score>"
				+ getScore() + "</Score><TimeUsed>" + getElipsedTime()
				+ "</TimeUsed>" + getUserAnswerXml() + "</Paras></Message>     ";

		mPostManager.addRequest(postData);
	}

	/**
	 * Reports every choice of every question with its UserChecked flag, not only the checked ones.
	 */
	private String getUserAnswerXml() {
		String xml = "<Answers>";
		for (Question question : mCurrentQuestionList) {
			xml = xml + "<Answer><QuestionID>" + question.Id
					+ "</QuestionID><Choices>";

			for (Choice choice : question.Choices) {
				xml = xml + "<AnswerChoice><ID>" + choice.Id
						+ "</ID><UserAnswer>" + choice.UserChecked
						+ "</UserAnswer></AnswerChoice>";
			}

			xml = xml + "</Choices></Answer>";
		}

		xml = xml + "</Answers>";
		return xml;
	}

	public void sendUserFeedback(String questionNumber) {
		String postData = "<Message><SessionID>"
				+ this._sessionId
				+ "</SessionID><ClientID>"
				+ this._clientId
				+ "</ClientID><FuncName>UserFeedback</FuncName>"
				+ "<Paras>"
				+ "<Feedbacks>"
				+ "<Feedback>"
				+ "<QuestionID>"
				+ questionNumber
				+ "</QuestionID>"
				+ "</Feedback>"
				+ "</Feedbacks>"
				+ "</Paras>"
				+ "</Message>     ";

		mPostManager.addRequest(postData);
	}

	// Rounds finished in under 10 seconds score nothing.
	public int getScore() {
		int i;
		if (this.getElipsedTime() < 10)
			i = 0;
		else {
			i = this.getCorrectQuestions();
			// The expression divides by 50.0, so the work is done in double before truncating.
			// With 15 correct answers in 100 seconds: 15 * ((60 - 100 + 500) / 50.0) = 15 * 9.2 =
			// 138.
			double s = i * ((i * 4 - this.getElipsedTime() + 500) / 50.0);
			i = (int) s;
		}
		return i;
	}

	public void getSentenceEvaluation(final String SentenceID, final String WavBase64String,
			final GetSentenceEvaluationCompleteListener getSentenceEvaluationCompleteListener) {
		final SentenceEvaluationRequest request = new SentenceEvaluationRequest(
				_sessionId, _clientId, WavBase64String, SentenceID);

		final SentenceEvaluationResponse response = new SentenceEvaluationResponse();

		// Message 0 carries the ServiceRecord in obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what == 1 marks a response that could not be parsed
				if (msg == null || msg.what == 1)
					getSentenceEvaluationCompleteListener.OnGetSentenceEvaluationError("Sentence Evaluation ResultParse Error");
				else
					getSentenceEvaluationCompleteListener.OnGetSentenceEvaluationComplete((ServiceRecord) msg.obj);
			}
		};

		boolean network_ok = checkNetwork();
		// The error listener fires here, and the evaluation request is still sent afterwards.
		if (!network_ok)
			getSentenceEvaluationCompleteListener.OnGetSentenceEvaluationError(
					mContext.getResources().getString(R.string.NoNetworkError));

		Thread thread = new Thread() {
			@Override
			public void run() {
				String xml = request.getRequestXml();
				String securityKey = SecurityHelper.GenerateSigature(_clientId,
						SecurityHelper.getMethodNameFromUrl("http://quiz-api.example/api/GetOralEnglishEvaluation"));
				NetworkUtility.PostResult result = mNetworkUtility.Post(
						"http://quiz-api.example/api/GetOralEnglishEvaluation", xml,securityKey);

				if (result.IsSuccess) {
					boolean isParseCorrect = response.parseServiceResponse(result.ResponseString);
					Message msg = null;
					if (isParseCorrect) {
						msg = handler.obtainMessage(0, response.mServiceRecord);
					} else {
						msg = handler.obtainMessage(1);
					}
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Boundaries are exclusive at the top: 29 is Bad, 30 to 59 are Good, and 60 or more is
	 * Perfect.
	 */
	public static WordEOType getPronuciationLevel(int score) {
		if (score < 30)
			return WordEOType.Bad;
		else if (score < 60)
			return WordEOType.Good;
		else
			return WordEOType.Perfect;
	}

	/**
	 * Divides by the number of questions rather than by the number of results, so unanswered
	 * questions count as zero. With scores 80, 60 and 70 in a 5-question round: 210 / 5 = 42.
	 */
	public int getOralEnglishScore() {
		double score = 0;
		Iterator<ServiceRecord> iter = CurrentOralEnglishQuestionListResult
				.values().iterator();
		while (iter.hasNext()) {
			score = score
					+ iter.next().EvaluationOutcome.PronunciationScore;
		}
		score = score / this.mCurrentQuestionList.size();
		return (int) score;
	}

	/**
	 * A question counts as correct only when every choice's UserChecked matches RightAnswer, so a
	 * multi-answer question needs an exact match, and a question with no choices counts as
	 * correct.
	 */
	public int getCorrectQuestions() {
		int correctQuestionCount = 0;
		for (Question question : mCurrentQuestionList) {
			boolean isCorrect = true;
			for (Choice choice : question.Choices) {
				if (choice.RightAnswer != choice.UserChecked) {
					isCorrect = false;
					break;
				}
			}
			if (isCorrect)
				correctQuestionCount++;
		}
		return correctQuestionCount;
	}

	public int getElipsedTime() {
		return mRoundElipsedTime;
	}

	public String getClientId() {
		return _clientId;
	}

	/**
	 * A question counts once as soon as any of its choices is checked, whether or not the answer
	 * is right.
	 */
	public int getQuestionsFinishedCount() {
		int counter = 0;
		for (Question question : mCurrentQuestionList) {
			for (Choice choice : question.Choices) {
				if (choice.UserChecked) {
					counter++;
					break;
				}
			}
		}
		return counter;
	}

	public int getOralEnglishQuestionFinishCount() {
		return CurrentOralEnglishQuestionListResult.size();
	}
	
	/**
	 * Shows the no-network toast itself, so callers only need to act on the returned false.
	 */
	public boolean checkNetwork(){
		if (evratix.android.utility.NetworkUtility.getNetworkType(mContext) == evratix.android.utility.NetworkUtil.NETWORK_NONE) {
			NotificationUtility.showShortToastNotification(mContext.getResources().getString(evratix.android.resources.R.string.NoNetworkError));					
			return false;
		}else{
			return true;
		}
	}

	public void ToastUnknownError(String plusErrorMsg) {
		Toast.makeText(
				mContext,
				"发生未知道错误,请检查您的网络连接."+plusErrorMsg,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * A later score for the same headword replaces the earlier one.
	 */
	public void addOralEnglishWord(String headword, int score) {

		if (mOralWordsHashTable.containsKey(headword))
			mOralWordsHashTable.remove(headword);
		mOralWordsHashTable.put(headword, score);

	}

	// Words longer than three letters, ordered by ascending score.
	public ArrayList<Map.Entry<String, Integer>> getRankedOralEnglishWord() {
		// Insertion sort: each entry goes before the first ranked entry with a strictly greater
		// score, so equal scores keep the table's iteration order. For scores 50, 30, 50 the
		// result is 30, 50, 50.
		ArrayList<Map.Entry<String, Integer>> rankedWords = new ArrayList<Map.Entry<String, Integer>>();
		try {
			Iterator<Map.Entry<String, Integer>> iterator = mOralWordsHashTable
					.entrySet().iterator();
			int counter = 0;
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				// Headwords of three characters or fewer are left out of the ranking.
				if (entry.getKey().length() > 3) {

					counter = counter + 1;
					// The first qualifying entry starts the list; every later one is placed by the
					// scan below.
					if (counter == 1) {
						rankedWords.add(entry);
						continue;
					} else {

						String key = entry.getKey();
						int value = entry.getValue();
						boolean isadded = false;
						int index = 0;
						for (Map.Entry<String, Integer> arrayEntry : rankedWords) {
							if (arrayEntry.getValue() > value) {
								rankedWords.add(index, entry);
								isadded = true;
								break;
							}
							index = index + 1;
						}
						// No ranked entry scored higher, so this one goes at the end.
						if (!isadded) {
							rankedWords.add(entry);
						}

					}
				}
			}
		} catch (Exception e) {

		}
		// If an exception was caught, the entries ranked before it are returned.
		return rankedWords;
	}
}

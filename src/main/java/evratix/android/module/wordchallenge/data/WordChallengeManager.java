/*
 * Process-wide singleton that holds quiz state (pool settings, shuffled questions, time used,
 * speech evaluation results and per-word scores) and runs the network calls for question pools,
 * questions and sentence evaluation. Each call builds an XML body, signs it with RequestSigner,
 * submits it on a new thread and hands the parsed result back through a Handler created on the
 * calling thread. Scoring and counting methods walk the current questions list, so they depend on
 * loadQuestions having delivered one. Exam results and feedback are built as XML strings and
 * passed to ResultUploader.queueResult.
 */
package evratix.android.module.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import evratix.android.module.wordchallenge.data.model.Attempt;
import evratix.android.module.wordchallenge.data.model.Rating;
import evratix.android.module.wordchallenge.badge.RequestSigner;
import evratix.android.module.wordchallenge.badge.ResultSubmitter;
import evratix.android.module.wordchallenge.badge.ResultSubmitter.SubmitResult;
import evratix.android.module.wordchallenge.badge.ResultUploader;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import valnevia.android.analytics.StatsManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

// manage game states.
public class WordChallengeManager {
	/**
	 * Created by the first getInstance call; the Context given then is kept for the process and
	 * later arguments are ignored, which is why RankingLoader can pass null.
	 */
	private static WordChallengeManager instance = null;

	private String sessionId = "111";
	/**
	 * Overwritten in the constructor with a fixed prefix plus the StatsManager guid, then sent as
	 * ClientID in every request.
	 */
	private String clientId = "123456";
	/**
	 * Number of questions requested: loadQuestions sets 5 for QPT_OralEnglish pools and 20
	 * otherwise.
	 */
	private int questionCount = 20;
	private ResultUploader submitter = null;

	public PoolEntry settings = new PoolEntry();
	public ArrayList<QuestionItem> questions;
	public int timeUsed = 0;
	public Hashtable<String, Attempt> evaluationResults = new Hashtable<String, Attempt>();
	public QuestionPool poolCache = null;
	public RankingLoader rankingLoader = null;
	public RecordStore storage = null;
	public boolean loading = false;
	public boolean submitted = false;
	public PlayStats dataStore = null;

	private Context context = null;
	private Hashtable<String, Integer> wordScores = new Hashtable<String, Integer>();
	private ResultSubmitter client = new ResultSubmitter();

	public WordChallengeManager(Context context) {
		submitter = new ResultUploader(context);
		rankingLoader = new RankingLoader(context);
		storage = new RecordStore(context);
		poolCache = new QuestionPool(context);
		dataStore = new PlayStats(context);
		this.context = context;
		// Read channel name to generate the client id.
		clientId = "Android.3.6.0.0"
				+ "." + StatsManager.getInstance(context).getGuid();
		Log.i("clientId", clientId);
	}

	public static WordChallengeManager getInstance(Context context) {
		if (instance == null)
			instance = new WordChallengeManager(context);
		return instance;
	}

	public interface QuestionPoolCallback {
		void onQuestionPool(QuestionPool pool);
	}

	/**
	 * Answers synchronously from poolCache when it is dated today and forceUpdate is false, and
	 * with null at once when there is no network. Otherwise it fetches on a worker thread and
	 * delivers either the updated poolCache or null through the Handler.
	 */
	public void loadQuestionPool(boolean forceUpdate,
			final QuestionPoolCallback callback) {
		final PoolListParser parser = new PoolListParser();
		final PoolListRequest request = new PoolListRequest(sessionId, clientId);

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.onQuestionPool((QuestionPool) msg.obj);
			}
		};

		if (!forceUpdate && poolCache != null && poolCache.date != null) {
			if (poolCache.date.equals(DateUtil.getTodayDate())) {
				callback.onQuestionPool(poolCache);
				return;
			}
		}

		// check network for later request.
		if (!checkNetwork()) {
			callback.onQuestionPool(null);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// make request
				String bodyStr = request.toXml();
				// Make digital signature here.
				final String signature = RequestSigner
						.buildSignature("https://quiz.example/api/QuestionPoolList");
				String authHeader = RequestSigner.buildAuthHeader(clientId,
						signature);
				SubmitResult response = client.submit(
						"https://quiz.example/api/QuestionPoolList", bodyStr, authHeader);
				// parse result.
				if (response.success) {
					if (parser.parse(response.body)) {
						// Stamping today's date and saving lets the next call on the same day
						// return poolCache without a network request.
						poolCache.entries = parser.pools;
						poolCache.date = DateUtil.getTodayDate();
						poolCache.save();
						// get parsed result.
						final Message msg = handler.obtainMessage(0, poolCache);
						handler.sendMessage(msg);
					} else {
					    final Message msg = handler.obtainMessage(0, null);
					    handler.sendMessage(msg);
						showError("get questions error.");
					}
				} else {
					final Message msg = handler.obtainMessage(0, null);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public interface EvaluationCallback {
		void onResult(Attempt result);
		void onError(String err);
	}

	public interface QuestionsCallback {
		void onQuestions(QuestionsParser parser);
	}

	/**
	 * Replaces settings with the chosen pool; an oral English pool also clears earlier evaluation
	 * results and word scores before its 5 questions are requested.
	 */
	public void loadQuestions(final QuestionsCallback callback, PoolEntry pool) {
		settings = pool;
		if ("QPT_OralEnglish".equals(pool.poolType)) {
			evaluationResults = new Hashtable<String, Attempt>();
			questionCount = 5;
			wordScores = new Hashtable<String, Integer>();
		} else {
			questionCount = 20;
		}
		final QuestionsRequest request = new QuestionsRequest(sessionId,
				clientId, String.valueOf(questionCount), settings.name);
		final QuestionsParser parser = new QuestionsParser();

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.onQuestions((QuestionsParser) msg.obj);
			}
		};

		// check network for later request.
		if (!checkNetwork()) {
			callback.onQuestions(null);
		}

		new Thread() {
			@Override
			public void run() {
				// make request
				String bodyStr = request.toXml();
				// Make digital signature here.
				final String signature = RequestSigner
						.buildSignature("https://quiz.example/api/GetQuestions");
				String authHeader = RequestSigner.buildAuthHeader(clientId,
						signature);
				SubmitResult response = client.submit("https://quiz.example/api/GetQuestions",
						bodyStr, authHeader);
				// parse result.
				if (response.success) {
					if (parser.parse(response.body)) {
						// Only the choices inside each question are shuffled before the list is
						// stored in questions and handed to the callback.
						parser.questions = shuffleList(parser.questions);
						questions = parser.questions;
						loading = false; // not loading anymore.
						// get parsed result.
						final Message msg = handler.obtainMessage(0, parser);
						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(0, null));
						showError("get questions error.");
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0, null));
				}
			}
		}.start();
	}

	/**
	 * Rebuilds each question's choice list by repeatedly removing a random element and appending
	 * it to a new list, so choices A, B, C might come out as C, A, B. Question order is unchanged
	 * and the same list object is returned.
	 */
	private ArrayList<QuestionItem> shuffleList(ArrayList<QuestionItem> items) {
		Random rand = new Random();
		for (int i = 0; i < items.size(); i++) {
			ArrayList<Choice> newList = new ArrayList<Choice>();
			while (items.get(i).choices.size() > 0) {
				int next = rand.nextInt(items.get(i).choices.size());
				newList.add(items.get(i).choices.get(next));
				items.get(i).choices.remove(next);
			}
			items.get(i).choices = newList;
		}

		return items;
	}

	public void shuffleQuestions() {
		questions = shuffleList(questions);
	}

	public ArrayList<QuestionItem> getQuestions() {
		return (questions != null) ? questions : null;
	}

	/**
	 * Score and time are read at call time, so timeUsed and every choice's selected flag must be
	 * final before this runs.
	 */
	public void submitExamResult() {
		String resultStr = "<Message><SessionID>" + sessionId + "</SessionID>";
		resultStr += ("<ClientID>" + clientId + "</ClientID>");
		resultStr += "<FuncName>ExamResult</FuncName>";
		resultStr += "<Paras>";
		resultStr += ("<QuestionPool>" + settings.alias + "</QuestionPool>"); // QuestionPool
		resultStr += ("<Score>" + calculateScore() + "</Score>"); // Score
		resultStr += ("<TimeUsed>" + getTimeUsed() + "</TimeUsed>");
		resultStr += buildAnswersXml();
		resultStr += "</Paras>";
		resultStr += "</Message>     ";

		submitter.queueResult(resultStr);
	}

	/**
	 * Sends every choice of each question with its selected flag, not just the picked ones; the
	 * choice's headword is sent as its ID.
	 */
	private String buildAnswersXml() {
		String answers = "<Answers>";
		for (QuestionItem q : this.questions) {
			answers += "<Answer>";
			answers += ("<QuestionID>" + q.questionId + "</QuestionID>");
			answers += "<Choices>";
			for (Choice ch : q.choices) {
				answers += "<AnswerChoice>";
				answers += ("<ID>" + ch.headword + "</ID>");
				answers += ("<UserAnswer>" + ch.selected + "</UserAnswer>");
				answers += "</AnswerChoice>";
			}
			answers += "</Choices>";
			answers += "</Answer>";
		}
		answers += "</Answers>";
		return answers;
	}

	public void submitFeedback(String qid) {
		String feedbackStr = "<Message><SessionID>" + sessionId
				+ "</SessionID><ClientID>" + clientId
				+ "</ClientID><FuncName>UserFeedback</FuncName>";
		feedbackStr += "<Paras><Feedbacks><Feedback><QuestionID>" + qid
				+ "</QuestionID></Feedback></Feedbacks></Paras></Message>     ";

		submitter.queueResult(feedbackStr);
	}

	/**
	 * Under 10 time units the score is 0. Otherwise score = correct * (4 * correct - time + 500) /
	 * 50, truncated: 15 correct in 200 gives 60 - 200 + 500 = 360, level 7.2, and (int)(15 * 7.2)
	 * = 108.
	 */
	public int calculateScore() {
		if (getTimeUsed() < 10)
			return 0;
		// result = count * (4 * count - time + 500) / 50
		int correctCount = countCorrect();
		int score = correctCount * 4 - getTimeUsed() + 500;
		double level = score / 50.0;

		return (int) (correctCount * level);
	}

	/**
	 * Posts one recording and calls onResult with the parsed Attempt, or onError when the reply
	 * cannot be parsed or there is no network; the Attempt is not added to evaluationResults here.
	 */
	public void evaluateSentence(final String guid, final String wavBase64,
			final EvaluationCallback callback) {
		final EvaluationRequest request = new EvaluationRequest(sessionId,
				clientId, wavBase64, guid);
		final EvaluationResultParser parser = new EvaluationResultParser();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
                if (msg.obj == null) {
                    callback.onError("Sentence Evaluation ResultParse Error");
                } else {
                    callback.onResult((Attempt) msg.obj);
                }
			}
		};
		if (!checkNetwork()) {
			callback.onError(context.getResources().getString(R.string.NoNetworkError));
		}

		new Thread() {
			@Override
			public void run() {
				String bodyStr = request.toXml();
				// Make digital signature here.
				final String signature = RequestSigner
						.buildSignature("https://quiz.example/api/GetOralEnglishEvaluation");
				String authHeader = RequestSigner.buildAuthHeader(clientId,
						signature);
				SubmitResult result = client.submit("https://quiz.example/api/GetOralEnglishEvaluation",
						bodyStr, authHeader);
				// parse result.
				if (result.success) {
                    // Starts as a null message so that a failed parse reaches handleMessage as
                    // onError.
                    Message msg = handler.obtainMessage(0, null);
					if (parser.parse(result.body)) {
                        msg = handler.obtainMessage(0, parser.result);
					}
                    handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Below 30 is Bad, 30 to 59 Good, 60 and above Perfect; e.g. 45 returns Good.
	 */
	public static Rating levelForScore(int score) {
		if (score < 30) {
			return Rating.Bad;
		} else if (score < 60) {
			return Rating.Good;
		}
		return Rating.Perfect;
	}

	/**
	 * Divides the summed evaluation scores by the number of questions, not evaluations, so
	 * unevaluated questions count as zero: scores 80 and 60 over 5 questions give 28.
	 */
	public int averageScore() {
		double scoreSum = 0.0;
		for (Attempt a : evaluationResults.values()) {
			scoreSum += a.passage.score;
		}
		return (int) (scoreSum / questions.size());
	}

	/**
	 * A question counts only if every choice's selected flag equals its rightAnswer flag, so
	 * selecting an extra wrong choice or missing a right one fails it; a question with no choices
	 * counts as correct.
	 */
	public int countCorrect() {
		int count = 0;
		for (QuestionItem q : questions) {
			boolean correct = true;
			for (Choice a : q.choices) {
				if (a.rightAnswer != a.selected) {
					correct = false;
					break;
				}
			}
			if (correct) {
				count++;
			}
		}
		return count;
	}

	public int getTimeUsed() {
		return this.timeUsed;
	}

	public String getClientId() {
		return this.clientId;
	}

	/**
	 * Counts questions with at least one selected choice; the break stops each question from
	 * counting twice.
	 */
	public int countAnswered() {
		int count = 0;
		for (QuestionItem q : questions) {
			for (Choice ch : q.choices) {
				if (ch.selected) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	public int countEvaluations() {
		return evaluationResults.size();
	}

	/**
	 * Shows the no-network toast itself, so callers that get false need not show their own
	 * message.
	 */
	public boolean checkNetwork() {
		if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
			ToastUtil.showToast(context.getResources().getString(R.string.NoNetworkError));
			return false;
		}
		return true;
	}

	/**
	 * Prefixes errMsg with a fixed message; any exception from ToastUtil is swallowed, and this is
	 * called from the worker threads above as well as from callers.
	 */
	public void showError(String errMsg) {
		try {
			ToastUtil.showToast("发生未知道错误,请检查您的网络连接." + errMsg);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps only the latest score for each word.
	 */
	public void recordWordScore(String word, int score) {
		if (wordScores.containsKey(word)) {
			wordScores.remove(word);
		}
		wordScores.put(word, score);
	}

	/**
	 * Insertion sort of words longer than three characters by ascending score; a new entry goes
	 * after existing entries with an equal score. E.g. cats 50, apple 80, birds 50 in that
	 * iteration order gives cats, birds, apple.
	 */
	public ArrayList<Map.Entry<String, Integer>> getRankedWords() {
		ArrayList<Map.Entry<String, Integer>> mappingList = new ArrayList<Map.Entry<String, Integer>>();

		try {
			Iterator<Map.Entry<String, Integer>> it = wordScores.entrySet()
					.iterator();
			int size = 0;
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				// Words of three characters or fewer, such as cat, are left out of the ranking.
				if (entry.getKey().length() <= 3) {
					// Ignore those short words.
					continue;
				}

				size++;
				if (size == 1) {
					mappingList.add(entry);
					continue;
				}
				// keep the list sorted by score ascending: the entry goes
				// before the first entry with a larger score.
				String key = entry.getKey();
				int value = entry.getValue();

				boolean added = false;
				int start = 0;
				for (Map.Entry<String, Integer> one : mappingList) {
					if (one.getValue() <= value) {
						start++;
					} else { // this entry is smaller than that one, insert
								// before it
						mappingList.add(start, entry);
						added = true;
						break;
					}
				}
				if (!added) { // this entry is the largest, add to last.
					mappingList.add(entry);
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
		return mappingList;
	}
	
}

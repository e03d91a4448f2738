/*
 * Central game state and server gateway, used as a process-wide singleton. It fetches the
 * question-pool list and the questions of a pool on background threads. Results come back through
 * callbacks that run on the caller's Looper thread via Handlers. It keeps the current question
 * list, whose user answers feed the score, the correct-answer count and the exam-result and
 * feedback messages. Those messages are queued through PostManager rather than sent directly. It
 * also owns the ranking, history, pool and quota helpers, all built from the first context it
 * receives.
 */
package valnevia.android.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentationLogger;

import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import evratix.android.utility.TimeUtility;
import valnevia.android.util.UIString;
import valnevia.android.wordchallenge.util.NetworkUtility;
import valnevia.android.wordchallenge.util.PostManager;
import evratix.android.wordchallenge.utility.SecurityHelper;

import java.util.ArrayList;
import java.util.Random;

public class WordChallengeProxy {
	/**
	 * Created lazily by getInstance. Only the first call's context is used, and later calls ignore
	 * their argument.
	 */
	private static WordChallengeProxy _instance;

	private String _sessionId = "111";
	private String _clientId = "123456";
	/**
	 * Question count sent with every questions request.
	 */
	private int _questionCount = 20; //题数: 默认为20题
	private PostManager mPostManager = null;

	public ArrayList<Question> mCurrentQuestionList; // 当前题列表
	public String mCurrentQuestionPool=""; //当前题库名.
	private NetworkUtility  mNetworkUtility = new NetworkUtility();

	/**
	 * Elapsed time for the round, set from outside; getScore reads it through getElipsedTime.
	 */
	public int mRoundElipsedTime = 0; //客户端计时
	public RankingData mRankingData=null;
	public PlayHistory mPlayHistory=null;
	public QuestionPools mQuestionPools=null;
	public boolean RedoMode=false;
	public boolean ReviewMode=false;
	public PlayQuota mPlayQuota = null;
	
	private Context mContext = null;

	public WordChallengeProxy(Context context) {
		mPostManager = new PostManager(context);
		mRankingData = new RankingData(context);
		mPlayHistory = new PlayHistory(context);
		mQuestionPools = new QuestionPools(context);
		mPlayQuota = new PlayQuota(context);
		mContext = context;
		// Client id is "Android.", the assembly version, a dot and the app's unique id. It is sent
		// in every request and is used to generate the signature.
		_clientId  = "Android." + Const.getAssemblyFormatVersionNumber() + "." + InstrumentationLogger.getInstance(context).getAppUniqueId();
		Log.i("clientId",_clientId);
	}
	public static WordChallengeProxy getInstance(Context context){
		if(_instance ==null){
			_instance =  new WordChallengeProxy(context);
		}
		return _instance;
	}
	
	
	public interface QuestionPoolsCallback {
        void getQuestionPoolsCompleted(QuestionPools pools);
    }
	
	/**
	 * Unless forceRefresh is set, pools already fetched today are returned synchronously. Without
	 * a network the callback gets null at once. Otherwise the list is fetched, stored in
	 * mQuestionPools, saved to its cache and delivered on the caller's thread.
	 */
	public void getQuestionPools(boolean forceRefresh,final QuestionPoolsCallback questionPoolsCallback) {
		final QuestionPoolsResponse response = new QuestionPoolsResponse();	
		final QuestionPoolsRequest request = new QuestionPoolsRequest(_sessionId, _clientId);
		Handler handler = new Handler() {
		    public void handleMessage(android.os.Message msg) {
		    	questionPoolsCallback.getQuestionPoolsCompleted((QuestionPools) msg.obj);
		    }
		};

		// Today on mQuestionPools is set only after a successful fetch here, so this date check
		// acts as a once-a-day refresh.
		if (!forceRefresh && mQuestionPools.Today.equals(TimeUtility.getCurDate()))
		{
			questionPoolsCallback.getQuestionPoolsCompleted(mQuestionPools);
		} else {			
			boolean network_ok = checkNetwork();
			if (!network_ok)
			{
				questionPoolsCallback.getQuestionPoolsCompleted(null);
			}
			else {
				new Thread(new Runnable() {
					public void run() {
						String xml = request.getQuestionPoolsRequestXml();
				        String securityKey = SecurityHelper.GenerateSigature(_clientId, SecurityHelper.getMethodNameFromUrl("http://wordchallenge.example/api/QuestionPoolList"));
						NetworkUtility.PostResult result = mNetworkUtility.Post("http://wordchallenge.example/api/QuestionPoolList", xml, securityKey);
						if (result.IsSuccess){
							boolean isParseCorrect = response.parseServiceResponse(result.ResponseString);
							if (isParseCorrect) {
								mQuestionPools.mPoolList = response.QuestionPoolList;
								mQuestionPools.Today=TimeUtility.getCurDate();
								mQuestionPools.SaveToCache();
								Message msg = handler.obtainMessage(0, mQuestionPools);
								handler.sendMessage(msg);
							}
							else {
								handler.post(new Runnable() { public void run() { ToastUnknownError("get questions error."); } });
							}
						}
					}
				}).start();	
			}
		}
		
	}

	public interface QuestionsCallback {
        void getQuestionsCompleted(QuestionsResponse response);
    }
	
	
	/**
	 * Records the pool id before the request so that sendExamResult later reports the pool that
	 * was played. On success the callback receives the response with shuffled choices, and on a
	 * failed or unparsable request it receives null.
	 */
	public void getQuestions(final QuestionsCallback questionsCallback, final String questionPoolId) {
		mCurrentQuestionPool = questionPoolId;
		final QuestionsRequest request = new QuestionsRequest(_sessionId, _clientId,String.valueOf(_questionCount),mCurrentQuestionPool);
		final QuestionsResponse response = new QuestionsResponse();
		Handler handler = new Handler() {
		    public void handleMessage(android.os.Message msg) {
		    	questionsCallback.getQuestionsCompleted((QuestionsResponse) msg.obj);
		    }
		};

		boolean network_ok = checkNetwork();
		if (!network_ok)
		{
			questionsCallback.getQuestionsCompleted(null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String xml = request.getRequestXml();
		        String securityKey = SecurityHelper.GenerateSigature(_clientId, SecurityHelper.getMethodNameFromUrl("http://wordchallenge.example/api/GetQuestions"));
				NetworkUtility.PostResult result = mNetworkUtility.Post("http://wordchallenge.example/api/GetQuestions", xml, securityKey);
				if (result.IsSuccess){
					boolean isParseCorrect = response.parseServiceResponse(result.ResponseString);
					if (isParseCorrect) {
						// Shuffling happens on the worker thread before the list is published as
						// the current round, so the callback never sees the server's choice order.
						response.QuestionList = SuffleQuestionsList(response.QuestionList);
						mCurrentQuestionList = response.QuestionList;
						// A fresh question set always starts outside redo mode.
						RedoMode=false;
						Message msg = handler.obtainMessage(0, response);
						handler.sendMessage(msg);
					} else {
						// A null message still goes out so the caller's callback runs and can
						// leave its waiting state.
						handler.sendMessage(handler.obtainMessage(0, null));
						handler.post(new Runnable() { public void run() { ToastUnknownError("get questions error."); } });
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0, null));
				}
			}
		}.start();	
	}	
	
	// shuffles the choices of every question
	private ArrayList<Question> SuffleQuestionsList(ArrayList<Question> questionList){
		// Each pass picks a random remaining choice, moves it to the new list and removes it from
		// the old one, so every order is equally likely. For four choices the index is drawn from
		// 4, then 3, 2 and 1 items. Only choice order changes; questions keep their places.
		Random rand=new Random();
		for(int i=0; i < questionList.size();i++){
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
	
	/**
	 * Reshuffles the current round in place and requires mCurrentQuestionList to have been set by
	 * a successful getQuestions.
	 */
	public void SuffleQuestionsList(){
		mCurrentQuestionList = SuffleQuestionsList(mCurrentQuestionList);
	}

	public ArrayList<Question> getQuestionList(){
		return mCurrentQuestionList != null ? mCurrentQuestionList : null;
	}

	/**
	 * Score, time and the per-choice answers are read from the current round at call time, so this
	 * should run after the round has ended. PostManager handles delivery.
	 */
	public void sendExamResult(){
		String postData = "<Message>"
		        + "<SessionID>" + _sessionId + "</SessionID>"
    	        + "<ClientID>" + _clientId + "</ClientID>"
    	        + "<FuncName>ExamResult</FuncName>"
    	        + "<Paras>"
    	        + "<QuestionPool>" +mCurrentQuestionPool+"</QuestionPool>"
    	        + "<Score>" + getScore() + "</Score>"
    	        + "<TimeUsed>" +getElipsedTime()+"</TimeUsed>"
    	        + 	getUserAnswerXml()
    	        + "</Paras>"
    	        + "</Message>     ";
    
    	mPostManager.addRequest(postData);
	}
	/**
	 * Emits one Answer per question and one AnswerChoice per choice, with UserChecked written as
	 * "true" or "false".
	 */
	private String getUserAnswerXml(){
		String xml = "<Answers>";
    	for (Question question : mCurrentQuestionList) {
    	   	xml = xml + "<Answer>" + "<QuestionID>" + question.Id + "</QuestionID>";			  
    	   	xml = xml + "<Choices>";
    		for (Choice choice: question.Choices) {
    			xml = 	xml +	"<AnswerChoice>"
    							+"<ID>"+choice.Id+"</ID>"
    							+"<UserAnswer>"+choice.UserChecked+"</UserAnswer>"
    							+"</AnswerChoice>";
    		}
    		xml = xml+"</Choices>";
    	   	xml = xml + "</Answer>";
    	}
    	xml = xml +  "</Answers>";
		return xml;
	}
	
	public void sendUserFeedback(String mUpdateQuestionNumber){
		String postData = "<Message>"
		        + "<SessionID>" + _sessionId + "</SessionID>"
    	        + "<ClientID>" + _clientId + "</ClientID>"
    	        + "<FuncName>UserFeedback</FuncName>"
    	        + "<Paras>"
    	        +	"<Feedbacks>"
				+		"<Feedback>"
				+			"<QuestionID>"+ mUpdateQuestionNumber + "</QuestionID>"
				+		"</Feedback>"
				+	"</Feedbacks>"
    	        +	"</Paras>"
    	        + "</Message>     ";
    
		mPostManager.addRequest(postData);
	}

	/**
	 * Times under 10 score 0. Otherwise, with 20 correct in 100, the score is 20 × (80 − 100 +
	 * 500) / 50.0 = 192. It turns negative once elapsed time exceeds 4 × correct + 500.
	 */
	public int getScore(){
		if(getElipsedTime() <10){
			return 0;//不合理的时间.
		}
		else{
			int correctQuestions = getCorrectQuestions();
			double score = (double)correctQuestions* ((correctQuestions*4 - getElipsedTime() + 500) / 50.0);
			return (int)score;
		}
	}
	
	/**
	 * A question counts as correct only if every choice's checked state equals its RightAnswer. A
	 * question with no choices counts as correct.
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
			if (isCorrect) {
				correctQuestionCount++;
			}
		}
		return correctQuestionCount;
	}
	public int getElipsedTime(){
		return mRoundElipsedTime;
	}
	public String getClientId(){
		return _clientId;
	}
	
	/**
	 * Counts questions with at least one checked choice, whether or not the answer is right.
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
	/**
	 * Shows a toast as a side effect when there is no network, so callers that get false need not
	 * show their own.
	 */
	public boolean checkNetwork()
	{
		boolean isOnline = false;
		// -1: no network connection
		if(DictUtil.getNetworkType(mContext)==Const.Web_State.NO_NET){
			Toast.makeText(mContext, UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_SHORT).show();
		}
		else {
			isOnline = true;
		}
		return isOnline;
	}
	
	/**
	 * The fixed Chinese hint is prefixed to the given detail text.
	 */
	public void ToastUnknownError(String plusErrorMsg) {
		String errHint = "发生未知道错误,请检查您的网络连接. ";
		Toast.makeText(mContext, errHint + plusErrorMsg, Toast.LENGTH_SHORT).show();
	}
}

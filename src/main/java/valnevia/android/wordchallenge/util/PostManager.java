/*
 * Queues POST bodies in a local SQLite store and retries them on a timer. Every five seconds,
 * starting at construction, SendRequest takes one stored body and picks its endpoint from the
 * body's content. It signs the request for that endpoint and deletes the body only when the post
 * succeeded, so failed bodies stay queued for a later tick.
 */
package valnevia.android.wordchallenge.util;

import android.content.Context;

import evratix.android.wordchallenge.utility.SecurityHelper;
import valnevia.android.wordchallenge.data.WordChallengeProxy;

import java.util.Timer;
import java.util.TimerTask;

public class PostManager {
	
	private PostManagerStorage mStorage=null;
	private NetworkUtility mNetworkUtility = null;
	private int mTimerRateMillsecs=1000*5;
	private Timer mTimer;

	public PostManager(Context context) {
		mStorage = new PostManagerStorage(context);
		mNetworkUtility=new NetworkUtility();

		mTimer = new Timer();
		
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PostManager.this.SendRequest();
					}
				}).run();
			}
		};
		
		mTimer.scheduleAtFixedRate(timerTask, 0, mTimerRateMillsecs);
	}
	
	public void addRequest(String PostContent) {
		mStorage.addRequest(PostContent);
	}
	
	public void SendRequest() {
		PostManagerStorage.IdValuePair ivp = mStorage.getNextRequest();
		
		// An Id of -1 means the store is empty or the read failed.
		if( ivp.Id == -1 )
			return;
		
		String targetUrl="";
		
		// Routing is by substring, so a body containing both names goes to FeedbackUrl because
		// that check runs second.
		if( ivp.Value.contains("ExamResult") ) {
			targetUrl = APIUtility.SubmitResultUrl;
		}
		if( ivp.Value.contains("UserFeedback")) {
			targetUrl = APIUtility.FeedbackUrl;
		}
		
		String clientId = WordChallengeProxy.getInstance(null).getClientId();
		String methodName = SecurityHelper.getMethodNameFromUrl(targetUrl);
		String securityId = SecurityHelper.GenerateSigature(clientId, methodName);
		NetworkUtility.PostResult result = 
				mNetworkUtility.Post(targetUrl, ivp.Value, securityId);
		
		if( result.IsSuccess )
			mStorage.delete(ivp.Id);
	}
}

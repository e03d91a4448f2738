/*
 * Drains the ResultDatabase queue to the server. Constructing an instance starts a timer that
 * calls uploadPending at once and then every five seconds. Each call sends at most one queued
 * payload and deletes its row only after a successful submit.
 */
package evratix.android.module.wordchallenge.badge;

import android.content.Context;

import evratix.android.module.wordchallenge.data.WordChallengeManager;

import java.util.Timer;
import java.util.TimerTask;

public class ResultUploader {
	private ResultDatabase database = null;
	private ResultSubmitter submitter = null;

	private Timer timer;
	private int intervalMillis = 5 * 1000;

	public ResultUploader(Context context) {
		database = new ResultDatabase(context);
		submitter = new ResultSubmitter();

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				new Thread(new Runnable(){
					@Override
					public void run() {
						uploadPending();
					}
				}).run();
			}
		}, 0, intervalMillis);
	}
	
	public void queueResult(String jsonPayload) {
		database.queueResult(jsonPayload);
	}
	
	public void uploadPending() {
		if (database == null) {
			return;
		}
		
		ResultDatabase.PendingResult pending = database.getFirstPending();
		if (pending.rowId == -1) {
			return;
		}
		
		// The endpoint is chosen by searching the payload text. If the payload contains both
		// markers, UserFeedback wins; if it contains neither, the empty endpoint makes submit
		// fail, so the row stays queued and is tried again on the next tick.
		String endpoint = "";
		if (pending.payload.contains("ExamResult")) {
			endpoint = ApiUrls.EXAM_RESULT_URL;
		}
		if (pending.payload.contains("UserFeedback")) {
			endpoint = ApiUrls.USER_FEEDBACK_URL;
		}
		
		String signature = RequestSigner.sign(WordChallengeManager.getInstance(null).getClientId(),
								RequestSigner.signature(endpoint));
		ResultSubmitter.SubmitResult result = submitter.submit(endpoint, pending.payload, signature);
		if (result.success) {
			database.deleteById(pending.rowId);
		}
	}
}

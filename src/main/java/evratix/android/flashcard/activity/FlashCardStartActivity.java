/*
 * Shows the start screen for a flash-card session on the notebook held by the shared
 * FlashCardProxy. onResume fetches the proxy, its notebook and recite history, and initView then
 * fills in the counts and wires up the buttons. The daily new-word target buttons (10, 20, 30, 0)
 * write the choice into the proxy, and the counts are then recomputed and redrawn. The start
 * button opens FlashCardDoingActivity while words remain. Any key press saves the sorted history
 * if the proxy is marked dirty.
 */
package evratix.android.flashcard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardRecordList;
import evratix.android.flashcard.data.FlashCardStatus;
import evratix.android.module.personalization.LocaleHelper;
import evratix.wordlist.R;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.Date;

@SuppressLint("ValidFragment")
public class FlashCardStartActivity extends Activity {
	private Button startBtn;
	private LinearLayout backBtn;
	private ImageButton queryBtn;
	/**
	 * Count views are shown as text, and resetColorForViews parses that text back, so each must
	 * hold an integer, optionally followed by "+" when it is capped at 100.
	 */
	private TextView daysTV, learntNumTV, allNumTV, newWordNumTV, reviewNumTV,
			totalNumTV;
	private TextView barTitleTV;
	private TextView tvWordListTitle;

	/**
	 * One button per daily target; exactly one is highlighted and made unclickable at a time.
	 */
	private Button btnPlanNewNum10, btnPlanNewNum20, btnPlanNewNum30, btnPlanNewNum0;

	// 当前主体
	private FlashCardProxy fcProxyInstance;
	private FlashCardStatus fcStatus;

	/**
	 * Recite history from the proxy; null or empty means no session yet, so days, learnt and
	 * review all show 0.
	 */
	private FlashCardRecordList flashCardRecordList = null;
	private RelativeLayout actionBar;
	private LinearLayout ll_root;
	private NotebookUnit notebookUnit = null;
	private Resources activityResource = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.flashcard_start);
	}

	/**
	 * Every view and count is rebuilt on each resume, so the numbers are fresh after returning
	 * from the doing screen.
	 */
	public void onResume() {
		fcProxyInstance = FlashCardProxy.getInstance();
		if (fcProxyInstance == null) {
			// Restored after the process ended, with no notebook chosen: go back.
			super.onResume();
			finish();
			return;
		}
		notebookUnit = fcProxyInstance.getNotebookUnit();
		flashCardRecordList = fcProxyInstance.getWordReciteHistory();

		fcStatus = FlashCardStatus.getInstance(fcProxyInstance.context);

		// initView looks up the current target button by tag inside ll_root, so ll_root must be
		// found first.
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		initView();
		super.onResume();
	}

	/**
	 * Colors each count: attribution when zero or less, navigation otherwise. The "+" suffix is
	 * checked first because parseInt would throw on text like "100+". A capped count is at least
	 * 100, so it always gets navigation.
	 */
	private void resetColorForViews() {
		String strTotal = totalNumTV.getText().toString();
		if (strTotal.endsWith("+")) {
			totalNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		} else {
			if (Integer.parseInt(strTotal) <= 0) {
				totalNumTV.setTextColor(activityResource.getColor(R.color.attribution));
			} else {
				totalNumTV.setTextColor(activityResource.getColor(R.color.navigation));
			}
		}

		// The new-word count is always written without a suffix, so it is parsed directly.
		if (Integer.parseInt(newWordNumTV.getText().toString()) <= 0) {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.attribution));
		} else {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		}

		String strReview = reviewNumTV.getText().toString();
		if (strReview.endsWith("+")) {
			reviewNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		} else {
			if (Integer.parseInt(strReview) <= 0) {
				reviewNumTV.setTextColor(activityResource.getColor(R.color.attribution));
			} else {
				reviewNumTV.setTextColor(activityResource.getColor(R.color.navigation));
			}
		}
	}

	private void initView() {
		// Every color lookup below, including those in the click handlers, depends on this being
		// set first.
		activityResource = getResources();

		actionBar = (RelativeLayout) findViewById(R.id.flashcard_bar);
		actionBar.findViewById(R.id.flashcard_btn_more).setVisibility(View.INVISIBLE);
		backBtn = (LinearLayout) actionBar.findViewById(R.id.ll_btnback);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlashCardStartActivity.this.finish();
			}
		});

		btnPlanNewNum10 = (Button) findViewById(R.id.plan_newnum10);
		btnPlanNewNum20 = (Button) findViewById(R.id.plan_newnum20);
		btnPlanNewNum30 = (Button) findViewById(R.id.plan_newnum30);
		btnPlanNewNum0 = (Button) findViewById(R.id.plan_newnum0);

		// The layout must have a button tagged for the current target; for example, a target of 20
		// finds the tag "everyday_20".
		Button currentBtn = (Button) ll_root.findViewWithTag("everyday_" + fcProxyInstance.getTargetNewWordsNumber());
		currentBtn.setClickable(false);
		currentBtn.setBackgroundColor(activityResource.getColor(R.color.navigation));

		tvWordListTitle = (TextView) findViewById(R.id.wordlist_name);
		tvWordListTitle.setText(notebookUnit.getDisplayName());

		daysTV = (TextView) findViewById(R.id.flashcard_days);
		learntNumTV = (TextView) findViewById(R.id.flashcard_learnt);
		allNumTV = (TextView) findViewById(R.id.flashcard_all);
		reviewNumTV = (TextView) findViewById(R.id.flashcard_review);
		newWordNumTV = (TextView) findViewById(R.id.flashcard_newword);
		totalNumTV = (TextView) findViewById(R.id.flashcard_totalwordcount);

		allNumTV.setText("" + notebookUnit.getWordCount());

		if (flashCardRecordList != null && flashCardRecordList.isNullOrEmpty() == false) {
			daysTV.setText("" + flashCardRecordList.getUseDays(new Date()));
			learntNumTV.setText("" + fcProxyInstance.getTotalLeanrtNumber());

			// The proxy's counts are recalculated before the review and new-word numbers are read.
			fcProxyInstance.RecalculateNumbers();
			int iReviewCount = fcProxyInstance.getLeftReviewNum();

			String strPostfix = "";

			// Review is capped only above 100: 100 shows "100" and 101 shows "100+".
			if (iReviewCount > 100) {
				iReviewCount = 100;
				strPostfix = "+";
			}
			reviewNumTV.setText(iReviewCount + strPostfix);

			strPostfix = "";
			// The sum uses the uncapped review count read again from the proxy, and here 100
			// itself already shows "100+". For example, 150 reviews plus 20 new words gives 170,
			// shown as "100+".
			int iTotalCount = fcProxyInstance.getLeftReviewNum()
					+ fcProxyInstance.getLeftNewWordNum();
			if (iTotalCount >= 100) {
				iTotalCount = 100;
				strPostfix = "+";
			}
			totalNumTV.setText(iTotalCount + strPostfix);
		} else {
			// With no history, the total is just the new-word count, capped the same way.
			daysTV.setText("0");
			learntNumTV.setText("0");
			reviewNumTV.setText("0");
			int iNewOnlyCount = fcProxyInstance.getLeftNewWordNum();
			totalNumTV.setText(iNewOnlyCount >= 100 ? "100+" : "" + iNewOnlyCount);
		}

		// This runs for both branches and is never capped.
		newWordNumTV.setText("" + fcProxyInstance.getLeftNewWordNum());

		// Each target handler highlights its own button, restores the other three, then applies
		// the target through targetLearntButtonOnClick.
		btnPlanNewNum10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlanNewNum10.setClickable(false);
                btnPlanNewNum10.setBackgroundColor(activityResource.getColor(R.color.navigation));
                btnPlanNewNum20.setClickable(true);
                btnPlanNewNum20.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum30.setClickable(true);
                btnPlanNewNum30.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum0.setClickable(true);
                btnPlanNewNum0.setBackgroundColor(activityResource.getColor(R.color.senChiColor));

                targetLearntButtonOnClick(10);
            }
		});

		btnPlanNewNum20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlanNewNum20.setClickable(false);
                btnPlanNewNum20.setBackgroundColor(activityResource.getColor(R.color.navigation));
                btnPlanNewNum10.setClickable(true);
                btnPlanNewNum10.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum30.setClickable(true);
                btnPlanNewNum30.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum0.setClickable(true);
                btnPlanNewNum0.setBackgroundColor(activityResource.getColor(R.color.senChiColor));

                targetLearntButtonOnClick(20);
            }
		});

		btnPlanNewNum30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlanNewNum30.setClickable(false);
                btnPlanNewNum30.setBackgroundColor(activityResource.getColor(R.color.navigation));
                btnPlanNewNum20.setClickable(true);
                btnPlanNewNum20.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum10.setClickable(true);
                btnPlanNewNum10.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum0.setClickable(true);
                btnPlanNewNum0.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
				
				targetLearntButtonOnClick(30);
            }
		});

		btnPlanNewNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlanNewNum0.setClickable(false);
                btnPlanNewNum0.setBackgroundColor(activityResource.getColor(R.color.navigation));
                btnPlanNewNum20.setClickable(true);
                btnPlanNewNum20.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum30.setClickable(true);
                btnPlanNewNum30.setBackgroundColor(activityResource.getColor(R.color.senChiColor));
                btnPlanNewNum10.setClickable(true);
                btnPlanNewNum10.setBackgroundColor(activityResource.getColor(R.color.senChiColor));

                targetLearntButtonOnClick(0);
            }
		});

		startBtn = (Button) findViewById(R.id.btn_start);
		// The start button state is set before its listener, so a screen with nothing left opens
		// disabled.
		setStartButtonStatus();
		startBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Guards against a missing or empty notebook with a toast saying the word list is
				// empty, instead of opening the doing screen.
				if (fcProxyInstance.getNotebookUnit() == null
						|| fcProxyInstance.getNotebookUnit().Words == null
						|| fcProxyInstance.getNotebookUnit().getWordCount() <= 0) {
					Toast.makeText(fcProxyInstance.context, "亲！该生词本是空的哦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(FlashCardStartActivity.this,
						FlashCardDoingActivity.class);
				startActivity(i);
			}
		});
		
		ImageButton ibtnWorlist = (ImageButton) findViewById(R.id.btnWordlist);
		// The word-list button is hidden on this screen.
		ibtnWorlist.setVisibility(View.GONE);

		// This must run after all the counts are written, because it colors them by parsing their
		// text.
		resetColorForViews();
	}

	/**
	 * Only the new-word count is recomputed here, and the review count is reused. For example,
	 * with 95 reviews left, choosing 10 gives 10 new words and a total of 105, shown as "100+".
	 * Choosing 0 usually drops the new count to 0, which turns it the attribution color and can
	 * disable the start button.
	 */
	private void targetLearntButtonOnClick(int targetNewWordCount) {

		fcProxyInstance.setTargetNewWordNum(targetNewWordCount);
		fcProxyInstance.RecalNewWordNum();
		setStartButtonStatus();

		int iNewWordCount = fcProxyInstance.getLeftNewWordNum();
		setNewWordNumberColor(iNewWordCount);
		newWordNumTV.setText("" + iNewWordCount);

		String strPostfix = "";
		int iTotalCount = fcProxyInstance.getLeftReviewNum()
				+ fcProxyInstance.getLeftNewWordNum();
		if (iTotalCount >= 100) {
			iTotalCount = 100;
			strPostfix = "+";
		}
		totalNumTV.setText(iTotalCount + strPostfix);
	}
	
	private void setNewWordNumberColor(int iNewWordCount) {
		if (iNewWordCount > 0) {
			newWordNumTV
					.setTextColor(activityResource.getColor(R.color.navigation));
		} else {
			newWordNumTV
					.setTextColor(activityResource.getColor(R.color.attribution));
		}
	}

	/**
	 * The button is disabled and grayed only when no new words and no reviews remain; either count
	 * above zero enables it.
	 */
	private void setStartButtonStatus() {
		if (fcProxyInstance.getLeftNewWordNum() <= 0
				&& fcProxyInstance.getLeftReviewNum() <= 0) {
			startBtn.setEnabled(false);
			startBtn.setBackgroundColor(activityResource.getColor(R.color.Disabled));
		} else {
			startBtn.setEnabled(true);
			startBtn.setBackgroundColor(activityResource.getColor(R.color.navigation));
		}

	}

	/**
	 * Runs on any key press, not only back. The action-bar back button calls finish directly and
	 * does not pass through here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (flashCardRecordList != null
				&& flashCardRecordList.isNullOrEmpty() == false
				&& fcProxyInstance.isDirty) {
			// The proxy is sorted before the list is saved. The dirty flag is then cleared so
			// later key presses do not save again.
			fcProxyInstance.sort();
			fcProxyInstance.saveFlashCardWordList(flashCardRecordList);
			fcProxyInstance.isDirty = false;
		}

		// Default key handling still runs, so back still closes the screen after saving.
		return super.onKeyDown(keyCode, event);
	}

}

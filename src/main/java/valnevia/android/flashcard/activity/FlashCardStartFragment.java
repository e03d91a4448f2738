/*
 * Runs the start screen of a flash-card session for one notebook, showing days of use, learnt,
 * total, review-left, new-left and finished counts, letting the user pick a daily new-word target
 * of 0, 10, 20 or 30, and opening the session page. All data comes from the FlashCardProxy handed
 * to the constructor, and the plan buttons write the chosen target back into it before the
 * new-word label and start button are refreshed. onPause stores the learnt total through
 * FlashCardStatus, while onKeyDown saves a changed record list and then swaps back to the
 * selection page.
 */
package valnevia.android.flashcard.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardRecordList;
import evratix.android.flashcard.data.FlashCardStatus;
import valnevia.android.fragment.FlashCardFragment;
import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.Date;

/**
 * The lint suppression allows the proxy-taking constructor; a fragment rebuilt by the system goes
 * through the no-argument one, so every proxy-derived field below stays null.
 */
@SuppressLint("ValidFragment")
public class FlashCardStartFragment extends Fragment {
	private RelativeLayout actionBar;
	private Button backBtn; // actionBar中的返回按钮
	private TextView barTitleTV; // actionBar中的标题
	private ImageButton queryBtn; // actionBar中的查询按钮
	private Button btnPlanNewNum10;
	private Button btnPlanNewNum20;
	private Button btnPlanNewNum30;
	private Button btnPlanNewNum0;
	private TextView tvWordListTitle;
	private TextView daysTV;
	private TextView learntNumTV;
	private TextView allNumTV;
	private TextView reviewNumTV;
	private TextView newWordNumTV;
	private TextView finishNumTV;
	private Button startBtn;

	/**
	 * These three fields are filled only by the proxy constructor and stay null after a system
	 * rebuild.
	 */
	private FlashCardRecordList flashCardRecordList = null;
	private NotebookUnit notebookUnit = null;
	private FlashCardStatus fcStatus;

	/**
	 * Assigned in initPage before any color or drawable lookup; every coloring helper depends on
	 * it being set.
	 */
	private Resources activityResource = null;

	@SuppressLint("ValidFragment")
	public FlashCardStartFragment() {
		super();
	}

	/**
	 * Takes the notebook, recite history and shared status object from the proxy at once, so this
	 * fragment and the proxy work on the same list instances.
	 */
	public FlashCardStartFragment(FlashCardProxy fcProxy) {
		super();
		fcProxyInstance = fcProxy;
		notebookUnit = fcProxy.getNotebookUnit();
		flashCardRecordList = fcProxy.getWordReciteHistory();
		fcStatus = FlashCardStatus.getInstance(fcProxy.context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null proxy means the fragment was rebuilt without data; it queues a swap to the
		// selection page and returns no view.
		if (fcProxyInstance == null) {
			// Recreated through the no-argument constructor: go back to the selection page.
			getFragmentManager().beginTransaction()
					.replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select")
					.commit();
			return null;
		}
		LinearLayout page = initPage(inflater, container);
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Colors the finished, new and review labels from their current text: positive or capped
	 * values get the navigation color, zero or less gets the attribution color. The "+" check must
	 * come first, since parsing "100+" would throw NumberFormatException. For example "100+" gives
	 * navigation and "0" gives attribution.
	 */
	private void resetColorForViews() {
		String strfinishNum = finishNumTV.getText().toString();
		if (strfinishNum.endsWith("+")) {
			finishNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		} else if (Integer.parseInt(strfinishNum) <= 0) {
			finishNumTV.setTextColor(activityResource.getColor(R.color.attribution));
		} else {
			finishNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		}

		// The new-word label has no "+" branch because it is always set from a plain int.
		if (Integer.parseInt(newWordNumTV.getText().toString()) <= 0) {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.attribution));
		} else {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		}
		String strReviewNum = reviewNumTV.getText().toString();
		if (strReviewNum.endsWith("+")) {
			reviewNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		} else if (Integer.parseInt(strReviewNum) <= 0) {
			reviewNumTV.setTextColor(activityResource.getColor(R.color.attribution));
		} else {
			reviewNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		}
	}

	/**
	 * Persists the proxy's learnt total under the notebook GUID each time the page leaves the
	 * foreground; skipped when the fragment was rebuilt without a proxy.
	 */
	public void onPause() {
		if (fcProxyInstance != null) {
			fcStatus.setTotalLearntNumber(fcProxyInstance.getNotebookUnit().getGUID(), fcProxyInstance.getTotalLeanrtNumber());
		}
		super.onPause();

	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shared by the lifecycle methods and every click handler; null only after a rebuild through
	 * the no-argument constructor.
	 */
	private FlashCardProxy fcProxyInstance;

	private LinearLayout initPage(LayoutInflater inflater, ViewGroup container) {
		LinearLayout page = (LinearLayout) inflater.inflate(R.layout.flashcard_start, container, false);
		// Must run before the first getColor or getDrawable call below.
		activityResource = getActivity().getResources();
		actionBar = (RelativeLayout) page.findViewById(R.id.flashcard_bar);

		backBtn = (Button) actionBar.findViewById(R.id.flashcard_homePageBtn);
		backBtn.setBackgroundDrawable(activityResource.getDrawable(R.drawable.logo_back_level_icon));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
						.replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select")
						.commit();
			}
		});

		barTitleTV = (TextView) actionBar.findViewById(R.id.flashcard_title);
		barTitleTV.setText("背单词");

		queryBtn = (ImageButton) actionBar.findViewById(R.id.flashcard_search);
		queryBtn.setImageResource(R.drawable.wordlist_sort);
		// The search button stays in the bar but is hidden and ignores taps.
		queryBtn.setClickable(false);
		queryBtn.setVisibility(View.INVISIBLE);

		btnPlanNewNum10 = (Button) page.findViewById(R.id.plan_newnum10);
		btnPlanNewNum20 = (Button) page.findViewById(R.id.plan_newnum20);
		btnPlanNewNum30 = (Button) page.findViewById(R.id.plan_newnum30);
		btnPlanNewNum0 = (Button) page.findViewById(R.id.plan_newnum0);
		// Finds the plan button whose tag matches the current target, e.g. a target of 20 looks up
		// "everyday_20", and marks it selected. The target has to be one of the tagged values in
		// the layout for the lookup to return a button.
		Button clickedBtn = (Button) page.findViewWithTag("everyday_" + fcProxyInstance.getTargetNewWordsNumber());
		clickedBtn.setClickable(false);
		clickedBtn.setBackgroundColor(activityResource.getColor(R.color.navigation));

		tvWordListTitle = (TextView) page.findViewById(R.id.wordlist_name);
		tvWordListTitle.setText(notebookUnit.getDisplayName());

		daysTV = (TextView) page.findViewById(R.id.flashcard_days);
		learntNumTV = (TextView) page.findViewById(R.id.flashcard_learnt);
		allNumTV = (TextView) page.findViewById(R.id.flashcard_all);
		reviewNumTV = (TextView) page.findViewById(R.id.flashcard_review);
		newWordNumTV = (TextView) page.findViewById(R.id.flashcard_newword);
		finishNumTV = (TextView) page.findViewById(R.id.flashcard_finish);
		allNumTV.setText("" + notebookUnit.getWordCount());
		// With no recite history all counters show 0, except the total and the new-word count,
		// which still come from the notebook and proxy.
		if ((null == flashCardRecordList) || flashCardRecordList.isNullOrEmpty()) {
			daysTV.setText("0");
			learntNumTV.setText("0");
			reviewNumTV.setText("0");
			finishNumTV.setText("0");
		} else {
			daysTV.setText("" + flashCardRecordList.getUseDays(new Date()));
			learntNumTV.setText("" + fcProxyInstance.getTotalLeanrtNumber());
			int reviewNum = fcProxyInstance.getLeftReviewNum();
			String plussign = "";
			// Review count is capped strictly above 100: 150 shows "100+", while exactly 100 shows
			// "100".
			if (reviewNum > 100) {
				reviewNum = 100;
				plussign = "+";
			}
			reviewNumTV.setText(reviewNum + plussign);
			plussign = "";
			int learntnewwordnum = fcProxyInstance.getLearntNewWordNum();
			// The finished count caps at 100 or more, so exactly 100 already shows "100+".
			if (learntnewwordnum >= 100) {
				plussign = "+";
				learntnewwordnum = 100;
			}
			finishNumTV.setText(learntnewwordnum + plussign);
		}
		newWordNumTV.setText("" + fcProxyInstance.getLeftNewWordNum());

		// Each plan button marks itself selected (unclickable, highlighted) and resets the other
		// three to the unselected color, so exactly one is selected and a repeat tap on it does
		// nothing.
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

		startBtn = (Button) page.findViewById(R.id.btn_start);
		// Sets the start button state from the proxy's counts before its click handler is
		// attached.
		setStartButtonStatus();
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or missing notebook only shows a toast; otherwise the session page
				// opens with the same proxy, so its changes land in the state this page reads.
				if ((fcProxyInstance.getNotebookUnit() == null) || (fcProxyInstance.getNotebookUnit().Words == null) || (fcProxyInstance.getNotebookUnit().getWordCount() <= 0)) {
					Toast.makeText(fcProxyInstance.context, "亲！该生词本是空的哦！", Toast.LENGTH_SHORT).show();
				} else {
					getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
							.replace(R.id.activity_blank, new FlashCardDoingFragment(fcProxyInstance), "flashcard_doing")
							.commit();
				}
			}
		});

		// Runs last because it parses the label texts set above.
		resetColorForViews();
		return page;
	}

	/**
	 * Order matters: the target is stored, then RecalNewWordNum recomputes the remaining new
	 * words, and only then are the start button and label read back from the proxy.
	 */
	private void targetLearntButtonOnClick(int learntNumber) {
		fcProxyInstance.setTargetNewWordNum(learntNumber);
		fcProxyInstance.RecalNewWordNum();
		setStartButtonStatus();
		int newWordNum = fcProxyInstance.getLeftNewWordNum();
		setNewWordNumberColor(newWordNum);
		newWordNumTV.setText(newWordNum + "");
	}

	/**
	 * Same threshold as resetColorForViews: above zero gets the navigation color, otherwise the
	 * attribution color.
	 */
	private void setNewWordNumberColor(int newWordNum) {
		if (newWordNum > 0) {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.navigation));
		} else {
			newWordNumTV.setTextColor(activityResource.getColor(R.color.attribution));
		}

	}

	/**
	 * The session can start only if new words or reviews remain; for example a target of 0 with no
	 * reviews left disables the button.
	 */
	private void setStartButtonStatus() {
		if ((fcProxyInstance.getLeftNewWordNum() > 0) || (fcProxyInstance.getLeftReviewNum() > 0)) {
			startBtn.setEnabled(true);
			startBtn.setBackgroundColor(activityResource.getColor(R.color.navigation));
		} else {
			startBtn.setEnabled(false);
			startBtn.setBackgroundColor(activityResource.getColor(R.color.Disabled));
		}
	}

	// 返回键事件
	public void onKeyDown(int keyCode, KeyEvent event) {
		// Saves only when there is a non-empty history and the proxy is marked dirty. It sorts
		// first, then writes the list, then clears the flag so a repeat press does not write
		// again.
		if ((null != flashCardRecordList) && !flashCardRecordList.isNullOrEmpty()) {
			if (fcProxyInstance.isDirty) {
				fcProxyInstance.sort();
				fcProxyInstance.saveFlashCardWordList(flashCardRecordList);
				fcProxyInstance.isDirty = false;
			}
		}
		// Unlike the bar's back button, which builds a new FlashCardFragment, this path takes it
		// from FlashCardFragment.getInstance().
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(R.id.activity_blank, FlashCardFragment.getInstance(), "flashcard_select")
				.commit();
	}
}

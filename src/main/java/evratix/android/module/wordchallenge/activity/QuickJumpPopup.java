/*
 * A popup grid of twenty numbered cells for jumping to a question in the current round. The
 * constructor inflates the layout, derives each cell's state from the given question list and
 * review flag, and adds the cells four per row across five table rows. A tap on a cell passes its
 * 1-based number to the public listener, which the caller assigns after construction.
 */
package evratix.android.module.wordchallenge.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordchallenge.data.Choice;
import evratix.android.module.wordchallenge.data.QuestionItem;

import java.util.ArrayList;

public class QuickJumpPopup extends PopupWindow {
	public static interface OnQuestionSelectedListener {
		public void onQuestionSelected(int questionId);
	}

	private Context context = null;
	/**
	 * Public and assignable at any time; while it is null, taps on cells do nothing.
	 */
	public OnQuestionSelectedListener listener = null;
	private ArrayList<QuestionItem> questions = null;
	private boolean reviewMode = false;

	public QuickJumpPopup(Context context, ArrayList<QuestionItem> questions,
			boolean reviewMode) {
		super(context);
		this.context = context;
		this.questions = questions;
		this.reviewMode = reviewMode;

		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_quickjump, null);

		TableRow row1 = (TableRow) view.findViewById(R.id.row1);
		TableRow row2 = (TableRow) view.findViewById(R.id.row2);
		TableRow row3 = (TableRow) view.findViewById(R.id.row3);
		TableRow row4 = (TableRow) view.findViewById(R.id.row4);
		TableRow row5 = (TableRow) view.findViewById(R.id.row5);

		// Cells 1–4 go to row1, 5–8 to row2, and so on; cell 9 lands in row3 and takes its state
		// from questions.get(8). The list must hold at least twenty items, or ArrayList.get throws
		// IndexOutOfBoundsException.
		for (int i = 1; i <= 20; i++) {
			int state = this.getCellState(i - 1);
			if (i <= 4) {
				// row 1
				row1.addView(createCell(i, state));
			} else if (i <= 8) {
				// row2
				row2.addView(createCell(i, state));
			} else if (i <= 12) {
				// row3
				row3.addView(createCell(i, state));
			} else if (i <= 16) {
				// row4
				row4.addView(createCell(i, state));
			} else if (i <= 20) {
				row5.addView(createCell(i, state));
			}
		}

		this.setContentView(view);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the popup centred over the window that contains parent, with no offset.
	 */
	public void showAt(View parent) {
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private View createCell(final int number, int state) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.quickjump_element, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_num);
		tv.setText(String.valueOf(number));
		LinearLayout innerView = (LinearLayout) view.findViewById(R.id.ll_inner);
		// Any state outside 0–3 keeps the background that the layout itself defines.
		switch (state) {
		case 0:
			innerView
					.setBackgroundDrawable(this.context.getResources().getDrawable(
							R.drawable.border_nofill));
			break;
		case 1:
			innerView.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.border_nofill_done));
			break;
		case 2:
			innerView.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.border_nofill_correct));
			break;
		case 3:
			innerView.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.border_nofill_incorrect));
			break;
		}

		innerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The 1-based cell number is passed, not the list index.
					listener.onQuestionSelected(number);
				}
			}

		});
		return view;
	}

	// 0: not answered, 1: answered, 2: answered correctly, 3: answered incorrectly
	private int getCellState(int qid) {
		// Outside review mode a question counts as answered as soon as any of its choices is
		// selected.
		if (!this.reviewMode) {
			for (Choice choice : this.questions.get(qid).choices) {
				if (choice.selected)
					return 1;
			}
			return 0;
		} else {
			for (Choice choice : this.questions.get(qid).choices) {
				if (choice.selected && choice.rightAnswer)
					return 2;
			}

			// In review mode an unanswered question also counts as incorrect, because only a
			// selected right choice yields 2.
			return 3;
		}

	}

}

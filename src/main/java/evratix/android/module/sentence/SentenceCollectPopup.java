/*
 * Adds a sentence to a daily or sample sentence book, either directly or through a full-screen
 * popup that lists the books of that type. collect makes the choice: with exactly one book of the
 * type it adds to the book named by the manager's stored GUID, and otherwise it builds the popup.
 * In the popup, picking a row adds the sentence to that book, and an add button reveals a name
 * field for creating a new book and adding to it. A successful add shows a toast, logs an
 * analytics event and calls the optional CollectCallback. Each popup exit then asks a
 * HomeSentenceActivity host to refresh the favourite icon for the anchor view.
 */
package evratix.android.module.sentence;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import evratix.android.activity.HomeSentenceActivity;
import evratix.android.activity.R;
import evratix.android.adapter.WordOpenSource;
import evratix.android.query.callback.CollectCallback;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.MyListView;
import valnevia.android.analytics.GuidGenerator;

import java.util.ArrayList;
import java.util.List;

public class SentenceCollectPopup
{
	private Activity activity = null;
	private boolean collectEnabled = true;
	private Resources resources = null;
	private PopupWindow wordListSelectPopup = null;
	private SentenceBookManager dbHelper = null;
	private View anchorView = null;
	private Sentence currentSentence = null;

	public SentenceCollectPopup(Activity activity, boolean collectEnabled)
	{
		this.activity = activity;
		this.collectEnabled = collectEnabled;

		// The toasts below read their strings from this resources field, which is filled from the
		// activity.
		if (this.activity != null)
			this.resources = this.activity.getResources();
		dbHelper = SentenceBookManager.getInstance();
	}

	private void showWordListPopup(View view, final SentenceBook.SentenceBookType type, final Sentence sentence,
			final CollectCallback callback)
	{
		anchorView = view;
		currentSentence = sentence;
		final View contentView = View.inflate(activity, R.layout.wordlist_select, null);
		// Passing -1 for width and height means MATCH_PARENT, so the popup covers the window.
		// Making it focusable lets the name field take keyboard input, and outside touches do not
		// dismiss it.
		wordListSelectPopup = new PopupWindow(contentView, -1, -1);
		wordListSelectPopup.setContentView(contentView);
		wordListSelectPopup.setFocusable(true);
		wordListSelectPopup.setOutsideTouchable(false);
		wordListSelectPopup.update();
		TextView title = (TextView) contentView.findViewById(R.id.mywordlist_title);

		// The title is a fixed string for each type; any type other than sample uses the daily
		// title.
		switch (type)
		{
		case SampleSentenceBook:
			title.setText("选择例句收藏");
			break;
		case DailySentenceBook:
		default:
			title.setText("选择每日一句收藏");
			break;
		}

		MyListView wordListSelect = (MyListView) contentView.findViewById(R.id.mywordlist_select);
		SentenceBookManager manager = SentenceBookManager.getInstance();
		List<SentenceBook> list = new ArrayList<SentenceBook>();
		list.clear();
		String selectedGuid = "";
		// Only the two real types fill the list; any other type returns here, before the adapter
		// and the listeners are set up.
		switch (type)
		{
		case SampleSentenceBook:
			list.addAll(manager.getSampleBooks());
			selectedGuid = SentenceBookManager.getInstance().getSampleGuid();
			break;
		case DailySentenceBook:
			list.addAll(manager.getDailyBooks());
			selectedGuid = SentenceBookManager.getInstance().getDailyGuid();
			break;
		default:
			return;
		}

		// The adapter receives the copied list in ADDTOWORDLIST mode, which shows names in black
		// with no count; selectedGuid is passed in, but this mode does not read it.
		final SentenceBookListAdapter adapter = new SentenceBookListAdapter(list, activity, WordOpenSource.ADDTOWORDLIST,
				this.resources, selectedGuid);
		wordListSelect.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		final Button button = (Button) contentView.findViewById(R.id.button);
		// The bottom button starts as Cancel, and its label also records whether the new-book
		// field has been opened, which the button's click handler checks.
		button.setText(evratix.android.utility.R.string.cancel);
		contentView.setVisibility(View.VISIBLE);

		wordListSelect.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SentenceBook selectedBook = null;

				switch (type)
				{
				case SampleSentenceBook:
					// The clicked position indexes a fresh list from the manager, so that list
					// must be in the same order as the one given to the adapter.
					selectedBook = dbHelper.getSampleBooks().get(position);
					break;
				case DailySentenceBook:
				default:
					selectedBook = dbHelper.getDailyBooks().get(position);
					break;
				}

				// A failed add shows the error toast and skips the analytics event and the
				// callback; the popup is dismissed in both cases.
				boolean success = selectedBook != null && dbHelper.addSentence(selectedBook, sentence);

				if (success)
				{
					switch (type)
					{
					case SampleSentenceBook:
						UmengEvents.logEvent(null, activity, UmengEvents.addSampleSentence);
						break;
					case DailySentenceBook:
						UmengEvents.logEvent(null, activity, UmengEvents.addDailySentence);
						break;
					default:
						break;
					}

					ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtosentencebook));

					if (callback != null)
						callback.onCollect(true);
				} else
				{
					ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtosentencebookError));
				}
				wordListSelectPopup.dismiss();

				Activity parentActivity = activity;
				if (parentActivity instanceof HomeSentenceActivity)
					((HomeSentenceActivity) parentActivity).updateFavoriteIcon(anchorView, sentence);
			}
		});

		final ImageView addNewNoteBook = (ImageView) contentView.findViewById(R.id.btn_addNotebook);
		final EditText newNotebookName = (EditText) contentView.findViewById(R.id.newNotebook);
		final LinearLayout vspliter3 = (LinearLayout) contentView.findViewById(R.id.v_spliter3);

		addNewNoteBook.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				button.setText(resources.getString(evratix.android.utility.R.string.ChooseWordListOK));
				vspliter3.setVisibility(View.VISIBLE);
				newNotebookName.setTextColor(resources.getColor(evratix.android.utility.R.color.black));
				newNotebookName.setVisibility(View.VISIBLE);
				newNotebookName.requestFocus();
				newNotebookName.setImeOptions(EditorInfo.IME_ACTION_DONE);
				newNotebookName.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(final View v, final boolean hasFocus)
					{
						// The keyboard change runs 500 ms after each focus change, on a Handler
						// bound to the calling thread's looper. Gaining focus shows the keyboard
						// and logs a list-creation event; losing focus hides the keyboard.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								InputMethodManager imm = (InputMethodManager) (newNotebookName.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE));
								if (hasFocus)
								{
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

									switch (type)
									{
									case SampleSentenceBook:
										UmengEvents.logEvent(null, activity, UmengEvents.addSampleSentenceList);
										break;
									case DailySentenceBook:
									default:
										UmengEvents.logEvent(null, activity, UmengEvents.addDailySentenceList);
										break;
									}
								} else
									imm.hideSoftInputFromWindow(newNotebookName.getWindowToken(), 0);
							}
						}, 500);
					}
				});

			}
		});

		button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The label equals the OK string only after the add button has been pressed. With
				// the Cancel label, or with an empty name, the click just dismisses the popup.
				if (resources.getString(evratix.android.utility.R.string.ChooseWordListOK)
						.equals(button.getText().toString()))
				{
					String newNoteName = newNotebookName.getText().toString();
					Log.i("WordList", newNoteName);
					if (newNoteName != null && !newNoteName.isEmpty())
					{
						// The new book gets a fresh GUID, is neither default nor deleted, starts
						// with a count of 0, and is stored with addBook before the sentence is
						// added to it.
						String id = GuidGenerator.generateGuid();
						SentenceBook selectedBook = null;

						switch (type)
						{
						case SampleSentenceBook:
							selectedBook = new SentenceBook(id, newNotebookName.getText().toString(), false,
									SentenceBook.SampleSentenceBookType, false, 0);
							break;
						case DailySentenceBook:
						default:
							selectedBook = new SentenceBook(id, newNotebookName.getText().toString(), false,
									SentenceBook.DailySentenceBookType, false, 0);
							break;
						}

						dbHelper.addBook(selectedBook);
						boolean success = dbHelper.addSentence(selectedBook, sentence);

						if (success)
						{
							ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtosentencebook));

							switch (type)
							{
							case SampleSentenceBook:
								UmengEvents.logEvent(null, activity, UmengEvents.addSampleSentence);
								break;
							case DailySentenceBook:
							default:
								UmengEvents.logEvent(null, activity, UmengEvents.addDailySentence);
								break;
							}

							if (callback != null)
								callback.onCollect(true);
						} else
						{
							ToastUtil.showToast(
									resources.getString(evratix.android.utility.R.string.addtosentencebookError));
						}
					}
				}
				wordListSelectPopup.dismiss();

				// Whether or not a book was created, the host's favourite icon for the anchor view
				// is refreshed when the host is a HomeSentenceActivity.
				Activity parentActivity = activity;
				if (parentActivity instanceof HomeSentenceActivity)
					((HomeSentenceActivity) parentActivity).updateFavoriteIcon(anchorView, sentence);
			}
		});
	}

	/**
	 * Any type other than sample is counted and loaded as the daily type here.
	 */
	public void collect(View view, SentenceBook.SentenceBookType type, Sentence sentence, final CollectCallback callback)
	{
		SentenceBook dialyBook = null;
		int numberOfSentenceBook = 0;

		switch (type)
		{
		case SampleSentenceBook:
			dialyBook = dbHelper.loadBook(dbHelper.getSampleGuid());
			numberOfSentenceBook = dbHelper.getSampleBookCount();
			break;
		case DailySentenceBook:
		default:
			dialyBook = dbHelper.loadBook(dbHelper.getDailyGuid());
			numberOfSentenceBook = dbHelper.getDailyBookCount();
			break;
		}

		// Only a count of exactly 1 adds directly; a count of 0, or 2 and more, opens the chooser.
		// If the direct add fails, or the stored GUID loads no book, nothing is shown and the
		// callback is not called.
		if (numberOfSentenceBook == 1)
		{
			if (dialyBook != null && dbHelper.addSentence(dialyBook, sentence))
			{
				ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtosentencebook));

				switch (type)
				{
				case SampleSentenceBook:
					UmengEvents.logEvent(null, activity, UmengEvents.addSampleSentence);
					break;
				case DailySentenceBook:
				default:
					UmengEvents.logEvent(null, activity, UmengEvents.addDailySentence);
					break;
				}

				if (callback != null)
					callback.onCollect(true);
			}
		} else
		{
			showWordListPopup(view, type, sentence, callback);
			// For both real types the popup has just been created, so isShowing is false and the
			// popup is shown centred on the anchor view's window.
			if (wordListSelectPopup.isShowing())
			{
				wordListSelectPopup.dismiss();
			} else
			{
				wordListSelectPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}
	}
}

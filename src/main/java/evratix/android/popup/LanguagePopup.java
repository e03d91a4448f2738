/*
 * Shows the language history in a full-width popup, with a source section and a target section,
 * each under its own header row. The constructor picks one of two layouts by method and wires a
 * cover view that closes the popup. Each show call rebuilds the adapter from the lists passed in
 * before the popup appears. Tapping an item row hands its section to the registered
 * LanguageSelectListener and then closes the popup.
 */
package evratix.android.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import evratix.android.activity.R;
import evratix.android.adapter.ResultPage.LanguageSectionAdapter;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.LanguageHistorySection;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.ViewUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.ui.PopLayout;
import me.kareluo.ui.PopupMenuView;

public class LanguagePopup implements BaseQuickAdapter.OnItemChildClickListener
{
	public interface LanguageSelectListener
	{
		void onSelected(LanguageHistorySection selection);
	}

	private Context context;
	private PopupMenuView popupWindow;
	private RelativeLayout header;
	private LanguageSectionAdapter adapter;
	private LanguageSelectListener listener;
	private PopLayout container;

	public LanguagePopup(Activity activity, Integer language)
	{
		this.context = activity;
		popupWindow = new PopupMenuView(activity);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background, here one made from a null bitmap, is what lets a PopupWindow
		// react to outside touches on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		if (header == null)
		{
			// language must be METHOD_FIRST or METHOD_SECOND; any other value leaves header null,
			// and that null is passed to findChildView just below.
			if (language == LanguageHistory.METHOD_FIRST)
			{
				header = (RelativeLayout) ViewUtils.inflateView(activity, R.layout.popup_translate_header);
			}
			else if (language == LanguageHistory.METHOD_SECOND)
			{
				header = (RelativeLayout) ViewUtils.inflateView(activity, R.layout.popup_voice_translate_footer);
			}


			ViewUtils.findChildView(header, R.id.v_cover).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
				}
			});


			popupWindow.setContentView(header);
			// The PopLayout is kept so each populateList call can pass it the sLength offset.
			container = (PopLayout) ViewUtils.findChildView(header, R.id.pl_container);
		}
	}

	public boolean isShowing()
	{
		return popupWindow.isShowing();
	}

	private void populateList(List<LanguageHistory> source, List<LanguageHistory> target, int sLength)
	{
		container.setOffset(sLength);
		if (header == null)
		{
			return;
		}
		//binding list
		RecyclerView list = (RecyclerView) ViewUtils.findChildView(header, R.id.rv_language_history);

		//create sections
		List<LanguageHistorySection> sections = new ArrayList<LanguageHistorySection>();

		//fill in
		sections.add(new LanguageHistorySection(true, context.getResources().getString(evratix.android.utility.R.string.translate_language_history_one)));
		// Adapter positions follow this order: first header, source items, second header, then
		// target items.
		for (LanguageHistory s : source)
		{
			sections.add(new LanguageHistorySection(s));
		}

		sections.add(new LanguageHistorySection(true, context.getResources().getString(evratix.android.utility.R.string.translate_language_history_two)));
		for (LanguageHistory t : target)
		{
			sections.add(new LanguageHistorySection(t));
		}

		//bind adapters
		adapter = new LanguageSectionAdapter(R.layout.popup_language_item
				, R.layout.popup_language_item_header, sections);
		// Auto-measure lets the RecyclerView size itself to its rows inside the popup layout.
		LinearLayoutManager llManager = new LinearLayoutManager(context);
		llManager.setAutoMeasureEnabled(true);
		list.setLayoutManager(llManager);
		list.setAdapter(adapter);
		// Child clicks come back to this class's onItemChildClick, which reads this adapter's
		// data.
		adapter.setOnItemChildClickListener(this);

		popupWindow.setContentView(header);
	}

	public void showWithOffset(List<LanguageHistory> source, List<LanguageHistory> target
			, View age, int sLength)
	{
		populateList(source, target, sLength);
		
		
	    // Below API 24 the popup is shown through PopupMenuView.show against the anchor view; from
	    // API 24 on it is placed 72dp below the top of the window.
	    if (Build.VERSION.SDK_INT < 24)
	    {
	    	popupWindow.show(age, new Point(), 0, 0);
        }
        else
	    {
	    	popupWindow.showAtLocation(age, Gravity.NO_GRAVITY, 0, DensityUtil.dpToPx(72, context));
        }
	}



	public void showAtOrigin(List<LanguageHistory> source, List<LanguageHistory> target, View age, int sLength)
	{
		populateList(source, target, sLength);
		// Unlike showWithOffset, this places the popup at the window's top-left corner on every
		// API level.
		popupWindow.showAtLocation(age, Gravity.NO_GRAVITY, 0, 0);
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}


	public void setPopupHeight(int height)
	{
		// Width is fixed to MATCH_PARENT in the constructor, so only the height can be changed
		// from outside.
		popupWindow.setHeight(height);
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View itemView, int position)
	{
		// The position counts header rows too; with two source items, positions 1–2 are sources, 3
		// is the second header and targets start at 4.
		LanguageHistorySection holder = (LanguageHistorySection) this.adapter.getData().get(position);

		// Only taps on the rl_item child react; the listener is called before the popup closes.
		if (itemView.getId() == R.id.rl_item)
		{
			if (listener != null)
			{
				listener.onSelected(holder);
			}

			if (isShowing())
			{
				popupWindow.dismiss();
			}
		}
	}


	public void setListener(LanguageSelectListener listener)
	{
		this.listener = listener;
	}
}

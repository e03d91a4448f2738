/*
 * Binds a list of sentence books to list rows, choosing the row layout and the row contents from a
 * WordOpenSource mode fixed at construction. Each row shows the book's display name. What the
 * count line shows depends on the mode, and in the recite mode it also reads a per-book integer
 * from IntSettings, keyed by the book GUID. The selected GUID, which setSelectedGuid can change,
 * sets the name colour in the home page mode.
 */
package evratix.android.module.sentence;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.WordOpenSource;
import evratix.android.data.IntSettings;

import java.util.ArrayList;
import java.util.List;

public class SentenceBookListAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private List<SentenceBook> books;
	private WordOpenSource mode = WordOpenSource.WORDLISTHOMEPAGE;
	/**
	 * In WORDRECITE mode, per-book integers are read from here using the book GUID as the key.
	 */
	IntSettings dataHelper = null;
	private Context context = null;
	private String selectedGuid = null;
	private Resources resources = null;

	public SentenceBookListAdapter(List<SentenceBook> books, Context context, WordOpenSource mode, Resources resource,
			String selectedGuid)
	{
		this.books = books;
		inflater = LayoutInflater.from(context);
		this.mode = mode;
		dataHelper = IntSettings.getInstance(context);
		this.context = context;
		this.selectedGuid = selectedGuid;
		this.resources = resource;
	}

	@Override
	public int getCount()
	{
		return books.size();
	}

	@Override
	public Object getItem(int position)
	{
		return books.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class BookViewHolder
	{
		public TextView nameView;
		public TextView countView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		BookViewHolder holder;

		// A new row is inflated with the layout for the mode, and its two text views are cached in
		// a holder set as the tag; recycled rows reuse that holder. All three layouts must contain
		// wordlist_name and wordlist_number.
		if (convertView == null)
		{
			holder = new BookViewHolder();

			if (WordOpenSource.WORDRECITE == mode)
				view = inflater.inflate(R.layout.wordrecite_home_item, null);
			else if (WordOpenSource.ADDTOWORDLIST == mode)
				view = inflater.inflate(R.layout.wordlist_name_item, null);
			else
				view = inflater.inflate(R.layout.wordlisthome_item, null);

			holder.nameView = (TextView) view.findViewById(R.id.wordlist_name);
			holder.countView = (TextView) view.findViewById(R.id.wordlist_number);
			view.setTag(holder);
		} else
		{
			holder = (BookViewHolder) convertView.getTag();
			view = convertView;
		}

		holder.nameView.setText(books.get(position).getDisplayName());
		String recommendName = books.get(position).getGUID();

		// Only this mode and ADDTOWORDLIST set the name colour.
		if (WordOpenSource.WORDLISTHOMEPAGE == mode)
		{
			// The comparison ignores case, and a null selectedGuid never matches, so in that case
			// every name is shown in black.
			if (recommendName.equalsIgnoreCase(selectedGuid))
				holder.nameView.setTextColor(
						this.context.getResources().getColor(evratix.android.utility.R.color.navigation));
			else
				holder.nameView.setTextColor(Color.BLACK);
		}

		if (WordOpenSource.ADDTOWORDLIST == mode)
			holder.nameView.setTextColor(Color.BLACK);

		if (WordOpenSource.WORDRECITE == mode)
		{
			int co = dataHelper.getInt(books.get(position).getGUID());
			// A stored value of 0 picks the not-studied template, filled only with the sentence
			// count. Any other value fills the studied template with that value and then the
			// count, for example 5 and 20, and also tints the count text.
			if (co == 0)
			{
				holder.countView.setText(String.format(
						resources.getString(evratix.android.utility.R.string.WordListNotStudyTemplate),
						books.get(position).getSentenceCount()));

			} else
			{
				holder.countView.setText(String.format(
						resources.getString(evratix.android.utility.R.string.WordListAlreadyStudyTemplate), co,
						books.get(position).getSentenceCount()));
				holder.countView.setTextColor(
						this.context.getResources().getColor(evratix.android.utility.R.color.navigation));
			}
		} else if (WordOpenSource.WORDLISTHOMEPAGE == mode)
		{
			// The count goes directly in front of the resource string, for example 12 followed by
			// the Sentences text.
			holder.countView.setText(books.get(position).getSentenceCount()
					+ resources.getString(evratix.android.utility.R.string.Sentences));
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Refills the same list object rather than replacing it, so the caller's list reference
		// stays shared; the list must therefore support clear and addAll.
		List<SentenceBook> copy = new ArrayList<SentenceBook>();
		copy.addAll(books);
		books.clear();
		books.addAll(copy);

		super.notifyDataSetChanged();
	}

	public void setSelectedGuid(String selectedGuid)
	{
		this.selectedGuid = selectedGuid;
	}
}

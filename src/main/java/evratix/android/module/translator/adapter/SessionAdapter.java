/*
 * Adapts the caller's list of TranslateItem for a ListView, recycling row views and filling them
 * on each getView. Sources join into one block, and a GUIDE item aligns to the end while other
 * items align to the start. An audio icon and a tap-to-speak handler appear only when the item has
 * target text. remove edits the shared list without notifying, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package evratix.android.module.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translate.request.TranslateType;

import java.util.List;

/**
 * Lists the session's translations of the live translator and shares the caller's list. A GUIDE
 * item stands on the other side from the others; a tap on an item reads its translation aloud.
 */
public class SessionAdapter extends BaseAdapter {

	private List<TranslateItem> list;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public SessionAdapter(Context context, List<TranslateItem> items) {
		this.list = items;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem and getView still index into it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; a reused row has every field reset
			// below.
			convertView = mLayoutInflater.inflate(R.layout.translator_session_item, parent, false);
		}
		final TranslateItem item = list.get(position);
		TextView source = (TextView) convertView.findViewById(R.id.tv_session_source);
		TextView target = (TextView) convertView.findViewById(R.id.tv_session_target);
		ImageView audio = (ImageView) convertView.findViewById(R.id.iv_session_audio);
		StringBuilder text = new StringBuilder();
		// Sources ["a","b"] show as "a\nb", and null sources show an empty text.
		if (item.sources != null) {
			for (String s : item.sources) {
				if (text.length() > 0) text.append('\n');
				text.append(s);
			}
		}
		source.setText(text.toString());
		target.setText(item.target);
		int gravity = item.type == TranslateType.GUIDE ? android.view.Gravity.END : android.view.Gravity.START;
		source.setGravity(gravity);
		target.setGravity(gravity);
		// Hidden for a null or empty target, matching the click guard below, so a row without text
		// never calls TTS.
		audio.setVisibility(item.target == null || item.target.isEmpty() ? View.GONE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.target != null && !item.target.isEmpty())
					TtsPlayer.getInstance().speak(mContext, item.target, item.targetCode);
			}
		});
		return convertView;
	}

	/**
	 * The caller must follow this with notifyDataSetChanged.
	 */
	public void remove(int position) {
		this.list.remove(position);
	}
}

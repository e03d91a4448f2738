/*
 * Feeds a list view with translation rows drawn from a list of TranslateItem objects. Each row is
 * inflated from one of two layouts, chosen by the item's type, and filled with the source and
 * target text. It also gets a speaker icon whose container speaks the target text through the TTS
 * singleton when text-to-speech supports the target locale code; otherwise the icon is hidden and
 * the click handler removed. Removing by position changes the same list the caller passed in.
 */
package valnevia.android.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valnevia.android.valnevia_translator.R;
import valnevia.android.translator.translation.TranslateItem;
import valnevia.android.translator.translation.TranslateItemType;
import valnevia.android.translator.tts.TTS;
import valnevia.android.translator.utility.TranslatorUtils;

import java.util.List;

public class SessionTranslateItemAdapter extends BaseAdapter {

	private List<TranslateItem> list;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public SessionTranslateItemAdapter(Context _context,
			List<TranslateItem> items) {
		// Keeps the caller's list itself, not a copy, so changes made on either side show up in
		// both.
		this.list = items;
		this.mContext = _context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a removal the rows below it take new ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so the recycled convertView passed in is replaced rather
		// than refilled.
		try {
			TextView tv_source;
			TextView tv_target;
			// Declared final so the click listener below can speak this exact item.
			final TranslateItem item = list.get(position);
			ImageView audioImage;
			LinearLayout ll_audio;
			// VISITOR and every type other than GUIDE share one layout and its ids; only GUIDE
			// uses the other. An item stored without a type is shown like COMMON.
			switch (item.type == null ? TranslateItemType.COMMON : item.type) {
			case VISITOR:
				convertView = mLayoutInflater.inflate(
						R.layout.translation_guide_item, null);
				tv_source = (TextView) convertView
						.findViewById(R.id.tv_guid_source);
				tv_source.setText(item.source);
				tv_target = (TextView) convertView
						.findViewById(R.id.tv_guid_target);
				tv_target.setText(item.target);
				ll_audio = (LinearLayout) convertView
						.findViewById(R.id.ll_content2);
				audioImage = (ImageView) convertView
						.findViewById(R.id.iv_audio1);
				break;

			case GUIDE:
				convertView = mLayoutInflater.inflate(
						R.layout.translation_visitor_item, null);
				tv_source = (TextView) convertView
						.findViewById(R.id.tv_visitor_source);
				tv_source.setText(item.source);
				tv_target = (TextView) convertView
						.findViewById(R.id.tv_visitor_target);
				tv_target.setText(item.target);
				ll_audio = (LinearLayout) convertView
						.findViewById(R.id.ll_content1);
				audioImage = (ImageView) convertView
						.findViewById(R.id.iv_audio2);
				break;

			default:
				convertView = mLayoutInflater.inflate(
						R.layout.translation_guide_item, null);
				tv_source = (TextView) convertView
						.findViewById(R.id.tv_guid_source);
				tv_source.setText(item.source);
				tv_target = (TextView) convertView
						.findViewById(R.id.tv_guid_target);
				tv_target.setText(item.target);
				ll_audio = (LinearLayout) convertView
						.findViewById(R.id.ll_content2);
				audioImage = (ImageView) convertView
						.findViewById(R.id.iv_audio1);
				break;
			}

			// The check uses targetCode because that is the language the click will speak.
			if (TranslatorUtils.isSupportTextToSpeech(mContext,
					item.targetCode)) {
				audioImage.setVisibility(View.VISIBLE);

				ll_audio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TTS.getInstance().textToSpeech(mContext, item.target,
								item.targetCode);
					}
				});
			} else {
				audioImage.setVisibility(View.GONE);
				ll_audio.setOnClickListener(null);
			}
		} catch (Exception e) {
			// Any failure while building a row, such as a layout lacking one of the looked-up ids,
			// is rethrown unchecked with the position in the message.
			throw new RuntimeException("Unable to build row " + position, e);
		}

		return convertView;
	}

	/**
	 * The removal also shows in the caller's list, since the list is shared; items after it shift
	 * down by one position.
	 */
	public void remove(int position) {
		this.list.remove(position);
	}

}

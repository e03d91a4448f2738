/*
 * Binds program entries, each a map read by its "title" and "sourceName" keys, to rows whose
 * button shows one of three download states from the Radioservice binder: downloaded, downloading
 * or ready. Only the ready state gets a click listener. Pressing it switches the icon to the
 * downloading image, disables the button and passes the row's map to binder.download. getView
 * wraps all binding in a catch-all, so a failure, including a binder not yet set through
 * setBinder, leaves the row partly bound rather than throwing.
 */
package evratix.android.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.radio.R;
import evratix.android.radio.service.Radioservice;

import java.util.List;
import java.util.Map;

public class ProgramListAdapter extends BaseAdapter{
	
	private LayoutInflater			mInflater;
	private Context					context;
	private List<Map<String, String>>	mData;
	private Radioservice.MyBinder binder;
	
	public ProgramListAdapter(Context context, List<Map<String, String>> mData) {
	    super();
	    this.context = context;
	    this.mInflater = LayoutInflater.from(context);
	    this.mData = mData;
    }

	@Override
    public int getCount() {
	    return mData.size();
    }

	@Override
    public Object getItem(int position) {
	    return null;
    }

	@Override
    public long getItemId(int position) {
	    return 0;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception during binding is swallowed and the row is returned as far as it was
		// filled.
		try {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				try {
					convertView = mInflater.inflate(R.layout.second_list_item, null);
					holder.title = (TextView)convertView.findViewById(R.id.article_title_view);
					holder.sourceTitle = (TextView)convertView.findViewById(R.id.source_title_view);
					holder.imageView = (ImageView)convertView.findViewById(R.id.play_icon_view);
					holder.button = (ImageButton)convertView.findViewById(R.id.second_list_done);
					convertView.setTag(holder);
				} catch (Exception e) {
					// Returns convertView as it stands: null if inflate itself threw, otherwise a
					// row without a holder tag.
					return convertView;
				}
				
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// A map without these keys yields null text.
			String ptitle = mData.get(position).get("title");
			holder.title.setText(ptitle);
			holder.sourceTitle.setText(mData.get(position).get("sourceName"));
			// Downloaded: the button shows the complete icon, its listener is removed and it is
			// made unclickable.
			if (binder.hasDownload(ptitle)) {
				holder.button.setImageResource(R.drawable.radio_down_complete);
				holder.button.setOnClickListener(null);
				holder.button.setClickable(false);
				
			}else {
				// Downloading: the button shows the in-progress icon, stays visible but
				// unclickable, and the source line's drawables are cleared.
				if (binder.isDownloading(ptitle)) {
					holder.button.setImageResource(R.drawable.downloadli_tapping_2);
					holder.sourceTitle.setCompoundDrawables(null, null, null, null);
					holder.button.setClickable(false);
					holder.button.setVisibility(View.VISIBLE);
				} else {
					// Ready: the button shows the normal icon and gets a listener bound to this
					// row's map.
					holder.button.setImageResource(R.drawable.downloadli_normal);
					holder.button.setVisibility(View.VISIBLE);
					holder.sourceTitle.setCompoundDrawables(null, null, null, null);
					holder.button.setOnClickListener(new MyOnclick(mData.get(position)));
				}
			}
			
			String playTitle = binder.getTitle();
			// The marker shows only when isPlay is nonzero and the binder's title equals this
			// row's title.
			if (binder.isPlay() != 0 && playTitle != null) {
				if (playTitle.equals(ptitle)) {
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
		return convertView;
    }

	/**
	 * Replaces the list reference without notifying the view.
	 */
	public void setData(List<Map<String, String>> mData) {
		this.mData = mData;
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView sourceTitle;
		public ImageView imageView;
		public ImageButton button;
	}

	public void setSelectItem(String title) {
	}
	
	/**
	 * Updates the pressed button itself before starting the download, so it shows the downloading
	 * icon at once and ignores further presses until getView binds the row again from the binder's
	 * state.
	 */
	private class MyOnclick implements View.OnClickListener{

		private Map<String, String> hashMap;
		
		public MyOnclick(Map<String, String> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton)v;
			button.setImageResource(R.drawable.downloadli_tapping_2);
			button.setClickable(false);
			binder.download(hashMap);
		}
		
	}
}

/*
 * Fills a program list from maps keyed by "title" and "sourceName", and lets the user start
 * downloads from it. For each row, getView asks the service binder, set by setBinder before the
 * list first draws, whether the title is already downloaded, downloading now, or neither. It picks
 * the icon, the button image and the button state from that answer, and also marks the title the
 * binder reports as playing. In the third case, tapping the button switches it to the downloading
 * image, disables it and hands the row's map to the binder's download.
 */
package com.garvirex.bingradio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.aidl.Radioservice;

import java.util.List;
import java.util.Map;

public class ProgramListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> mData;
	private Context context;
	/**
	 * Service binder read by getView on every bind and by the download listener, with no null
	 * check in either place.
	 */
	private Radioservice.MyBinder binder;

	public ProgramListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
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

	public final class ViewHolder {
		public TextView title;
		public TextView sourceTitle;
		public ImageButton button;
		public ImageView imageView;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row is inflated with its views cached in the tag;
        // otherwise a recycled row's holder is reused, so every branch below resets the icon and
        // the button.
        if (convertView == null) {
        	holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.second_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.article_title_view);
            holder.sourceTitle=(TextView)convertView.findViewById(R.id.source_title_view);
            holder.imageView=(ImageView)convertView.findViewById(R.id.play_icon_view);
            holder.button = (ImageButton)convertView.findViewById(R.id.second_list_done);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String PTitle= mData.get(position).get("title");
        holder.title.setText(PTitle);
        holder.sourceTitle.setText(mData.get(position).get("sourceName"));
        //sourceTitle下载状态
        if (binder.hasDownload(PTitle)) {
        	Drawable drawable =context.getResources().getDrawable(R.drawable.check_normal);
        	drawable.setBounds(0, 0, 20, 20);
        	holder.sourceTitle.setCompoundDrawables(drawable, null, null, null);
        	holder.button.setVisibility(View.INVISIBLE);
        }else if (binder.isDownloading(PTitle)) {
        	 holder.button.setImageResource(R.drawable.downloadli_tapping_2);
        	holder.sourceTitle.setCompoundDrawables(null, null, null, null);
        	holder.button.setClickable(false);
        	holder.button.setVisibility(View.VISIBLE);
		}else{
			//button图标
			holder.button.setImageResource(R.drawable.downloadli_normal);
			holder.button.setVisibility(View.VISIBLE);
			holder.sourceTitle.setCompoundDrawables(null, null, null, null);
			//button点击下载
			holder.button.setOnClickListener(new MyOnclick(mData.get(position)));
		}
        
        
        //正在播放
    	String playTitle=binder.getTitle();
    	// The icon shows only when isPlay() is nonzero and the playing title equals this row's
    	// title; once the first test fails, the else-if test is always true.
    	if (binder.isPlay() ==0||playTitle== null) {
    		holder.imageView.setVisibility(View.INVISIBLE);
    		 
		}else if (playTitle!= null) {
			if (playTitle.equals(PTitle)) {
				holder.imageView.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		}
        return convertView;
    }
	/**
	 * Only swaps the list reference; nothing here asks the list to redraw.
	 */
	public void setData(List<Map<String, String>> data){
		this.mData=data;
	}
	public void setBinder(Radioservice.MyBinder binder){
		this.binder=binder;
	}
	public void setSelectItem(String title){
 
	}
	/**
	 * Carries the row's map captured at bind time, so the download started is the one for the
	 * tapped row.
	 */
	private class MyOnclick implements View.OnClickListener {
		private Map<String, String> hashMap;
				 
		public MyOnclick(Map<String, String> hashMap) {
			 super();
			 this.hashMap = hashMap;
		}
		@Override
		public void onClick(View v) { 
			// The button is switched to the downloading image and made unclickable before the
			// download request, so the row looks busy at once and ignores further taps until it is
			// bound again.
			ImageButton button=(ImageButton)v;
			button.setImageResource(R.drawable.downloadli_tapping_2);
			button.setClickable(false);
			binder.download(hashMap);
		}
	}
}

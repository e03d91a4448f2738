/*
 * Fills a play-history list from ArticlePlayHistoty records. Each row shows the title, the source
 * name, a check icon when the binder reports the title as downloaded, and a marker when the binder
 * reports it as playing, and the row's button is hidden. getView reads the service binder set by
 * setBinder on every bind, so setBinder must be called before the list first draws. A delete
 * dialog class takes ArticleLocal records and passes them to the binder's deleteDownload.
 */
package com.garvirex.bingradio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.LocalSecondActivity;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.domain.ArticleLocal;
import com.garvirex.bingradio.domain.ArticlePlayHistoty;

import java.util.ArrayList;

public class PlayHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ArticlePlayHistoty> mData;
	private Context context;
	/**
	 * Service binder used by getView for both the download check and the playing title, with no
	 * null check there.
	 */
	private Radioservice.MyBinder binder;
	public PlayHistoryAdapter(Context context, ArrayList<ArticlePlayHistoty> data) {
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
        // otherwise the cached holder of a recycled row is reused.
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
        String PTitle=mData.get(position).getTitle();
        holder.title.setText(PTitle);
        holder.sourceTitle.setText(mData.get(position).getSourceName());
    	//初始化button
        holder.button.setVisibility(View.INVISIBLE);
        //sourceTitle下载状态
        if (binder.hasDownload(PTitle)) {
        	Drawable drawable =context.getResources().getDrawable(R.drawable.check_normal);
        	drawable.setBounds(0, 0, 20, 20);
        	holder.sourceTitle.setCompoundDrawables(drawable, null, null, null);
        }else {
        	holder.sourceTitle.setCompoundDrawables(null, null, null, null);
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
	public void setData(ArrayList<ArticlePlayHistoty> data){
		this.mData=data;
	} 
	public void setBinder(Radioservice.MyBinder binder){
		this.binder=binder;
	}
	public void setSelectItem(String title){
	}
	/**
	 * Opens the delete dialog for the record it was built with.
	 */
	private class MyOnclick implements View.OnClickListener {
			private ArticleLocal articleLocal;
					 
			public MyOnclick(ArticleLocal articleLocal) {
				 super();
				 this.articleLocal = articleLocal; 
			}
			@Override
			public void onClick(View v) { 
				showDeleteDialog(articleLocal);

			}  
		}
	 
	   /**
	    * Builds the dialog on the static LocalSecondActivity instance; confirming passes the
	    * record to the binder's deleteDownload when a binder is set, and either button closes the
	    * dialog.
	    */
	   protected void showDeleteDialog(final ArticleLocal articleLocal) { 
	        AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.activityInstance);

	        builder.setMessage("确定要删除该文件吗？");
	        builder.setTitle("提示");
	        
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	if (binder!=null) {
	            		binder.deleteDownload(articleLocal);
					}
	                dialog.dismiss();
	            }
	        });
	        builder.setNegativeButton("取消",
	                new android.content.DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.create().show();
	    }
}

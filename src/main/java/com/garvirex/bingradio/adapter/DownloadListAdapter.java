/*
 * Fills a list of downloads in progress, where each row shows a title, a progress bar with a size
 * text, a play marker and a delete button. getView reads ArticleLocal records from mData. It asks
 * the service binder, set through setBinder, which title is downloading now and which title is
 * playing, so setBinder has to be called before the list first draws. The row whose title matches
 * the binder's download name shows the binder's live progress, and other rows show the length
 * stored on the record. The delete button opens a confirm dialog that hands the row's record to
 * the binder's deleteDownloading.
 */
package com.garvirex.bingradio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.LocalSecondActivity;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.domain.ArticleLocal;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ArticleLocal> mData;
	private Context context;
	/**
	 * Service binder shared by all rows; getView reads download and playback state from it on
	 * every call with no null check, while the delete dialog skips the call when it is null.
	 */
	private Radioservice.MyBinder binder;

	public DownloadListAdapter(Context context, ArrayList<ArticleLocal> data) {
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

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView proText;
		public ProgressBar progressBar;
		public ImageView imageView;
		public ImageButton button;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a fresh row must be inflated; otherwise the list hands back a
        // recycled row whose holder was stored by setTag, so every widget below is set again
        // because it may still show an earlier item.
        if (convertView == null) {
        	holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.download_page_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.article_title_view_download);
            holder.proText=(TextView)convertView.findViewById(R.id.process_text);
            holder.progressBar=(ProgressBar)convertView.findViewById(R.id.download_progress_Bar);
            holder.imageView=(ImageView)convertView.findViewById(R.id.play_icon_view_download);
            holder.button = (ImageButton)convertView.findViewById(R.id.download_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String currentTitle=mData.get(position).getTitle();
        holder.title.setText(currentTitle);
        // Lengths are cast to int because ProgressBar takes int max and progress values.
        int total= (int)mData.get(position).getTotal_len();
        int downloadLen=(int)mData.get(position).getDownload_len();
        holder.progressBar.setMax(total);
        
        // Only the item the binder is downloading right now uses the binder's live progress; other
        // rows use the download_len stored on the record.
        if (currentTitle.equals(binder.getDownloadName())) {
        	holder.progressBar.setProgress(binder.getDownloadProcess());
            holder.proText.setText(getProText(binder.getDownloadProcess(),total));
		}else {
			holder.progressBar.setProgress(downloadLen);
			holder.proText.setText(getProText(downloadLen,total));
		}
        
        //正在播放
      	String playTitle=binder.getTitle();
    	// The icon shows only when isPlay() is nonzero and the playing title equals this row's
    	// title; once the first test fails, the else-if test is always true.
    	if (binder.isPlay() ==0||playTitle== null) {
    		 holder.imageView.setVisibility(View.INVISIBLE);
		}else if (playTitle!= null) {
			if (playTitle.equals(currentTitle)) {
				holder.imageView.setVisibility(View.VISIBLE);
			}else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		} 
    	//初始化button
    	holder.button.setOnClickListener(new MyOnclick(mData.get(position)));
        return convertView;
    }
	 /**
	  * Builds "done/total" text with 1024 bytes per K and 1024 K per M, and cuts each decimal part
	  * to one digit by taking the string up to two chars past the dot, which truncates rather than
	  * rounds. Example: downlen 512000 and total 2097152 give 512000/1024 = 500.0, so "500.0K",
	  * and 2097152/1048576 = 2.0, so "2.0M", for "500.0K/2.0M".
	  */
	 private String getProText(int downlen,int total){
		//当前进度
         float doneM=downlen/(float)(1024*1024);
         float sumM=total/(float)(1024*1024);
         String donePro="",sumPro="";
         if (doneM<1) {
        	 donePro=String.valueOf(downlen/(float)1024);
        	 // Padding with zeros keeps indexOf(".")+2 inside the string before the cut.
        	 donePro=donePro+"00";
        	 donePro=donePro.substring(0, donePro.indexOf(".")+2);
			donePro=donePro+"K";
		}else {
			donePro=String.valueOf(doneM);
			donePro=donePro.substring(0, donePro.indexOf(".")+2);
			donePro=donePro+"M";
		}
         if (sumM<1) {
        	 // The total in K uses integer division, so it has no decimal part: 700000 gives 683K.
        	 sumPro=String.valueOf(total/1024);
 			sumPro=sumPro+"K";
		}else {
			sumPro=String.valueOf(sumM);
			sumPro=sumPro.substring(0, sumPro.indexOf(".")+2);
			sumPro=sumPro+"M";
		}
         String mShowProcess=donePro+"/"+sumPro;
         return mShowProcess;
	}
	/**
	 * Only swaps the list reference; nothing here asks the list to redraw.
	 */
	public void setData(ArrayList<ArticleLocal> data){
		this.mData=data;
	} 
	public void setBinder(Radioservice.MyBinder binder){
		this.binder=binder;
	}
	public void setSelectItem(String title){
	}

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
	    * Builds the dialog on the static LocalSecondActivity instance, not the adapter's context.
	    * The positive button asks the binder to delete the record being downloaded, and both
	    * buttons close the dialog.
	    */
	   protected void showDeleteDialog(final ArticleLocal articleLocal) { 
	        AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.activityInstance);

	        builder.setMessage("确定要删除该文件吗？");
	        builder.setTitle("提示");
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	if (binder!=null) {
	            		binder.deleteDownloading(articleLocal);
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

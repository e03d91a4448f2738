/*
 * Builds one inflated row view per sentence pair and wires each row's audio and video buttons.
 * Each row's text view goes to a SentencePair, which draws clickable words and calls back into
 * this manager when one is tapped. The manager remembers which row was clicked last, so that row's
 * highlight can be cleared when a word in another row is clicked. Callers take the finished rows
 * from getItemsView and may set onWordClickedCallback to receive the clicked word.
 */
package valnevia.android.dataMng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.query.schema.SENT_P;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

public class SentenceManager {
	private ArrayList<View> itemsView = null;
	private ArrayList<SENT_P> sent_ps = null;
	private ArrayList<SentencePair> dicKTVsRef = null;
	private View pList = null;
	private Context pContext = null;
	private InstrumentationLogger mlogger = null;
	
	public OnWordClickedCallback onWordClickedCallback = null;
	/**
	 * Index into dicKTVsRef of the row that holds the current click highlight; -1 means no row has
	 * been clicked yet.
	 */
	private int curIndex = -1;

	public SentenceManager(final ArrayList<SENT_P> s, Context context, View pL, final int curNum, boolean isChi) {
		pList = pL;
		sent_ps = s;
		pContext = context;
		mlogger = InstrumentationLogger.getInstance(context);
		itemsView = new ArrayList<View>();
		dicKTVsRef = new ArrayList<SentencePair>();

		for (int i = 0; i < sent_ps.size(); i++) {
			View tempV = MainActivity.value.mInflater.inflate(
					R.layout.sentence_item, null);
			final LinearLayout loadingFrame = (LinearLayout)tempV.findViewById(R.id.sen_item_loading_frame);
			final TextView numTv = (TextView) tempV.findViewById(R.id.sen_item_num);
			TextView tempTv = (TextView) tempV.findViewById(R.id.sen_item_text);
			TextView loadingTv = (TextView)tempV.findViewById(R.id.sen_item_loading_tv);
			loadingTv.setText(UIString.getUIString(UIString.StrIndex.Audio_Loading));
			ImageButton bt1 = (ImageButton) tempV.findViewById(R.id.sen_item_audio);
			final ImageButton bt2 = (ImageButton)tempV.findViewById(R.id.sen_item_vedio);
			tempTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());
			numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());
			// Rows are numbered from curNum + 1, so with curNum 10 the first row shows "11 " and
			// the third shows "13 ".
			numTv.setText(new StringBuilder().append(curNum + i + 1).append(" ").toString());
			String wordSig = sent_ps.get(i).getSignature();
			// Buttons are shown only for a non-empty signature and a media id that parses above
			// zero; a non-numeric media id makes parseInt throw and aborts the whole constructor.
			if (!(wordSig == null || "".equals(wordSig) || Integer.parseInt(sent_ps.get(i).getMediaID()) <= 0)) {
				bt1.setVisibility(View.VISIBLE);
				final String audioPath = "http://clips.dict.example:8129/en-us/"+wordSig+".mp3";
				bt1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						DictUtil.playAudio(pContext, audioPath, loadingFrame);
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "senttts");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Immediate, dataMap, InstrumentEvents.GeneralEventName);
					}});
				
				// The video button stays visible only when the media id is exactly "17". Its
				// listener below is attached either way.
				if(!sent_ps.get(i).getMediaID().equals("17"))
				{
					bt2.setVisibility(View.GONE);
				}
				final String videoPath = "http://clips.dict.example:8129/en-us/"+wordSig+".mp4";
				bt2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "sentktv");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Immediate, dataMap, InstrumentEvents.GeneralEventName);
						
						// With no network the user gets a toast and no viewer is started.
						if(DictUtil.getNetworkType(pContext)==Const.Web_State.NO_NET)
						{
							Toast.makeText(pContext.getApplicationContext(), UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent it = new Intent("android.intent.action.VIEW");
							Uri uri = Uri.parse(videoPath);
							it.setDataAndType(uri, "video/mp4");
							pContext.startActivity(it);
						}
					}});
			}else{
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
			}
			// The row index i is passed in so that refreshClickItem can later find this pair in
			// dicKTVsRef at the same position.
			dicKTVsRef.add(new SentencePair(i,sent_ps.get(i).getSentenceEng(),
					sent_ps.get(i).getSentenceChn(),isChi,this,tempTv));
			itemsView.add(tempV);
		}
	}
	
	public void refreshListView()
	{
		// postInvalidate asks for a redraw of the list container and can be called from any
		// thread.
		pList.postInvalidate();
	}
	
	/**
	 * Clears the previous row's highlights only when the click has moved to a different row; for
	 * example, row 2 clicked then row 5 clears row 2 and sets curIndex to 5. A repeat click on the
	 * same row clears nothing, because that SentencePair redraws itself.
	 */
	public void refreshClickItem(int latestIndex)
	{
		if(latestIndex!=curIndex)
		{
			if(curIndex == -1)
			{
				curIndex = latestIndex;
			}
			else
			{
				dicKTVsRef.get(curIndex).clearBackgroud();
				curIndex = latestIndex;
			}
		}
	}
	
	public ArrayList<View> getItemsView() {
		return itemsView;
	}
	
	/**
	 * Receives the clicked word text, not a position, despite the parameter name.
	 */
	public interface OnWordClickedCallback
	{
	    public abstract void OnWordClicked(String pos);
	}
}

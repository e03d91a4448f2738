/*
 * Builds one inflated row per sentence, with its number, its text, and audio and video buttons
 * when the sentence has a signature. Each text is wrapped in a SentencePair that receives the row
 * index and this manager. Rows are kept in itemsView for the caller to place in the list.
 * refreshClickItem remembers the last clicked row, so that only the previously highlighted row is
 * cleared when another row is clicked.
 */
package evratix.android.dataMng;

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
import evratix.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * 
 * 获得所有例句，负责整个例句流程
 * </pre>
 */

public class SentenceManager {

	private ArrayList<View> itemsView = null;
	private ArrayList<SENT_P> sent_ps = null;
	/**
	 * Parallel by index to itemsView and sent_ps. refreshClickItem reads it by index.
	 */
	private ArrayList<SentencePair> dicKTVsRef = null;
	private View pList = null;
	private Context pContext = null;
	private InstrumentationLogger mlogger = null;
	private int curIndex=-1;// 当前变色的textview的index，只变色点击生成的这一个

	public SentenceManager(ArrayList<SENT_P> sentPs, Context context,
			View listView, int curNum) {
		pList = listView;
		sent_ps = sentPs;
		pContext = context;
		mlogger = InstrumentationLogger.getInstance(context);

		itemsView = new ArrayList<View>();
		dicKTVsRef = new ArrayList<SentencePair>();
		// Rows are numbered from curNum + 1, so curNum 3 with two sentences gives "4 " and "5 ".
		for (int i = 0; i < sent_ps.size(); i++) {
			View tempV = MainActivity.value.mInflater.inflate(
					R.layout.sentence_item, null);
			final LinearLayout loadingFrame = (LinearLayout)tempV.findViewById(R.id.sen_item_loading_frame);
			TextView numTv = (TextView) tempV.findViewById(R.id.sen_item_num);
			TextView tempTv = (TextView) tempV.findViewById(R.id.sen_item_text);
			TextView loadingTv = (TextView)tempV.findViewById(R.id.sen_item_loading_tv);
			loadingTv.setText(UIString.getUIString(UIString.StrIndex.Audio_Loading));
			ImageButton bt1 = (ImageButton) tempV
					.findViewById(R.id.sen_item_audio);
			ImageButton bt2 = (ImageButton) tempV
					.findViewById(R.id.sen_item_vedio);

			// 设置大小
			tempTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());
			numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());
			// 设置序号
			numTv.setText((curNum + i + 1) + " ");
			// 中英对照
			String wordSig = sent_ps.get(i).getSignature();
			
			// Both media paths are built from the signature. Without one, both buttons are hidden.
			if (wordSig != null && !"".equals(wordSig)) {
				bt1.setVisibility(View.VISIBLE);
				
				final String audioPath = "http://media.engkoo.com:8129/en-us/" + wordSig
						+ ".mp3";
				// Plays the audio through DictUtil, showing this row's loading frame, then logs an
				// immediate click event.
				bt1.setOnClickListener(new View.OnClickListener() {
					
					
					
					@Override
					public void onClick(View v) {
						DictUtil.playAudio(pContext,audioPath,loadingFrame);
						
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "senttts");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Immediate, dataMap,
								InstrumentEvents.GeneralEventName);
					}
				});

				// The video button stays only when the media ID is "17". A null media ID would
				// throw here.
				if (!sent_ps.get(i).getMediaID().equals("17")) {
					bt2.setVisibility(View.GONE);
				}

				final String videoPath = "http://media.engkoo.com:8129/en-us/" + wordSig
						+ ".mp4";
				bt2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "sentktv");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Immediate, dataMap,
								InstrumentEvents.GeneralEventName);
						// The click is logged before this check. Offline, an error toast is shown.
						// Otherwise an ACTION_VIEW intent with type video/mp4 hands playback to
						// another app.
						if(DictUtil.getNetworkType(pContext)==Const.Web_State.NO_NET){
							Toast.makeText(pContext.getApplicationContext(),UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_LONG).show();
						}else{
							//视频路径
							Intent it= new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(videoPath);
							it.setDataAndType(uri, "video/mp4");
							pContext.startActivity(it);
						}

					}
				});
			} else {
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
			}

			// The index passed here is the row's position in both itemsView and dicKTVsRef.
			dicKTVsRef
					.add(new SentencePair(i, sent_ps.get(i).getSentenceEng(),
							sent_ps.get(i).getSentenceChn(), this, tempTv));
			itemsView.add(tempV);
		}
	}

	public void refreshListView() {
		// postInvalidate only requests a redraw and may be called from any thread.
		pList.postInvalidate();
	}

	/**
	 * 点击item后，只更新有变化的item
	 * 
	 * @param latestIndex
	 *            最近点击的位置
	 */
	public void refreshClickItem(int latestIndex) {
		// For example, clicks on rows 2 then 5: the first call only records 2, the second clears
		// row 2's background and records 5, and a repeat click on 5 does nothing.
		if (latestIndex != curIndex) {
			if (curIndex == -1) {
				curIndex = latestIndex;
			} else {
				dicKTVsRef.get(curIndex).clearBackgroud();
				curIndex = latestIndex;
			}
		}
	}

	public ArrayList<View> getItemsView() {
		return itemsView;
	}
}

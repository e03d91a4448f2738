/*
 * Builds one inflated row view per sentence pair and wires its audio and video buttons to
 * mMediaUtility. Each row's number and text are sized to the content font size from settings, and
 * rows are numbered from the query offset. Each row's text view goes into a SentencePair along
 * with its index and this assistant. refreshClickItem tracks the last clicked index and clears the
 * background of the row clicked before it. Callers take the rows from getItemsView and may set the
 * public preparing/prepared callbacks, which each audio-button press forwards from the media
 * utility.
 */
package evratix.android.ux.assist;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.personalization.SettingUtility;
import evratix.android.utility.MediaUtility;

import valnevia.android.query.schema.SENT_P;

import java.util.ArrayList;

public class SentencesAssistant {


    private ArrayList<SENT_P> sent_ps = null;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * itemsView and dicKTVsRef are filled in the same loop in the same order, so index i in either
     * list refers to sentence i; refreshClickItem relies on this when it looks up curIndex.
     */
    private ArrayList<View> itemsView = null;
    private ArrayList<SentencePair> dicKTVsRef = null;
    private View pList = null;
    private SettingUtility mSettingUtility = null;
    private MediaUtility mMediaUtility = null;
    /**
     * -1 means no row has been clicked yet; otherwise it is an index into dicKTVsRef.
     */
    private int curIndex = -1;

    /**
     * query is an offset added to every displayed row number, and isChi is passed unchanged to
     * every SentencePair.
     */
    public SentencesAssistant(ArrayList<SENT_P> sent_ps, Context mContext, Activity mActivity, View pList, SettingUtility setUtility, int query, boolean isChi) {
        super();


        this.pList = pList;
        this.sent_ps = sent_ps;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mSettingUtility = setUtility;
        this.mMediaUtility = MediaUtility.getInstance(mContext);



        itemsView = new ArrayList<View>();
        dicKTVsRef = new ArrayList<SentencePair>();
        for (int i = 0; i < sent_ps.size(); i++) {

            View tempV = mActivity.getLayoutInflater().inflate(R.layout.sentence_item, null);

            final TextView numTv = (TextView) tempV.findViewById(R.id.sen_item_num);
            final TextView tempTv = (TextView) tempV.findViewById(R.id.sen_item_text);


            ImageButton bt1 = (ImageButton) tempV.findViewById(R.id.sen_item_audio);
            ImageButton bt2 = (ImageButton) tempV.findViewById(R.id.sen_item_vedio);

            tempTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getContentFontSize());
            numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getContentFontSize());

            // Rows are numbered from query + 1; for example, with query 10 the first row (i = 0)
            // shows "11 " and the third shows "13 ".
            numTv.setText((query + i + 1) + " ");

            final String wordSig = sent_ps.get(i).getSignature();

            // Both buttons are hidden when the signature is null or empty, or when the media ID
            // parses to 0 or less; the ID string must parse as an int for this check to complete.
            if (wordSig == null || "".equals(wordSig) || !(Integer.parseInt(sent_ps.get(i).getMediaID ()) > 0)) {
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
            } else {
                bt1.setVisibility(View.VISIBLE);

                bt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        // The preparing/prepared hooks are installed on mMediaUtility on every
                        // click, right after playAudio is called. Each hook reads this assistant's
                        // callback field when it fires, so a callback set after construction is
                        // still used.
                        mMediaUtility.playAudio(wordSig,true);



                        //为了点击声音的时候可以动态显示
                        mMediaUtility.mOnAudioPreparingCallback = new MediaUtility.OnAudioPreparingCallback() {

                            @Override
                            public void OnAudioPreparing() {
                                if(onPreparingCallback != null)
                                {
                                    onPreparingCallback.OnAudioPreparing();
                                }

                            }
                        };

                        mMediaUtility.mOnAudioPreparedCallback = new MediaUtility.OnAudioPreparedCallback() {

                            @Override
                            public void OnAudioPrepared() {
                                if(onPreparedCallback != null)
                                {
                                    onPreparedCallback.OnAudioPrepared();
                                }

                            }
                        };
                    }
                });


                // The video button stays visible only when the media ID string equals "17"; any
                // other positive ID shows audio alone.
                if(!sent_ps.get(i).getMediaID().equals("17"))
                    {bt2.setVisibility(View.GONE);}

                bt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        mMediaUtility.playVideo(wordSig);
                    }
                });
            }

            // The SentencePair gets the row index, both language texts, the isChi flag, this
            // assistant and the row's text view, so it can act on the row and call back in here.
            dicKTVsRef.add(new SentencePair(i, sent_ps.get(i).getSentenceEng(), sent_ps.get(i).getSentenceChn(), isChi, this, tempTv, mContext));

            itemsView.add(tempV);

        }
    }

    //更新列表
    public void refreshListView() {

        // postInvalidate queues a redraw of the list view and may be called from a non-UI thread.
        pList.postInvalidate();
    }

    //如果想执行高亮显示

    public void refreshClickItem(int latestIndex) {

        // Clicking the same index again does nothing. The first click only records the index, and
        // each later click clears the previous row's background before recording. For example,
        // clicks on 2 and then 5 leave row 5 current and clear row 2.
        if (latestIndex != curIndex) {

            if (curIndex == -1) {
                curIndex = latestIndex;
            } else {

                dicKTVsRef.get(curIndex).clearBackgroud();

                curIndex = latestIndex;
            }
        }
    }

    /**
     * Returns the list itself, so changes the caller makes to it affect this assistant's list.
     */
    public ArrayList<View> getItemsView() {
        return itemsView;
    }

    //解析点击的词的回调函数
    public OnWordClickedCallback onWordClickedCallback = null;

    /**
     * The implementation receives the clicked word as a plain string.
     */
    public static interface OnWordClickedCallback {
        public void OnWordClicked(String word);
    }

    /**
     * Both this field and onPreparingCallback are null by default; the audio hooks check for null
     * before forwarding, so leaving them unset is allowed.
     */
    public OnPreparedCallback onPreparedCallback = null;
    public static interface OnPreparedCallback{
        public void OnAudioPrepared();
    }
    public OnPreparingCallback onPreparingCallback = null;
    public static interface OnPreparingCallback{
        public void OnAudioPreparing();
    }

}

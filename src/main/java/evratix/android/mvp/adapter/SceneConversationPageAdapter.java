/*
 * Pages a scene-conversation test, one page per SceneConversationFinalBean, reusing the pre-built
 * LinearLayout at the same index in mViews rather than inflating a view. Binding a page fills the
 * prompt sentence and then shows either hints and a keyword flow layout while the bean has no
 * score, or the scored answer with highlighted keywords and an enabled next-step button. Taps on
 * the prompt and the user's voice are passed to an OnClickChildListener, and the record button
 * gets a touch listener, both set by the host. The context is cast to
 * SceneConversationTestActivity to move its pager or finish it, so the adapter only works inside
 * that activity.
 */
package evratix.android.mvp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.login.model.LoginManager;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.mvp.activity.SceneConversation.SceneConversationResultActivity;
import evratix.android.mvp.activity.SceneConversation.SceneConversationTestActivity;
import evratix.android.mvp.bean.SceneConversationFinalBean;
import evratix.android.mvp.other.TypeDef;
import evratix.android.view.sceneConversation.XCFlowLayout;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SceneConversationPageAdapter extends PagerAdapter {
    /**
     * Page data; its size is the page count, and every entry must have a matching view in mViews
     * at the same position.
     */
    ArrayList<SceneConversationFinalBean> mData;

    /**
     * Caller-supplied page views, looked up by position; it must hold at least as many entries as
     * mData or getItemView fails.
     */
    List<LinearLayout> mViews;

    Context mContext;

    public List<LinearLayout> getmViews() {
        return mViews;
    }

    public void setmViews(List<LinearLayout> mViews) {
        this.mViews = mViews;
    }

    public SceneConversationPageAdapter(ArrayList<SceneConversationFinalBean> mData, List<LinearLayout> mViews,Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        this.mViews = mViews;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        if(mData!=null){
            return mData.size();
        }
        return 0;
    }

    public ArrayList<SceneConversationFinalBean> getmData() {
        return mData;
    }

    public void setmData(ArrayList<SceneConversationFinalBean> mData) {
        this.mData = mData;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view itself, as returned by getItemView.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mViews and is rebound and re-added the next time
        // that page is instantiated.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        return getItemView(container,position);
    }

    private View getItemView(ViewGroup container, final int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout rootView =mViews.get(position);
        // The listener field is read at click time, so a child listener set after pages are built
        // still receives these taps.
        rootView.findViewById(R.id.ll_bing_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickChildListener!=null){
                    clickChildListener.clickConversationA(position);
                }
            }
        });
        rootView.findViewById(R.id.rl_conversation_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickChildListener!=null){
                    clickChildListener.clickUserVoice(position);
                }
            }
        });


        // The avatar is loaded only when a user id and a profile image URL are both present;
        // otherwise the image view keeps what it already shows.
        if(!TextUtils.isEmpty(LoginManager.getInstance(BingDictionaryApplication.getInstance()).getUserId())){
            String profileImage = LoginManager.getInstance(BingDictionaryApplication.getInstance()).getProfileImage();
            if(!TextUtils.isEmpty(profileImage)) {
                Glide.with(mContext).load(profileImage).dontAnimate().into(((CircleImageView)rootView.findViewById(R.id.iv_user_icon)));
            }
        }

        SceneConversationFinalBean sceneConversationFinalBean = mData.get(position);
        // Both prompt texts are set only when English and Chinese are present, so a bean missing
        // either leaves the previous text on the page.
        if(!TextUtils.isEmpty(sceneConversationFinalBean.getConversationA())&&!TextUtils.isEmpty(sceneConversationFinalBean.getConversationAChinese())){
            ((TextView)rootView.findViewById(R.id.tv_conversation_a_english)).setText(sceneConversationFinalBean.getConversationA().trim());
            ((TextView)rootView.findViewById(R.id.tv_conversation_a_chinese)).setText(sceneConversationFinalBean.getConversationAChinese().trim());
        }

        // A positive hasScore marks the line as already answered, which switches the page from
        // hints to the answer view.
        if(sceneConversationFinalBean.getHasScore()>0){
            rootView.findViewById(R.id.ll_tips).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_answer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_user_container).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.tv_score)).setText(""+sceneConversationFinalBean.getScore());
            ((TextView)rootView.findViewById(R.id.tv_answer_chinese)).setText(sceneConversationFinalBean.getConversationBChinese());
            // Keywords are a comma-separated string, so getKeyWords must not return null here.
            String[] keyWords = sceneConversationFinalBean.getKeyWords().split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder(sceneConversationFinalBean.getConversationB());
            for (int i = 0; i < keyWords.length; i++) {
                // Only the first case-insensitive match of each keyword is coloured: keyword
                // "apple" in "An Apple and an apple" colours index 3 to 8. The isEmpty check
                // matters because an empty keyword would match at index 0.
                int index = sceneConversationFinalBean.getConversationB().toLowerCase().indexOf(keyWords[i].toLowerCase());
                if (index >= 0 && !TextUtils.isEmpty(keyWords[i])) {
                    ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(evratix.android.utility.R.color.conversation_bing_reply_bg));
                    builder.setSpan(span, index, index + keyWords[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            ((TextView)rootView.findViewById(R.id.tv_answer_english)).setText(builder);
            rootView.findViewById(R.id.iv_next_step).setClickable(true);
            ((ImageView)rootView.findViewById(R.id.iv_next_step)).setImageResource(R.drawable.conversation_next_step_enable);
            rootView.findViewById(R.id.iv_next_step).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last page the average is the integer division of the summed scores,
                    // so 80, 75 and 90 pass 245 / 3 = 81 to the result screen before the test
                    // activity closes.
                    if(position+1 == mData.size()){
                        Intent intent = new Intent(mContext, SceneConversationResultActivity.class);
                        intent.putExtra("list",mData);
                        int score = 0;
                        for(int i=0;i<mData.size();i++){
                            score = score+mData.get(i).getScore();
                        }
                        intent.putExtra("score",score/mData.size());
                        mContext.startActivity(intent);
                        ((SceneConversationTestActivity)mContext).finish();
                    }else{
                        ((SceneConversationTestActivity)mContext).vp_conversation.setCurrentItem(position+1);
                    }
                }
            });
        }else {
            // INVISIBLE rather than GONE keeps the user container's space in the layout while
            // hiding it.
            rootView.findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_answer).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_user_container).setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(sceneConversationFinalBean.getConversationBChinese())) {
                ((TextView) rootView.findViewById(R.id.tv_tips_chinese)).setText("中文: "+sceneConversationFinalBean.getConversationBChinese().trim());
            }
            XCFlowLayout flowlayout = (XCFlowLayout) rootView.findViewById(R.id.flv_keywords);
            String[] keyWords = sceneConversationFinalBean.getKeyWords().split(",");
            if (keyWords != null && keyWords.length > 0) {
                ArrayList<String> words = new ArrayList<>();
                for (int i = 0; i < keyWords.length; i++) {
                    // Empty tokens are dropped, so "a,,b" puts only "a" and "b" into the flow
                    // layout.
                    if(!TextUtils.isEmpty(keyWords[i])) {
                        words.add(keyWords[i]);
                    }
                }
                //填充数据
                flowlayout.setChildView(words, mContext);

            }
        }
        // The touch listener is attached only at bind time, so pages bound before
        // setOnTouchListener is called keep no record listener until they are instantiated again.
        if(mListener!=null){
            rootView.findViewById(R.id.iv_record).setOnTouchListener(mListener);
        }
        ((TextView)rootView.findViewById(R.id.tv_ystk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both footer links open the same web activity and differ only in the title and
                // URL extras.
                Intent mIntent = new Intent(mContext,GlobalWebViewActivity.class);
                mIntent.putExtra(TypeDef.Tag,TypeDef.TYPE_ADV_WEB);
                mIntent.putExtra("title",mContext.getResources().getString(evratix.android.utility.R.string.personal_bar));
                mIntent.putExtra("url","https://privacy.example/en-us/privacystatement");
                mContext.startActivity(mIntent);
            }
        });
        ((TextView)rootView.findViewById(R.id.tv_syxy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,GlobalWebViewActivity.class);
                mIntent.putExtra(TypeDef.Tag,TypeDef.TYPE_ADV_WEB);
                mIntent.putExtra("title",mContext.getResources().getString(evratix.android.utility.R.string.user_protocol));
                mIntent.putExtra("url","https://terms.example/v2/termsandconditions");
                mContext.startActivity(mIntent);
            }
        });

        final LinearLayout rl_footer=(LinearLayout)rootView.findViewById(R.id.rl_footer);
        final LinearLayout ll_root =(LinearLayout)rootView.findViewById(R.id.ll_root);
        // 页面较高时把底部栏推到屏幕底部
        rl_footer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later so the footer has been laid out; the gap between the footer's
                // bottom and the root view height becomes its top margin, so a footer ending at
                // 1500 in a 1920-high window gets a 420 margin. Any exception just leaves the
                // layout unchanged.
                try {
                    int[] location = new int[2];
                    rl_footer.getLocationInWindow(location);
                    int footerBottom = location[1] + rl_footer.getHeight();
                    int spaceBelowFooter = ll_root.getRootView().getHeight()-footerBottom;
                    if(spaceBelowFooter>0) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_footer
                                .getLayoutParams();
                        lp.setMargins(0, spaceBelowFooter, 0, 0);
                        rl_footer.setLayoutParams(lp);
                        rl_footer.requestLayout();
                    }
                }catch(Exception e){

                }
            }
        },100);

        // The page is forced to fill the pager before it is attached and returned as the page
        // object.
        rootView.setLayoutParams(params);
        container.addView(rootView);
        return rootView;
    }

    View.OnTouchListener mListener;
    public void setOnTouchListener(View.OnTouchListener listener){
        this.mListener = listener;
    }

    OnClickChildListener clickChildListener;
    public void setOnClickChildListener(OnClickChildListener clickChildListener){
        this.clickChildListener = clickChildListener;
    }


    /**
     * Lets the host reach a child of a given page, such as to update it after recording; position
     * must be within mViews.
     */
    public View getViewByPosition(int position,int id){
      return   mViews.get(position).findViewById(id);
    }

    /**
     * Callbacks receive the page position so the host can find the matching bean in mData.
     */
    public interface OnClickChildListener{
        void clickConversationA(int position);
        void clickUserVoice(int position);
    }
}

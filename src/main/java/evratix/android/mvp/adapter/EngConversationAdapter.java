/*
 * Binds each ConversationSentence to a practice row showing the sentence, an "n/total" counter,
 * the score and the playback buttons. The selected row shows the profile image and test area,
 * white background and darker text, and gets the word-click listener. Other rows hide these parts
 * and use a grey background. The record-button touch listener and the word-click listener come
 * from the setters and are applied on every bind. When the item's showScore flag is set, the score
 * panel plays a delayed shrink animation once, and convert clears the flag.
 */
package evratix.android.mvp.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import evratix.android.activity.R;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.model.LoginState;
import evratix.android.mvp.entity.ConversationSentence;
import evratix.android.view.GetWordTextView.GetWordTextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;

public class EngConversationAdapter extends BaseQuickAdapter<ConversationSentence, BaseViewHolder> {

    /**
     * One listener is shared by every row's record button; it stays null until setOnTouchListener
     * is called.
     */
    View.OnTouchListener mListener;
    GetWordTextView.OnWordClickListener mOnWordClickListener;

    public EngConversationAdapter() {

        super(R.layout.item_pronunciation_sentence);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationSentence item) {

        // The profile image is loaded only when the user is signed in.
        if (LoginManager.getInstance(mContext).getSignInState() == LoginState.SignedIn) {
            Glide.with(mContext).load(LoginManager.getInstance(mContext).getProfileImage()).into((ImageView) helper.getView(R.id.iv_ice));
        }
        // The HTML version of the sentence is used only for the selected row and only when it is
        // non-empty; the counter is 1-based, so position 2 of 5 items reads "3/5".
        helper.setText(R.id.tv_sentence, Html.fromHtml((item.isSelect() && !TextUtils.isEmpty(item.getSentence_html())) ? item.getSentence_html() : item.getSentence()))
                .setText(R.id.tv_process, (helper.getAdapterPosition() + 1) + "/" + getData().size())
                .setText(R.id.tv_score, String.valueOf(item.getScore()))
                .addOnClickListener(R.id.iv_play)
                .addOnClickListener(R.id.tv_sentence)
                .addOnClickListener(R.id.iv_play_user);
        helper.getView(R.id.iv_record).setOnTouchListener(mListener);
        // The word-click listener is set only on the selected row; other rows reset it to null
        // because row views are recycled.
        if (item.isSelect()) {
            ((GetWordTextView) helper.getView(R.id.tv_sentence)).setOnWordClickListener(mOnWordClickListener);
            helper.setVisible(R.id.iv_ice, true)
                    .setVisible(R.id.ll_test, true)
                    .setTextColor(R.id.tv_sentence, 0xFF333333)
                    .setBackgroundColor(R.id.rl_root, 0xFFFFFFFF);
        } else {
            ((GetWordTextView) helper.getView(R.id.tv_sentence)).setOnWordClickListener(null);
            helper.setVisible(R.id.iv_ice, false)
                    .setVisible(R.id.ll_test, false)
                    .setTextColor(R.id.tv_sentence, 0xFF666666)
                    .setBackgroundColor(R.id.rl_root, 0xFFEEEEEE);
        }
        if (item.isPlayingPrevious()) {
            helper.setImageResource(R.id.iv_play, R.drawable.btn_stop_previous);
        } else {
            helper.setImageResource(R.id.iv_play, R.drawable.btn_play_previous);
        }
        // The user playback icon shows its inactive state while that audio is playing or when no
        // recorded file exists at the path.
        if (item.isPlayingUser() || !new File(item.getUserAudioPath()).exists()) {
            helper.setImageResource(R.id.iv_play_user, R.drawable.btn_unplay_user);
        } else {
            helper.setImageResource(R.id.iv_play_user, R.drawable.btn_play_user);
        }
        if (item.isShowScore()) {
            helper.setVisible(R.id.ll_score, true);
            AnimationSet animationSet = new AnimationSet(true);
            // Scales from full size to zero around a pivot at half the parent width and 65% of the
            // view's own height.
            animationSet.addAnimation(new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0.65f));
            // With fillAfter off, the view returns to full size when the animation ends, so
            // onAnimationEnd hides the panel instead.
            animationSet.setFillAfter(false);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    helper.setVisible(R.id.ll_score, false);
                }
            });
            animationSet.setDuration(1500);
            // The panel stays visible for 1500ms and then shrinks over 1500ms, about 3 seconds in
            // all.
            animationSet.setStartOffset(1500);
            animationSet.setRepeatCount(0);

            helper.getView(R.id.ll_score).setAnimation(animationSet);
            animationSet.start();
            // Clearing the flag makes any later bind of this row hide the panel instead of
            // replaying the animation.
            item.setShowScore(false);
        } else {
            helper.setVisible(R.id.ll_score, false);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {

        mListener = listener;
    }

    public void setOnWordClickListener(GetWordTextView.OnWordClickListener listener) {

        mOnWordClickListener = listener;
    }
}

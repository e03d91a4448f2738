/*
 * Binds each finished conversation line on the result list: the prompt in both languages, the
 * score, the default wave icons and, for a logged-in user, the profile avatar. The prompt and both
 * answer areas are registered as child click targets, so taps reach the host through the base
 * adapter's item-child click handling along with the row position.
 */
package evratix.android.mvp.adapter;

import android.text.TextUtils;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.login.model.LoginManager;
import evratix.android.mvp.bean.SceneConversationFinalBean;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class SceneConversationResultAdapter extends BaseQuickAdapter<SceneConversationFinalBean, BaseViewHolder> {


    public SceneConversationResultAdapter() {
        super(R.layout.item_scene_conversation_result);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneConversationFinalBean item) {
        // Both prompt strings are trimmed, so getConversationA and getConversationAChinese must be
        // non-null for every item.
        helper.setText(R.id.tv_conversation_a_english,item.getConversationA().trim())
                .setText(R.id.tv_conversation_a_chinese,item.getConversationAChinese().trim())
                .setText(R.id.tv_score,""+item.getScore())
                .setImageResource(R.id.iv_bing_wave,R.drawable.conversation_bing_sound)
                .setImageResource(R.id.iv_user_wave,R.drawable.conversation_user_sound)
               .setImageResource(R.id.iv_example_wave,R.drawable.conversation_user_sound);
        helper.addOnClickListener(R.id.ll_bing_sound).addOnClickListener(R.id.rl_conversation_b_user)
                .addOnClickListener(R.id.rl_conversation_b_normal);

        // With no user id or no profile image the avatar view is left untouched and keeps whatever
        // image the recycled row last had.
        if(!TextUtils.isEmpty(LoginManager.getInstance(BingDictionaryApplication.getInstance()).getUserId())){
            String profileImage = LoginManager.getInstance(BingDictionaryApplication.getInstance()).getProfileImage();
            if(!TextUtils.isEmpty(profileImage)) {
                Glide.with(mContext).load(profileImage).dontAnimate().into(((CircleImageView)helper.getView(R.id.iv_user_icon)));
            }
        }
    }

}

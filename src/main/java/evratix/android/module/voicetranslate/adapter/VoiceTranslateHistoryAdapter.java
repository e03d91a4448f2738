/*
 * Fills item_voice_translate_history rows from VoiceTranslateBean items through BaseQuickAdapter's
 * convert, setting original and result text. The voice icon is visible only for supported target
 * languages, and four child icons are registered, so their taps reach the adapter's item-child
 * click listener.
 */
package evratix.android.module.voicetranslate.adapter;

import evratix.android.activity.R;
import evratix.android.module.translate.parser.TranslateVoiceSupport;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VoiceTranslateHistoryAdapter extends BaseQuickAdapter<VoiceTranslateBean, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, VoiceTranslateBean item) {
        bindItem(helper, item);
    }

    public VoiceTranslateHistoryAdapter() {
        super(R.layout.item_voice_translate_history);
    }

    protected void bindItem(BaseViewHolder helper, VoiceTranslateBean bean) {
        // Set data
        helper.setText(R.id.tv_original, bean.getOriginalText())
                .setText(R.id.tv_result, bean.getResultText())
                .setVisible(R.id.iv_voice, TranslateVoiceSupport.isTargetSupported(bean.getResultCode()))
                .addOnClickListener(R.id.iv_voice)
                .addOnClickListener(R.id.iv_copy)
                .addOnClickListener(R.id.iv_magnify)
                .addOnClickListener(R.id.iv_share);
    }
}

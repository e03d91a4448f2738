/*
 * Keeps a per-GUID running total of learnt words, stored as decimal strings through
 * ExtraSettingUtil with the GUID as key. The instance is shared and created lazily on first
 * request.
 */
package evratix.android.flashcard.data;

import android.content.Context;

import valnevia.android.util.ExtraSettingUtil;

public class FlashCardStatus {
	private static FlashCardStatus mInstance=null;
	Context mContext = null;
	ExtraSettingUtil settingUtil;

	public FlashCardStatus(Context contest) {
		mContext = contest;
		settingUtil = new ExtraSettingUtil(mContext);
	}

	public static FlashCardStatus getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new FlashCardStatus(context);
		}
		return mInstance;
	}
	
	public int getTotalLearntNumber(String guid){
		String value = settingUtil.getSettingValue(guid);
		// An empty stored value reads as 0. Any other value must be a decimal integer, or parseInt
		// throws NumberFormatException.
		return value.equals("")?0:Integer.parseInt(value);
	}
	
	public void setTotalLearntNumber(String guid, int value){
		settingUtil.putSettingValue(guid, String.valueOf(value));
	}
}

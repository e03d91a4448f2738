package evratix.android.module.voicetranslate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class VoiceTranslateBean implements Parcelable {
    @Id
    private Long id;
    private String originalText="";
    private String resultText="";
    private String originalCode="";
    private String resultCode="";
    private String originalLanguage="";
    private String resultLanguage="";
    private String timeStamp="";

    @Generated(hash = 168417138)
    public VoiceTranslateBean() {
    }

    @Generated(hash = 1924281738)
    public VoiceTranslateBean(Long id, String originalText, String resultText, String originalCode,
            String resultCode, String originalLanguage, String resultLanguage,
            String timeStamp) {
        this.id = id;
        this.originalText = originalText;
        this.resultText = resultText;
        this.originalCode = originalCode;
        this.resultCode = resultCode;
        this.originalLanguage = originalLanguage;
        this.resultLanguage = resultLanguage;
        this.timeStamp = timeStamp;
    }

    protected VoiceTranslateBean(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        originalText = in.readString();
        resultText = in.readString();
        originalCode = in.readString();
        resultCode = in.readString();
        originalLanguage = in.readString();
        resultLanguage = in.readString();
        timeStamp = in.readString();
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getResultLanguage() {
        return resultLanguage;
    }

    public void setResultLanguage(String resultLanguage) {
        this.resultLanguage = resultLanguage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(originalText);
        dest.writeString(resultText);
        dest.writeString(originalCode);
        dest.writeString(resultCode);
        dest.writeString(originalLanguage);
        dest.writeString(resultLanguage);
        dest.writeString(timeStamp);
    }

    public static final Creator<VoiceTranslateBean> CREATOR = new Creator<VoiceTranslateBean>() {
        @Override
        public VoiceTranslateBean createFromParcel(Parcel in) {
            return new VoiceTranslateBean(in);
        }

        @Override
        public VoiceTranslateBean[] newArray(int size) {
            return new VoiceTranslateBean[size];
        }
    };
}

/*
 * Shared base for the app's screens: it reports each pause and resume to the Umeng analytics agent
 * and, on resume, shows the quick-search notification when that setting is on. Subclasses call
 * enableTranslucentStatus and initCommon during their own onCreate. It also holds Live client and
 * session objects that other code stores and reads through the setters and getters.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.NotificationUtil;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    /**
     * Live objects kept per activity instance; they are only written and read through the
     * accessors below.
     */
    private LiveAuthClient authClient;
    private LiveConnectClient connectClient;
    private LiveConnectSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
    }
    
    

    @Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// Any Exception is printed, while a missing method or class in the notification code is
		// ignored, so resuming the screen carries on in every case.
		try {
            if (PersonalizationSettings.quickSearchOn) {
                new NotificationUtil();
                NotificationUtil.showNotification(this);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
        } catch (NoClassDefFoundError e) {
        }
		
	}

	/**
	 * Common set-up that a screen runs at the end of onCreate: the interface language from the
	 * settings, applied to the given activity's resources.
	 */
	protected void initCommon(android.app.Activity activity) {
		evratix.android.module.personalization.LocaleHelper.applyLocale(activity);
	}

	protected void enableTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so on older devices the status bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setAuthClient(LiveAuthClient authClient) {
        this.authClient = authClient;
    }

    public LiveConnectClient getConnectClient() {
        return connectClient;
    }

    public void setConnectClient(LiveConnectClient connectClient) {
        this.connectClient = connectClient;
    }

    public LiveConnectSession getSession() {
        return session;
    }

    public void setSession(LiveConnectSession session) {
        this.session = session;
    }
}

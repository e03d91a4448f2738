/*
 * A settings screen that assumes the inherited context is a HomepageActivity; the many casts throw
 * if it is not. onViewCreated looks up the screen's views from the activity and then attaches
 * click handlers for basic settings, notebook sync, cache and history clearing, rating, sharing,
 * update checks, feedback, about, the word list and offline data. Login runs through startLogin,
 * which registers LoginManager callbacks before opening the login activity. Those callbacks and
 * the cloud-sync listener may arrive on other threads, so the view changes they make are posted
 * with runOnUiThread. Offline download is gated by StoragePermissionHelper, which calls back into
 * the package-private annotated methods. Sync duration is measured from syncStartTime and logged
 * by reportStatus.
 */
package evratix.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.widget.CloudSync;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.NotebookSyncManager;
import evratix.android.widget.OneDriveHelper;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.login.auth.SocialLoginHelper;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.offlineDownload.activity.OfflineDownloadActivity;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.personalization.activity.AboutActivity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.personalization.activity.setting_feedback_activity;
import evratix.android.module.personalization.update.AppUpdater;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.PermissionHelper;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.ListenerHub;
import evratix.api.DictionaryApi;
import valnevia.android.analytics.UpdateConfig;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.util.HashMap;

/**
 * 设置页面
 */
@RuntimePermissions
public class SettingFragment extends BaseFragment {

	/**
	 * Created in setupListeners and used only by checkForUpdate to record the check date and reset
	 * the postpone value.
	 */
	private PreferenceStore settingsManager = null;

	private RelativeLayout settingBasicLayout;
	private RelativeLayout syncWordLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout clearHistoryLayout;

	private RelativeLayout rateLayout, shareLayout;
	private LinearLayout profileLayout;
	private RelativeLayout feedsLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout updateLayout;

	private ProgressBar syncProgress;
	private TextView loginText, wordHistoryCountText, wordCountText;
	private TextView notLoginHint;
	private CircleImageView profileImage;
	private ProgressBar loginProgress;
	private LinearLayout wordSummaryLayout;
	private LinearLayout wordCountLayout;
	private RelativeLayout offlineDataLayout;

	// 登录
	private LoginManager loginManager = null;
	/**
	 * Request code sent with the login activity launch in startLogin.
	 */
	private int loginRequestCode = 13;
	/**
	 * Built in setupListeners from the host activity.
	 */
	private OneDriveHelper localStore;
	/**
	 * Set when a notebook sync begins; reportStatus measures the elapsed time from this value.
	 */
	private long syncStartTime;

	/**
	 * Takes no arguments, so the fragment carries no state in its arguments bundle.
	 */
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated here, but initViews finds the widgets through the activity rather
		// than through this returned view.
		View mContentView = inflater.inflate(R.layout.fragment_setting, container, false);
		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run first, because setupListeners attaches handlers to the fields it
		// fills.
		initViews();
		setupListeners();
	}

	/**
	 * Replaces LoginManager's single listener field with one bound to this fragment. startLogin
	 * calls it before every login launch, so the most recently bound fragment receives the
	 * updates.
	 */
	private void bindLoginCallbacks() {
		loginManager = LoginManager.getInstance(context);
		loginManager.listener = new LoginManager.LoginListener() {
			@Override
			public void onStatusChanged(final int status) {
				// A null context means the fragment has no host any more, so the update is dropped
				// instead of touching views.
				if (context == null) {
					return;
				}
				// jump back to ui thread
				((HomepageActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Status 0 re-renders the login state and shows the switch-account dialog.
						// Status 2 reloads only the avatar. Any other nonzero status skips both,
						// but still reaches the common updates below.
						if (status != 0) {
							if (status == 2) {
								Glide.with(context).load(loginManager.getProfileImage()).into(profileImage);
							}
						} else {
							updateLoginState();
							SocialLoginHelper.showSwitchAccountDialog(context, loginManager.getUserId());
						}
						// Whatever the status, the sync spinner is hidden and both counters are
						// refreshed from PersonalizationSettings.hisCount and the notebook's total
						// word count.
						syncProgress.setVisibility(View.GONE);
						loginText.setVisibility(View.VISIBLE);
						wordHistoryCountText.setText(String.valueOf(PersonalizationSettings.hisCount));
						wordCountText.setText(String.valueOf(NotebookManager.getInstance(context).getTotalWordCount()));
					}
				});
			}

			@Override
			public void onSignOut() {
				if (context == null) {
					return;
				}
				// Posts to the UI thread only while the activity is not finishing, so no views are
				// changed on a closing screen.
				if (!((HomepageActivity) context).isFinishing()) {

					((HomepageActivity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wordSummaryLayout.setVisibility(View.GONE);
							profileImage.setImageResource(R.drawable.user_profile);
							notLoginHint.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		};
	}

	/**
	 * Searches the activity's whole view hierarchy. wordSummaryLayout and wordCountLayout are
	 * searched inside profileLayout, so profileLayout must be found before them.
	 */
	private void initViews() {
		HomepageActivity  mActivity = (HomepageActivity) context;
		settingBasicLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_setting_basic);
		syncWordLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_sync_wl);
		clearCacheLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_clear_cache);
		clearHistoryLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_clear_history);
		aboutLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_about);
		feedsLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_feeds);
		offlineDataLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_offline_data);
		updateLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_update);
		// The update row is hidden whenever UpdateConfig.isGooglePlay returns true, which makes
		// its click handler unreachable.
		updateLayout.setVisibility(UpdateConfig.isGooglePlay(context) ? View.GONE : View.VISIBLE);
		rateLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_rate);
		shareLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_share);
		profileLayout = (LinearLayout) mActivity.findViewById(R.id.ll_profile);
		wordSummaryLayout = (LinearLayout) profileLayout.findViewById(R.id.ll_word_summary);
		wordCountLayout = (LinearLayout) profileLayout.findViewById(R.id.ll_wordCount);

		syncProgress = (ProgressBar) mActivity.findViewById(R.id.pb_sync);
		loginProgress=(ProgressBar) mActivity.findViewById(R.id.pb_login);
		notLoginHint = (TextView) mActivity.findViewById(R.id.tv_hint_notLogin);
		loginText = (TextView) mActivity.findViewById(R.id.tv_login);
		profileImage = (CircleImageView) ((Activity) context).findViewById(R.id.profile_image);
		wordHistoryCountText = (TextView) mActivity.findViewById(R.id.tv_word_his_count);
		wordCountText = (TextView) mActivity.findViewById(R.id.tv_wordCount);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Each time the screen becomes visible it re-reads LoginManager, launches login
		// automatically the first time only, and saves the haveShownLogin flag. It then renders
		// the login state, which depends on loginManager having been set just above.
		if (!hidden) {
			loginManager = LoginManager.getInstance(context);
			if (!PersonalizationSettings.haveShownLogin){
				startLogin();
				PersonalizationSettings.haveShownLogin = true;
				PersonalizationSettings.saveSettings(context);
			}
			updateLoginState();
		}
	}

	/**
	 * The user counts as logged in only when the user id is neither null nor empty. The name is
	 * read on the calling thread and the views are updated on the UI thread.
	 */
	private void updateLoginState() {
		String msaInfo = loginManager.getUserName();
		final String name;
		final boolean hasLogin=!(loginManager.getUserId()==null||loginManager.getUserId().isEmpty());
		if (msaInfo != null) {
			name = msaInfo;
		}
		else {
			name = null;
		}
		((HomepageActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (hasLogin) {
					wordHistoryCountText.setText(String.valueOf(PersonalizationSettings.hisCount));
					wordCountText.setText(String.valueOf(NotebookManager.getInstance(context).getTotalWordCount()));
					notLoginHint.setVisibility(View.GONE);
					wordSummaryLayout.setVisibility(View.VISIBLE);
					Glide.with(context).load(loginManager.getProfileImage()).into(profileImage);
					// With a null name the login text keeps whatever it showed before.
					if(name!=null)
						loginText.setText(name);
				} else {
					// Logged out: both counters show "0", the default avatar returns and the login
					// prompt text is set.
					wordHistoryCountText.setText("0");
					wordCountText.setText("0");
					wordSummaryLayout.setVisibility(View.GONE);
					profileImage.setImageResource(R.drawable.user_profile);
					loginText.setText(getString(evratix.android.utility.R.string.user_login_click));
				}
			}
		});
	}


	/**
	 * Called from the sync listener's onStart, onSuccess and onFailure. It does nothing if the
	 * activity is null or finishing; otherwise it hides the spinner and refreshes the counters.
	 */
	private void refreshSyncState() {
		Activity activity = (HomepageActivity) context;
		if (activity != null && !activity.isFinishing()){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					syncProgress.setVisibility(View.GONE);
					wordHistoryCountText.setText(String.valueOf(PersonalizationSettings.hisCount));
					wordCountText.setText(String.valueOf(NotebookManager.getInstance(context).getTotalWordCount()));
				}
			});
		}

	}

	/**
	 * Also creates the preference store and the local store helper used elsewhere in this class.
	 */
	private void setupListeners() {
		settingsManager = new PreferenceStore();
		localStore = new OneDriveHelper((BaseActivity) context);
		// The returned instance is not kept; only the call with this activity is made.
		NotebookSyncManager.getInstance((HomepageActivity) context);

		feedsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback opens only when a network is available; otherwise a no-network toast is
				// shown.
				if(NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(context)) {
					ToastUtil.showToast(getString(evratix.android.utility.R.string.NoNetworkError));
					return;
				}
				UmengEvents.logEvent(null,context, UmengEvents.feedbackMenu );
				context.startActivity(new Intent(context, setting_feedback_activity.class));
			}
		});

		offlineDataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline data is not opened directly: openOfflineDownload runs only after the
				// storage permission flow reports a grant.
				requestStoragePermission();
			}
		});

		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update check runs, and the update event is logged, only when a network is
				// available.
				int type = NetworkUtil.getNetworkType(context);
				if (type == NetworkUtil.NETWORK_NONE) {
					ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.NoNetworkError));
				} else {
					checkForUpdate();
					UmengEvents.logEvent(null, context, UmengEvents.update);
				}
			}
		});

		rateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 根据包名跳转到应用商店中打开这个app
					Uri uri = Uri.parse("market://details?id=" + ((HomepageActivity) context).getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(it);
					UmengEvents.logEvent(null, context,UmengEvents.rating);
				} catch (Exception e) {
					Toast.makeText(context, "对不起,检测到您的手机上没有应用商店", Toast.LENGTH_SHORT).show();
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is built first. The "opening share" toast appears before the fetch
				// finishes, and the fetch runs on an io thread with results delivered on the main
				// thread.
				String signedMessageUrl = ShareHelper.buildSignedMessage("Dictionary", "");
				ToastUtil.showToast(getString(evratix.android.utility.R.string.open_share_pad));
				DictionaryApi.getInstance().fetchWord(signedMessageUrl)
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(new io.reactivex.functions.Consumer() {
							@Override
							public void accept(@NonNull Object o) throws Exception {
								// The raw Consumer type means the emitted item arrives as Object
								// and is cast to String here before being used as the share URL.
								onWordFetched((String) o);
							}

							public void onWordFetched(@NonNull String signedUrl) throws Exception {
								String sharePageContent = getResources().getString(evratix.android.utility.R.string.ShareAppText);
								String shareTitle = "示例应用";
								ShareHelper.shareWebPage((HomepageActivity) context, shareTitle, signedUrl,
										sharePageContent);
								UmengEvents.logEvent(null, context, UmengEvents.shareApp);
							}
						}, new io.reactivex.functions.Consumer() {
							@Override
							public void accept(@NonNull Object o) throws Exception {
								// Any fetch failure shows the same no-network toast, whatever the
								// actual error.
								onWordFetchError((Throwable) o);
							}

							public void onWordFetchError(@NonNull Throwable ex) throws Exception {
								ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
							}
						});
			}
		});

		settingBasicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, BasicSettingActivity.class));
				UmengEvents.logEvent(null, context, UmengEvents.basicSetting);
			}
		});

		syncWordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sync event is logged before the network and login checks, so it also counts
				// taps that do not start a sync.
				UmengEvents.logEvent(null, context, UmengEvents.syncMyNotebook);
				// 没网检查
				if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(context)) {
					ToastUtil.showToast(context.getString(evratix.android.utility.R.string.NoNetworkError));
					return;
				}

				// 未登录弹出登录框
				String userId = LoginManager.getInstance(context).getUserId();
				// A missing or empty user id starts login instead of a sync.
				if (userId == null || userId.isEmpty()) {
					startLogin();
				} else {
					// Recorded before the sync starts so reportStatus covers the whole sync.
					syncStartTime = DateUtil.getCalendarTimeMillis();
					CloudSync.syncNotebooksFromCloud(context, new CloudSync.SyncListener() {
						@Override
						public void onSuccess(Context context) {
							refreshSyncState();
						}

						@Override
						public void onStatus(final int StatusType, final String AdditionalInfo) {
							// Only StatusType 1 is handled: it hides the spinner, shows the
							// success toast and reports success. Other values are ignored.
							if (StatusType == 1) {
								((HomepageActivity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										syncProgress.setVisibility(View.GONE);
										ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.SyncSuccessfullyInfo));
										reportStatus(SUCCEED_VALUE);
									}
								});
							}
						}

						@Override
						public void onFailure() {
							// A failure refreshes the screen and reports "fail", but shows no
							// toast.
							refreshSyncState();
							reportStatus(FAIL_VALUE);
						}

						@Override
						public void onStart() {
							refreshSyncState();
						}
					});

					// The spinner is shown after the sync has been started; the listener callbacks
					// hide it again.
					syncProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		loginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login text and the profile area act only when the user is logged out; a tap
				// while logged in does nothing.
				String userId = LoginManager.getInstance(context).getUserId();
				if (userId == null || userId.isEmpty()) {
					startLogin();
					UmengEvents.logEvent(null, context, UmengEvents.login);
				}
			}
		});

		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = LoginManager.getInstance(context).getUserId();
				if (userId == null || userId.isEmpty()) {
					startLogin();
					UmengEvents.logEvent(null, context, UmengEvents.login);
				}
			}
		});

		wordCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The word list is reached through an implicit action intent resolved by intent
				// filter, with NB_Type set to 1.
				Intent intent = new Intent("valnevia.android.action.WORDLIST");
				intent.putExtra("NB_Type", 1);
				startActivity(intent);
				UmengEvents.logEvent(null, context, UmengEvents.settingToWordlist);
			}
		});

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setIcon(R.drawable.icon_gray);
				build.setTitle(getResources().getString(evratix.android.utility.R.string.AskClearCache));

				build.setNegativeButton(getResources().getString(evratix.android.utility.R.string.Cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				build.setPositiveButton(getResources().getString(evratix.android.utility.R.string.OK),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListenerHub.getInstance().finishListener.notifyListeners();
						UmengEvents.logEvent(null, context, UmengEvents.cleanCache);
					}
				});
				build.show();
			}
		});

		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除浏览记录
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setIcon(R.drawable.icon_gray);
				build.setTitle(getResources().getString(evratix.android.utility.R.string.AskClearHistory));

				build.setNegativeButton(getResources().getString(evratix.android.utility.R.string.Cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				build.setPositiveButton(getResources().getString(evratix.android.utility.R.string.OK),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// History clearing works the same way through loadListener instead of
						// finishListener.
						ListenerHub.getInstance().loadListener.notifyListeners();
						UmengEvents.logEvent(null, context, UmengEvents.cleanHistory);
					}
				});

				build.show();
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
				UmengEvents.logEvent(null, context, UmengEvents.about);
			}
		});
	}

	/**
	 * The callbacks are bound before the launch so status changes from the login flow reach this
	 * fragment.
	 */
	private void startLogin() {
		bindLoginCallbacks();
		startActivityForResult(new Intent(context, loginActivity.class), loginRequestCode);
	}

	/**
	 * Stores today's date under "LastChecked" and "na" under "UserPostpone" before the updater
	 * runs. Any exception from these steps or from the updater is printed and swallowed.
	 */
	private void checkForUpdate() {
		try {
			String todayDate = DateUtil.getTodayDate();
			settingsManager.putString("LastChecked", todayDate);
			settingsManager.putString("UserPostpone", "na");
			settingsManager.putString("UserPostpone", "na");
			AppUpdater appUpdater = new AppUpdater(context, true);
			appUpdater.setUpdateCondition(new AppUpdater.UpdateCondition() {
				@Override
				public boolean canShowUpdate() {
					return false;
				}
			});
			appUpdater.checkUpdate(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Key and values for the map sent by reportStatus.
	 */
	private static String STATUS_KEY = "status";
	private static String SUCCEED_VALUE = "succeed";
	private static String FAIL_VALUE = "fail";

	/**
	 * Reached only through onStoragePermissionGranted. It still requires a network before opening
	 * the download screen and logging the event.
	 */
	private void openOfflineDownload() {
		if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(context)) {
			ToastUtil.showToast(getString(evratix.android.utility.R.string.NoNetworkError));
			return;
		}
		context.startActivity(new Intent(context, OfflineDownloadActivity.class));
		UmengEvents.logEvent(null, context, UmengEvents.extendWordList);
	}

	@TargetApi(23)
	private void requestStoragePermission() {
		// The helper decides whether to proceed at once, show the rationale, or ask the system.
		StoragePermissionHelper.requestStoragePermissions(this);
	}

	/**
	 * Package-private so StoragePermissionHelper, in the same package, can call it once both
	 * storage permissions are held.
	 */
	@NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void onStoragePermissionGranted() {
		openOfflineDownload();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every result is forwarded. The helper acts only on its own storage request code.
		StoragePermissionHelper.handleStoragePermissionResult(this, requestCode, grantResults);

	}

	@OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void showStorageRationale(final PermissionRequest request) {
		new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("申请存储读写权限")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				}).show();
	}

	@OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void onStoragePermissionDenied() {
		// An ordinary denial only shows a short toast, and the offline screen stays closed.
		Toast.makeText(getActivity(), "权限被拒绝", Toast.LENGTH_SHORT).show();
	}

	@OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void showStorageSettingsDialog() {
		// Shown after the user has blocked further prompts; the positive button leads to the app's
		// permission settings.
		new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("为确保词典正常运行,请前往app设置界面打开存储权限")
				.setPositiveButton("前往", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 打开App当前版本系统设置界面
	 */
	private void openAppSettings() {

		// Delegates the settings screen choice to PermissionHelper.
		PermissionHelper.openMiuiPermissionSettings((Context) getActivity());
	}

	@Override
	protected void onVisible() {
		// When the application-wide immersive flag is on, the status bar dark mode is turned off
		// each time this screen becomes visible.
		if (BingDictionaryApplication.immersiveStatusBar) {
			StatusBarUtil.setMiuiStatusBarDarkMode(getActivity().getWindow(), false);
		}
	}

	@Override
	protected void onFirstVisible() {

	}

	/**
	 * Logs the sync dwell-time event with a one-entry map, such as status=succeed, and the
	 * milliseconds elapsed since syncStartTime. It is called on success and on failure of the
	 * sync.
	 */
	public void reportStatus(String status) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(STATUS_KEY, status);

		UmengEvents.logEventValue(context, UmengEvents.syncWordListDwellTime, map, DateUtil.getMillisSince(syncStartTime));
	}


}

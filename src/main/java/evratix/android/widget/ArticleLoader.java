/*
 * Fetches a list of radio articles and notes whether its first title differs from the one seen
 * last time. requestArticle keeps the context and starts a list task that posts its result to the
 * handler under MSG_ARTICLES. The handler compares the first article's title with the stored one,
 * saves the new title, and raises the indicator flag only when an earlier title had been stored.
 */
package evratix.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.utility.AppConfig;

import java.util.ArrayList;

public class ArticleLoader {
	public final static int MSG_TITLE = 0;
	public final static int MSG_ARTICLES = 2;

	private Context context = null;
	private ArrayList<Article> articles = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TITLE:
				String title = (String) msg.obj;
				break;

			case MSG_ARTICLES:
				ArticleLoader.this.articles = (ArrayList<Article>) msg.obj;
				if (ArticleLoader.this.articles == null || ArticleLoader.this.articles.size() == 0)
					return;

				String preferenceTitle = PreferenceStore.getInstance(ArticleLoader.this.context).getString(AppConfig.radioFirstTitleKey);
				String currentTitle = ArticleLoader.this.articles.get(0).getArticleTitle();

				// An empty title, or one equal to the stored title ignoring case, leaves both
				// stored values untouched.
				if (currentTitle.isEmpty() || preferenceTitle.equalsIgnoreCase(currentTitle))
					break;

				// A new first article marks the radio indicator, unless nothing was stored before
				if (!preferenceTitle.isEmpty())
					PreferenceStore.getInstance(ArticleLoader.this.context).putString(AppConfig.radioIndicatorKey, "1");

				PreferenceStore.getInstance(ArticleLoader.this.context).putString(AppConfig.radioFirstTitleKey, currentTitle);
				break;
			}
		}
	};

	public void requestArticle(Context context, int index) {
		// The context is saved before the index check, because the handler reads it only later
		// when the list arrives.
		this.context = context;
		// Negative indices start no task, so no message reaches the handler.
		if (index < 0)
			return;

		RadioHelper.startArticleListTask(handler, RadioHelper.ARTICLE_URL + index, MSG_ARTICLES);
	}
}

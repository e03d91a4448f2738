/*
 * Fills a vertical container with one row per stored recite book, or shows the placeholder when
 * storage holds no books. Each row shows the book's subtitle and a whole-number progress
 * percentage. The row's opacity follows that percentage, so less-reviewed books look fainter. Rows
 * are appended to whatever the container already holds; nothing here removes earlier rows.
 */
package evratix.android.data.learning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.module.wordRecite.common.NotebookStorage;

public class ReciteListBuilder {

    public void populate(LinearLayout homeReciteList, ImageView placeholder, LayoutInflater layoutInflater, Context context) {
        if (homeReciteList == null) {
            return;
        }
        // A null result, a null book list and an empty list all count as no books.
        ReciteBookList liveBooks = NotebookStorage.load(context);
        if (liveBooks == null || liveBooks.books == null || liveBooks.books.size() == 0) {
            if (placeholder != null) {
                placeholder.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        // Rows are 80% of the default display's width, and every row shares one LayoutParams
        // instance.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        double screenWidth = windowManager.getDefaultDisplay().getWidth() * 0.8;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (ReciteSettings reciteSettings : liveBooks.books) {
            LinearLayout generalLayout = (LinearLayout) layoutInflater.inflate(R.layout.learn_recite_item, null);
            generalLayout.setLayoutParams(layoutParams);
            TextView subTitle = (TextView) generalLayout.findViewById(R.id.tv_learn_ri_title);
            subTitle.setText(reciteSettings.getSubtitle());
            TextView reciteProgress = (TextView) generalLayout.findViewById(R.id.tv_recite_progress);
            // Integer percent of reviewed words. Zero words gives 0 instead of dividing by zero;
            // for example, 7 reviewed of 20 gives 700 / 20 = 35.
            int progress = reciteSettings.getWordCount() == 0 ? 0 : reciteSettings.getReviewedCount() * 100 / reciteSettings.getWordCount();
            // Opacity is floored at 0.3, so 25% shows at alpha 0.3 while 35% shows at alpha 0.35.
            if (progress < 30) {
                generalLayout.setAlpha(0.3f);
            } else {
                generalLayout.setAlpha((float) progress / 100);
            }
            reciteProgress.setText(String.valueOf(progress) + "%");
            homeReciteList.addView(generalLayout);
        }
    }
}

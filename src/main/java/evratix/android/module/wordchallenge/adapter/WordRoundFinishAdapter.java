/*
 * Lists the words from a finished round. Each row shows the headword, a quick definition looked up
 * through QueryManager, and a button that toggles the word in the user's word lists. On bind, the
 * button icon reflects whether the default notebook holds the word. On click, a word found by
 * containsWord is removed from all notebooks; otherwise it is collected with its phonetics through
 * WordListManager, and the icon switches only when the collect callback reports success.
 */
package evratix.android.module.wordchallenge.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordchallenge.data.QuestionItem;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.WordListManager;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.CollectCallback;
import evratix.android.utility.ToastUtil;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;

public class WordRoundFinishAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<QuestionItem> words = null;
    private QueryManager queryManager = null;

    /**
     * Static and overwritten by each constructor call; the click handler below fetches its own
     * NotebookManager with the plain context instead.
     */
    private static NotebookManager wordListManager;

    static class WordItemHolder {
        public TextView headwordView = null;
        public TextView quickDefinitionView = null;
        public ImageView wordListButton = null;

        public WordItemHolder(TextView headWordView, TextView quickdefinitionView, ImageView imageView) {
            this.headwordView = headWordView;
            this.quickDefinitionView = quickdefinitionView;
            this.wordListButton = imageView;
        }
    }

    public WordRoundFinishAdapter(Context context, ArrayList<QuestionItem> words) {
        this.context = context;
        this.words = words;
        wordListManager = NotebookManager.getInstance(context.getApplicationContext());
        queryManager = QueryManager.getInstance(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WordItemHolder holder = null;

        View v = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.word_roundfinish_item, null);

            holder = new WordItemHolder((TextView) v.findViewById(R.id.tv_headword)
                    , (TextView) v.findViewById(R.id.tv_quickDefinition)
                    , (ImageView) v.findViewById(R.id.iv_wordlistbutton));

            v.setTag(holder);
        } else {
            holder = (WordItemHolder) v.getTag();
        }
        // Prefers getWordToAdd, and an empty string falls back to the question's headword; a null
        // value is not treated as empty and is used as it is.
        String headword = words.get(position).getWordToAdd();
        if ("".equals(headword))
            headword = words.get(position).getHeadword();
        holder.headwordView.setText(headword);

        // The definition is looked up on every bind, recycled rows included, and the same text
        // goes into the WordUnit used for the membership check.
        String quickDefinition = queryManager.getSuggestion(headword);
        holder.quickDefinitionView.setText(quickDefinition);
        WordUnit unit = new WordUnit();
        unit.setHeadWord(headword);
        unit.setQuickDefinition(quickDefinition);
        // The icon reflects only the default notebook, while the click handler below decides
        // between remove and collect with containsWord.
        if (wordListManager.containsWordInDefault(unit))
            holder.wordListButton.setImageDrawable(context.getResources().getDrawable(evratix.android.utility.R.drawable.in_wordlist));
        else
            holder.wordListButton.setImageDrawable(context.getResources().getDrawable(evratix.android.utility.R.drawable.add_to_wordlist));

        // A new listener is set on every bind, replacing the previous position's listener, so a
        // recycled button always acts on the headword it currently shows.
        if (holder.wordListButton != null) {
            // Copied into a final local so the anonymous listener can capture it.
            final String finalizedHeadword = headword;
            holder.wordListButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final NotebookManager manager = NotebookManager.getInstance(context);
                    // Builds a fresh WordUnit with its definition from the headword alone, rather
                    // than reusing the unit built during binding.
                    WordUnit word = manager.newWordWithDefinition(finalizedHeadword);
                    final Resources res = context.getResources();
                    if (manager.containsWord(word)) {
                        // The icon changes only when removal reports success; otherwise a failure
                        // toast is shown and the icon keeps its in-list look.
                        if (manager.removeWordFromAllNotebooks(word)) {
                            ImageView imageView = (ImageView) v;
                            imageView.setImageDrawable(res.getDrawable(evratix.android.utility.R.drawable.add_to_wordlist));
                            ToastUtil.showToast(res.getString(evratix.android.utility.R.string.removefromwordlist));
                        } else {
                            ToastUtil.showToast(res.getString(evratix.android.utility.R.string.removefromwordlistError));
                        }
                    } else {

                        if (context != null && finalizedHeadword != null) {
                            // Captured so the collect callback, which runs later, can update the
                            // button that was clicked.
                            final View targetView = v;
                            WordListManager wordListManager = new WordListManager(context,
                                    new CollectCallback() {
                                        @Override
                                        public void onCollect(boolean isSuccessful) {
                                            // On failure this callback does nothing, so the icon
                                            // stays at add_to_wordlist.
                                            if (isSuccessful) {
                                                ImageView imageView = (ImageView) targetView;
                                                imageView.setImageDrawable(res.getDrawable(evratix.android.utility.R.drawable.in_wordlist));
                                            }
                                        }
                                    });
                            wordListManager.collectWithPhonetics(v, word.getHeadWord(),
                                    word.getPhoneticList());
                        } else {
                            // Reached when context or the headword is null; nothing is collected
                            // and only the toast appears.
                            ToastUtil.showToast("添加生词本失败,请稍后重试.");
                        }

                    }
                    manager.containsWord(word);
                }
            });
        }
        return v;
    }

}

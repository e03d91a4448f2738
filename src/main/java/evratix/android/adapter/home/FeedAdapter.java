/*
 * Feeds a RecyclerView from an ArrayMap whose Integer keys are list positions, and hands item view
 * creation and binding to the feeds module's FeedAdapter. getItemViewType picks a code from the
 * item's class and, for feeds with images, from the first image's width. createItemView receives
 * that code, and bindItem passes the item at the position to bindItemView.
 */
package evratix.android.adapter.home;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.data.HomePage.XTFeed;
import evratix.android.module.model.AnchorItem;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.SystemUtil;

import java.util.Map;
import java.util.Set;

public class FeedAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayMap<Integer, Object> items;
    private evratix.android.feeds.FeedAdapter itemViewFactory;
    private int contentWidth;

    public FeedAdapter(Context context, ArrayMap<Integer, Object> items, Radioservice.PlayerBinder binder) {
        itemViewFactory = new evratix.android.feeds.FeedAdapter(context, binder);
        this.context = context;
        this.items = items;
        // The content width is the screen width less 32dp; image widths are compared against it to
        // choose between the big and small image layouts.
        contentWidth = SystemUtil.getScreenWidth() - DensityUtil.dpToPx(32, BingDictionaryApplication.getContext());
    }

    public void addItems(Map<Integer, Object> newItems) {
        if (items != null) {
            Set<Map.Entry<Integer, Object>> en = newItems.entrySet();
            for (Map.Entry<Integer, Object> item : en) {
                // Incoming keys are ignored and each value is appended under the next index. For
                // example, with 10 items the first new one gets key 10, and each insert is
                // announced separately.
                items.put(items.size(), item.getValue());
                notifyItemInserted(items.size() - 1);
            }
        } else {
            // With no current map, the argument is adopted as is and must be an ArrayMap, or the
            // cast throws.
            items = (ArrayMap) newItems;
            notifyDataSetChanged();
        }

    }

    public void setItems(Map<Integer, Object> newItems) {
        items = (ArrayMap) newItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FeedViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // items must be non-null once the list asks for its count; addItems or setItems can supply
        // it.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // ArrayMap keeps entries ordered by key hash, and an Integer's hash is its value, so keys
        // 0..n-1 yield values in position order.
        Object item = items.values().toArray()[position];

        if (item instanceof XTFeed) {
            XTFeed feed = (XTFeed) item;
            if (feed.imgs != null && feed.imgs.size() >0) {
                // An image at least half the content width gets the large layout. For example,
                // with contentWidth 984, a width of 492 gives 90 and a width of 491 gives 91.
                if (feed.imgs.get(0).width * 2 >= contentWidth)
                    return 90;//大图
                else
                    return 91;//小图
            } else {
                return 0;//无图
            }
        } else if (item instanceof AnchorItem) {
            return 1;//anchor
        } else if (item instanceof Article) {
            return 2;//Article
        } else {
            // Items of any other class get -1, which is passed unchanged to createItemView.
            return -1;
        }
    }

    public void bindItem(FeedViewHolder holder, int position) {
        itemViewFactory.bindItemView(items.values().toArray()[position], holder.itemView);
    }

    public FeedViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = itemViewFactory.createItemView(context, parent, viewType);

        return new FeedViewHolder(itemView);
    }


    class FeedViewHolder extends RecyclerView.ViewHolder {
        public FeedViewHolder(View itemView) {
            super(itemView);
        }
    }
}

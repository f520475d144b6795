/*
 * Binds FeedItems to rows, drawing each row's title and loading its image with Glide, and reports
 * clicks by position. The full list stays in items and the visible one in shownItems. getFilter's
 * filter always searches items and its result replaces shownItems, so counting, binding and click
 * positions all follow the latest filter.
 */
package android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import weltevan.virtues.ag.appradio.pro.R;

/** ListActivity's adapter: a row shows the item's title and image; the search filters by title. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> implements Filterable {
    public final Context context;
    /**
     * Held by reference; every filter searches this full list, never the previous result.
     */
    public final List<FeedItem> items;
    /** The items shown. */
    public List<FeedItem> shownItems;
    /**
     * Must be set before any row is clicked, since the click handler calls it directly.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** The row of both list adapters. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView presenter;
        public final TextView time;

        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            presenter = itemView.findViewById(R.id.presenter);
            time = itemView.findViewById(R.id.time);
        }
    }

    public NewsAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
        this.shownItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Keeps the items whose title holds the query, ignoring case; an empty query keeps all. */
    public abstract static class TitleFilter extends Filter {
        public final List<FeedItem> items;

        /**
         * Subclasses supply publishResults, which decides where the found list goes.
         */
        public TitleFilter(List<FeedItem> items) {
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Filter runs this on a worker thread. Both sides are lowercased, so the query FEST
            // becomes fest and keeps the title Festival.
            String text = query.toString().toLowerCase();
            List<FeedItem> found = new ArrayList<>();
            for (FeedItem item : items) {
                if (item.getTitle().toLowerCase().contains(text)) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            return results;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // position indexes shownItems, so after a filter row 0 is the first match, not the first
        // item.
        FeedItem item = shownItems.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context).load(item.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than bind time, so a row that has
                // moved since binding reports where it is now; that position also indexes
                // shownItems.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new TitleFilter(items) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread after filtering; swapping the list and calling
                // notifyDataSetChanged redraws every row from the matches.
                shownItems = (List<FeedItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

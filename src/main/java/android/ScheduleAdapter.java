/*
 * Does for schedule rows what NewsAdapter does for news, reusing its ViewHolder and TitleFilter.
 * items holds the full list and shownItems the filtered one, which binding, counting and click
 * positions all use. Rows show text only, with no image loading.
 */
package android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** ListProgActivity's adapter: a row shows the program's title, presenter and start–end. */
public class ScheduleAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> implements Filterable {
    public final List<FeedItem> items;
    /** The items shown. */
    public List<FeedItem> shownItems;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ScheduleAdapter(List<FeedItem> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsAdapter.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final NewsAdapter.ViewHolder holder, int position) {
        FeedItem item = shownItems.get(position);
        holder.title.setText(item.getTitle());
        holder.presenter.setText(item.getPresenter());
        // Joins the two times with an en dash, so 06:00 and 10:00 give 06:00 – 10:00.
        holder.time.setText(item.getStartTime() + " – " + item.getEndTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time and indexes shownItems, so the listener must
                // look items up in the filtered list.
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
        return new NewsAdapter.TitleFilter(items) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread once filtering ends; the matches replace shownItems and
                // every row is redrawn.
                shownItems = (List<FeedItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

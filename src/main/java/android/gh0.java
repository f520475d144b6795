package android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** ListProgActivity's adapter: a row shows the program's title, presenter and start–end. */
public class gh0 extends RecyclerView.Adapter<fh0.ViewHolder> implements Filterable {
    public final List<FeedItem> items;
    /** The items shown. */
    public List<FeedItem> b;
    public b listener;

    public interface b {
        void a(int position);
    }

    public gh0(List<FeedItem> items) {
        this.items = items;
        this.b = items;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    @Override
    public fh0.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new fh0.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final fh0.ViewHolder holder, int position) {
        FeedItem item = b.get(position);
        holder.title.setText(item.getTitle());
        holder.presenter.setText(item.getPresenter());
        holder.time.setText(item.getStartTime() + " – " + item.getEndTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.a(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return b.size();
    }

    @Override
    public Filter getFilter() {
        return new fh0.TitleFilter(items) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                b = (List<FeedItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

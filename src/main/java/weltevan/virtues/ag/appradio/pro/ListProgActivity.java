/*
 * Fetches a program schedule from a remote endpoint and shows it in a searchable, pull-to-refresh
 * RecyclerView built on ScheduleAdapter. onCreate keeps the launching Intent's extras, whose "id"
 * chooses the endpoint, and initViews starts the first Fetch_programacion at once. The static
 * request method assembles the POST from a Context alone. The task calls it on a background
 * thread, stores the parsed schedule in the shared adapter field, and then installs it on the main
 * thread with a click handler and the empty-state check. Typing in the search box filters the
 * installed adapter, and a tapped row opens DetailsActivity.
 */
package weltevan.virtues.ag.appradio.pro;

import android.FeedParser;
import android.ScheduleAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Same flow as ListActivity, but with ScheduleAdapter items and an extra bundle_id field in the request.
 */
public class ListProgActivity extends AppCompatActivity {
    /**
     * Holds the adapter from the latest successful fetch; assigned on the background thread and
     * used on the main thread by onPostExecute and the search listener.
     */
    public ScheduleAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public TextView hintView;
    /**
     * Extras of the launching Intent; only the "id" string is read, once per fetch.
     */
    public Bundle extras;
    public SearchView searchView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Enables the Up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extras = getIntent().getExtras();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Found through the action_search menu item, so it is only set once the options menu has
        // been created.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // adapter is only set once a fetch has returned, so filtering works on the last
                // loaded list, and there is nothing to filter before.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                // Returning false keeps the SearchView's default suggestion behaviour on each
                // keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                // Returning false lets the SearchView go on to its default submit handling with
                // the searchable info set above.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow takes the same path as the back key, so both close this screen the same
            // way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.list);
        // Vertical, not reversed; onPostExecute casts the layout manager to LinearLayoutManager,
        // so another type would make the scroll to the top throw.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setNestedScrollingEnabled(true);
        
        refreshLayout = findViewById(R.id.swipe);
        hintView = findViewById(R.id.hint);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A swipe launches another task that repeats the whole request and replaces
            	// adapter.
            	new Fetch_programacion().execute();
            }
        });

        // Starting the load here fills the list on open without waiting for a swipe.
        new Fetch_programacion().execute();    	
    }

    /**
     * The schedule request for the endpoint named by id; OnAirTask makes it for what is on air.
     */
    public static Request request(Context context, String id) {
        // bundle_id is a fixed literal and plataforma is "android"; APPID, token and cliente come
        // from string resources of the given context.
        FormBody formBody = new FormBody.Builder()
            .add("bundle_id", "com.example.stationapp")
            .add("APPID", context.getString(R.string.idApp))
            .add("token", context.getString(R.string.token))
            .add("plataforma", "android")
            .add("cliente", context.getString(R.string.radApp))
            .build();

        // The URL is the devapi string, then id, then ".php", so id "schedule" gives devapi +
        // "schedule.php"; the form travels as the POST body.
        return new Request.Builder()
            .url(context.getString(R.string.devapi)+id+".php")
            .post(formBody)
            .build();
    }

    public class Fetch_programacion extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner on the main thread before every request, first load and swipes
            // alike.
            refreshLayout.setRefreshing(true);
        }

        @Override
        public String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                // If the activity was started without extras, this line throws, and the catch
                // below absorbs it like any network or parse failure.
                Request request = request(ListProgActivity.this, extras.getString("id"));
				Response response = client.newCall(request).execute();
				// Parses the whole body as one string; unlike NewsAdapter in ListActivity,
				// ScheduleAdapter is built without a Context. On any exception adapter keeps its
				// previous value, which is null before the first success.
				adapter = new ScheduleAdapter(new FeedParser().parse(response.body().string()));
			} catch(Exception e) {
				
			}
			// The return value is unused; onPostExecute works from the adapter field.
			return null;
		}

		@Override
		public void onPostExecute(String content) {
			try {
				// The spinner is stopped before anything that can throw, so a failed load still
				// ends the refresh animation.
				refreshLayout.setRefreshing(false);
				recyclerView.setAdapter(adapter);
				((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
				adapter.setOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {					
					@Override
					public void onItemClick(int position) {
						// Sends the item at the clicked position of adapter.shownItems to
						// DetailsActivity under the "list" key.
						startActivity(new Intent(ListProgActivity.this, DetailsActivity.class).putExtra("list",adapter.shownItems.get(position)));
					}
				});	
				// Runs last, so when adapter is null the exception from setOnItemClickListener
				// skips it and the hint is left as it was.
				updateEmptyState();
			}catch (Exception ignored){
			}
			super.onPostExecute(content);
		}

		/**
		 * Hides the hint when the adapter holds any item and otherwise shows it with the
		 * no_content text; a null adapter makes it throw, so callers must catch that.
		 */
		public final void updateEmptyState() throws Exception {
            if (adapter.getItemCount() != 0) {
            	hintView.setVisibility(View.GONE);
            } else {
            	hintView.setVisibility(View.VISIBLE);
            	hintView.setText(getString(R.string.no_content));
            }
        }
    }
}

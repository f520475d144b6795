/*
 * Covers the news and schedule list screens: loading through the API served by ApiRule,
 * case-insensitive search, pull-to-refresh, the empty hint and opening a details screen. Loading
 * is asynchronous, so tests poll with ApiRule.waitUntil before asserting. open starts a screen
 * with its "id" extra, and tap lays the RecyclerView out so that a row exists to click. Each test
 * then reads the FeedItem that DetailsActivity is started with.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.FeedItem;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public ApiRule api = new ApiRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static <T extends Activity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        // setup takes the activity through create, start and resume, which starts the load.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the row and returns the item that the details screen is opened with. */
    private static FeedItem tap(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 480 by 1600 pixels fits the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the whole item as a serializable extra under "list".
        return (FeedItem) details.getSerializableExtra("list");
    }

    @Test
    public void newsListLoadsFiltersOpensAndReloads() throws Exception {
        final ListActivity activity = open(ListActivity.class, "noticias");
        ApiRule.waitUntil(() -> activity.recyclerView.getAdapter() != null);
        // lastForm gives the path followed by the form body, so this pins both the field names and
        // their order.
        assertEquals("/noticias.php cliente=radio&APPID=1&token=token&plataforma=android", api.lastForm("/noticias.php"));
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals(View.GONE, activity.hintView.getVisibility());

        // An upper-case query matching a title that starts "Festival" shows that filtering ignores
        // case.
        activity.searchView.setQuery("FESTIVAL", false);
        ApiRule.waitUntil(() -> activity.adapter.getItemCount() == 1);
        assertEquals("Festival de música na praça", tap(activity.recyclerView, 0).getTitle());
        // Clearing the query must restore all three items.
        activity.searchView.setQuery("", false);
        ApiRule.waitUntil(() -> activity.adapter.getItemCount() == 3);

        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read to trigger a pull without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.refreshLayout, "mListener");
        pull.onRefresh();
        // A refresh must send a second request to the same endpoint.
        ApiRule.waitUntil(() -> api.api.requests.stream().filter(request -> request.startsWith("/noticias.php")).count() == 2);
    }

    @Test
    public void searchBeforeAListIsLoadedFiltersNothing() throws Exception {
        // With the server stopped the load fails, so no adapter is ever set.
        api.api.stop();
        for (Class<? extends Activity> screen : Arrays.asList(ListActivity.class, ListProgActivity.class)) {
            Activity activity = open(screen, "noticias");
            final SwipeRefreshLayout refresh = ReflectionHelpers.getField(activity, "refreshLayout");
            // Waiting until refreshing stops ensures the failed load has finished before the
            // search runs.
            ApiRule.waitUntil(() -> !refresh.isRefreshing());
            SearchView search = ReflectionHelpers.getField(activity, "searchView");
            search.setQuery("festival", true);
            // A search with no loaded list must neither throw nor create an adapter.
            assertNull(((RecyclerView) activity.findViewById(R.id.list)).getAdapter());
        }
    }

    @Test
    public void emptyListShowsTheHint() throws Exception {
        // The server then answers the news request with an empty JSON array from this folder.
        Files.write(new File(folder.getRoot(), "noticias.json").toPath(), "[]".getBytes());
        api.api.data = folder.getRoot();
        final ListActivity activity = open(ListActivity.class, "noticias");
        // The adapter is set even for an empty list, which is what the wait relies on.
        ApiRule.waitUntil(() -> activity.recyclerView.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());
        assertEquals(activity.getString(R.string.no_content), ((TextView) activity.hintView).getText().toString());
    }

    @Test
    public void scheduleListLoadsAndOpensDetails() throws Exception {
        final ListProgActivity activity = open(ListProgActivity.class, "programacao");
        ApiRule.waitUntil(() -> activity.recyclerView.getAdapter() != null);
        // The schedule request uses a different field set and order from the news request.
        assertEquals("/programacao.php bundle_id=com.example.stationapp&APPID=1&token=token&plataforma=android&cliente=radio",
                api.lastForm("/programacao.php"));
        assertEquals(3, activity.adapter.getItemCount());
        // a null or absent key gives null
        assertNull(activity.adapter.shownItems.get(2).getPresenter());
        // Row 1 is tapped, so the details screen must open with the second program and its full
        // content.
        FeedItem tapped = tap(activity.recyclerView, 1);
        assertEquals("Tarde Musical", tapped.getTitle());
        assertEquals("Carlos Lima", tapped.getPresenter());
        assertTrue(tapped.getContent().contains("sucessos"));
    }
}

/*
 * Robolectric tests of DetailsActivity, each opening it with a FeedItem in the list extra. They
 * read the HTML it loads through the shadow's last loadDataWithBaseURL call. They also drive its
 * WebViewClient, back key and WebChromeClient directly, checking link handoff, history and
 * full-screen video.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.FeedItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * The content mixes a sized iframe with an escaped tag to show how the page rewrites both.
     */
    private static final FeedItem PROGRAM = new FeedItem("Manhã Brasil", "<iframe src='http://video.radio.example/1' width=300 height=200>&lt;b&gt;",
            "http://api.radio.example/img/manha.jpg", "Ana Souza", "06:00", "10:00");
    /**
     * Has no presenter or times and an empty image address, so the page must leave those lines
     * out.
     */
    private static final FeedItem NEWS = new FeedItem("Festival", "<p>Sábado</p>", "", null, null, null);

    private static ActivityController<DetailsActivity> open(FeedItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("list", item);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup();
    }

    private static String page(DetailsActivity activity) {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pageShowsTheGivenLinesAndTheImage() {
        String page = page(open(PROGRAM).get());
        assertTrue(page.contains("<h3>Manhã Brasil</h3>"));
        assertTrue(page.contains("Locutor: Ana Souza"));
        assertTrue(page.contains("Início: 06:00 / Fim: 10:00"));
        // Traced: <iframe gains frameborder and scrolling attributes, width= becomes width='100%'
        // and height= becomes height='40%' ahead of the old values, and &lt;b&gt; is decoded to
        // <b>.
        assertTrue(page.contains("<br/><br/><iframe frameborder='0' scrolling='auto'  src='http://video.radio.example/1' width='100%'300 height='40%'200><b>"));
        assertTrue(page.contains("src='http://api.radio.example/img/manha.jpg'"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page uses the bundled noimage asset instead of the remote
        // image.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page = page(open(PROGRAM).get());
        assertTrue(page.contains("src='file:///android_asset/noimage.jpeg'"));
        page = page(open(NEWS).get());
        assertFalse(page.contains("Locutor:"));
        assertFalse(page.contains("Início:"));
    }

    @Test
    public void webLinksOpenOutsideTheApp() {
        DetailsActivity activity = open(NEWS).get();
        // true means the WebView does not load the address itself; the activity starts a view
        // intent for it instead.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://radio.example/x"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://radio.example/x", opened.getDataString());
        // Local asset addresses stay inside the WebView.
        assertFalse(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "file:///android_asset/noimage.jpeg"));
    }

    @Test
    public void backStepsBackInThePage() {
        DetailsActivity activity = open(NEWS).get();
        // Two entries give the WebView a page to go back to, so back is handled by the page and
        // not the activity.
        shadowOf(activity.webView).pushEntryToHistory("about:blank");
        shadowOf(activity.webView).pushEntryToHistory("https://radio.example/x");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void fullScreenVideoGoesAwayOnBackOrStop() {
        ActivityController<DetailsActivity> controller = open(NEWS);
        DetailsActivity activity = controller.get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // The ProgressBar is what the page shows while a video loads.
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
        final int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        View video = new View(activity);
        chrome.onShowCustomView(video, callback);
        assertSame(video, activity.customViewContainer.getChildAt(0));
        assertEquals(View.GONE, activity.webView.getVisibility());
        // Back first leaves full screen: the web view returns and the container is emptied.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(0, activity.customViewContainer.getChildCount());

        chrome.onShowCustomView(video, callback);
        // Pausing and stopping also leave full screen, and hidden reaching 2 shows the callback
        // ran once per exit.
        controller.pause().stop();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(2, hidden[0]);
    }
}

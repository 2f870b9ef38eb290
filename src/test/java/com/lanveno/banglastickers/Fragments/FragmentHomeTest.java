/*
 * Tests the home screen under Robolectric by launching MainActivity against a MockWebServer and
 * reading the fragment's views. The responses map is shared state: the setup fills it with a good
 * list and banner, a test may change entries, and the dispatcher reads it at request time, so
 * changes count from the next launch. Requests finish on background threads, and waitFor lets
 * their results reach the paused main looper before the checks run.
 */
package com.lanveno.banglastickers.Fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.lanveno.banglastickers.Activites.MainActivity;
import com.lanveno.banglastickers.Activites.StickerPackDetailsActivity;
import com.lanveno.banglastickers.Adapter.StickerPackListAdapter.MyViewHolder;
import com.lanveno.banglastickers.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import stubs.WhitelistProvider;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Path to canned response; a path not in it gets a 404.
     */
    private final Map<String, MockResponse> responses = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private FragmentHome home;

    // By default the server lists packs A, of 3 stickers, and B, of 8, and features C, of 4.
    @Before
    public void startServer() {
        serve("/sticker_packs", "{'result':true,'stickerPacks':[" + pack("A", 3) + "," + pack("B", 8) + "]}");
        serve("/banner", "{'result':true,'stickerPack':" + pack("C", 4) + "}");
        // getPath includes any query string, so a key must match the full requested path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        // RetrofitClient reads this at each call, so it must be set before launch.
        System.setProperty("base_url", server.url("/").toString());
    }

    // Runs the main thread until done holds, for four seconds at most.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep, which lets network threads deliver, then 50 ms of
        // looper time, so a 500 ms delayed post runs by about the tenth round. It returns without
        // failing when done never holds, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // Serves JSON written with ' for ".
    private void serve(String path, String json) {
        // Values must not themselves contain a single quote.
        responses.put(path, new MockResponse().setBody(json.replace('\'', '"')));
    }

    /**
     * Identifier and name are both the given name, every sticker shares one image and no tray
     * image is set; pack of A and 2 gives pack A with two identical sticker entries.
     */
    private static String pack(String name, int stickers) {
        return "{'identifier':'" + name + "','name':'" + name + "','stickers':["
                + String.join(",", Collections.nCopies(stickers, "{'imageUri':'/s.png'}")) + "]}";
    }

    /**
     * Runs create, start and resume, then takes the fragment from the content area; each call
     * makes a new activity and replaces controller and home.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = (FragmentHome) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Null until the RecyclerView has laid out that position, so the tests wait for it first.
     */
    private MyViewHolder row(int position) {
        return (MyViewHolder) home.stickerPackRecyclerView.findViewHolderForAdapterPosition(position);
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void launcherShowsTheHomeScreenLoading() {
        // The request never gets an answer, so the screen stays on loading; it is checked straight
        // after launch with no waiting.
        responses.put("/sticker_packs", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        launch();
        assertTrue(home.loadingLayout.isShown());
        assertFalse(home.listLayout.isShown() || home.errorLayout.isShown());
    }

    @Test
    public void listsThePacksWithAsManyPreviewsAsFit() throws Exception {
        launch();
        // A row can be bound before the row spec arrives and then has no previews, so the wait is
        // on the previews.
        waitFor(() -> row(1) != null && row(1).imageRowView.getChildCount() > 0);
        assertTrue(home.listLayout.isShown() && !home.loadingLayout.isShown());
        assertEquals("A", text(row(0).title));
        assertEquals("B", text(row(1).title));
        // A 296 px row holds five 56 px previews, or fewer when the pack has fewer stickers;
        // a 76 px row holds one.
        assertEquals(3, row(0).imageRowView.getChildCount());
        assertEquals(5, row(1).imageRowView.getChildCount());
        // Applies to activities built after it, so the fresh launch below lays out 100 dp wide.
        RuntimeEnvironment.setQualifiers("w100dp");
        launch();
        waitFor(() -> row(0) != null && row(0).imageRowView.getChildCount() > 0);
        assertEquals(1, row(0).imageRowView.getChildCount());
    }

    @Test
    public void showsAnErrorScreenForEachFailure() throws Exception {
        // Each case is served before its own launch; the offline case goes last, because the
        // cleared network info stays for the rest of the test.
        serve("/sticker_packs", "{'result':true,'stickerPacks':[]}");
        assertErrorScreen(R.string.no_data, context.getString(R.string.no_data_description), R.string.try_again);
        serve("/sticker_packs", "{'result':false,'message':'Blocked'}");
        assertErrorScreen(R.string.someting_wrong, "Blocked", R.string.try_again);
        responses.put("/sticker_packs", new MockResponse().setResponseCode(500));
        // A 500 gives the generic title with an empty explanation, unlike the result false body,
        // whose message is shown.
        assertErrorScreen(R.string.someting_wrong, "", R.string.try_again);
        responses.put("/sticker_packs", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertErrorScreen(R.string.server_error, context.getString(R.string.server_error_description), R.string.try_again);
        // With no active network Connection reports offline, and the button then reads retry
        // instead of try again.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertErrorScreen(R.string.no_internet, context.getString(R.string.no_internet_description), R.string.retry);
    }

    private void assertErrorScreen(int title, String explanation, int button) throws Exception {
        launch();
        // If the error never shows, waitFor still returns and the text checks below fail.
        waitFor(() -> home.errorLayout.isShown());
        assertEquals(context.getString(title), text(home.errorTitle));
        assertEquals(explanation, text(home.errorExplain));
        assertEquals(context.getString(button), text(home.btReloading));
    }

    @Test
    public void retryReloadsTheListAndTheBanner() throws Exception {
        // Copied first so both paths can be restored after the empty map has made every request a
        // 404.
        Map<String, MockResponse> served = new HashMap<>(responses);
        responses.clear();
        launch();
        waitFor(() -> home.errorLayout.isShown());
        responses.putAll(served);
        // Retry must bring back the banner as well as the list, since the banner failed too.
        home.btReloading.performClick();
        waitFor(() -> home.listLayout.isShown() && view(R.id.bannerLayout).isShown());
        assertTrue(home.listLayout.isShown() && view(R.id.bannerLayout).isShown());
    }

    @Test
    public void bannerShowsTheFeaturedPackAndHidesWhenItFails() throws Exception {
        launch();
        waitFor(() -> view(R.id.bannerLayout).isShown());
        assertEquals("C", text(view(R.id.banner_title)));
        assertEquals("4 Stickers", text(view(R.id.no_of_iteam)));
        view(R.id.bannerCardView).performClick();
        assertDetails("C", 4);

        // A network failure, and a banner without its pack, each leave it hidden while the list shows.
        responses.put("/banner", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // The first pass drops the banner connection; its last line then serves a banner with no
        // pack for the second pass.
        for (int i = 0; i < 2; i++) {
            launch();
            // Never true, so it runs the full four seconds and every response and the delayed ad
            // have arrived before the banner's absence is checked.
            waitFor(() -> false);
            assertTrue(home.listLayout.isShown() && !view(R.id.bannerLayout).isShown());
            serve("/banner", "{'result':true}");
        }
    }

    @Test
    public void aRowAndItsAddButtonOpenTheirPacksDetails() throws Exception {
        launch();
        waitFor(() -> row(1) != null);
        // Row 1 is pack B; the add button of row 0 then opens pack A's screen rather than adding
        // it straight away.
        row(1).itemView.performClick();
        assertDetails("B", 8);
        row(0).addButton.performClick();
        assertDetails("A", 3);
    }

    private void assertDetails(String name, int stickers) {
        // Takes the oldest started intent not yet read, so each click is checked before the next
        // one.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("show_up_button", false));
        Activity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        assertEquals(name, text(details.findViewById(R.id.pack_name)));
        // The details grid holds one child per sticker, so this equals the pack's count.
        assertEquals(stickers, ((ViewGroup) details.findViewById(R.id.sticker_list)).getChildCount());
    }

    @Test
    public void onResumeMarksThePacksThatWhatsAppHolds() throws Exception {
        WhitelistProvider.install(context, "com.whatsapp", "A");
        launch();
        waitFor(() -> row(1) != null);
        // Whitelist marks are set on resume, so a pause and resume runs the check after the list
        // has loaded.
        controller.pause().resume();
        waitFor(() -> row(0) != null && row(0).addedMark.isShown());
        assertTrue(row(0).addedMark.isShown() && row(1).addButton.isShown());
        assertFalse(row(0).addButton.isShown() || row(1).addedMark.isShown());
    }

    @Test
    public void adContainerShowsOnceAScreenWideAdLoads() throws Exception {
        launch();
        // The stub ad answers 500 ms after loading starts, so right after launch the container is
        // still hidden.
        assertFalse(view(R.id.adsLayout).isShown());
        waitFor(() -> view(R.id.adsLayout).isShown());
        // The container holds the AdView, whose child is the stub's placeholder, sized as the
        // requested dp width times density; matching the screen's pixel width means the fragment
        // asked for the full width, as 360 dp at density 2 gives 720.
        View ad = ((ViewGroup) ((ViewGroup) view(R.id.adsLayout)).getChildAt(0)).getChildAt(0);
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, ad.getLayoutParams().width);
    }

    @Test
    public void updateFlowStartsOnResumeAndAgainAfterARefusal() {
        launch();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(context);
        updates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // Swapped in after launch, so the first resume used the old manager; the pause and resume
        // below make the fragment check again with the fake.
        home.appUpdateManager = updates;
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(updates.isImmediateFlowVisible());
        updates.userRejectsUpdate();
        // The refusal reaches the fragment through MainActivity's forwarding, after which the flow
        // must open again.
        controller.get().onActivityResult(500, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(updates.isImmediateFlowVisible());
    }
}

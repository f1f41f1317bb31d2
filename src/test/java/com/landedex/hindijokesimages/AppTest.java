package com.landedex.hindijokesimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landedex.hindijokesimages.activities.*;
import com.landedex.hindijokesimages.adapters.DataAdapter;
import com.landedex.hindijokesimages.fragments.LatestPosts;
import com.landedex.hindijokesimages.utils.AppController;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jokesserver.JokesServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Posts file served one post per line; tests read it again to check that row i shows line i.
     */
    private static final Path POSTS = Paths.get("stubs/posts.txt");
    private JokesServer jokes;
    private HttpServer fixed;
    private MainActivity activity;

    /**
     * Runs after each test; the null checks cover tests that start only one server or none.
     */
    @After
    public void stopServers() {
        if (jokes != null) jokes.stop();
        if (fixed != null) fixed.stop(0);
    }

    /** Runs the main looper until done, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds from the first check; the assertion fails the test once a check comes later
        // than that.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the posted main-thread work, such as delivered responses, and advances the
            // looper clock by 50 ms so delayed messages also fire. The short real sleep gives
            // network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Null while that position is not laid out, which is why the tests wait on it.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A down and an up at the same point, both with time 0, make a single tap for GestureDetector.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(RecyclerView list, int position) {
        View view = row(list, position).itemView;
        // getX and getY give the row's place inside the list, so the point is the row's centre in
        // the list's own coordinates, where findChildViewUnder looks.
        touch(list, view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
    }

    /** Answers every request, through the proxy setting, with this status and body. */
    private void serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and the one handler answers every path alike.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        // The same proxy redirection JokesServer uses, so this server answers any plain http URL
        // the app asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + fixed.getAddress().getPort());
    }

    private RecyclerView open() {
        // setup() runs create, start, resume and visible before the activity is returned.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.recycler_view);
    }

    private RecyclerView firstPage() throws Exception {
        jokes = new JokesServer(POSTS);
        RecyclerView list = open();
        // Row 1 being bound means the first page has arrived, since row 0 is the header.
        waitFor(() -> row(list, 1) != null);
        return list;
    }

    @Test
    public void launcherOpensLatestPosts() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        open();
        assertTrue(activity.getApplication() instanceof AppController);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LatestPosts);
    }

    @Test
    public void firstPageListsTenPosts() throws Exception {
        RecyclerView list = firstPage();
        // The latest dialog is the progress dialog shown while the first page loads; by now it
        // must be dismissed.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading.....", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        // JokesServer pages ten lines at a time, and once the page is in no loading row remains,
        // so the count is exactly ten.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Files.readAllLines(POSTS).get(1), text(row(list, 1).itemView, R.id.dealers_name_invite));
    }

    @Test
    public void emptyFirstPageShowsEmptyView() throws Exception {
        // An empty file makes the server answer the first request with success NO, which the
        // screen shows as the empty view in place of the list.
        jokes = new JokesServer(Files.createTempFile("posts", ".txt"));
        RecyclerView list = open();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No posts", text(activity.getWindow().getDecorView(), R.id.empty_view));
    }

    @Test
    public void loadMoreAppendsPagesUntilNoMorePosts() throws Exception {
        RecyclerView list = firstPage();
        // Bringing row 9, the last, into view fires the adapter's scroll listener; the load-more
        // callback then adds a null loading row, making 10 + 1 = 11.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitFor(() -> row(list, 10) != null);
        // Row 10 is the loading row, drawn by the progress layout.
        assertTrue(row(list, 10).itemView instanceof ProgressBar);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor(() -> row(list, 11) != null && !(row(list, 11).itemView instanceof ProgressBar));
        assertEquals(Files.readAllLines(POSTS).get(11), text(row(list, 11).itemView, R.id.dealers_name_invite));
        // Past the end the answer is not DONE: nothing is appended, and loading may start again.
        waitFor(() -> ShadowLog.getLogsForTag("LatestPosts").stream().anyMatch(log -> log.msg.equals("No more posts")));
        assertEquals(12, list.getAdapter().getItemCount());
        // Scrolling away until row 11 is detached means the return trip produces fresh scroll
        // events with row 11 as the last visible row.
        list.scrollToPosition(0);
        waitFor(() -> row(list, 11) == null);
        list.scrollToPosition(11);
        // Count 13 is a new loading row. Since the listener calls again only after setLoaded, this
        // shows loading was ended after the NO answer.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // A failed request also ends loading, so a later scroll asks again.
        jokes.stop();
        // With the server stopped, the pending request fails and the loading row goes, leaving 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Each one-pixel upward scroll fires onScrolled while row 11 stays last visible; the loop
        // repeats until a retry adds its loading row again.
        waitFor(() -> {
            list.scrollBy(0, -1);
            return list.getAdapter().getItemCount() == 13;
        });
    }

    @Test
    public void noConnectionShowsSettingsPrompt() {
        // With no active network, ConnectionDetector reports offline, so the screen shows its
        // no-internet view.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertEquals("No Internet", text(activity.getWindow().getDecorView(), R.id.no_internet));
        activity.findViewById(R.id.setting_button).performClick();
        // The settings button must start the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingRowsOpensThePostOrArmsTheHeader() throws Exception {
        RecyclerView list = firstPage();
        // Tapping a post row starts Editor; building it from the started intent checks that its
        // content extra is that row's post.
        tap(list, 2);
        Activity editor = Robolectric.buildActivity(Editor.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Files.readAllLines(POSTS).get(2), text(editor.getWindow().getDecorView(), R.id.editor_text));
        View header = row(list, 0).itemView;
        // Neither this header tap nor the touch on add_layout starts an activity, as the null
        // check below shows. Each area is touched at (1,1), inside its own bounds.
        tap(list, 0);
        touch(header.findViewById(R.id.add_layout), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(header.findViewById(R.id.refreh_layout), 1, 1);
        Intent refresh = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), refresh.getComponent().getClassName());
        // Masking tests the CLEAR_TOP bit whatever other flags are set.
        assertTrue((refresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cleared so the change_location check below sees only what that touch starts.
        shadowOf(activity).clearNextStartedActivities();
        touch(header.findViewById(R.id.change_location), 1, 1);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Chat", chat.getTitle().toString());
        // A second started activity would mean the one touch opened two screens.
        assertNull("one tap, one screen", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void httpErrorDismissesTheDialog() throws Exception {
        // Every request gets status 500 with an empty body.
        serve(500, new byte[0]);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must close on the error, and the activity must stay open.
        waitFor(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void entryWithoutContentIsSkipped() throws Exception {
        // The first entry has no content key, so the only row is the second entry. With the list's
        // text code, row 0 is the header, which also shows its post's text.
        serve(200, "{\"success\":\"DONE\",\"response\":[{\"title\":\"x\"},{\"content\":\"kept\"}]}".getBytes());
        RecyclerView list = open();
        waitFor(() -> row(list, 0) != null);
        assertEquals("kept", text(row(list, 0).itemView, R.id.dealers_name_invite));
    }

    private static RecyclerView rows(int code, String... contents) throws Exception {
        // A plain Activity hosts the list, so the adapter is tested without LatestPosts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        // Set before the adapter is built, because DataAdapter's constructor reads and casts the
        // layout manager.
        list.setLayoutManager(new LinearLayoutManager(host));
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        for (String content : contents) {
            items.add(new HashMap<>(Collections.singletonMap("content", content)));
        }
        list.setAdapter(new DataAdapter(items, list, code));
        host.setContentView(list);
        // Waits until the last row is bound.
        waitFor(() -> row(list, contents.length - 1) != null);
        return list;
    }

    @Test
    public void imageRowsLoadTheirUrls() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 PNG; reading back width 4 shows the bitmap was decoded from this body.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        serve(200, png.toByteArray());
        // Code 1 gives image rows with no header. The URL's host is never resolved, since the
        // proxy setting sends the request to the local server.
        ImageView image = (ImageView) row(rows(1, "http://images.example/a.png"), 0).itemView;
        waitFor(() -> image.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void colorRowsShowTheirSwatches() throws Exception {
        // Code 2 gives colour rows. The strings are ARGB ints in decimal: -65536 is 0xFFFF0000,
        // Color.RED, and -16776961 is 0xFF0000FF, Color.BLUE.
        RecyclerView list = rows(2, "-65536", "-16776961");
        assertEquals(Color.RED, ((ColorDrawable) row(list, 0).itemView.getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) row(list, 1).itemView.getBackground()).getColor());
    }
}

package com.landedex.hindijokesimages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedex.hindijokesimages.activities.MainActivity;

import java.nio.file.Paths;

import jokesserver.JokesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not one of the tests (the README runs it by name): serves stubs/posts.txt from the
 * stand-in jokes server, opens MainActivity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        JokesServer server = new JokesServer(Paths.get("stubs/posts.txt"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        AppTest.waitFor(() -> content.findViewById(R.id.dealers_name_invite) != null
                || content.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        System.out.println("== " + activity.getTitle() + " ==");
        print(content);
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}

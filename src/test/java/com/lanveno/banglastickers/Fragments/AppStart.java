/*
 * Runs the whole app under Robolectric against the stub server and a stub WhatsApp provider,
 * walking from the home list into three pack screens and back. Each screen is recorded both as a
 * text outline on standard output and as a PNG under target. Native graphics mode lets drawing
 * produce real pixels, and the fixed qualifiers give every run the same screen size.
 */
package com.lanveno.banglastickers.Fragments;

import static com.lanveno.banglastickers.Fragments.FragmentHomeTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveno.banglastickers.Activites.MainActivity;
import com.lanveno.banglastickers.Activites.StickerPackDetailsActivity;
import com.lanveno.banglastickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StubServer;
import stubs.WhitelistProvider;

// The app's start, which README.md tells of, not a test.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity, so its first requests find the server.
        StubServer.start();
        // Only the pack named animals is reported as added, so after each return the list must
        // show the added label.
        WhitelistProvider.install(RuntimeEnvironment.getApplication(), "com.whatsapp", "animals");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup list = home.get().findViewById(R.id.stickerPackRecyclerView);
        // Waits for the list, banner and ad to show, and for every visible image to have loaded.
        waitFor(() -> list.isShown() && home.get().findViewById(R.id.bannerLayout).isShown() && home.get().findViewById(R.id.adsLayout).isShown()
                && !screen(home.get()).contains("[no image yet]"));
        show(home.get(), "home");
        // Each tap opens its pack's screen; back on the list, WhatsApp's packs show once it resumes.
        View[] taps = {home.get().findViewById(R.id.bannerCardView), list.getChildAt(0), list.getChildAt(2).findViewById(R.id.add_button_on_list)};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            home.pause();
            // Builds the details screen from the intent the tap just fired, as the system would.
            ActivityController<StickerPackDetailsActivity> details = Robolectric.buildActivity(StickerPackDetailsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            waitFor(() -> !screen(details.get()).contains("[no image yet]"));
            show(details.get(), "details-" + (i + 1));
            // Torn down fully before the home screen resumes, like going back; that resume then
            // rechecks which packs are added.
            details.pause().stop().destroy();
            home.resume();
            // waitFor gives up quietly after about four seconds, so this waits but never fails the
            // run.
            waitFor(() -> screen(home.get()).contains(home.get().getString(R.string.added)));
        }
        show(home.get(), "home-back");
    }

    private static String screen(Activity activity) {
        return describe(activity.getWindow().getDecorView());
    }

    /**
     * Hidden views and all their children add nothing; a shown group holding text A and a still
     * empty image gives A and then the no-image marker, one per line.
     */
    private static String describe(View view) {
        if (!view.isShown()) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : view instanceof ImageView
                ? (((ImageView) view).getDrawable() == null ? "[no image yet]\n" : "[image]\n") : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += describe(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (target/" + name + ".png)\n" + screen(activity));
        // The bitmap matches the decor view's laid-out size; quality 100 is ignored for lossless
        // PNG, and writing throws if target does not exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

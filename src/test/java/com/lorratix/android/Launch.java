/*
 * Runs the whole app once under Robolectric and dumps what its first screen shows. It launches
 * through AppTestBase and, if a system property is given, answers the security question. It then
 * waits for the showcase to load and walks the window's view tree for visible text. Last, it draws
 * the same window into a PNG. The text walk and the bitmap both read the decor view after idle(),
 * so both see the same settled layout.
 */
package com.lorratix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Fragments.VitrinFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (not a test: the normal test run skips it). The backend stand-in runs on a free
 * local port with lorratix.server pointing at it (AppTestBase); the launcher goes SplashActivity ->
 * MainActivity, which opens on the Vitrin tab. If -Dlorratix.answer is given, it is typed into the
 * security question as a user would; without it the question screen stays. It then prints the
 * visible texts of the window, one per line, and saves the window as lorratix-screen.png in the
 * build folder (target/).
 *
 *   mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dlorratix.answer=yalda
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTestBase {

    @Test
    public void run() throws Exception {
        assumeObjectBox();
        MainActivity main = launchApp(null);
        // The cast relies on MainActivity opening on the Vitrin tab; any other first fragment
        // throws ClassCastException here.
        VitrinFragment vitrin = (VitrinFragment) currentFragment();
        View root = vitrin.getView();

        // The empty default makes an absent property and an empty one behave alike: the question
        // is left unanswered.
        String answer = System.getProperty("lorratix.answer", "");
        if (!answer.isEmpty()) {
            answerSecurityQuestion(root, answer);
        }
        // The showcase is fetched from the stand-in; the loading overlay goes once it is in.
        waitFor("the showcase", () -> vitrin.loadingLayout.getVisibility() != View.VISIBLE);
        // Runs pending work once more, so the texts and picture below reflect the loaded showcase
        // rather than the frame in which the overlay just went.
        idle();

        View decor = main.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        collectTexts(decor, out);
        System.out.println("---- screen ----");
        System.out.print(out);
        System.out.println("----------------");

        // The bitmap takes the decor view's laid-out size; for a full-screen window under the
        // configured 360x640 dp at xhdpi (2x), that is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Surefire runs in the build folder (target/ by default).
        File png = new File("lorratix-screen.png").getAbsoluteFile();
        try (OutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + png);
    }

    /**
     * The texts on screen, in view-tree order: each shown TextView within the window, its text or,
     * when empty, its hint.
     */
    private static void collectTexts(View view, StringBuilder out) {
        // A hidden or gone view skips its whole subtree, since children of an invisible parent are
        // not shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for views clipped away or laid out off screen, such as
        // rows scrolled out of a list, so only texts a user could see are kept.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            // The hint is used only when the text is empty; an empty search box, for example,
            // prints its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                // Trimming and replacing newlines keeps one line per view, so a title "A\nB"
                // prints as "A B".
                out.append(shown.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

/*
 * Walks the app from the launcher intent through at most eight screens. Each screen's visible
 * texts are printed, and the screen is rendered into a PNG under target/screens. The test then
 * polls for up to 100 rounds for the activity that the current one starts and launches that
 * intent. It stops when nothing starts or the intent has no component. It asserts nothing and
 * serves as a guided run of the app against the local server.
 */
package com.dalratro.mobileindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the app from its launcher against the backend stand-in, following each
 * activity it opens, printing each screen's visible texts and saving a screenshot of it under
 * target/screens/. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The cap of eight screens ends the walk even if screens keep starting one another.
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            // Each round advances the looper clock 100 ms for splash delays, runs pending work and
            // sleeps 20 ms for background threads, so the wait for the next start lasts at most
            // about 100 rounds.
            for (int i = 0; i < 100 && next == null; i++) {
                idleFor(100);
                waitFor(() -> true);
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // An intent without a component, such as a chooser, names no class to launch, so it
            // ends the walk.
            activity = next == null || next.getComponent() == null ? null
                    : launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        idleFor(1000);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + " " + texts);
        // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size, so a view sized zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png);
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) texts.add(text.toString());
            CharSequence hint = ((TextView) view).getHint();
            // An empty field is listed by its hint in parentheses, so input fields still appear in
            // the printout.
            if (text.length() == 0 && hint != null) texts.add("(" + hint + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

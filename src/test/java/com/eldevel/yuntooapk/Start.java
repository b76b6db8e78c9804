package com.eldevel.yuntooapk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eldevel.yuntooapk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: `mvn -q test -Dtest=Start`. Starts the backend replacement, launches the manifest's
 * launcher activity as the host does, follows it into MainActivity, opens the four tabs and prints
 * each screen's visible text; screenshots go to target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.eldevel.yuntooapk");
        android.app.Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        show("splash", splash.getWindow().getDecorView());
        idle(1600);
        MainActivity main = next(MainActivity.class);
        String[] tabs = {"rl_rb_home", "rl_rb_find", "rl_rb_eldevel", "rl_rb_my"};
        for (String tab : tabs) {
            main.findViewById(main.getResources().getIdentifier(tab, "id", main.getPackageName())).performClick();
            idle(3000);
            show(tab, main.getWindow().getDecorView());
        }
        Intent started = Shadows.shadowOf(main).peekNextStartedActivity();
        if (started != null) System.out.println("MainActivity started: " + started.getComponent().getShortClassName());
    }

    /** Draws a second of frames, as a display would, so that scrolls run to their end; then prints and saves the last. */
    private static void show(String name, View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            root.draw(new Canvas(bitmap));
            idle(16);
        }
        System.out.println("===== " + name + " =====\n" + screenTextOf(root));
        new File("target/start").mkdirs();
        try (OutputStream os = new FileOutputStream("target/start/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}

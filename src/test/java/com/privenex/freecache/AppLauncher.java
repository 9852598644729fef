/*
 * Opens the app's main screen under Robolectric with native graphics, on a phone holding three
 * user apps, one system app and a data volume with known free space. The activity is built from
 * the package's launch intent and taken through its full setup. The main looper then runs for a
 * while, so that work the screen starts after setup can reach its views. The visible texts are
 * printed and the screen is saved as a picture. Nothing is asserted: the printed texts and the
 * picture are the result.
 */
package com.privenex.freecache;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;


/**
 * Starts the app in its host: a phone with a few apps installed, on which MainActivity is opened
 * from the launcher intent. Prints the texts on the screen and writes target/screen.png.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestHost.installApp("com.example.notes", "Notes", 0);
        TestHost.installApp("com.example.camera", "Camera", 0);
        TestHost.installApp("com.example.maps", "Maps", 0);
        TestHost.installApp("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        // 64 GB of 4 kB blocks, 20 GB of them free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets queued main-looper work run before the views are read, so texts filled in after
        // setup show up in the print and the picture.
        TestHost.idleMain(1000);

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // createBitmap rejects a zero width or height, so this relies on setup having measured and
        // laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist; try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    /**
     * Walks the tree depth first, in child order. A view that is not VISIBLE returns at once, so
     * none of its descendants are printed either.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Starts the test server, signs a test user in and builds MainActivity through its full lifecycle
 * under Robolectric with native graphics. It then prints the title, the module pages held by the
 * application and the list's row texts, and writes a PNG of the window.
 */
package com.brasanix.discuz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.application.DiscuzApplication;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.lowest.base.utils.MCResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: runs the forum server stand-in and the real MainActivity, prints what the first
 * page shows and saves a screenshot to target/start-screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(TestSupport.TOM);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is found by its resource name, resolved to an id at runtime through MCResource.
        final ListView list = (ListView) activity.findViewById(MCResource.getInstance(activity).getViewId("mc_forum_lv"));
        // Waits until the list shows at least one row, so the prints and screenshot below see
        // loaded content.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestSupport.rowTexts(list).isEmpty();
            }
        });
        System.out.println("Title: " + activity.getTitle());
        for (ConfigModuleModel module : ((DiscuzApplication) activity.getApplication()).getModuleList()) {
            System.out.println("Page: " + module.getTitle() + " (" + module.getType() + ", " + module.getStyle() + ")");
        }
        for (String row : TestSupport.rowTexts(list)) {
            System.out.println("Row: " + row);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own laid-out size; native graphics mode
        // makes the canvas hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

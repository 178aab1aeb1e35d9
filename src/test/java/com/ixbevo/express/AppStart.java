package com.ixbevo.express;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the stand-in server comes up, the launcher icon is tapped, the first run's
 * tutorial is closed with its button, and once the root screen's rows and their thumbnails are in
 * the texts of the screen in front are printed and a screenshot is written to target/screen.png.
 * Android's part only: no assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        Activity front = host.launch();
        if (front.findViewById(R.id.tutorial_close_btn) != null) {
            // The first run shows the tutorial: close it as a user would.
            System.out.println("Screen in front: " + front.getClass().getSimpleName() + " " + AndroidHost.texts(front));
            front.findViewById(R.id.tutorial_close_btn).performClick();
            front = host.settle();
        }
        // What the root screen shows comes from the app's threads: its list's rows, then their thumbnails.
        ListView list = host.pageList();
        host.frames();
        front = host.waitFor("the thumbnails on screen", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumbnail = list.getChildAt(i).findViewById(R.id.news_list_thumbnail);
                if (thumbnail != null && thumbnail.isShown() && thumbnail.getDrawable() == null) return false;
            }
            return true;
        });
        System.out.println("Screen in front: " + front.getClass().getSimpleName());
        for (String text : AndroidHost.texts(front)) {
            System.out.println("  " + text);
        }
        View decor = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}

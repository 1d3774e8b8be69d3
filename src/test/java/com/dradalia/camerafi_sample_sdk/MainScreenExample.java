package com.dradalia.camerafi_sample_sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric with a stand-in UVC camera plugged in and writes a
 * screenshot of the main screen to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void run() throws Exception {
        host.startPreview();

        View decor = host.activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}

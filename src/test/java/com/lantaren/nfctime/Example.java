package com.lantaren.nfctime;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start example: starts MainActivity under Robolectric, hands it the NFC tag scans
 * given in -Dscans ("tag id in hex,door name,action;..."), answers each dialog with that action,
 * prints the list rows and writes the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Example {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String scan : System.getProperty("scans", "").split(";")) {
            if (!scan.isEmpty()) {
                String[] part = scan.split(",");
                Host.scan(controller, part[0], part[1], ActionTyp.valueOf(part[2]));
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
        ListView list = controller.get().findViewById(R.id.list);
        for (DisplayEvent row : ((EventAdapter) list.getAdapter()).mDisplay) {
            System.out.println(row + "  " + row.strSaldo() + (row.getEvent() != null ? "  " + row.getEvent() : ""));
        }
        View window = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // rows drawn each on a canvas of its own, as on a device
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        PixelCopy.request(controller.get().getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        Host.idle();
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

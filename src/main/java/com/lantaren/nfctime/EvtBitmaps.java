/*
 * Holds one decoded icon per action type plus a GPS icon, and on the first draw rescales them to
 * fit the row height. EventView calls testsiz before getBmp, so the icons match the canvas from
 * then on.
 */
package com.lantaren.nfctime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public class EvtBitmaps {

    /**
     * Only four action types get an icon; getBmp returns null for any other.
     */
    private Map<ActionTyp, Bitmap> Bitmaps = new EnumMap<>(ActionTyp.class);
    private boolean tested = false;
    public Bitmap bmpgps;

    EvtBitmaps(Context context) {
        Bitmaps.put(ActionTyp.TBUISNESSERRAND, BitmapFactory.decodeResource(context.getResources(), R.drawable.leftyellow));
        Bitmaps.put(ActionTyp.TBREAK, BitmapFactory.decodeResource(context.getResources(), R.drawable.leftblue));
        Bitmaps.put(ActionTyp.TGOES, BitmapFactory.decodeResource(context.getResources(), R.drawable.leftred));
        Bitmaps.put(ActionTyp.TCOMES, BitmapFactory.decodeResource(context.getResources(), R.drawable.rightgreen));
        bmpgps = BitmapFactory.decodeResource(context.getResources(), R.drawable.gps_receiving);
    }

    /**
     * Scales each icon once to 2 px less than the canvas height, capping its width at that height
     * without keeping the aspect ratio: with a 60 px canvas, 72x72 becomes 58x58 and 40x72 becomes
     * 40x58. The tested flag is set only after success, so later canvases of other heights are not
     * checked, and an exception makes the next call try again.
     */
    public void testsiz(Canvas canvas) {
        try {
            if (!tested) {
                final int hh = canvas.getHeight() - 2;
                for (ActionTyp typ : ActionTyp.values()) {
                    Bitmap bmp = getBmp(typ);
                    if (bmp != null) {
                        if (bmp.getScaledHeight(canvas) != hh) {
                            int imw = bmp.getScaledWidth(canvas);
                            if (imw > hh) {
                                imw = hh;
                            }
                            Bitmap bmap = Bitmap.createScaledBitmap(bmp, imw, hh , false);
                            Bitmaps.put(typ, bmap);
                        }
                    }
                }
                if (bmpgps.getScaledHeight(canvas) != hh) {
                    int imw = bmpgps.getScaledWidth(canvas);
                    if (imw > hh) {
                        imw = hh;
                    }
                    bmpgps = Bitmap.createScaledBitmap(bmpgps, imw, hh, false);
                }
                tested = true;
            }
        } catch (Exception ex) {
            Log.e("NFCTime/testsiz", ex.toString());
        }
    }

    public Bitmap getBmp(ActionTyp typ) {
        return Bitmaps.get(typ);
    }

}

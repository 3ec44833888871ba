/*
 * Draws one fixed-height list row for a DisplayEvent, picking its look from the event's type.
 * Month, week and day header rows fill a dark red, green or blue background, with a white label at
 * the left and the balance text right-aligned. Event rows show an action icon scaled by
 * EvtBitmaps, the time, the door name cut to the space left, an optional GPS icon and the balance.
 * The event whose id equals the listener's id is drawn on blue.
 */
package com.lantaren.nfctime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class EventView extends View {

    private Context mContext;
    public DisplayEvent mEvent;
    private EvtBitmaps mEvtBitmaps;
    private ClickListner mListen;
    private Paint mFontPaint;
    private Paint mPaint;

    public EventView(Context context, DisplayEvent event, ClickListner listen, EvtBitmaps evtBitmap) {
        super(context);
        mContext = context;
        mEvent = event;
        mListen = listen;
        mFontPaint = new Paint();
        mFontPaint.setColor(Color.WHITE);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mEvtBitmaps = evtBitmap;
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        // Rows are 60 px high and fill the list width.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        mFontPaint.setTextSize(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float gappx = 1;
        int wp = getWidth();
        // Text baseline sits 15 px above the bottom, e.g. at 45 px in a 60 px row.
        int hh = getHeight() - 15;
        switch (mEvent.getType()) {
            case TMONTH:
                mPaint.setColor(Color.argb(255,90,0,0));
                mFontPaint.setColor(Color.WHITE);
                canvas.drawPaint(mPaint);
                String strMonth = mEvent.getDateTime().toMonth();
                canvas.drawText(strMonth, gappx * 10, hh, mFontPaint);
                String strSaldoM = mEvent.strSaldo();
                float w2 = mFontPaint.measureText(strSaldoM);
                // Right-aligns the balance with a 10 px margin: x = width - text width - 10.
                canvas.drawText(strSaldoM, wp - w2 - gappx * 10, hh, mFontPaint);
                break;
            case TWEEK:
                mPaint.setColor(Color.argb(255,0,90,0));
                mFontPaint.setColor(Color.WHITE);
                canvas.drawPaint(mPaint);
                String strWeek = mEvent.getDateTime().WeekOfYear(mContext.getString(R.string.week));
                canvas.drawText(strWeek, gappx * 10, hh, mFontPaint);
                String strSaldoW = mEvent.strSaldo();
                w2 = mFontPaint.measureText(strSaldoW);
                canvas.drawText(strSaldoW, wp - w2 - gappx * 10, hh, mFontPaint);
                break;
            case TDAY:
                mPaint.setColor(Color.argb(255,0,0,90));
                mFontPaint.setColor(Color.WHITE);
                canvas.drawPaint(mPaint);
                String strDay = mEvent.getDateTime().toDay();
                canvas.drawText(strDay, gappx * 10, hh, mFontPaint);
                String strSaldoD = mEvent.strSaldo();
                w2 = mFontPaint.measureText(strSaldoD);
                canvas.drawText(strSaldoD, wp - w2 - gappx * 10, hh, mFontPaint);
                break;
            case TEVENT:
                mPaint.setColor(Color.WHITE);
                mFontPaint.setColor(Color.BLACK);
                // Highlights the event whose id matches the one the listener holds.
                if (mEvent.getEvent().getId() == mListen.getId()) {
                    mPaint.setColor(Color.BLUE);
                    mFontPaint.setColor(Color.WHITE);
                }
                canvas.drawPaint(mPaint);
                // Scales the icons to this canvas before the first one is fetched; only the first
                // call does any work.
                mEvtBitmaps.testsiz(canvas);
                Bitmap bmp = mEvtBitmaps.getBmp(mEvent.getEvent().getActionId());
                // Action types without an icon get only the background.
                if (bmp != null) {
                    int imw = bmp.getScaledWidth(canvas);
                    float wh = mFontPaint.measureText(mEvent.getEvent().getDateTime().toTime());
                    String strHour = mEvent.strSaldo();
                    // A placeholder of the widest expected time reserves balance space when the
                    // balance is empty, so the door name and GPS icon keep their positions.
                    if (strHour.equals("")) {
                        strHour = "88:88";
                    }
                    float ms = mFontPaint.measureText(strHour);
                    canvas.drawBitmap(bmp, 1, 1, null );
                    canvas.drawText(mEvent.getEvent().getDateTime().toTime(), imw + gappx * 10, hh, mFontPaint);
                    int wpx = imw * 2;
                    float[] val = new float[1];
                    // Width left for the door name is the row width minus twice the icon width,
                    // the time width, the balance width and 50 px, e.g. 720 - 116 - 80 - 90 - 50 =
                    // 384 px. breakText returns how many characters fit, and that count cuts the
                    // name.
                    int ix = mFontPaint.breakText(mEvent.getEvent().getDoorName(), true, wp - wpx - wh - ms - 50, val);
                    String strDoor = mEvent.getEvent().getDoorName();
                    strDoor = strDoor.substring(0,ix);
                    canvas.drawText(strDoor, imw + wh + gappx * 20, hh, mFontPaint);
                    if (mEvent.getGPS() != null) {
                        // The GPS icon sits one icon width left of the balance column, 1 px from
                        // the top.
                        canvas.drawBitmap(mEvtBitmaps.bmpgps, wp - ms - imw - gappx * 10, gappx, null);
                    }
                    canvas.drawText(mEvent.strSaldo(), wp - ms - gappx * 10, hh, mFontPaint);
                }
                break;
        }
    }
}

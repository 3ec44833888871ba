/*
 * Builds CalcSaldo rows from a Robolectric-backed EventDataSource filled through createEvent, then
 * checks the row types, the saldo text in clock and decimal form, and the error bits set on event,
 * day, week and month rows.
 */
package com.lantaren.nfctime;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalcSaldoTest {

    private EventDataSource mSource;
    /**
     * One Setting shared by every rows() call, so setDecimal(true) changes the next call's text.
     */
    private final Setting mSetting = new Setting();

    @Before
    public void open() {
        mSource = new EventDataSource(RuntimeEnvironment.getApplication());
        mSource.open();
    }

    private void event(ActionTyp action, int year, int month, int day, int hour, int minute) {
        mSource.createEvent(action, year, month, day, hour, minute, "Door", "01", false, false, false, null);
    }

    private List<DisplayEvent> rows() {
        return new CalcSaldo(mSetting).DoCalcSaldo(mSource);
    }

    private static String types(List<DisplayEvent> rows) {
        List<String> types = new ArrayList<>();
        for (DisplayEvent row : rows) {
            // The second letter of each EntryTyp name: TMONTH gives M, TWEEK W, TDAY D, TEVENT E.
            types.add(row.getType().name().substring(1, 2));
        }
        return String.join("", types);
    }

    @Test
    public void errandCountsAsWorkAndBreakDoesNot() {
        event(ActionTyp.TCOMES, 2026, 2, 10, 8, 0);
        event(ActionTyp.TBUISNESSERRAND, 2026, 2, 10, 10, 0);
        event(ActionTyp.TCOMES, 2026, 2, 10, 11, 0);
        event(ActionTyp.TBREAK, 2026, 2, 10, 12, 0);
        event(ActionTyp.TCOMES, 2026, 2, 10, 12, 30);
        event(ActionTyp.TASK, 2026, 2, 10, 13, 0);
        event(ActionTyp.TGOES, 2026, 2, 10, 17, 0);
        List<DisplayEvent> rows = rows();
        // Saldo by event row: 8:00 to 10:00 gives 2h on the errand row, the errand to 11:00 gives
        // 1h, 11:00 to the break gives 1h, the break adds nothing, and TASK keeps 12:30 as the
        // start, so goes adds 4h30, for 8h30 in total.
        assertEquals("MWDEEEEEEE", types(rows));
        for (int i = 0; i < 3; i++) {
            assertEquals("08:30", rows.get(i).strSaldo());
        }
        assertEquals("02:00", rows.get(4).strSaldo());
        assertEquals("", rows.get(7).strSaldo());
        assertEquals("", rows.get(8).strSaldo());
        assertEquals("04:30", rows.get(9).strSaldo());

        mSetting.setDecimal(true);
        // 8h30 in decimal is 8.50.
        assertEquals("08.50", rows().get(2).strSaldo());

        DisplayEvent negative = new DisplayEvent();
        negative.setSaldo(-90 * 60 * 1000);
        assertEquals("-01:30", negative.strSaldo());
    }

    @Test
    public void errorsShowOnDayWeekAndMonth() {
        // goes without comes
        event(ActionTyp.TGOES, 2026, 0, 6, 17, 0);
        // comes while in
        event(ActionTyp.TCOMES, 2026, 2, 10, 8, 0);
        event(ActionTyp.TCOMES, 2026, 2, 10, 9, 0);
        event(ActionTyp.TGOES, 2026, 2, 10, 17, 0);
        // a past day that ends in
        event(ActionTyp.TCOMES, 2026, 4, 12, 8, 0);
        List<DisplayEvent> rows = rows();
        // The second comes at 9:00 sets bit 2 on itself and on the day, week and month rows above
        // it; the last day ends in and is past, so its day, week and month rows get bit 2 while
        // its event row stays 0.
        assertEquals("MWDEMWDEEEMWDE", types(rows));
        int[] errors = { 1, 1, 1, 1, 2, 2, 2, 0, 2, 0, 2, 2, 2, 0 };
        for (int i = 0; i < errors.length; i++) {
            assertEquals("row " + i, errors[i], rows.get(i).getError());
        }
        // Rows with an error show #:## instead of a time.
        assertEquals("#:##", rows.get(2).strSaldo());
        assertEquals("#:##", rows.get(4).strSaldo());
    }

    @Test
    public void weekAndMonthBoundariesStartTheirRows() {
        // Saturday and Sunday of one month, then the next month
        event(ActionTyp.TCOMES, 2026, 2, 14, 8, 0);
        event(ActionTyp.TGOES, 2026, 2, 14, 9, 0);
        event(ActionTyp.TCOMES, 2026, 2, 15, 8, 0);
        event(ActionTyp.TGOES, 2026, 2, 15, 10, 0);
        event(ActionTyp.TCOMES, 2026, 2, 16, 8, 0);
        event(ActionTyp.TGOES, 2026, 2, 16, 11, 0);
        event(ActionTyp.TCOMES, 2026, 3, 1, 8, 0);
        event(ActionTyp.TGOES, 2026, 3, 1, 12, 0);
        List<DisplayEvent> rows = rows();
        // Under the test locale the week turns over between Saturday and Sunday, so week row 1
        // holds only 1h and week row 5 holds 2h plus 3h; March's month row totals 6h.
        assertEquals("MWDEEWDEEDEEMWDEE", types(rows));
        assertEquals("06:00", rows.get(0).strSaldo());
        assertEquals("01:00", rows.get(1).strSaldo());
        assertEquals("05:00", rows.get(5).strSaldo());
        assertEquals("04:00", rows.get(12).strSaldo());
    }
}

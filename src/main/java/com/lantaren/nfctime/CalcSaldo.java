package com.lantaren.nfctime;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored events into the rows of the list, oldest first: a month, week and day row
 * wherever one begins, then that day's events. Each row carries the worked time it holds.
 */
public class CalcSaldo {

    // bits of DisplayEvent's error set
    private static final int ERROR_NOT_IN = 1;       // goes, break or errand without a comes before it
    private static final int ERROR_STILL_IN = 2;     // comes while in, or a past day that ends in

    private enum State { OUT, IN, ERRAND }

    private Setting mSetting;
    private DisplayEvent mMonth;
    private DisplayEvent mWeek;
    private DisplayEvent mDay;
    private State mState;

    public CalcSaldo(Setting setting) {
        mSetting = setting;
    }

    public List<DisplayEvent> DoCalcSaldo(EventDataSource dataSource) {
        List<DisplayEvent> rows = new ArrayList<>();
        boolean decimal = mSetting.getDecimal();
        long previous = 0;
        for (BaseEvent event : dataSource.getMap().values()) {
            DateAndTime dt = event.getDateTime();
            boolean newMonth = (mMonth == null) || (dt.getYear() != mMonth.getDateTime().getYear())
                    || (dt.getMonth() != mMonth.getDateTime().getMonth());
            boolean newWeek = newMonth || !dt.WeekOfYear("").equals(mWeek.getDateTime().WeekOfYear(""));
            if (newWeek || (dt.getDay() != mDay.getDateTime().getDay())) {
                endDay();
                if (newMonth) {
                    mMonth = new DisplayEvent(EntryTyp.TMONTH, event, decimal);
                    rows.add(mMonth);
                }
                if (newWeek) {
                    mWeek = new DisplayEvent(EntryTyp.TWEEK, event, decimal);
                    rows.add(mWeek);
                }
                mDay = new DisplayEvent(EntryTyp.TDAY, event, decimal);
                rows.add(mDay);
                mState = State.OUT;
            }
            DisplayEvent row = new DisplayEvent(EntryTyp.TEVENT, event, decimal);
            row.setGPS(dataSource.getGPSData(event.getId()));
            rows.add(row);

            long time = dt.toDate().getTime();
            State before = mState;
            switch (event.getActionId()) {
                case TCOMES:
                    if (before == State.IN) {
                        addError(row, ERROR_STILL_IN);
                    }
                    mState = State.IN;
                    break;
                case TBUISNESSERRAND:
                    mState = State.ERRAND;
                    break;
                case TGOES:
                case TBREAK:
                    mState = State.OUT;
                    break;
                default:
                    // TASK and TUNDEF change nothing
                    continue;
            }
            if ((before == State.OUT) && (event.getActionId() != ActionTyp.TCOMES)) {
                addError(row, ERROR_NOT_IN);
            }
            if (before != State.OUT) {
                // a business errand counts as work, a break does not
                long saldo = time - previous;
                row.addSaldo(saldo);
                mDay.addSaldo(saldo);
                mWeek.addSaldo(saldo);
                mMonth.addSaldo(saldo);
            }
            previous = time;
        }
        endDay();
        return rows;
    }

    // A day before today must not end in or on an errand.
    private void endDay() {
        if ((mDay != null) && (mState != State.OUT)) {
            DateAndTime today = new DateAndTime();
            today.setHour(0);
            today.setMinute(0);
            if (mDay.getDateTime().toDate().before(today.toDate())) {
                addError(mDay, ERROR_STILL_IN);
            }
        }
    }

    // OR'ed into the row and the day, week and month above it
    private void addError(DisplayEvent row, int error) {
        row.addError(error);
        mDay.addError(error);
        mWeek.addError(error);
        mMonth.addError(error);
    }
}

/*
 * Holds a date range as two dates encoded as YYYYMMDD integers, together with their split year,
 * month and day parts, and moves that range by whole months, weeks (Sunday to Saturday), days or
 * single manual-end days. One of the two set methods fills the lower and upper bounds and the
 * period kind. Previous and Next then shift the range from its current parts, rewriting both the
 * parts and the encoded DateBegin/DateEnd together. Each shift is applied only if the new range
 * stays within the bounds, and the methods return whether it moved. The kind is stored in
 * m_PeriodIndex, and every shift method branches on it.
 */
package app.dalnoRen;

import java.util.Calendar;

public class DxPeriod {

    /**
     * Period kinds kept in m_PeriodIndex; set(int,int,int) derives a range from today for 1 to 3,
     * 0 copies the bounds, and 4 marks a range given as two explicit dates.
     */
    public static final int PERIOD_ALL = 0;
    public static final int PERIOD_MONTH = 1;
    public static final int PERIOD_WEEK = 2;
    public static final int PERIOD_DAY = 3;
    public static final int PERIOD_MANUL = 4;
    /**
     * Public encoded range ends, read as YYYYMMDD; every successful shift recomputes them from the
     * split parts below.
     */
    public int DateBegin = 0;
    public int DateEnd = 0;
    public int m_PeriodIndex = 0;
    /**
     * Encoded bounds; PERIOD_ALL copies them straight into DateBegin/DateEnd, so 0 and 99999999
     * act as open ends when no bound was ever given.
     */
    private int m_DateBottom = 0;
    private int m_DateTop = 99999999;
    private int m_BottomYear = 0;
    private int m_BottomMonth = 0;
    private int m_BottomDay = 0;
    /**
     * Default upper parts; with the lenient Calendar, month 99 and day 99 roll over to a date past
     * any real one, so an unset top never blocks Next.
     */
    private int m_TopYear = 9999;
    private int m_TopMonth = 99;
    private int m_TopDay = 99;
    /**
     * Split parts of DateBegin (…1) and DateEnd (…2), with months 1 to 12; the shift methods start
     * from these parts rather than from the encoded ints, so the two must stay in step.
     */
    public int m_Year1 = 0;
    public int m_Month1 = 0;
    public int m_Day_Month1 = 0;
    public int m_Year2 = 0;
    public int m_Month2 = 0;
    public int m_Day_Month2 = 0;
    /**
     * Bound calendars rebuilt by each set call; Previous compares against the bottom one and Next
     * against the top one.
     */
    private Calendar m_CalendarBottom;
    private Calendar m_CalendarTop;

    /**
     * Builds a range of the given kind relative to today, limited by the encoded bounds (0 means
     * no bound).
     */
    public DxPeriod(int Period_Index, int Bottom, int Top) {

        set(Period_Index, Bottom, Top);

    }

    /**
     * Builds a manual range from two explicit YYYYMMDD dates, limited by the encoded bounds.
     */
    public DxPeriod(int DateBegin, int DateEnd, int Bottom, int Top) {

        set(DateBegin, DateEnd, Bottom, Top);

    }

    /**
     * Stores an explicit range as PERIOD_MANUL; unlike the index-based set, it takes the dates as
     * given and does not check them against the bounds.
     */
    public void set(int DateBegin, int DateEnd, int Bottom, int Top) {
        m_PeriodIndex = PERIOD_MANUL;

        this.DateBegin = DateBegin;
        // Splitting example: 20240315 gives year 2024, then 202403 - 202400 = 3 for the month,
        // then 20240315 - 20240000 - 300 = 15 for the day.
        m_Year1 = DateBegin / 10000;
        m_Month1 = DateBegin / 100 - m_Year1 * 100;
        m_Day_Month1 = DateBegin - m_Year1 * 10000 - m_Month1 * 100;

        this.DateEnd = DateEnd;
        m_Year2 = DateEnd / 10000;
        m_Month2 = DateEnd / 100 - m_Year2 * 100;
        m_Day_Month2 = DateEnd - m_Year2 * 10000 - m_Month2 * 100;

        // A zero Bottom resets only the split parts to 0/0/0; m_DateBottom keeps whatever value it
        // held before.
        if (Bottom != 0) {
            m_DateBottom = Bottom;
            m_BottomYear = Bottom / 10000;
            m_BottomMonth = Bottom / 100 - m_BottomYear * 100;
            m_BottomDay = Bottom - m_BottomYear * 10000 - m_BottomMonth * 100;
        } else {
            m_BottomYear = 0;
            m_BottomMonth = 0;
            m_BottomDay = 0;
        }

        // A zero Top restores the 9999/99/99 parts, while m_DateTop keeps its previous value.
        if (Top != 0) {
            m_DateTop = Top;
            m_TopYear = Top / 10000;
            m_TopMonth = Top / 100 - m_TopYear * 100;
            m_TopDay = Top - m_TopYear * 10000 - m_TopMonth * 100;
        } else {
            m_TopYear = 9999;
            m_TopMonth = 99;
            m_TopDay = 99;
        }

        m_CalendarBottom = Calendar.getInstance();
        m_CalendarTop = Calendar.getInstance();

        // Calendar months are 0-based, hence the -1. The top is placed one second after midnight
        // and the bottom at midnight, so the strict comparisons in Next and Previous still admit a
        // range that lands exactly on a bound day.
        m_CalendarTop.set(m_TopYear, (m_TopMonth - 1), m_TopDay, 0, 0, 1);
        m_CalendarBottom.set(m_BottomYear, (m_BottomMonth - 1), m_BottomDay, 0, 0, 0);
    }

    /**
     * Sets the kind and bounds, then fills the range from the current date; the bound calendars
     * are built before the switch, so they are ready even when the method returns early.
     */
    public void set(int Period_Index, int Bottom, int Top) {
        m_PeriodIndex = Period_Index;

        if (Bottom != 0) {
            m_DateBottom = Bottom;
            m_BottomYear = Bottom / 10000;
            m_BottomMonth = Bottom / 100 - m_BottomYear * 100;
            m_BottomDay = Bottom - m_BottomYear * 10000 - m_BottomMonth * 100;
        } else {
            m_BottomYear = 0;
            m_BottomMonth = 0;
            m_BottomDay = 0;
        }

        if (Top != 0) {
            m_DateTop = Top;
            m_TopYear = Top / 10000;
            m_TopMonth = Top / 100 - m_TopYear * 100;
            m_TopDay = Top - m_TopYear * 10000 - m_TopMonth * 100;
        } else {
            m_TopYear = 9999;
            m_TopMonth = 99;
            m_TopDay = 99;
        }

        m_CalendarBottom = Calendar.getInstance();
        m_CalendarTop = Calendar.getInstance();

        m_CalendarTop.set(m_TopYear, (m_TopMonth - 1), m_TopDay, 0, 0, 1);
        m_CalendarBottom.set(m_BottomYear, (m_BottomMonth - 1), m_BottomDay, 0, 0, 0);

        // Any other index, including PERIOD_MANUL, returns here and leaves the range parts and
        // DateBegin/DateEnd as they were.
        if ((Period_Index > PERIOD_DAY) || (Period_Index < 0)) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        if (calendar == null) {
            return;

        }
        switch (Period_Index) {

            // The whole allowed span: the range simply becomes the stored bounds.
            case PERIOD_ALL:
                m_Year1 = m_BottomYear;
                m_Month1 = m_BottomMonth;
                m_Day_Month1 = m_BottomDay;
                DateBegin = m_DateBottom;

                m_Year2 = m_TopYear;
                m_Month2 = m_TopMonth;
                m_Day_Month2 = m_TopDay;
                DateEnd = m_DateTop;
                break;

            // Current calendar month. Example for February 2024: the range starts at 20240201;
            // moving to Mar 1 and going back one day gives the 29th, so DateEnd is 20240229.
            case PERIOD_MONTH:
                m_Year1 = m_Year2 = calendar.get(Calendar.YEAR);
                m_Month1 = m_Month2 = calendar.get(Calendar.MONTH) + 1;
                m_Day_Month1 = 1;

                // The encoding is computed before calendar is moved, because the month-end
                // arithmetic below changes calendar.
                DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                calendar.set(m_Year1, (m_Month1 - 1), 1);
                calendar.add(Calendar.MONTH, 1);  // месяц вперёд
                calendar.add(Calendar.DATE, -1);  // день назад
                //выдаст последний день текущего месяца
                m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);
                DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;

                break;

            // Week running Sunday to Saturday that contains today. calendar is moved back to the
            // Sunday and calendarEnd forward to the Saturday, by amounts that add up to six days.
            case PERIOD_WEEK:

                // Calendar.DAY_OF_WEEK numbers days from 1 (Sunday) to 7 (Saturday); the two
                // offsets in each case always add up to 6.
                int Day_Week = calendar.get(Calendar.DAY_OF_WEEK);
                // 1=воскресенье,2=понедельник,...,7=суббота
                Calendar calendarEnd = Calendar.getInstance();
                switch (Day_Week) {
                    case 2:
                        // понедельник
                        calendar.add(Calendar.DATE, -1);
                        // день назад
                        calendarEnd.add(Calendar.DATE, 5);
                        break;
                    case 3:
                        // вторник
                        calendar.add(Calendar.DATE, -2);
                        // 2 дня назад
                        calendarEnd.add(Calendar.DATE, 4);
                        break;
                    case 4:
                        // среда
                        calendar.add(Calendar.DATE, -3);
                        // 3 дня назад
                        calendarEnd.add(Calendar.DATE, 3);
                        break;
                    case 5:
                        // четверг
                        calendar.add(Calendar.DATE, -4);
                        // 4 дня назад
                        calendarEnd.add(Calendar.DATE, 2);
                        break;
                    case 6:
                        // пятница
                        calendar.add(Calendar.DATE, -5);
                        // 5 дней назад
                        calendarEnd.add(Calendar.DATE, 1);
                        break;

                    // Saturday is already the last day, so calendarEnd stays on today.
                    case 7:
                        // суббота
                        calendar.add(Calendar.DATE, -6);
                        // 6 дней назад
                        break;
                    // Sunday is already the first day, so only the end moves.
                    case 1:
                        // воскресенье
                        calendarEnd.add(Calendar.DATE, 6);
                        break;
                    default:
                        break;

                }
                // Parts are read back after add, so a week that crosses a month or year is handled
                // by Calendar.
                m_Year1 = calendar.get(Calendar.YEAR);
                m_Month1 = calendar.get(Calendar.MONTH) + 1;
                m_Day_Month1 = calendar.get(Calendar.DAY_OF_MONTH);
                DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;

                m_Year2 = calendarEnd.get(Calendar.YEAR);
                m_Month2 = calendarEnd.get(Calendar.MONTH) + 1;
                m_Day_Month2 = calendarEnd.get(Calendar.DAY_OF_MONTH);
                DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;

                break;
            // Today only; begin and end are the same date.
            case PERIOD_DAY:

                m_Year1 = m_Year2 = calendar.get(Calendar.YEAR);
                m_Month1 = m_Month2 = calendar.get(Calendar.MONTH) + 1;
                m_Day_Month1 = m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);
                DateBegin = DateEnd = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;

                break;
            default:
                break;

        }
    }

    /**
     * Moves the range back by one unit of its kind. It returns true only if the new range starts
     * after the bottom bound; otherwise nothing changes. PERIOD_ALL falls through to default and
     * always returns false.
     */
    public boolean Previous() {
        boolean bRet = false;
        int Y1;
        int M1;
        int D1;
        int Y2 ;
        int M2 ;
        int D2 ;

            Calendar calendar;

            switch (m_PeriodIndex) {
                case PERIOD_MONTH:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    // Starting from the first day of the current month and going back one day
                    // lands on the last day of the previous month, which becomes the new end.
                    // Example: 20240301 becomes 20240229, so the range is Feb 1 to Feb 29.
                    calendar.add(Calendar.DATE, -1);
                    // день назад
                    if (m_CalendarBottom.getTimeInMillis() < calendar.getTimeInMillis()) {
                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = 1;

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;
                // The new end is the day before the current start, and the new start is six days
                // earlier. Example: start Sunday 20240310 gives end 20240309 and start 20240303.
                case PERIOD_WEEK:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    calendar.add(Calendar.DATE, -1);
                    // день назад
                    if (m_CalendarBottom.getTimeInMillis() < calendar.getTimeInMillis()) {
                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        // Applied to the same calendar after the end parts are read, so the start
                        // is taken from the end date.
                        calendar.add(Calendar.DATE, -6);
                        // 6 дней назад

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }

                    break;
                // Steps back one day; the bottom is at midnight and this date is one second past,
                // so the bottom day itself is still accepted.
                case PERIOD_DAY:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    calendar.add(Calendar.DATE, -1);
                    // день назад
                    if (m_CalendarBottom.getTimeInMillis() < calendar.getTimeInMillis()) {
                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y2;
                        m_Month1 = M2;
                        m_Day_Month1 = D2;
                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        DateBegin = DateEnd = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }

                    break;
                // Manual ranges grow backwards: only the start moves back a day, and DateEnd stays
                // the same.
                case PERIOD_MANUL:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    calendar.add(Calendar.DATE, -1);
                    // день назад
                    if (m_CalendarBottom.getTimeInMillis() < calendar.getTimeInMillis()) {
                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;
                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }
                    break;
                default:
                    break;
            }

        return bRet;
    }

    /**
     * Moves the range back by Shift units. A Shift of zero or less returns false without any
     * change. The bound check uses before-or-equal on the bottom calendar instead of a millisecond
     * comparison.
     */
    public boolean Previous(int Shift) {
        boolean bRet = false;

        int Y1;
        int M1;
        int D1;
        int Y2 = 0;
        int M2 = 0;
        int D2 = 0;

        if (Shift <= 0) {
            bRet = false;
        } else {
            Calendar calendar;

            switch (m_PeriodIndex) {
                case PERIOD_MONTH:
                    calendar = Calendar.getInstance();
                    // Go back Shift-1 months from the first of the month, then one day more, to
                    // reach the last day of the month Shift months back. Example: 20240301 with
                    // Shift 2 goes to Feb 1, then Jan 31, giving January 2024.
                    calendar.set(m_Year1, (m_Month1 - 1), 1, 0, 0, 1);
                    calendar.add(Calendar.MONTH, -(Shift - 1));
                    calendar.add(Calendar.DATE, -1);
                    // день назад
                    if (m_CalendarBottom.before(calendar) || m_CalendarBottom.equals(calendar)) {
                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = 1;

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }

                    break;

                // Works from the end date: Shift weeks before it gives the new Saturday, and six
                // days before that gives the new Sunday. Example: end 20240316 with Shift 1 gives
                // 20240309 and start 20240303.
                case PERIOD_WEEK:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year2, (m_Month2 - 1), m_Day_Month2, 0, 0, 1);
                    calendar.add(Calendar.DATE, -Shift * 7);
                    if (m_CalendarBottom.before(calendar) || m_CalendarBottom.equals(calendar)) {
                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        calendar.add(Calendar.DATE, -6);
                        // 6 дней назад

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }

                    break;

                // Both ends become the single day Shift days before the current one.
                case PERIOD_DAY:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    calendar.add(Calendar.DATE, -Shift);

                    if (m_CalendarBottom.before(calendar) || m_CalendarBottom.equals(calendar)) {

                        Y2 = calendar.get(Calendar.YEAR);
                        M2 = calendar.get(Calendar.MONTH) + 1;
                        D2 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y2;
                        m_Month1 = M2;
                        m_Day_Month1 = D2;
                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;

                        DateBegin = DateEnd = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }
                    break;
                // As in Previous(), only the start moves, here by Shift days, so the manual range
                // widens.
                case PERIOD_MANUL:

                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 1);
                    calendar.add(Calendar.DATE, -Shift);

                    if (m_CalendarBottom.before(calendar) || m_CalendarBottom.equals(calendar)) {

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;
                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }
                    break;

                default:
                    break;
            }
        }
        return bRet;
    }

    /**
     * Moves the range forward by one unit of its kind. It returns true only if the new start lies
     * before the top bound; otherwise nothing changes. PERIOD_ALL always returns false.
     */
    public boolean Next() {
        boolean bRet = false;

        int Y1;
        int M1;
        int D1;
        int Y2 ;
        int M2 ;
        int D2 ;

            Calendar calendar;

            switch (m_PeriodIndex) {
                // From the first of the current month, one month forward gives the new start. Then
                // one more month and back a day gives its last day. Example: 20240115 becomes Feb
                // 1 to Feb 29, 2024.
                case PERIOD_MONTH:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), 1, 0, 0, 0);
                    calendar.add(Calendar.MONTH, 1);
                    // месяц вперёд

                    Y1 = calendar.get(Calendar.YEAR);
                    M1 = calendar.get(Calendar.MONTH) + 1;
                    D1 = calendar.get(Calendar.DAY_OF_MONTH);

                    // The new start sits at midnight and the top at one second past, so a top that
                    // falls on the new first day still allows the move.
                    if (m_CalendarTop.getTimeInMillis() > calendar.getTimeInMillis()) {
                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        calendar.add(Calendar.MONTH, 1);
                        // месяц вперёд
                        calendar.add(Calendar.DATE, -1);
                        // день назад
                        //выдаст последний день нового месяца
                        m_Year2 = calendar.get(Calendar.YEAR);
                        m_Month2 = calendar.get(Calendar.MONTH) + 1;
                        m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;

                // The new start is the day after the current end, and the new end is six days
                // after that, so Sunday to Saturday weeks stay aligned.
                case PERIOD_WEEK:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year2, (m_Month2 - 1), m_Day_Month2, 0, 0, 0);
                    calendar.add(Calendar.DATE, 1);
                    // день вперёд

                    Y1 = calendar.get(Calendar.YEAR);
                    M1 = calendar.get(Calendar.MONTH) + 1;
                    D1 = calendar.get(Calendar.DAY_OF_MONTH);

                    if (m_CalendarTop.getTimeInMillis() > calendar.getTimeInMillis()) {
                        // Both ends are set to the new start first; the end is then overwritten
                        // after the six-day step.
                        m_Year2 = Y1;
                        m_Year1 = Y1;
                        m_Month2 = M1;
                        m_Month1 = M1;
                        m_Day_Month2 = D1;
                        m_Day_Month1 = D1;

                        calendar.add(Calendar.DATE, 6);
                        // 6 дней вперёд

                        m_Year2 = calendar.get(Calendar.YEAR);
                        m_Month2 = calendar.get(Calendar.MONTH) + 1;
                        m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;

                // Steps both ends forward to the next single day.
                case PERIOD_DAY:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 0);
                    calendar.add(Calendar.DATE, 1);
                    // день вперёд
                    if (m_CalendarTop.getTimeInMillis() > calendar.getTimeInMillis()) {

                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);

                        m_Year2 = Y1;
                        m_Year1 = Y1;
                        m_Month2 = M1;
                        m_Month1 = M1;
                        m_Day_Month2 = D1;
                        m_Day_Month1 = D1;
                        DateBegin = DateEnd = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }
                    break;
                // Manual ranges grow forwards: only the end moves ahead a day, and the start stays
                // fixed.
                case PERIOD_MANUL:

                    calendar = Calendar.getInstance();
                    calendar.set(m_Year2, (m_Month2 - 1), m_Day_Month2, 0, 0, 0);
                    calendar.add(Calendar.DATE, 1);
                    // день вперёд

                    Y2 = calendar.get(Calendar.YEAR);
                    M2 = calendar.get(Calendar.MONTH) + 1;
                    D2 = calendar.get(Calendar.DAY_OF_MONTH);
                    if (m_CalendarTop.getTimeInMillis() > calendar.getTimeInMillis()) {

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;

                default:
                    break;
            }

        return bRet;
    }

    /**
     * Moves the range forward by Shift units. There is no check on Shift here: zero rebuilds the
     * current period, and a negative value moves backward while only the top bound is checked.
     */
    public boolean Next(int Shift) {
        boolean bRet = false;

        int Y1;
        int M1;
        int D1;
        int Y2 ;
        int M2 ;
        int D2 ;

            Calendar calendar;

            switch (m_PeriodIndex) {
                case PERIOD_MONTH:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), 1, 0, 0, 0);
                    // The new month is Shift months after the current start's month, always
                    // measured from its first day.
                    calendar.add(Calendar.MONTH, Shift);
                    // Shift месяцев вперёд

                    Y1 = calendar.get(Calendar.YEAR);
                    M1 = calendar.get(Calendar.MONTH) + 1;
                    D1 = calendar.get(Calendar.DAY_OF_MONTH);
                    if (m_CalendarTop.after(calendar) || m_CalendarTop.equals(calendar)) {

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        calendar.add(Calendar.MONTH, 1);
                        // месяц вперёд
                        calendar.add(Calendar.DATE, -1);
                        // день назад
                        //выдаст последний день нового месяца
                        m_Year2 = calendar.get(Calendar.YEAR);
                        m_Month2 = calendar.get(Calendar.MONTH) + 1;
                        m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;

                case PERIOD_WEEK:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 0);
                    // Works from the start date, unlike Next(), which works from the end: Shift *
                    // 7 days later gives the new Sunday, plus six days gives the Saturday.
                    calendar.add(Calendar.DATE, Shift * 7);
                    // Shift недель вперёд

                    Y1 = calendar.get(Calendar.YEAR);
                    M1 = calendar.get(Calendar.MONTH) + 1;
                    D1 = calendar.get(Calendar.DAY_OF_MONTH);

                    if (m_CalendarTop.after(calendar) || m_CalendarTop.equals(calendar)) {

                        m_Year1 = Y1;
                        m_Month1 = M1;
                        m_Day_Month1 = D1;

                        calendar.add(Calendar.DATE, 6);
                        // 6 дней вперёд
                        m_Year2 = calendar.get(Calendar.YEAR);
                        m_Month2 = calendar.get(Calendar.MONTH) + 1;
                        m_Day_Month2 = calendar.get(Calendar.DAY_OF_MONTH);

                        DateBegin = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }

                    break;

                case PERIOD_DAY:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year1, (m_Month1 - 1), m_Day_Month1, 0, 0, 0);
                    calendar.add(Calendar.DATE, Shift);
                    // Shift дней вперёд
                    if (m_CalendarTop.after(calendar)) {
                        Y1 = calendar.get(Calendar.YEAR);
                        M1 = calendar.get(Calendar.MONTH) + 1;
                        D1 = calendar.get(Calendar.DAY_OF_MONTH);
                        m_Year2 = Y1;
                        m_Year1 = Y1;
                        m_Month2 = M1;
                        m_Month1 = M1;
                        m_Day_Month2 = D1;
                        m_Day_Month1 = D1;

                        DateBegin = DateEnd = m_Year1 * 10000 + m_Month1 * 100 + m_Day_Month1;
                        bRet = true;
                    }
                    break;

                // The manual end moves forward by Shift days while the start stays fixed, so the
                // range widens.
                case PERIOD_MANUL:
                    calendar = Calendar.getInstance();
                    calendar.set(m_Year2, (m_Month2 - 1), m_Day_Month2, 0, 0, 0);
                    calendar.add(Calendar.DATE, Shift);
                    // Shift дней вперёд

                    Y2 = calendar.get(Calendar.YEAR);
                    M2 = calendar.get(Calendar.MONTH) + 1;
                    D2 = calendar.get(Calendar.DAY_OF_MONTH);

                    if (m_CalendarTop.after(calendar) || m_CalendarTop.equals(calendar)) {

                        m_Year2 = Y2;
                        m_Month2 = M2;
                        m_Day_Month2 = D2;
                        DateEnd = m_Year2 * 10000 + m_Month2 * 100 + m_Day_Month2;
                        bRet = true;
                    }
                    break;
                default:
                    break;
        }

        return bRet;
    }

}

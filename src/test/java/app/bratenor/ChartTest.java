/*
 * Tests the chart screen under Robolectric by storing transactions straight into the database,
 * saving a period index, starting the activity and reading what it draws. The pie helper turns
 * each list row into "name ratio amount" text, and the bars helper gathers the bar labels shown
 * after a pie row is tapped. The tests use back keys, the previous and next buttons, taps on the
 * period label and the manual period dialog, and then check the pie rows that follow.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ChartScreen: category shares in a pie, a category's item bars, and its periods. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest
{
    /**
     * Moves to day 1 before going back whole months, so a current day such as the 31st cannot
     * clamp or roll into another month; only then is the requested day set.
     */
    static int monthsAgo(int months, int day)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.DAY_OF_MONTH, day);
        return BudgetsTest.date(c);
    }

    /** This month's and earlier spending; the chart opens on Month, as a stored period index says. */
    static ChartScreen openOnMonth()
    {
        // Lunch 30 and Dinner 10 give Food 40 this month, and Shirt gives Clothing 60. Category 8
        // (Salary 500) never appears in any expected pie row. Last month holds Lunch 100 and the
        // month before holds Old 7.
        Flows.spend(1, "Lunch", 1, 30, BudgetsTest.today(0), "Cash");
        Flows.spend(1, "Dinner", 2, 10, BudgetsTest.today(0), "Cash");
        Flows.spend(2, "Shirt", 3, 60, BudgetsTest.today(0), "Cash");
        Flows.spend(8, "Salary", 4, 500, BudgetsTest.today(0), "Cash");
        Flows.spend(1, "Lunch", 1, 100, monthsAgo(1, 15), "Cash");
        Flows.spend(1, "Old", 5, 7, monthsAgo(2, 15), "Cash");
        // Index 1 makes the label start with "Month". Commit writes it synchronously, so the
        // activity reads it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainScreen.SETTING_PREF, 0).edit()
            .putInt(MainScreen.SP_INTERVAL_INDEX, 1).commit();
        return Ui.start(ChartScreen.class, new Intent(RuntimeEnvironment.getApplication(), ChartScreen.class));
    }

    static List<String> pie(ChartScreen c)
    {
        ListView list = (ListView) c.findViewById(R.id.chart_PieDataList);
        List<String> rows = new ArrayList<String>();
        // The adapter is checked on every pass, so a pie with no adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
        {
            // A null convert view makes the adapter build a fresh row, joined as in "Food 40.0% $
            // 40.0".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.Pie_Name)).getText() + " " + ((TextView) row.findViewById(R.id.Pie_Ratio)).getText()
                + " " + ((TextView) row.findViewById(R.id.Pie_Amount)).getText());
        }
        return rows;
    }

    static List<String> bars(ChartScreen c)
    {
        LinearLayout bars = (LinearLayout) c.findViewById(R.id.Chart_SVLayout);
        List<String> texts = new ArrayList<String>();
        // The exact-class test skips views whose class only extends TextView, such as buttons.
        for (int i = 0; i < bars.getChildCount(); i++)
            if (bars.getChildAt(i).getClass() == TextView.class)
                texts.add(((TextView) bars.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void pieSharesAndTheItemBarsOfACategoryInTheSamePeriod()
    {
        ChartScreen c = openOnMonth();
        // 60 of 100 is 60.0% and 40 of 100 is 40.0%. The rows are sorted by amount, largest first.
        assertEquals("[Clothing 60.0% $ 60.0, Food 40.0% $ 40.0]", pie(c).toString());
        assertNotNull(c.findViewById(R.id.Chart_Content));

        ListView list = (ListView) c.findViewById(R.id.chart_PieDataList);
        // Position 1 is Food. Its bars split 40 as Lunch 30 (75.00%) and Dinner 10 (25.00%).
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Ui.idle();
        List<String> bars = bars(c);
        assertEquals(2, bars.size());
        assertTrue(bars.toString(), bars.contains("Lunch: $30.0 (75.00%)"));
        assertTrue(bars.toString(), bars.contains("Dinner: $10.0 (25.00%)"));

        // The first back press goes from the bars to the pie. The later down and up presses on the
        // pie finish the activity.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.idle();
        assertEquals(2, pie(c).size());
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
    }

    @Test
    public void periodLabelPreviousAndNextChangeThePie()
    {
        ChartScreen c = openOnMonth();
        assertTrue(Ui.text(c, R.id.chart_interval).startsWith("Month"));
        Ui.touch(c, R.id.chart_PeriodPrevious);
        // Last month holds only Lunch 100.
        assertEquals("[Food 100.0% $ 100.0]", pie(c).toString());
        Ui.touch(c, R.id.chart_PeriodNext);
        assertEquals(2, pie(c).size());

        // From Month, each tap on the label moves through Week, Day and All, then back to Month.
        String[] labels = {"Week", "Day", "All", "Month"};
        for (String label : labels)
        {
            Ui.touch(c, R.id.chart_interval);
            assertTrue(Ui.text(c, R.id.chart_interval), Ui.text(c, R.id.chart_interval).startsWith(label));
        }
        Ui.touch(c, R.id.chart_interval);
        Ui.touch(c, R.id.chart_interval);
        Ui.touch(c, R.id.chart_interval);
        // All periods: Food 30+10+100+7=147 and Clothing 60, out of 207. That gives 71.01% and
        // 28.99%, shown rounded to one decimal.
        assertEquals("[Food 71.0% $ 147.0, Clothing 29.0% $ 60.0]", pie(c).toString());
    }

    /**
     * Splits a yyyymmdd int, so 20251105 gives year 2025, month index 10 (DatePicker months start
     * at 0) and day 5.
     */
    static void manual(ChartScreen c, int from, int to)
    {
        Ui.touch(c, R.id.chart_SetPeriod);
        SetPeriodScreen dialog = (SetPeriodScreen) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.DateFrom)).updateDate(from / 10000, from / 100 % 100 - 1, from % 100);
        ((DatePicker) dialog.findViewById(R.id.DateTo)).updateDate(to / 10000, to / 100 % 100 - 1, to % 100);
        Ui.keys(dialog, R.id.DateOK);
    }

    @Test
    public void manualPeriodKeepsThePickedRangeWithinTheStoredOnes()
    {
        ChartScreen c = openOnMonth();
        // The range from the 10th to the 20th of last month catches only the Lunch 100 spent on
        // the 15th.
        manual(c, monthsAgo(1, 10), monthsAgo(1, 20));
        assertEquals("[Food 100.0% $ 100.0]", pie(c).toString());

        manual(c, monthsAgo(6, 1), BudgetsTest.today(40));
        // The wide range holds every transaction, so the pie matches the All view.
        assertEquals("[Food 71.0% $ 147.0, Clothing 29.0% $ 60.0]", pie(c).toString());
        String label = Ui.text(c, R.id.chart_interval);
        int oldest = monthsAgo(2, 15);
        int today = BudgetsTest.today(0);
        // The label runs from the oldest stored date to today rather than the picked ends. Fields
        // are not zero-padded, so 20250915 shows as "2025.9.15".
        assertEquals((oldest / 10000) + "." + (oldest / 100 % 100) + "." + (oldest % 100) + " - "
            + (today / 10000) + "." + (today / 100 % 100) + "." + (today % 100), label);
    }
}

/*
 * Drives the budgets tab of MainScreen, its budget form and the BudgetExpiredReceiver alarm, and
 * checks rows of Table_Budgets. A budget covers a category, where 0 is the total, and an item,
 * where 0 is All, over a period kind and a count of periods. Its Budget_Expensed is the sum of the
 * covered transactions in the current period and follows each add, edit and delete of a
 * transaction. Each saved budget has an alarm at midnight on its ExpireDate, the day after
 * PeriodEnd. When that alarm fires, or on boot and clock changes, the budget moves to a new period
 * and its alarm is set again. The helpers build yyyymmdd ints and midnight seconds to match the
 * stored values.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The budgets tab, its expiry alarm and the boot-time roll-over. */
@RunWith(RobolectricTestRunner.class)
public class BudgetsTest
{
    static int date(Calendar c)
    {
        // Packs a date as yyyymmdd with a one-based month: day 5 of month 1 in year Y gives Y *
        // 10000 + 105.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    static int today(int addDays)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return date(c);
    }

    /** Seconds at the start of the day addDays from today. */
    static long midnight(int addDays)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        // Setting the fields again zeroes hour, minute and second; the milliseconds that remain
        // are dropped by dividing by 1000.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    static ShadowAlarmManager alarms()
    {
        Context ctx = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** The pending alarm of a receiver whose intent carries this id under the given extra, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver, String extra, long id)
    {
        // Returns the first match. The saved intent's component and its long extra tell which
        // receiver and which record an alarm belongs to.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
        {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(receiver.getName()) && i.getLongExtra(extra, 0) == id)
                return a;
        }
        return null;
    }

    /** The pending alarm of a budget, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(long budget)
    {
        return alarm(BudgetExpiredReceiver.class, "BudgetID", budget);
    }

    static float spent()
    {
        // Reads a single value, so callers keep exactly one budget in the table.
        return Float.parseFloat(Flows.query("select Budget_Expensed from Table_Budgets"));
    }

    static String budget(long id)
    {
        // The row as
        // Name|CategoryIndex|ItemIndex|Period_Index|Period|Budget|Budget_Expensed|PeriodBegin|PeriodEnd|ExpireDate.
        return Flows.query("select Name||'|'||CategoryIndex||'|'||ItemIndex||'|'||Period_Index||'|'||Period||'|'||Budget||'|'"
            + "||Budget_Expensed||'|'||PeriodBegin||'|'||PeriodEnd||'|'||ExpireDate from Table_Budgets where _id=" + id);
    }

    static void tab(MainScreen main, int id)
    {
        Ui.touch(main, id);
    }

    static void select(MainScreen main, int spinner, int position)
    {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        Ui.idle();
    }

    /** + on the budgets tab, then category and item positions, period kind position, count and amount. */
    static void fill(MainScreen main, int category, int item, int kind, String count, String amount)
    {
        // The kind is a spinner position, not the stored value. Position 0 is stored as
        // Period_Index 1 (monthly), 1 as 2 (weeks) and 2 as 3 (days).
        Ui.touch(main, R.id.Main_BtnAddBudget);
        select(main, R.id.Budget_TextCategory, category);
        select(main, R.id.Budget_TextItem, item);
        select(main, R.id.Budget_TextPeriodIndex, kind);
        ((EditText) main.findViewById(R.id.Budget_EditPeriod)).setText(count);
        ((EditText) main.findViewById(R.id.Budget_EditBudget)).setText(amount);
    }

    static ListView list(MainScreen main)
    {
        Ui.idle();
        return (ListView) main.findViewById(R.id.Main_BudgetList);
    }

    static String cell(MainScreen main, int position, int id)
    {
        return Ui.cell(list(main), position, id);
    }

    @Test
    public void addStoresTheBudgetWithItsSpendingAndAlarmAndListsIt()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "10", "Lunch");
        Flows.add(main, R.id.category_Food_Button, "20", "Dinner");
        tab(main, R.id.Main_TabBudget);
        assertEquals(0, list(main).getCount());

        fill(main, 1, 0, 0, "1", "120");
        Spinner items = (Spinner) main.findViewById(R.id.Budget_TextItem);
        // The item spinner for Food lists All and then the two items entered.
        assertEquals(3, items.getCount());
        assertEquals("All", items.getItemAtPosition(0));
        Ui.touch(main, R.id.BudgetContent_Save);

        assertEquals(1, list(main).getCount());
        assertEquals("Food/ Monthly", cell(main, 0, R.id.Text_BudgetName));
        assertEquals("120", cell(main, 0, R.id.Text_Budget));
        // Spending is 10 + 20 = 30 of 120, which shows as 25%.
        assertEquals("30", cell(main, 0, R.id.Text_BudgetExpensed));
        assertEquals("25%", cell(main, 0, R.id.Text_ExpensePercent));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        Calendar last = (Calendar) next.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        // A one-month budget runs from the first of this month to the day before the first of next
        // month, and it expires on that next first.
        assertEquals("Food|1|0|1|1|120.0|30.0|" + date(first) + "|" + date(last) + "|" + date(next), budget(1));
        next.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1, 0, 0, 0);
        // Its alarm goes off at midnight at the start of that next first.
        assertEquals(next.getTimeInMillis() / 1000, alarm(1).getTriggerAtMs() / 1000);

        tab(main, R.id.Main_TabTransaction);
        assertNotNull(main.findViewById(R.id.Main_TransactionList));
        // Switching tabs replaces the budget list with the transaction list.
        assertNull(main.findViewById(R.id.Main_BudgetList));
    }

    @Test
    public void spanAndExpiryFollowThePeriodKind()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        fill(main, 0, 0, 1, "2", "50");
        Ui.touch(main, R.id.BudgetContent_Save);
        fill(main, 0, 0, 2, "3", "50");
        Ui.touch(main, R.id.BudgetContent_Save);

        String[] week = budget(1).split("\\|");
        // Category 0 is stored under the name Total, and kind position 1 is stored as Period_Index
        // 2 with a count of 2.
        assertEquals("Total|0|0|2|2", String.join("|", week[0], week[1], week[2], week[3], week[4]));
        int weekBegin = Integer.parseInt(week[7]);
        // The week begins within the last seven days, today included.
        assertTrue(weekBegin <= today(0) && weekBegin > today(-7));
        Calendar b = Calendar.getInstance();
        b.set(weekBegin / 10000, weekBegin / 100 % 100 - 1, weekBegin % 100);
        // Two weeks span 14 days, so the end is begin + 13 and the expiry is begin + 14.
        b.add(Calendar.DAY_OF_MONTH, 13);
        assertEquals(date(b), Integer.parseInt(week[8]));
        b.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(date(b), Integer.parseInt(week[9]));

        // A three-day budget runs from today to today + 2 and expires on today + 3.
        assertEquals("Total|0|0|3|3|50.0|0.0|" + today(0) + "|" + today(2) + "|" + today(3), budget(2));
        assertEquals(2, list(main).getCount());
    }

    @Test
    public void emptyZeroOrNegativeCountOrAmountSavesNothing()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        // Each pair is a count and an amount. In every pair one value is missing, zero or
        // negative, so save must keep the form open and store nothing.
        String[][] bad = {{"", "10"}, {"0", "10"}, {"-1", "10"}, {"1", ""}, {"1", "0"}, {"1", "-5"}};
        for (String[] values : bad)
        {
            fill(main, 0, 0, 0, values[0], values[1]);
            Ui.touch(main, R.id.BudgetContent_Save);
            assertNotNull(main.findViewById(R.id.BudgetContent_Save));
            assertEquals("0", Flows.query("select count(*) from Table_Budgets"));
            // Delete on the unsaved form backs out to the list before the next pair is tried.
            Ui.touch(main, R.id.BudgetContent_Delete);
        }
        assertNotNull(main.findViewById(R.id.Main_BudgetList));
        // A rejected save must not set any alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void editShowsTheBudgetAndSavesTheChange()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "10", "Lunch");
        tab(main, R.id.Main_TabBudget);
        // Item position 1 under Food is Lunch, the only item entered.
        fill(main, 1, 1, 0, "1", "40");
        Ui.touch(main, R.id.BudgetContent_Save);
        Ui.touch(list(main).getChildAt(0).findViewById(R.id.Btn_BudgetInfo));

        assertEquals("Food", ((Spinner) main.findViewById(R.id.Budget_TextCategory)).getSelectedItem());
        assertEquals("Lunch", ((Spinner) main.findViewById(R.id.Budget_TextItem)).getSelectedItem());
        assertEquals("40", ((EditText) main.findViewById(R.id.Budget_EditBudget)).getText().toString());
        ((EditText) main.findViewById(R.id.Budget_EditBudget)).setText("80");
        Ui.touch(main, R.id.BudgetContent_Save);
        assertEquals("80", cell(main, 0, R.id.Text_Budget));
        assertEquals("Lunch/ Monthly", cell(main, 0, R.id.Text_BudgetName));
        // An item budget takes the item's name and counts only Lunch's 10.
        assertTrue(budget(1).startsWith("Lunch|1|1|1|1|80.0|10.0|"));
    }

    @Test
    public void deleteAsksRemovesAndCancelsTheAlarm()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        fill(main, 0, 0, 2, "1", "40");
        Ui.touch(main, R.id.BudgetContent_Save);
        assertNotNull(alarm(1));
        Ui.touch(list(main).getChildAt(0).findViewById(R.id.Btn_BudgetInfo));
        Ui.touch(main, R.id.BudgetContent_Delete);
        // The negative answer keeps the budget; the positive answer removes the row and cancels
        // its alarm.
        TransactionsTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", Flows.query("select count(*) from Table_Budgets"));
        Ui.touch(main, R.id.BudgetContent_Delete);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(main).getCount());
        assertEquals("0", Flows.query("select count(*) from Table_Budgets"));
        assertNull(alarm(1));

        Ui.touch(main, R.id.Main_BtnAddBudget);
        // Back on the new-budget form returns to the list without closing the app.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.idle();
        assertNotNull(main.findViewById(R.id.Main_BudgetList));
        assertFalse(main.isFinishing());
    }

    @Test
    public void anOpenFormStillSavesAfterTheTabsAreSwitched()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        fill(main, 1, 0, 0, "1", "40");
        // Switching away and back must keep the open form with what was typed, so save still
        // stores it. The same holds for delete on an edit form.
        tab(main, R.id.Main_TabTransaction);
        tab(main, R.id.Main_TabBudget);
        Ui.touch(main, R.id.BudgetContent_Save);
        assertEquals("1", Flows.query("select count(*) from Table_Budgets"));
        assertNotNull(main.findViewById(R.id.Main_BudgetList));
        Ui.touch(list(main).getChildAt(0).findViewById(R.id.Btn_BudgetInfo));
        tab(main, R.id.Main_TabTransaction);
        tab(main, R.id.Main_TabBudget);
        Ui.touch(main, R.id.BudgetContent_Delete);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", Flows.query("select count(*) from Table_Budgets"));
    }

    @Test
    public void onlyBackClosesTheAppFromTheBudgetList()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        // Volume up on the budget list is ignored, while back finishes MainScreen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void spendingFollowsAddEditAndDeleteOfTransactions()
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        fill(main, 1, 0, 0, "1", "100");
        Ui.touch(main, R.id.BudgetContent_Save);
        tab(main, R.id.Main_TabTransaction);
        Flows.add(main, R.id.category_Food_Button, "10", "Lunch");
        Flows.add(main, R.id.category_Food_Button, "20", "Dinner");
        Flows.add(main, R.id.category_Clothing_Button, "50", "Shirt");
        // Only the two Food transactions count, 10 + 20 = 30; the Clothing shirt lies outside the
        // budget.
        assertEquals(30.0f, spent(), 0.001f);

        // Setting row 2's amount to 12 raises spending by 2, so that row is the 10 Lunch.
        TransactionContentController edit = Flows.openRow(main, 2);
        Ui.click(edit, R.id.transaction_expense);
        Flows.amount(edit, "12");
        Ui.click(edit, R.id.transactionSaveButton);
        Flows.returnTo(main, edit);
        assertEquals(32.0f, spent(), 0.001f);

        delete(main, "Dinner");
        // Deleting Dinner's 20 leaves 12.
        assertEquals(12.0f, spent(), 0.001f);

        tab(main, R.id.Main_TabBudget);
        assertEquals("12", cell(main, 0, R.id.Text_BudgetExpensed));
    }

    static void delete(MainScreen main, String item)
    {
        int row = 0;
        // Finds the first transaction row whose item text equals the given item.
        while (!TransactionsTest.row(main, row, R.id.row_item).equals(item))
            row++;
        TransactionContentController edit = Flows.openRow(main, row);
        Ui.click(edit, R.id.transactionDeleteButton);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        Flows.returnTo(main, edit);
    }

    static String spentByEach()
    {
        // Joins each budget's spending in _id order, separated by spaces, so several budgets can
        // be compared at once.
        return Flows.query("select group_concat(Budget_Expensed, ' ') from (select Budget_Expensed from Table_Budgets order by _id)");
    }

    @Test
    public void anAddOrDeleteChangesOnlyTheBudgetsThatCoverIt()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "10", "Lunch");
        Flows.add(main, R.id.category_Food_Button, "20", "Dinner");
        tab(main, R.id.Main_TabBudget);
        fill(main, 1, 0, 0, "1", "100");
        Ui.touch(main, R.id.BudgetContent_Save);
        // With Dinner also entered, Lunch sits at item position 2.
        fill(main, 1, 2, 0, "1", "100");
        assertEquals("Lunch", ((Spinner) main.findViewById(R.id.Budget_TextItem)).getSelectedItem());
        Ui.touch(main, R.id.BudgetContent_Save);
        fill(main, 0, 0, 0, "1", "100");
        Ui.touch(main, R.id.BudgetContent_Save);
        tab(main, R.id.Main_TabTransaction);
        // The budgets are Food/All at 30, Food/Lunch at 10 and Total at 30.
        assertEquals("30.0 10.0 30.0", spentByEach());

        Flows.add(main, R.id.category_Food_Button, "20", "Dinner");
        // Another 20 for Dinner raises Food and Total to 50 and leaves the Lunch budget at 10.
        assertEquals("50.0 10.0 50.0", spentByEach());
        TransactionsTest.addLastMonth(main, "7", "Snack");
        // A transaction dated last month lies outside every monthly period, so nothing changes.
        // Deleting it also changes nothing, and deleting one Dinner brings the values back to 30.
        assertEquals("50.0 10.0 50.0", spentByEach());
        delete(main, "Snack");
        delete(main, "Dinner");
        assertEquals("30.0 10.0 30.0", spentByEach());
    }

    @Test
    public void expiryAlarmMovesTheBudgetToItsNextPeriod() throws Exception
    {
        MainScreen main = Flows.main();
        tab(main, R.id.Main_TabBudget);
        // Kind position 2 with a count of 1 is a one-day budget that expires tomorrow.
        fill(main, 0, 0, 2, "1", "40");
        Ui.touch(main, R.id.BudgetContent_Save);
        int expire = today(1);
        assertTrue(budget(1).endsWith("|" + expire));
        assertEquals(midnight(1), alarm(1).getTriggerAtMs() / 1000);

        alarms().fireAlarm(alarm(1));
        Ui.idle();
        // After the alarm the period becomes tomorrow alone, spending starts again at 0.0, and the
        // new alarm is set for midnight two days ahead.
        assertEquals("Total|0|0|3|1|40.0|0.0|" + today(1) + "|" + today(1) + "|" + today(2), budget(1));
        assertEquals(midnight(2), alarm(1).getTriggerAtMs() / 1000);
    }

    @Test
    public void bootAndClockChangesBringEveryBudgetUpToToday()
    {
        DbAdapter db = Flows.db();
        // As the stored rows show, the arguments are name, category, item, period count,
        // Period_Index, amount, spent, ExpireDate, PeriodBegin and PeriodEnd. Old is a two-day
        // period that ended five days ago; Ahead is a three-day period that starts in six days.
        long expired = db.addBudget("Old", 0, 0, 2, 3, 10, 0, today(-4), today(-6), today(-5));
        long ahead = db.addBudget("Ahead", 0, 0, 3, 3, 10, 0, today(9), today(6), today(8));
        db.close();
        Flows.add(Flows.main(), R.id.category_Food_Button, "7", "Lunch");

        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED})
        {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            Ui.idle();
            // Each broadcast moves both budgets to a period that starts today and keeps its
            // length: Old gets today to today + 1 and Ahead gets today to today + 2. Both recount
            // spending to the 7 of today's Lunch.
            assertEquals(action, "Old|0|0|3|2|10.0|7.0|" + today(0) + "|" + today(1) + "|" + today(2), budget(expired));
            assertEquals(action, "Ahead|0|0|3|3|10.0|7.0|" + today(0) + "|" + today(2) + "|" + today(3), budget(ahead));
            // The alarms follow the new expiry dates: midnight two days ahead and three days
            // ahead.
            assertEquals(midnight(2), alarm(expired).getTriggerAtMs() / 1000);
            assertEquals(midnight(3), alarm(ahead).getTriggerAtMs() / 1000);
        }
    }
}

/*
 * Exercises the transactions tab of MainScreen through the Flows and Ui helpers. Entries are added
 * or opened in TransactionContentController, saved, and then MainScreen is checked: its list
 * through the adapter, its income and expense totals, and account balances or table rows queried
 * from the database. Local helpers pick an account in the popup, answer the latest alert dialog,
 * date an entry on the 15th of last month through the calendar popup, and synthesise a horizontal
 * swipe. Tests cover category filters, the period cycle and a manual range, keypad limits, and how
 * edits, kind changes and deletes move account balances.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Transactions tab: list, totals, filter, periods, add, edit, delete and the menu. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest
{
    /**
     * Asks the adapter for a fresh row view with nothing to recycle, so any position can be read
     * whether or not the ListView has laid it out.
     */
    static String row(MainScreen main, int position, int id)
    {
        ListView list = (ListView) main.findViewById(R.id.Main_TransactionList);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The adapter count, so it reflects the current filter and period rather than every stored
     * transaction.
     */
    static int rows(MainScreen main)
    {
        return ((ListView) main.findViewById(R.id.Main_TransactionList)).getAdapter().getCount();
    }

    @Test
    public void addShowsInListAndTotalsAndTakesFromCountingAccount()
    {
        long wallet = Flows.countingAccount("Wallet", 100);
        MainScreen main = Flows.main();
        // The balance check at the end shows this 30 for Lunch leaves the wallet untouched.
        Flows.add(main, R.id.category_Food_Button, "30", "Lunch");
        TransactionContentController add = Flows.openAdd(main);
        Ui.click(add, R.id.category_Income_Button);
        Flows.amount(add, "12.5");
        Ui.click(add, R.id.transactionPayAccount);
        ListView accounts = (ListView) add.findViewById(R.id.Accountlist);
        // Position 1 of the account popup; the final balance of 112.5 shows it is Wallet.
        accounts.performItemClick(null, 1, 0);
        Ui.idle();
        Ui.click(add, R.id.transactionSaveButton);
        Flows.returnTo(main, add);

        assertEquals(2, rows(main));
        // The income, saved without item text, is listed as Others and comes before Lunch, which
        // was added first, so the newest entry is on top.
        assertEquals("Others", row(main, 0, R.id.row_item));
        assertEquals("Lunch", row(main, 1, R.id.row_item));
        assertEquals("$ 30", row(main, 1, R.id.row_money));
        assertEquals("12.5", Ui.text(main, R.id.Main_IncomCount));
        assertEquals("30", Ui.text(main, R.id.Main_ExpenseCount));
        // 100 + 12.5 = 112.5: only the income reached the wallet.
        assertEquals(112.5f, Flows.balance(wallet), 0.001f);
    }

    static void pickAccount(TransactionContentController t, int position)
    {
        Ui.click(t, R.id.transactionPayAccount);
        ((ListView) t.findViewById(R.id.Accountlist)).performItemClick(null, position, 0);
        Ui.idle();
    }

    /** A transaction of the category and amount paid from the second account of the popup. */
    static void addFromWallet(MainScreen main, int categoryButton, String amount)
    {
        TransactionContentController add = Flows.openAdd(main);
        Ui.click(add, categoryButton);
        Flows.amount(add, amount);
        pickAccount(add, 1);
        Ui.click(add, R.id.transactionSaveButton);
        Flows.returnTo(main, add);
    }

    static void answer(int button)
    {
        // Clicks a button of the most recent AlertDialog, then runs the looper so the answer's
        // effects are in place before the caller checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Ui.idle();
    }

    /** Adds a transaction dated on the 15th of last month through the calendar popup. */
    static void addLastMonth(MainScreen main, String amount, String item)
    {
        TransactionContentController add = Flows.openAdd(main);
        Ui.click(add, R.id.category_Food_Button);
        Flows.amount(add, amount);
        ((EditText) add.findViewById(R.id.transaction_EditItem)).setText(item);
        Ui.click(add, R.id.transactionDate);
        // Going back a month and forward again must restore the title before the real step back to
        // last month.
        String month = Ui.text(add, R.id.canlendar_month_title);
        Ui.touch(add, R.id.calendar_preMonth);
        Ui.touch(add, R.id.calendar_nextMonth);
        assertEquals(month, Ui.text(add, R.id.canlendar_month_title));
        Ui.touch(add, R.id.calendar_preMonth);
        // Touches the cell showing 15 in last month's grid.
        Ui.touch(dayCell(add, "15"));
        Ui.click(add, R.id.transactionSaveButton);
        Flows.returnTo(main, add);
    }

    static View dayCell(TransactionContentController t, String day)
    {
        // Walks the 6 by 7 grid row by row, looking each cell up by its resource name date11 to
        // date67, and returns the first whose text equals day; if none matches, the test fails.
        for (int r = 1; r <= 6; r++)
            for (int c = 1; c <= 7; c++)
            {
                int id = t.getResources().getIdentifier("date" + r + c, "id", t.getPackageName());
                TextView cell = (TextView) t.findViewById(id);
                if (cell.getText().toString().equals(day))
                    return cell;
            }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void categoryButtonsFilterTheList()
    {
        MainScreen main = Flows.main();
        int[] buttons = {R.id.category_Food_Button, R.id.category_Clothing_Button, R.id.category_Housing_Button,
            R.id.category_Transport_Button, R.id.category_Education_Button, R.id.category_Entertainment_Button,
            R.id.category_Others_Button, R.id.category_Income_Button, R.id.category_Medical_Button,
            R.id.category_Investment_Button, R.id.category_Insurance_Button, R.id.category_Deposit_Button,
            R.id.category_Debt_Button};
        // Entry i gets amount i + 1 and item "item" + (i + 1), so each category holds exactly one
        // recognisable row.
        for (int i = 0; i < buttons.length; i++)
            Flows.add(main, buttons[i], String.valueOf(i + 1), "item" + (i + 1));
        assertEquals(13, rows(main));

        int[] filters = {R.id.Main_BtnFood, R.id.Main_BtnClothing, R.id.Main_BtnHousing, R.id.Main_BtnTransportation,
            R.id.Main_BtnEducation, R.id.Main_BtnEntertainment, R.id.Main_BtnOthers, R.id.Main_BtnIncome,
            R.id.Main_BtnMedical, R.id.Main_BtnInvestment, R.id.Main_BtnInsurance, R.id.Main_BtnDeposit, R.id.Main_BtnDebt};
        // The filter buttons are in the same order as the category buttons, so filter i must show
        // only item i + 1.
        for (int i = 0; i < filters.length; i++)
        {
            Ui.touch(main, filters[i]);
            assertEquals(1, rows(main));
            assertEquals("item" + (i + 1), row(main, 0, R.id.row_item));
        }
        Ui.touch(main, R.id.Main_BtnAll);
        assertEquals(13, rows(main));
    }

    @Test
    public void savingKeepsTheFilterOfItsCategoryAndFallsBackToAllForAnother()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Income_Button, "100", "Salary");
        Ui.touch(main, R.id.Main_BtnFood);
        Flows.add(main, R.id.category_Food_Button, "8", "Lunch");
        // While the Food filter is on, saving a Food entry keeps the filter: only Lunch shows and
        // Salary stays hidden.
        assertEquals(1, rows(main));
        assertEquals("Lunch", row(main, 0, R.id.row_item));

        Flows.add(main, R.id.category_Clothing_Button, "20", "Shirt");
        // Saving Clothing falls back to All, listing all three entries; the Food filter still
        // works afterward.
        assertEquals(3, rows(main));
        Ui.touch(main, R.id.Main_BtnFood);
        assertEquals(1, rows(main));
    }

    @Test
    public void periodLabelCyclesAndIsKeptForTheNextStart()
    {
        MainScreen main = Flows.main();
        String[] names = {"Month", "Week", "Day", "All"};
        // Each touch moves the label to the next period; it is checked by prefix since the label
        // carries more text after the name.
        for (String name : names)
        {
            Ui.touch(main, R.id.Main_TextPeriod);
            assertTrue(Ui.text(main, R.id.Main_TextPeriod), Ui.text(main, R.id.Main_TextPeriod).startsWith(name));
        }
        Ui.touch(main, R.id.Main_TextPeriod);
        // A fifth touch returns to Month, and a newly started MainScreen shows Month too, so the
        // choice outlives the screen.
        assertTrue(Ui.text(Flows.main(), R.id.Main_TextPeriod).startsWith("Month"));
    }

    @Test
    public void previousNextAndSwipeMoveByOnePeriod()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "10", "Now");
        addLastMonth(main, "20", "Before");
        assertEquals(2, rows(main));
        // From a fresh start one touch gives Month, as the cycle test shows, which hides last
        // month's entry.
        Ui.touch(main, R.id.Main_TextPeriod);
        assertEquals(1, rows(main));
        assertEquals("Now", row(main, 0, R.id.row_item));

        Ui.touch(main, R.id.Main_Previous);
        Ui.idle();
        assertEquals("Before", row(main, 0, R.id.row_item));
        // Totals follow the shown period: only last month's 20 counts.
        assertEquals("20", Ui.text(main, R.id.Main_ExpenseCount));
        Ui.touch(main, R.id.Main_Next);
        Ui.idle();
        assertEquals("Now", row(main, 0, R.id.row_item));

        // A drag from x 10 to 300 moves left to right and steps back one period, like Previous.
        swipe(main.findViewById(R.id.Main_GestureView), 10, 300);
        assertEquals("Before", row(main, 0, R.id.row_item));
    }

    static void swipe(View v, float fromX, float toX)
    {
        // Idles first so the view is laid out and has a height to centre the gesture on.
        Ui.idle();
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves 20 ms apart in equal steps, e.g. 10 to 300 gives 29 px each: 39, 68, … 300;
        // the UP follows at 250 ms.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, toX, y, 0));
        // Two idles give 1 s of looper time, so work the gesture posts with a delay has run before
        // the list is read.
        Ui.idle();
        Ui.idle();
    }

    @Test
    public void manualPeriodAppliesTheRangeAndRefusesAStartAfterTheEndAndTheLabelLeavesItForMonth()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "10", "Now");
        addLastMonth(main, "20", "Before");
        // Calendar.add rolls the year back in January, so YEAR and MONTH read from last stay
        // consistent; DatePicker and Calendar both count months from 0.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);

        Ui.touch(main, R.id.Main_PeriodManual);
        SetPeriodScreen dialog = (SetPeriodScreen) ShadowDialog.getLatestDialog();
        DatePicker from = (DatePicker) dialog.findViewById(R.id.DateFrom);
        DatePicker to = (DatePicker) dialog.findViewById(R.id.DateTo);
        // A start on the 20th and an end on the 10th: the dialog refuses it with a toast and stays
        // open.
        from.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 20);
        to.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 10);
        Ui.keys(dialog, R.id.DateOK);
        assertEquals(main.getString(R.string.IllegalManualPeriod), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 1 to 28 of last month includes the entry on the 15th and excludes today's.
        from.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        to.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 28);
        Ui.keys(dialog, R.id.DateOK);
        assertTrue(!dialog.isShowing());
        assertEquals(1, rows(main));
        assertEquals("Before", row(main, 0, R.id.row_item));

        // A touch on the label leaves the manual range for Month, with both arrows visible.
        Ui.touch(main, R.id.Main_TextPeriod);
        assertTrue(Ui.text(main, R.id.Main_TextPeriod).startsWith("Month"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_Previous).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_Next).getVisibility());
    }

    @Test
    public void keypadRules()
    {
        TransactionContentController add = Flows.openAdd(Flows.main());
        Ui.click(add, R.id.category_Food_Button);
        // A 0 on the empty box shows "0"; the dot after it gives "0.", and delete removes only the
        // dot.
        Ui.keys(add, R.id.inputmoney_0);
        assertEquals("0", Ui.text(add, R.id.inputMoneyBox));
        Ui.keys(add, R.id.inputmoney_dot);
        assertEquals("0.", Ui.text(add, R.id.inputMoneyBox));
        Ui.keys(add, R.id.inputmoney_delete);
        assertEquals("0", Ui.text(add, R.id.inputMoneyBox));
        // 5 replaces the lone 0, and a dot typed then deleted leaves "5".
        Ui.keys(add, R.id.inputmoney_5, R.id.inputmoney_dot, R.id.inputmoney_delete);
        assertEquals("5", Ui.text(add, R.id.inputMoneyBox));
        // The second dot is ignored, so the 2 follows the first: "5.2".
        Ui.keys(add, R.id.inputmoney_dot, R.id.inputmoney_dot, R.id.inputmoney_2);
        assertEquals("5.2", Ui.text(add, R.id.inputMoneyBox));
        // Deletes take "5.2" to "5.", then "5", and removing the last digit falls back to "0", not
        // an empty box.
        Ui.keys(add, R.id.inputmoney_delete, R.id.inputmoney_delete, R.id.inputmoney_delete);
        assertEquals("0", Ui.text(add, R.id.inputMoneyBox));
        for (int i = 0; i < 10; i++)
            Ui.keys(add, R.id.inputmoney_1);
        // The tenth 1 is refused: the box stops at nine digits.
        assertEquals("111111111", Ui.text(add, R.id.inputMoneyBox));
        Ui.keys(add, R.id.inputmoney_dot, R.id.inputmoney_delete, R.id.inputmoney_delete, R.id.inputmoney_dot);
        // Traced: the dot on nine digits is refused, two deletes leave seven 1s, and the dot is
        // then accepted, giving "1111111.".
        assertEquals("1111111.", Ui.text(add, R.id.inputMoneyBox));
        for (int i = 0; i < 8; i++)
            Ui.keys(add, R.id.inputmoney_delete);
        // Eight deletes bring the box back to "0", and Enter on 0 leaves it at "0".
        Ui.keys(add, R.id.inputmoneyEnterButton);
        assertEquals("0", Ui.text(add, R.id.inputMoneyBox));

        // After Flows.amount the expense field shows 5.2; clicking that field and entering 7.5
        // replaces the value.
        Flows.amount(add, "5.2");
        assertEquals("5.2", Ui.text(add, R.id.transaction_expense));
        Ui.click(add, R.id.transaction_expense);
        Flows.amount(add, "7.5");
        assertEquals("7.5", Ui.text(add, R.id.transaction_expense));
    }

    @Test
    public void detailPopupsSetTheirFields()
    {
        MainScreen main = Flows.main();
        Flows.add(main, R.id.category_Food_Button, "4", "Bread");
        Flows.add(main, R.id.category_Food_Button, "6", "Milk");
        TransactionContentController add = Flows.openAdd(main);
        Ui.click(add, R.id.category_Clothing_Button);
        Flows.amount(add, "9");
        // The category popup changes Clothing to Food before saving, and its hint shows the new
        // name.
        Ui.click(add, R.id.transaction_category);
        Ui.click(add, R.id.category_Food_Button);
        assertEquals("Food", Ui.text(add, R.id.transaction_categoryHint));

        Ui.click(add, R.id.transactionDescription);
        ((EditText) add.findViewById(R.id.description_Content)).setText("with friends");
        Ui.touch(add, R.id.descriptionDoneButton);

        Ui.click(add, R.id.transaction_ItemList);
        ListView items = (ListView) add.findViewById(R.id.ItemList);
        // getChildAt needs a laid-out list, so the looper runs first.
        Ui.idle();
        assertEquals(2, items.getAdapter().getCount());
        Ui.touch(items.getChildAt(0).findViewById(R.id.ItemDeleteButton));
        // Declining the delete prompt keeps both items.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, items.getAdapter().getCount());
        Ui.touch(items.getChildAt(0).findViewById(R.id.ItemDeleteButton));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting removes exactly one of Bread and Milk from Table_Items.
        assertEquals("1", Flows.query("select count(*) from Table_Items where Name in ('Bread','Milk')"));
        // The list is looked up again before its new count is read.
        items = (ListView) add.findViewById(R.id.ItemList);
        assertEquals(1, items.getAdapter().getCount());
        // Picking the remaining item fills the item text field with its name, whichever item it
        // is.
        items.performItemClick(null, 0, 0);
        Ui.idle();
        String picked = ((EditText) add.findViewById(R.id.transaction_EditItem)).getText().toString();
        Ui.click(add, R.id.transactionSaveButton);
        Flows.returnTo(main, add);

        assertEquals(picked, row(main, 0, R.id.row_item));
        assertEquals("with friends", Flows.query("select Description from Table_Transactions order by _id desc"));
        // Food is stored as CategoryIndex 1; the Clothing picked first was replaced.
        assertEquals("1", Flows.query("select CategoryIndex from Table_Transactions order by _id desc"));
    }

    @Test
    public void editAppliesTheDifferenceAndMovesBetweenAccounts()
    {
        long wallet = Flows.countingAccount("Wallet", 100);
        long bank = Flows.countingAccount("Bank", 50);
        MainScreen main = Flows.main();
        addFromWallet(main, R.id.category_Food_Button, "30");
        assertEquals(70f, Flows.balance(wallet), 0.001f);

        // The wallet is at 100 − 30 = 70 before the edit.
        TransactionContentController edit = Flows.openRow(main, 0);
        Ui.click(edit, R.id.transaction_expense);
        Flows.amount(edit, "50");
        Ui.click(edit, R.id.transactionSaveButton);
        Flows.returnTo(main, edit);
        // Raising 30 to 50 takes only the difference, 20: 70 − 20 = 50.
        assertEquals(50f, Flows.balance(wallet), 0.001f);
        assertEquals("$ 50", row(main, 0, R.id.row_money));

        edit = Flows.openRow(main, 0);
        // Position 2 proves to be Bank: the 50 returns to the wallet (50 + 50 = 100) and leaves
        // the bank (50 − 50 = 0).
        pickAccount(edit, 2);
        Ui.click(edit, R.id.transactionSaveButton);
        Flows.returnTo(main, edit);
        assertEquals(100f, Flows.balance(wallet), 0.001f);
        assertEquals(0f, Flows.balance(bank), 0.001f);
    }

    @Test
    public void deleteAsksAndGivesTheStoredAmountBack()
    {
        long wallet = Flows.countingAccount("Wallet", 100);
        MainScreen main = Flows.main();
        addFromWallet(main, R.id.category_Food_Button, "30");

        TransactionContentController edit = Flows.openRow(main, 0);
        Ui.click(edit, R.id.transaction_expense);
        Flows.amount(edit, "50");
        // The amount changed to 50 is never saved before the delete.
        Ui.click(edit, R.id.transactionDeleteButton);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!edit.isFinishing());
        // Declining keeps the screen open and the row stored.
        assertEquals("1", Flows.query("select count(*) from Table_Transactions"));

        Ui.click(edit, R.id.transactionDeleteButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        Flows.returnTo(main, edit);
        assertEquals(0, rows(main));
        assertEquals("0", Flows.query("select count(*) from Table_Transactions"));
        // The wallet gets back the stored 30, not the unsaved 50: 70 + 30 = 100 rather than 120.
        assertEquals(100f, Flows.balance(wallet), 0.001f);
    }

    @Test
    public void aChangeOfKindTakesTheLoadedBookingBackWithItsOwnSign()
    {
        long wallet = Flows.countingAccount("Wallet", 40);
        MainScreen main = Flows.main();
        addFromWallet(main, R.id.category_Income_Button, "200");
        assertEquals(240f, Flows.balance(wallet), 0.001f);

        TransactionContentController edit = Flows.openRow(main, 0);
        Ui.click(edit, R.id.transaction_category);
        Ui.click(edit, R.id.category_Others_Button);
        Ui.click(edit, R.id.transactionSaveButton);
        Flows.returnTo(main, edit);
        // Turning the income into an Others expense takes back the income and then books the
        // expense: 240 − 200 − 200 = −160.
        assertEquals(-160f, Flows.balance(wallet), 0.001f);

        edit = Flows.openRow(main, 0);
        Ui.click(edit, R.id.transaction_category);
        Ui.click(edit, R.id.category_Income_Button);
        // The switch back to Income is not saved; the delete undoes the stored expense: −160 + 200
        // = 40.
        Ui.click(edit, R.id.transactionDeleteButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        Flows.returnTo(main, edit);
        assertEquals(40f, Flows.balance(wallet), 0.001f);
    }

    @Test
    public void keysOtherThanBackKeepTheirDefaultAndAStartWithoutARecordDoesNotCrash()
    {
        TransactionContentController add = Flows.openAdd(Flows.main());
        // onKeyDown returns false for volume up, leaving it to default handling, and true for
        // Back, which the screen consumes.
        assertFalse(add.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // A start with the INTENT_BILL action and no record to load must still leave the screen
        // running.
        Intent bill = new Intent(add, TransactionContentController.class);
        bill.putExtra(TransactionContentController.ACTION_INTENT, TransactionContentController.INTENT_BILL);
        assertFalse(Ui.start(TransactionContentController.class, bill).isFinishing());
    }

    @Test
    public void menuButtonOpensTheMenuWhoseItemsOpenEachScreen()
    {
        MainScreen main = Flows.main();
        Ui.touch(main, R.id.Main_BtnMenu);
        // Reads the menu that the button opened from the window's options panel state by
        // reflection; false asks for the state without creating one.
        Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        assertEquals(6, menu.size());
        Class<?>[] screens = {AboutScreen.class, ChartScreen.class, AccountScreen.class, AccessLockScreen.class,
            DataExportScreen.class, BillReminderController.class};
        // Item i must start screens[i]; each getNextStartedActivity call takes that intent off the
        // queue, so each pass sees only its own item's intent.
        for (int i = 0; i < 6; i++)
        {
            main.onOptionsItemSelected(menu.getItem(i));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}

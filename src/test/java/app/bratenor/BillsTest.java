/*
 * Drives the list and bill form of BillReminderController, then follows a bill's alarm through
 * BillReminderReceiver, its notification and BillRemindAlarm. Bills are stored in
 * Table_BillReminder with Date as yyyymmdd and Time as hour * 100 + minute. Each saved bill whose
 * alarm is on gets an alarm at its due moment, and the bill is found again through the Bill_ID
 * extra. Rows are compared as pipe-joined strings, and alarm times are compared in seconds. The
 * boot test sends the boot and clock-change broadcasts and expects an alarm only for the bill
 * whose alarm is on.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bill reminders: list, form, the reminder alarm with its notification, and boot. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest
{
    /**
     * Next year, so every picked due date lies in the future and its alarm stays pending.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    static BillReminderController open()
    {
        return Ui.start(BillReminderController.class, new Intent(RuntimeEnvironment.getApplication(), BillReminderController.class));
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(long bill)
    {
        // Matches on the receiver class and the Bill_ID extra, and gives null when no alarm is
        // pending for that bill.
        return BudgetsTest.alarm(BillReminderReceiver.class, "Bill_ID", bill);
    }

    static long at(int year, int month, int day, int hour, int min)
    {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Seconds are zeroed but milliseconds are
        // not, so the result is divided down to whole seconds.
        c.set(year, month - 1, day, hour, min, 0);
        return c.getTimeInMillis() / 1000;
    }

    static String bill(long id)
    {
        // The row as Name|Money|Date|Time|Repeat|AlarmOn, for example
        // Rent|500.0|<year>0310|930|2|1.
        return Flows.query("select Name||'|'||Money||'|'||Date||'|'||Time||'|'||Repeat||'|'||AlarmOn from Table_BillReminder where _id=" + id);
    }

    static void set(BillReminderController b, int id, String text)
    {
        ((EditText) b.findViewById(id)).setText(text);
    }

    static void pickDate(BillReminderController b, int year, int month, int day)
    {
        Ui.touch(b, R.id.BillContent_DueDate);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker also takes a zero-based month.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    static void pickTime(BillReminderController b, int hour, int min)
    {
        Ui.touch(b, R.id.BillContent_Time);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, min);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    /** + then name, amount, due date and time, repeat, and Save. */
    static void add(BillReminderController b, String name, String amount, int day, int hour, int min, int repeat)
    {
        Ui.touch(b, R.id.BillReminderAddButton);
        set(b, R.id.BillContent_Name, name);
        set(b, R.id.BillContent_Amount, amount);
        pickDate(b, YEAR, 3, day);
        pickTime(b, hour, min);
        ((Spinner) b.findViewById(R.id.BillContent_Repeat)).setSelection(repeat);
        Ui.idle();
        Ui.touch(b, R.id.BillContentSaveButton);
    }

    static ListView list(BillReminderController b)
    {
        Ui.idle();
        return (ListView) b.findViewById(R.id.BillReminderList);
    }

    static String cell(BillReminderController b, int position, int id)
    {
        return Ui.cell(list(b), position, id);
    }

    @Test
    public void addStoresTheBillSetsItsAlarmAndListsIt()
    {
        BillReminderController b = open();
        add(b, "Rent", "500", 10, 9, 30, 2);
        assertEquals("Rent|500.0|" + YEAR + "0310|930|2|1", bill(1));
        // The alarm is due at the picked date and time, 9:30 stored as Time 930.
        assertEquals(at(YEAR, 3, 10, 9, 30), alarm(1).getTriggerAtMs() / 1000);
        assertEquals(1, list(b).getCount());
        assertEquals("Rent", cell(b, 0, R.id.row_BillName));
        assertEquals("$ 500", cell(b, 0, R.id.row_BillMoney));
        // The due date cell contains the time as hh:mm with a leading zero, 09:30.
        assertTrue(cell(b, 0, R.id.row_BillDueDate), cell(b, 0, R.id.row_BillDueDate).contains("09:30"));

        // A bill with no name is not stored, so the count stays at 1.
        Ui.touch(b, R.id.BillReminderAddButton);
        set(b, R.id.BillContent_Amount, "20");
        Ui.touch(b, R.id.BillContentSaveButton);
        assertEquals("1", Flows.query("select count(*) from Table_BillReminder"));
    }

    @Test
    public void midnightIsSavedAndAlarmedAsMidnight()
    {
        BillReminderController b = open();
        add(b, "Water", "30", 12, 0, 0, 0);
        // Midnight is stored as Time 0, and the alarm goes off at 00:00 of the due day itself.
        assertEquals("Water|30.0|" + YEAR + "0312|0|0|1", bill(1));
        assertEquals(at(YEAR, 3, 12, 0, 0), alarm(1).getTriggerAtMs() / 1000);
    }

    @Test
    public void editSavesTheChangesAndSetsTheAlarmAgain()
    {
        BillReminderController b = open();
        add(b, "Rent", "500", 10, 9, 30, 0);
        Ui.touch(list(b).getChildAt(0).findViewById(R.id.row_BillDetailButton));
        assertEquals("Rent", ((EditText) b.findViewById(R.id.BillContent_Name)).getText().toString());
        assertEquals("500", ((EditText) b.findViewById(R.id.BillContent_Amount)).getText().toString());
        set(b, R.id.BillContent_Amount, "550");
        pickDate(b, YEAR, 3, 15);
        Ui.touch(b, R.id.BillContentSaveButton);
        // Only the amount and the date changed; time 930 and repeat 0 carry over, and the alarm
        // moves to the new day.
        assertEquals("Rent|550.0|" + YEAR + "0315|930|0|1", bill(1));
        assertEquals(at(YEAR, 3, 15, 9, 30), alarm(1).getTriggerAtMs() / 1000);
        assertEquals("$ 550", cell(b, 0, R.id.row_BillMoney));
    }

    /** Opens a picker of the form and takes what it shows with OK. */
    static void confirm(BillReminderController b, int field)
    {
        // Confirming without touching the picker keeps whatever value it opened on.
        Ui.touch(b, field);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void eachPickerOpensOnTheBillOnTheForm()
    {
        BillReminderController b = open();
        add(b, "Rent", "500", 10, 19, 45, 0);
        add(b, "Power", "80", 11, 18, 0, 0);
        // Finds Rent's row without relying on the order of the list.
        int row = cell(b, 0, R.id.row_BillName).equals("Rent") ? 0 : 1;
        Ui.touch(list(b).getChildAt(row).findViewById(R.id.row_BillDetailButton));
        confirm(b, R.id.BillContent_DueDate);
        confirm(b, R.id.BillContent_Time);
        Ui.touch(b, R.id.BillContentSaveButton);
        // Both pickers must have opened on Rent's own date and time rather than the other bill's,
        // so saving keeps day 10 and Time 1945.
        assertEquals("Rent|500.0|" + YEAR + "0310|1945|0|1", bill(1));
    }

    @Test
    public void deleteAsksForAStoredBillAndBackStepsOut()
    {
        BillReminderController b = open();
        add(b, "Rent", "500", 10, 9, 30, 0);
        Ui.touch(list(b).getChildAt(0).findViewById(R.id.row_BillDetailButton));
        Ui.touch(b, R.id.BillContentDeleteButton);
        // The negative answer keeps the bill; the positive answer deletes it and empties the list.
        TransactionsTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", Flows.query("select count(*) from Table_BillReminder"));
        Ui.touch(b, R.id.BillContentDeleteButton);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", Flows.query("select count(*) from Table_BillReminder"));
        assertEquals(0, list(b).getCount());

        Ui.touch(b, R.id.BillReminderAddButton);
        // Delete on a new, unsaved bill returns to the list without a dialog.
        Ui.touch(b, R.id.BillContentDeleteButton);
        assertNotNull(b.findViewById(R.id.BillReminderList));
        Ui.touch(b, R.id.BillReminderAddButton);
        // Only a down event is sent. Back on the form returns to the list, and back on the list
        // finishes the activity.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(b.findViewById(R.id.BillReminderList));
        assertFalse(b.isFinishing());
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }

    static Notification notification(long bill)
    {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the bill id cast to int.
        return shadowOf(nm).getNotification((int) bill);
    }

    /** The alarm fires, the notification is opened: BillRemindAlarm with its dialog. */
    static BillRemindAlarm remind(long bill)
    {
        // Fires the bill's pending alarm and idles so the receiver posts the notification. The
        // notification's content intent must carry the same Bill_ID, and it is then started as
        // BillRemindAlarm.
        BudgetsTest.alarms().fireAlarm(alarm(bill));
        Ui.idle();
        Intent open = shadowOf(notification(bill).contentIntent).getSavedIntent();
        assertEquals(bill, open.getLongExtra("Bill_ID", 0));
        return Ui.start(BillRemindAlarm.class, open);
    }

    @Test
    public void reminderNotifiesAndNewTransactionEndsAOneTimeBill()
    {
        BillReminderController b = open();
        add(b, "Rent", "500", 10, 9, 30, 0);
        add(b, "Power", "80", 11, 18, 0, 0);

        // Bill 1's alarm fires as well, so both bills have a notification, each under its own id.
        BudgetsTest.alarms().fireAlarm(alarm(1));
        Ui.idle();
        BillRemindAlarm alarm = remind(2);
        assertTrue(notification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Rent"));
        Notification n = notification(2);
        // The title is the name, two spaces and the amount; the text is the due moment as
        // yyyy/MM/dd HH:mm.
        assertEquals("Power  $ 80", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(YEAR + "/03/11 18:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Power"));
        // The positive answer opens TransactionContentController with Action_Intent 1. For the
        // one-time bill 2 it also turns AlarmOn to 0 and removes its alarm, while bill 1 keeps its
        // alarm on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Intent next = shadowOf(alarm).getNextStartedActivity();
        assertEquals(TransactionContentController.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getShortExtra("Action_Intent", (short) 0));
        assertTrue(Flows.query("select count(*) from Table_BillReminder") + bill(2), bill(2).endsWith("|0"));
        assertNull(alarm(2));
        assertTrue(bill(1).endsWith("|1"));
        assertNotNull(Ui.start(TransactionContentController.class, next).findViewById(R.id.category_Food_Button));
    }

    @Test
    public void dismissMovesARepeatingBillToItsNextDueDate()
    {
        DbAdapter db = Flows.db();
        // Adds one bill for each repeat kind, each due ten days ago at midnight, so they get ids 1
        // to 3 in this order.
        int[] repeats = {BillContentScreen.Repeat_Daily, BillContentScreen.Repeat_Weekly, BillContentScreen.Repeat_Monthly};
        for (int repeat : repeats)
        {
            app.bratenor.DataDefine.stBillReminderData data = new app.bratenor.DataDefine.stBillReminderData();
            data.Name = "Bill" + repeat;
            data.DueDate = BudgetsTest.today(-10);
            data.AlarmTime = 0;
            data.Repeat = repeat;
            db.addBillReminder(data);
        }
        db.close();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, -10);
        // Daily steps to tomorrow and weekly to four days ahead (-10 + 7 + 7), each being the
        // first step past today. Monthly gives one month after the old due date.
        int[] expected = {BudgetsTest.today(1), BudgetsTest.today(4), 0};
        Calendar month = (Calendar) due.clone();
        month.add(Calendar.MONTH, 1);
        expected[2] = BudgetsTest.date(month);

        for (int i = 0; i < 3; i++)
        {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), BillRemindAlarm.class).putExtra("Bill_ID", (long) (i + 1));
            Ui.start(BillRemindAlarm.class, open);
            // The negative answer dismisses the reminder and moves the repeating bill forward with
            // AlarmOn still 1.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Ui.idle();
            assertEquals("Bill" + repeats[i] + "|0.0|" + expected[i] + "|0|" + repeats[i] + "|1", bill(i + 1));
            int d = expected[i];
            // Splits the yyyymmdd value into year, month and day to build the expected midnight
            // alarm.
            assertEquals(at(d / 10000, d / 100 % 100, d % 100, 0, 0), alarm(i + 1).getTriggerAtMs() / 1000);
        }
    }

    @Test
    public void bootSetsTheAlarmOfEveryBillWhoseAlarmIsOn()
    {
        DbAdapter db = Flows.db();
        for (int on = 0; on < 2; on++)
        {
            app.bratenor.DataDefine.stBillReminderData data = new app.bratenor.DataDefine.stBillReminderData();
            data.Name = "Bill" + on;
            // Both bills are due on day 10 of month 5 next year at Time 745. Bill 1 has its alarm
            // off and bill 2 has it on.
            data.DueDate = YEAR * 10000 + 510;
            data.AlarmTime = 745;
            data.AlarmOnOff = on;
            db.addBillReminder(data);
        }
        db.close();
        // Each of the three broadcasts must restore the alarm by itself.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED})
        {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            Ui.idle();
            assertNull(alarm(1));
            assertEquals(at(YEAR, 5, 10, 7, 45), alarm(2).getTriggerAtMs() / 1000);
            AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // Cancels bill 2's alarm, so the next broadcast has to set it again for the check to
            // pass.
            am.cancel(alarm(2).operation);
        }
    }
}

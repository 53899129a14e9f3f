/*
 * Drives AccountScreen, which swaps several pages inside one activity: the account list, the type
 * picker, the detail form, the transfer form and the transfer history. Each test reads results
 * back through Flows.query or Flows.balance and checks both the rows shown in the list and the
 * rows stored in the tables. The list starts with a default Cash account at position 0, and that
 * account's name and type are locked and it cannot be deleted. A transfer moves money between
 * counting accounts. Any fee is booked as an expense transaction of the sending account, and each
 * transfer writes a Table_Transfer row that the history pages show ten at a time.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** AccountScreen's pages: list, add, edit, delete, transfer and its history, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
    static AccountScreen open()
    {
        return Ui.start(AccountScreen.class, new Intent(RuntimeEnvironment.getApplication(), AccountScreen.class));
    }

    static ListView list(AccountScreen a)
    {
        // Idles first so that the list reflects the latest page and data before it is read.
        Ui.idle();
        return (ListView) a.findViewById(R.id.Account_List);
    }

    static String cell(AccountScreen a, int position, int id)
    {
        return Ui.cell(list(a), position, id);
    }

    static void openRow(AccountScreen a, int position)
    {
        // getChildAt counts the views on screen, so this reaches only rows that are currently laid
        // out.
        Ui.touch(list(a).getChildAt(position).findViewById(R.id.AccountDetailButton));
    }

    static void setText(AccountScreen a, int id, String text)
    {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void back(AccountScreen a, int keyCode)
    {
        // Sends both halves of a key press, so the test does not depend on which half the screen
        // handles, then idles so the page change settles.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Ui.idle();
    }

    /** + then a type, a name, the balance checkbox with an amount, and Save. */
    static void add(AccountScreen a, int typeButton, String name, String amount)
    {
        Ui.touch(a, R.id.Account_BtnAdd);
        Ui.touch(a, typeButton);
        setText(a, R.id.Accountcontent_Name, name);
        // With a null amount the balance checkbox is left untouched and no amount is typed.
        if (amount != null)
        {
            Ui.touch(a, R.id.AccountContent_CheckBox);
            setText(a, R.id.AccountContent_Budget, amount);
        }
        Ui.touch(a, R.id.AccountDetail_BtnSave);
    }

    @Test
    public void emptyDatabaseShowsTheDefaultCashAccount()
    {
        AccountScreen a = open();
        assertEquals(1, list(a).getCount());
        assertEquals("Cash", cell(a, 0, R.id.AccountName));
        assertEquals("$ 0", cell(a, 0, R.id.AccountBudget));
    }

    @Test
    public void addStoresAndShowsTheAccount()
    {
        AccountScreen a = open();
        add(a, R.id.AccountType_Bank_Button, "Savings", "250");
        assertEquals(2, list(a).getCount());
        assertEquals("Savings", cell(a, 1, R.id.AccountName));
        assertEquals("$ 250", cell(a, 1, R.id.AccountBudget));
        // The bank button is stored as Type 2, the amount as the real number 250.0, and the ticked
        // checkbox as Count_Enable 1.
        assertEquals("2|250.0|1", Flows.query("select Type||'|'||Money||'|'||Count_Enable from Table_Accounts where Name='Savings'"));

        // An account with an empty name is not stored: the list page comes back, and the count
        // checked below stays at 2.
        add(a, R.id.AccountType_Others_Button, "", null);
        assertNotNull(a.findViewById(R.id.Account_List));
        Ui.touch(a, R.id.Account_BtnAdd);
        Ui.touch(a, R.id.AccountType_Cash_Button);
        setText(a, R.id.Accountcontent_Name, "Dropped");
        // Delete on a new, unsaved account leaves the form without asking and without storing, so
        // Dropped never reaches the table.
        Ui.touch(a, R.id.AccountDetail_BtnDelete);
        assertEquals(2, list(a).getCount());
        assertEquals("2", Flows.query("select count(*) from Table_Accounts"));
    }

    @Test
    public void editSavesNameTypeAndAmountButNotTheCashAccountsNameAndType()
    {
        AccountScreen a = open();
        add(a, R.id.AccountType_Bank_Button, "Savings", "250");
        openRow(a, 1);
        Ui.touch(a, R.id.Accountcontent_Type);
        Ui.touch(a, R.id.AccountType_CreditCard_Button);
        // Picking another type also sets the name hint to that type's label.
        assertEquals("Credit card", Ui.text(a, R.id.Accountcontent_NameHint));
        setText(a, R.id.Accountcontent_Name, "Card");
        setText(a, R.id.AccountContent_Budget, "75.5");
        Ui.touch(a, R.id.AccountDetail_BtnSave);
        assertEquals("Card", cell(a, 1, R.id.AccountName));
        assertEquals("$ 75.5", cell(a, 1, R.id.AccountBudget));
        // Credit card is stored as Type 3, and 75.5 keeps its fraction in the list as $ 75.5.
        assertEquals("3|75.5", Flows.query("select Type||'|'||Money from Table_Accounts where Name='Card'"));

        openRow(a, 0);
        // Row 0 is the Cash account; its name and type fields are disabled, so they cannot be
        // changed.
        assertFalse(a.findViewById(R.id.Accountcontent_Name).isEnabled());
        assertFalse(a.findViewById(R.id.Accountcontent_Type).isEnabled());
    }

    @Test
    public void deleteAsksFirstAndTheCashAccountStays()
    {
        AccountScreen a = open();
        add(a, R.id.AccountType_Bank_Button, "Savings", null);
        openRow(a, 1);
        Ui.touch(a, R.id.AccountDetail_BtnDelete);
        // The negative answer keeps the account; only the positive answer removes it.
        TransactionsTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", Flows.query("select count(*) from Table_Accounts"));
        Ui.touch(a, R.id.AccountDetail_BtnDelete);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(a).getCount());
        assertEquals("0", Flows.query("select count(*) from Table_Accounts where Name='Savings'"));

        openRow(a, 0);
        // Delete on the Cash account does nothing: no dialog is answered, and both the list and
        // the table still hold one account.
        Ui.touch(a, R.id.AccountDetail_BtnDelete);
        assertEquals(1, list(a).getCount());
        assertEquals("1", Flows.query("select count(*) from Table_Accounts"));
    }

    static void openTransfer(AccountScreen a, int position)
    {
        openRow(a, position);
        Ui.touch(a, R.id.AccountContent_BtnTransfer);
    }

    @Test
    public void transferMovesTheAmountTakesTheFeeAndRecordsIt()
    {
        // The two counting accounts follow Cash, so Wallet is row 1 and Bank is row 2.
        long wallet = Flows.countingAccount("Wallet", 100);
        long bank = Flows.countingAccount("Bank", 50);
        AccountScreen a = open();
        openTransfer(a, 1);
        // Execute with an empty amount, and then with 0, must keep the transfer page open.
        Ui.click(a, R.id.Transfer_BtnExecute);
        assertNotNull(a.findViewById(R.id.Transfer_BtnExecute));
        setText(a, R.id.Transfer_Amount, "0");
        Ui.click(a, R.id.Transfer_BtnExecute);
        assertNotNull(a.findViewById(R.id.Transfer_BtnExecute));

        setText(a, R.id.Transfer_Amount, "30");
        setText(a, R.id.Transfer_CableFee, "2");
        Ui.click(a, R.id.Transfer_BtnAccount);
        DialogAccountList accounts = (DialogAccountList) ShadowDialog.getLatestDialog();
        ((ListView) accounts.findViewById(R.id.Dialog_AccountList)).performItemClick(null, 1, 0);
        Ui.idle();
        assertEquals("Bank", Ui.text(a, R.id.Transfer_BtnAccount));
        Ui.click(a, R.id.Transfer_BtnDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 0 is stored as month 01 in the Date column.
        date.updateDate(2026, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Ui.click(a, R.id.Transfer_BtnExecute);

        assertNotNull(a.findViewById(R.id.Account_List));
        // Wallet pays the amount plus the fee, 100 - 30 - 2 = 68, while Bank receives only the
        // amount, 50 + 30 = 80.
        assertEquals(68f, Flows.balance(wallet), 0.001f);
        assertEquals(80f, Flows.balance(bank), 0.001f);
        assertEquals("$ 68", cell(a, 1, R.id.AccountBudget));
        // The fee becomes one transaction in category 7 with item Transfer fee, paid from Wallet.
        // The transfer row keeps both account names, the amount and both balances after the move.
        assertEquals("7|2.0|Transfer fee|20260105|" + wallet,
            Flows.query("select CategoryIndex||'|'||Money||'|'||Item||'|'||Date||'|'||PayAccount from Table_Transactions"));
        assertEquals("Wallet|Bank|30.0|68.0|80.0|20260105",
            Flows.query("select AccName_Export||'|'||AccName_Import||'|'||Money||'|'||Balance_Export||'|'||Balance_Import||'|'||Date from Table_Transfer"));

        openTransfer(a, 2);
        setText(a, R.id.Transfer_Amount, "10");
        Ui.click(a, R.id.Transfer_BtnAccount);
        accounts = (DialogAccountList) ShadowDialog.getLatestDialog();
        ((ListView) accounts.findViewById(R.id.Dialog_AccountList)).performItemClick(null, 1, 0);
        Ui.idle();
        assertEquals("Wallet", Ui.text(a, R.id.Transfer_BtnAccount));
        Ui.click(a, R.id.Transfer_BtnExecute);
        // With no fee, Bank goes from 80 to 70 and Wallet from 68 to 78. The transaction count
        // stays at 1 because no fee transaction is booked.
        assertEquals(70f, Flows.balance(bank), 0.001f);
        assertEquals(78f, Flows.balance(wallet), 0.001f);
        assertEquals("1", Flows.query("select count(*) from Table_Transactions"));
    }

    @Test
    public void transferWithNoOtherAccountLeftDoesNothing()
    {
        Flows.countingAccount("Wallet", 100);
        Flows.countingAccount("Bank", 50);
        DbAdapter db = Flows.db();
        // Once id 1 is gone, Wallet (id 2, per the balance check at the end) is row 0 and Bank is
        // row 1. Bank is then deleted through the screen, so Wallet has no account left to send
        // to.
        db.deleteAccount(1);
        db.close();
        AccountScreen a = open();
        openTransfer(a, 0);
        // Each back press steps up one page: from transfer to detail, then from detail to the
        // list.
        back(a, KeyEvent.KEYCODE_BACK);
        back(a, KeyEvent.KEYCODE_BACK);
        openRow(a, 1);
        Ui.touch(a, R.id.AccountDetail_BtnDelete);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);

        openTransfer(a, 0);
        setText(a, R.id.Transfer_Amount, "30");
        Ui.click(a, R.id.Transfer_BtnExecute);
        // With no receiving account, Execute keeps the page open, writes no transfer row and
        // leaves Wallet at 100.
        assertNotNull(a.findViewById(R.id.Transfer_BtnExecute));
        assertEquals("0", Flows.query("select count(*) from Table_Transfer"));
        assertEquals(100f, Flows.balance(2), 0.001f);
    }

    @Test
    public void historyPagesTenNewestFirst()
    {
        DbAdapter db = Flows.db();
        for (int i = 1; i <= 12; i++)
            db.addTransferRecord(2, 3, "A", "B", i, 0, 0, 20260100 + i);
        db.close();
        AccountScreen a = open();
        Ui.touch(a, R.id.Account_BtnTransferRecord);
        ListView history = (ListView) a.findViewById(R.id.TransferHistory_List);
        assertEquals("Last 1-10 Records", Ui.text(a, R.id.TransferHistory_TextPeriod));
        assertEquals(10, history.getAdapter().getCount());
        // Previous on the first page stays on records 1-10.
        Ui.click(a, R.id.TransferHistory_Previous);
        assertEquals("Last 1-10 Records", Ui.text(a, R.id.TransferHistory_TextPeriod));

        Ui.click(a, R.id.TransferHistory_Next);
        assertEquals("Last 11-20 Records", Ui.text(a, R.id.TransferHistory_TextPeriod));
        assertEquals(2, history.getAdapter().getCount());
        // Page two holds the two oldest records, newest first, so its second row is amount 1. Next
        // beyond that page stays on 11-20.
        TextView amount = (TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.Transfer_Amount);
        assertEquals("1", amount.getText().toString());
        Ui.click(a, R.id.TransferHistory_Next);
        assertEquals("Last 11-20 Records", Ui.text(a, R.id.TransferHistory_TextPeriod));

        Ui.click(a, R.id.TransferHistory_Previous);
        amount = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.Transfer_Amount);
        // Back on page one, the first row is the newest record, amount 12.
        assertEquals("12", amount.getText().toString());
    }

    @Test
    public void backStepsBackOnePageAndOtherKeysDoNot()
    {
        AccountScreen a = open();
        openRow(a, 0);
        // A volume key is ignored, so the detail form stays open.
        back(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertNotNull(a.findViewById(R.id.AccountDetail_BtnSave));
        back(a, KeyEvent.KEYCODE_BACK);
        assertNotNull(a.findViewById(R.id.Account_List));
        Ui.touch(a, R.id.Account_BtnAdd);
        Ui.touch(a, R.id.AccountType_Bank_Button);
        // Back from the form of a new account returns to the type picker, not to the list.
        back(a, KeyEvent.KEYCODE_BACK);
        assertNotNull(a.findViewById(R.id.AccountType_Bank_Button));
        back(a, KeyEvent.KEYCODE_BACK);
        assertNotNull(a.findViewById(R.id.Account_List));
        back(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(a.isFinishing());
        // Only the back key on the list page finishes the activity.
        back(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }
}

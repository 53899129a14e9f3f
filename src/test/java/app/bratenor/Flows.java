package app.bratenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import app.bratenor.DataDefine.stTransactionData;

import org.robolectric.RuntimeEnvironment;

/** The app's own flows, driven as a user drives them, and reads of its own database. */
final class Flows
{
    private Flows()
    {
    }

    static MainScreen main()
    {
        return Ui.start(MainScreen.class, new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
    }

    /** Main's + button: the add flow's activity, started as MainScreen asked for it. */
    static TransactionContentController openAdd(MainScreen main)
    {
        Ui.touch(main, R.id.Main_BtnAdd);
        return Ui.start(TransactionContentController.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Taps a row of the transactions list: the edit flow's activity. */
    static TransactionContentController openRow(MainScreen main, int position)
    {
        ListView list = (ListView) main.findViewById(R.id.Main_TransactionList);
        Ui.idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return Ui.start(TransactionContentController.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Types an amount on the keypad and takes it with Enter. */
    static void amount(Activity a, String digits)
    {
        for (char c : digits.toCharArray())
            Ui.touch(a, c == '.' ? R.id.inputmoney_dot : digitKey(c));
        Ui.touch(a, R.id.inputmoneyEnterButton);
    }

    static int digitKey(char c)
    {
        int[] keys = {R.id.inputmoney_0, R.id.inputmoney_1, R.id.inputmoney_2, R.id.inputmoney_3, R.id.inputmoney_4,
            R.id.inputmoney_5, R.id.inputmoney_6, R.id.inputmoney_7, R.id.inputmoney_8, R.id.inputmoney_9};
        return keys[c - '0'];
    }

    /** Category, amount and item on a fresh add flow, then Save; the result goes back to MainScreen. */
    static void add(MainScreen main, int categoryButton, String amount, String item)
    {
        TransactionContentController add = openAdd(main);
        Ui.click(add, categoryButton);
        amount(add, amount);
        ((EditText) add.findViewById(R.id.transaction_EditItem)).setText(item);
        Ui.click(add, R.id.transactionSaveButton);
        returnTo(main, add);
    }

    /** Hands a finished activity's result to MainScreen, as Android does. */
    static void returnTo(MainScreen main, Activity child)
    {
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Ui.idle();
    }

    /** A transaction stored as the app stores one, paid from the cash account. */
    static void spend(int category, String item, long itemIndex, float money, int date, String account)
    {
        stTransactionData t = new stTransactionData();
        t.CategoryIndex = category;
        t.Item = item;
        t.ItemIndex = itemIndex;
        t.Money = money;
        t.Date = date;
        t.PayAccount = 1;
        t.AccountName = account;
        t.ShopName = "Joe's";
        DbAdapter db = db();
        db.addNewTransaction(t);
        db.close();
    }

    static DbAdapter db()
    {
        return new DbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** A new account that counts its balance; the default cash account is made first, as the app does. */
    static long countingAccount(String name, float money)
    {
        DbAdapter db = db();
        db.fetchAllAccount().close();
        long id = db.addNewAccount(DbAdapter.Account_BANK, name, money, 1);
        db.close();
        return id;
    }

    static float balance(long account)
    {
        DbAdapter db = db();
        float money = db.fetchAccountBalance(account);
        db.close();
        return money;
    }

    /** The first column of the first row of a query on the app's database file. */
    static String query(String sql)
    {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dMoneyNotes", 0, null);
        Cursor c = db.rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }
}

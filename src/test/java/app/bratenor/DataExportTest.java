/*
 * Tests the data export screen under Robolectric: each test stores transactions, picks a period
 * through the SetPeriodScreen dialog and taps start. The export then runs on a background thread,
 * which the helpers wait for by polling the live threads. The tests parse the XML files left in
 * the MoneyNotes folder on external storage. They also check row counts in the database and the
 * saved settings, and they cover analysis files, deletion after export, cancelling, a blocked
 * folder and missing storage.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.DatePicker;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

/** DataExportScreen with DataExporter: the XML files, the analysis, delete after export, cancel. */
@RunWith(RobolectricTestRunner.class)
public class DataExportTest
{
    /**
     * Dates are built as YEAR*10000+MMDD, so YEAR*10000+1105 is 5 November.
     */
    static final int YEAR = 2025;

    @Before
    public void storage()
    {
        // Mounted storage lets exports write; the missing-storage test overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes yyyymmdd the same way as ChartTest.manual and confirms the dialog before returning.
     */
    static DataExportScreen open(int from, int to)
    {
        DataExportScreen d = Ui.start(DataExportScreen.class, new Intent(RuntimeEnvironment.getApplication(), DataExportScreen.class));
        Ui.touch(d, R.id.DataExport_StartDate);
        SetPeriodScreen dialog = (SetPeriodScreen) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.DateFrom)).updateDate(from / 10000, from / 100 % 100 - 1, from % 100);
        ((DatePicker) dialog.findViewById(R.id.DateTo)).updateDate(to / 10000, to / 100 % 100 - 1, to % 100);
        Ui.keys(dialog, R.id.DateOK);
        return d;
    }

    /** Export, then wait until the progress dialog has closed and the export thread has ended. */
    static void export(DataExportScreen d) throws InterruptedException
    {
        Ui.touch(d, R.id.DataExportStartButton);
        // The progress dialog is taken straight after the tap, while it is still the latest
        // dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        awaitExport();
        assertTrue(!progress.isShowing());
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds. Each pass idles the main looper so work
     * posted by the thread, such as closing the dialog, can run. The final idle handles messages
     * posted just before the thread ended. A timeout does not fail here.
     */
    static void awaitExport() throws InterruptedException
    {
        for (int i = 0; i < 200 && exporting(); i++)
        {
            Thread.sleep(50);
            Ui.idle();
        }
        Ui.idle();
    }

    static boolean exporting()
    {
        // Looks for any live thread whose class name contains "$Thread_Exp".
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().contains("$Thread_Exp"));
    }

    static File[] files()
    {
        File[] files = new File(Environment.getExternalStorageDirectory(), "MoneyNotes").listFiles();
        // Sorting by path gives a stable order when there are several export files.
        Arrays.sort(files);
        return files;
    }

    static Document xml(File f) throws Exception
    {
        // Parsing throws on XML that is not well formed. A successful parse therefore also shows
        // that &, < and quotes were escaped.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    static String text(Document doc, String tag, int i)
    {
        // Elements are counted across the whole document, so index i picks the same record across
        // several tags.
        return doc.getElementsByTagName(tag).item(i).getTextContent();
    }

    @Test
    public void exportWritesThePeriodAsXmlWithEveryTextEscaped() throws Exception
    {
        Flows.spend(1, "Fish & <Chips>", 1, 12.5f, YEAR * 10000 + 1105, "A&B");
        Flows.spend(2, "Shirt \"blue\"", 2, 30, YEAR * 10000 + 1210, "Cash");
        Flows.spend(1, "Later", 3, 9, YEAR * 10000 + 1231, "Cash");
        // The period 1 Nov to 20 Dec takes the first two transactions and leaves out "Later" on 31
        // Dec.
        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1220);
        export(d);

        File[] files = files();
        assertEquals(1, files.length);
        Document doc = xml(files[0]);
        assertEquals(2, doc.getElementsByTagName("Transaction").getLength());
        // The record order is not assumed; i is the record holding the fish item.
        int i = text(doc, "Item", 0).equals("Fish & <Chips>") ? 0 : 1;
        assertEquals("Fish & <Chips>", text(doc, "Item", i));
        assertEquals("A&B", text(doc, "Account", i));
        assertEquals("Food", text(doc, "Category", i));
        assertEquals("12.5", text(doc, "Expense", i));
        assertEquals(String.valueOf(YEAR * 10000 + 1105), text(doc, "Date", i));
        // "Joe's" is the shop name that Flows.spend sets.
        assertEquals("Joe's", text(doc, "Place", i));
        assertEquals("#", text(doc, "Description", i));
        assertEquals("Shirt \"blue\"", text(doc, "Item", 1 - i));
        // With no delete option, all three rows stay.
        assertEquals("3", Flows.query("select count(*) from Table_Transactions"));

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(MainScreen.SETTING_PREF, 0);
        assertTrue(sp.contains(DataExportScreen.SP_DATAEXPORT1));
        assertTrue(sp.contains(DataExportScreen.SP_DATAEXPORT2));
    }

    @Test
    public void analysisAndDeleteAreStoredAndTheTransactionsTabShowsTheDeletion() throws Exception
    {
        Flows.spend(1, "Lunch", 1, 10, YEAR * 10000 + 1105, "Cash");
        Flows.spend(1, "Lunch", 1, 5, YEAR * 10000 + 1120, "Cash");
        Flows.spend(1, "Lunch", 1, 7, YEAR * 10000 + 1202, "Cash");
        Flows.spend(2, "Shirt", 2, 30, YEAR * 10000 + 1210, "Cash");
        Flows.spend(1, "Kept", 3, 9, YEAR * 10000 + 1231, "Cash");
        // The main screen is paused before the export and resumed after it, so its list reloads
        // after the deletion.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        Ui.idle();
        assertEquals(5, TransactionsTest.rows(main.get()));
        main.pause();

        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1220);
        // CheckBox2 adds an analysis file and CheckBox3 deletes the exported rows.
        Ui.touch(d, R.id.DataExport_CheckBox2);
        Ui.touch(d, R.id.DataExport_CheckBox3);
        Ui.touch(d, R.id.DataExportStartButton);
        // Unlike awaitExport, this loop never idles the looper.
        for (int i = 0; i < 200 && exporting(); i++)
            Thread.sleep(50);
        // Both files are written while the main thread does nothing.
        assertEquals(2, files().length);
        awaitExport();

        File[] files = files();
        // The analysis file is the one whose name contains "Analysis".
        Document analysis = xml(files[1].getName().contains("Analysis") ? files[1] : files[0]);
        // There is one record per item, Lunch and Shirt. "Kept" on 31 Dec is outside the period.
        assertEquals(2, analysis.getElementsByTagName("Record").getLength());
        int lunch = text(analysis, "Item", 0).equals("Lunch") ? 0 : 1;
        // Lunch gives November 10+5=15 and December 7. Shirt gives 0 for November and 30 for
        // December.
        assertEquals("15.0", text(analysis, "Nov_" + YEAR, lunch));
        assertEquals("7.0", text(analysis, "Dec_" + YEAR, lunch));
        assertEquals("0.0", text(analysis, "Nov_" + YEAR, 1 - lunch));
        assertEquals("30.0", text(analysis, "Dec_" + YEAR, 1 - lunch));
        // The four rows in the period are deleted, leaving only "Kept".
        assertEquals("1", Flows.query("select count(*) from Table_Transactions"));

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(MainScreen.SETTING_PREF, 0);
        assertTrue(sp.getBoolean(DataExportScreen.SP_DATAEXPORT1, false));
        assertTrue(sp.getBoolean(DataExportScreen.SP_DATAEXPORT2, false));
        main.resume();
        Ui.idle();
        assertEquals(1, TransactionsTest.rows(main.get()));
        assertEquals("Kept", TransactionsTest.row(main.get(), 0, R.id.row_item));
    }

    @Test
    public void sameDayExportsEachGetTheirOwnFile() throws Exception
    {
        Flows.spend(1, "Lunch", 1, 10, YEAR * 10000 + 1105, "Cash");
        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1130);
        Ui.touch(d, R.id.DataExport_CheckBox2);
        for (int i = 0; i < 3; i++)
            export(d);
        // With the analysis option on, each of the three exports writes two files, and none
        // overwrites another.
        assertEquals(6, files().length);
    }

    @Test
    public void aCancelledExportDeletesNothing() throws Exception
    {
        // Amounts 1 to 28 on 1 to 28 November, so the export runs long enough to be stopped
        // partway.
        for (int i = 1; i <= 28; i++)
            Flows.spend(1, "Lunch", 1, i, YEAR * 10000 + 1100 + i, "Cash");
        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1130);
        Ui.touch(d, R.id.DataExport_CheckBox3);
        Ui.touch(d, R.id.DataExportStartButton);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The positive button on the progress dialog stops the running export.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        awaitExport();
        File file = files()[0];
        // The file holds only part of the 28 rows, and the delete option removes none of them.
        assertTrue(xml(file).getElementsByTagName("Transaction").getLength() < 28);
        assertEquals("28", Flows.query("select count(*) from Table_Transactions"));
    }

    @Test
    public void anExportThatCannotWriteItsFileEndsAndDeletesNothing() throws Exception
    {
        Flows.spend(1, "Lunch", 1, 10, YEAR * 10000 + 1105, "Cash");
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file takes the folder's name, so the export cannot write there. It still ends
        // and closes its dialog, and the row stays.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MoneyNotes").createNewFile());
        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1130);
        Ui.touch(d, R.id.DataExport_CheckBox3);
        export(d);
        assertEquals("1", Flows.query("select count(*) from Table_Transactions"));
    }

    @Test
    public void withoutStorageOnlyTheMessageShows()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Flows.spend(1, "Lunch", 1, 10, YEAR * 10000 + 1105, "Cash");
        DataExportScreen d = open(YEAR * 10000 + 1101, YEAR * 10000 + 1130);
        Ui.touch(d, R.id.DataExportStartButton);
        assertEquals(d.getString(R.string.DataExport_NoSDCard), ShadowToast.getTextOfLatestToast());
        // No progress dialog was opened, so the period dialog is still the latest one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetPeriodScreen);
        // A null listing means the MoneyNotes folder was never created.
        assertNull(new File(Environment.getExternalStorageDirectory(), "MoneyNotes").listFiles());
    }
}

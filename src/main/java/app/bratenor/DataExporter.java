/*
 * Writes the expense rows of a date range from the app database to an XML file on external
 * storage. When asked, it also writes a second XML file with each item's monthly totals.
 * exportTransactionData picks numbered file names, makes the folder and starts a worker thread;
 * that thread writes one record per row, adds each amount into per-item month arrays, then starts
 * a second thread that writes those arrays out. Both threads share this object's fields and count
 * finished records in m_Progress, which getProgress divides by the totals, posting the caller's
 * Runnable after each record. setCallbackHandler belongs before exportTransactionData, since the
 * early failure paths post only if a handler is already set.
 */
package app.bratenor;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DataExporter {
    /**
     * Start and end of the export range as yyyymmdd integers, the same form each row's Date column
     * is split by; the worker thread reads them.
     */
    private int m_Period_Start = 0;
    private int m_Period_End = 0;
    private int m_ExportDataFilter = 1;
    private int m_Category = 0;

    static final public int ONLY_TRANSACTIONS = 1;
    /**
     * When true, the worker removes the range's rows through deleteMassTransaction once a pass has
     * run to its end.
     */
    private boolean m_bDeleteAfterExported = false;
    /**
     * Set from the constructor's bStatisticData; it turns on the month arrays, the second file and
     * the combined total in getProgress.
     */
    private boolean m_bExportAnalysisData = false;
    private boolean bTransactionData = false;


    // Export Data
    private DataOutputStream m_DataOutput = null;
    private DataOutputStream m_AnalysisDataOutput = null;
    private DbAdapter m_DbAdapter = null;
    private Context m_Context = null;
    /**
     * File of the transaction output while it is being written, reset to null once closed; m_file2
     * plays the same part for the analysis file.
     */
    private File m_file = null;
    private File m_file2 = null;
    private String[] m_TransactionIndex;
    private int m_PeriodStart;
    private int m_PeriodEnd;
    /**
     * Number of calendar months the range touches, first and last included; it sizes each item's
     * ArrayData.
     */
    private int m_PeriodIntervalCount = 0;
    /**
     * Pair stored by setCallbackHandler; the threads post the Runnable after every record and on
     * their ending paths.
     */
    private Handler m_CallbackHandler = null;
    private Runnable m_RunFunction = null;

    /**
     * Counted in records: the transaction total is the cursor's row count, the analysis total is
     * the number of distinct items, and m_Progress counts records written by both passes together.
     */
    private float m_ProgressTotal_Transaction = 0;
    private float m_ProgressTotal_Analysis = 0;
    private float m_Progress = 0;
    private float m_Ratio = 0;

    private boolean m_bTerminate = false;

    // Private variables
    private String CategoryName = "";
    private String ItemName = "";
    private String AccountName = "";
    private String Store = "";
    private String Description = "";
    private String PayAccountName = "";
    /**
     * Built by exportTransactionData; FilePath2 is the analysis file and always takes the same
     * number or extension as FilePath.
     */
    private String SDCardPath = "";
    private String FilePath = "";
    private String FilePath2 = "";
    private String FolderPath = "";
    /**
     * Starts with a slash because it is appended straight after the storage root.
     */
    private String FolderName = "/MoneyNotes";
    private String FileName = "";
    private String FileName2 = "";
    /**
     * Display names looked up by the CategoryIndex column; the constructor fills slots 1 to 13.
     */
    private String[] m_CategoryName;

    /**
     * Date first holds today in yyyymmdd form for the file names, then the worker reuses it for
     * each row's date. initDate is the start month as yyyymm, where the analysis columns begin.
     */
    private int Date = 0;
    private int initDate = 0;
    private boolean bAppend = false;


    private Thread_ExpTransaction ThreadTransaction = null;
    private Thread_ExpAnalysis  ThreadAnalysis = null;

    /**
     * One float per month of the range, slot 0 being the range's first month; holds one item's
     * summed amounts.
     */
    private class ArrayData
    {
        public int ArraySize = 0;
        public float Data[];
        public ArrayData(int Size)
        {
            Data = new float[Size];
            ArraySize = Size;
        }

    }
    /**
     * Pairs an item index with the name read from the first row seen for it, so the analysis file
     * can label its totals.
     */
    private class ItemData
    {
        public long ItemIndex = 0;
        public String ItemName = "";
        ItemData(long Index, String Name)
        {
            ItemIndex = Index;
            ItemName = Name;
        }
    }

    /**
     * Category index to the items met under it, in first-seen order, and item index to its month
     * array. Only the transaction thread fills them; the analysis thread reads them once started.
     */
    private Map<Long, Vector<ItemData>> m_MapItemIndex;
    private Map<Long, ArrayData> m_MapItemAmount;
    /**
     * Slot 0 is empty so a month number 1 to 12 indexes its name directly.
     */
    String MonthName[];

    
	/**
	 * Accepts any name holding the target anywhere, so today's "MoneyNotes" name matches the plain
	 * file and every numbered copy, whatever the extension. The analysis files have text between
	 * MoneyNotes and the digits, so they are not matched.
	 */
	private class MyFilenameFilter implements FilenameFilter  {

		private String tagertFilename = "";
		public MyFilenameFilter(String Filename)
		{
			tagertFilename = Filename;
		}
        public boolean accept(File dir, String filename) {
          // 如果文件名中含有目標檔名
          if (filename.contains(tagertFilename)) {
            return true;
          }
          // 若是其他檔名就不接受   
          return false;
        }
    }

    /**
     * Sets only the two flags, the localized titles and category names, and today's file names;
     * paths and periods wait for exportTransactionData.
     */
    public DataExporter(Context context, boolean bStatisticData, boolean bDeleteAfterExport) {

        m_Context = context;
        m_bDeleteAfterExported = bDeleteAfterExport;
        if(bStatisticData) { // Exports statistical data?
            m_bExportAnalysisData = true;
        }
        m_TransactionIndex = new String[] {context.getString(R.string.DataExport_Date),
                context.getString(R.string.DataExport_Category),
                context.getString(R.string.DataExport_Item),
                context.getString(R.string.DataExport_Expense),
                context.getString(R.string.DataExport_Account),
                context.getString(R.string.DataExport_Place),
                context.getString(R.string.DataExport_Description)};
        m_DbAdapter = new DbAdapter(context);
        m_CategoryName = new String[15];
        m_CategoryName[1] = m_Context.getString(R.string.Food);
        m_CategoryName[2] = m_Context.getString(R.string.Closing);
        m_CategoryName[3] = m_Context.getString(R.string.House);
        m_CategoryName[4] = m_Context.getString(R.string.Transport);
        m_CategoryName[5] = m_Context.getString(R.string.Education);
        m_CategoryName[6] = m_Context.getString(R.string.Entertainment);
        m_CategoryName[7] = m_Context.getString(R.string.Others);
        m_CategoryName[8] = m_Context.getString(R.string.Income);
        m_CategoryName[9] = m_Context.getString(R.string.Medical);
        m_CategoryName[10] = m_Context.getString(R.string.Investment);
        m_CategoryName[11] = m_Context.getString(R.string.Insurance);
        m_CategoryName[12] = m_Context.getString(R.string.Deposit);
        m_CategoryName[13] = m_Context.getString(R.string.Debt);
        Calendar now = Calendar.getInstance();
        if(now!=null) {
            // For day 7 of month 3 this gives year*10000 + 307; the same number ends both file
            // names.
            Date = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE);
            FileName = "MoneyNotes" + Date;
            FileName2 = "MoneyNotes_Analysis" + Date;
        }
    }

    // Export Statistical Data
    public boolean exportStatisticalData() {
        return false;
    }

    // Export Transaction Data
    public boolean exportTransactionData(int Start,int End)
    {
        boolean bSuccess = false;

        // Created before any check so terminate always has a thread to reach; it is only started
        // once storage is mounted and the folder is ready.
        ThreadTransaction = new Thread_ExpTransaction();

        // Start and end time
        m_Period_Start = Start;
        m_Period_End = End;

        // Checks if SD card can be present
        String SDStatus = Environment.getExternalStorageState();
        // Anything but a mounted state, read-only included, goes to the failure branch at the end.
        if (SDStatus.equals(Environment.MEDIA_MOUNTED))
        {
            SDCardPath = Environment.getExternalStorageDirectory().toString();

            // File name
            File files = new File(SDCardPath + FolderName);
            MyFilenameFilter filenameFilter = new MyFilenameFilter(FileName);
            // listFiles returns null when the folder is missing or cannot be read, which leads to
            // the .xml names below instead of .xls.
            File[] filenamearray = files.listFiles(filenameFilter);

            if (filenamearray != null) {
                int Index = 0;
                int Index1 = 0;
                int Index2 = 0;
                // For a name ending in "(2).xls", the text between the first '(' and the first ')'
                // is "2" and Index becomes 2; the plain name without brackets adds nothing.
                for (int i = 0, length = filenamearray.length; i < length; i++) {
                    String name = filenamearray[i].getName();
                    Index1 = name.indexOf('(');
                    if (Index1 > 0) {
                        Index2 = name.indexOf(')');
                        if (Index2 > 1) {
                            // Index keeps the highest number found between parentheses. Non-digit
                            // text between the parentheses throws NumberFormatException.
                            Index = Math.max(Index, Integer.parseInt(name.substring(Index1 + 1, Index2)));
                        }
                    }
                }
                // Any file of today's name is already there: the new one takes the next number.
                if (filenamearray.length > 0) {
                    // With the plain file and "(2)" present, both new names get "(3)"; with only
                    // the plain file, Index stays 0 and they get "(1)".
                    FilePath = SDCardPath + FolderName + "/" + FileName + "(" + (Index + 1) + ")" + ".xls";
                    FilePath2 = SDCardPath + FolderName + "/" + FileName2 + "(" + (Index + 1) + ")" + ".xls";
                } else {
                    FilePath = SDCardPath + FolderName + "/" + FileName + ".xls";
                    FilePath2 = SDCardPath + FolderName + "/" + FileName2 + ".xls";
                }
            } else {
                FilePath = SDCardPath + FolderName + "/" + FileName + ".xml";
                FilePath2 = SDCardPath + FolderName + "/" + FileName2 + ".xml";
            }

            // Directory exists?
            File dataDir = new File(SDCardPath + FolderName);
            if (dataDir == null) return  false;
            if(!dataDir.exists()) { // No, try to create the directory
                if(!dataDir.mkdirs()) {
                    // Error happened; getProgress then reports the end, so the caller stops waiting
                    m_Ratio = (float) 100.0;
                    m_Progress = m_ProgressTotal_Transaction = 1;
                    if (m_CallbackHandler != null && m_RunFunction != null) {
                        m_CallbackHandler.post(m_RunFunction);
                    }
                    return false;
                }
            }
            // Preparation of exports completed. Start their work
            if (m_bExportAnalysisData) {
                // The analysis pass later runs on a thread of its own.
                ThreadAnalysis = new Thread_ExpAnalysis();
                // Example: Start Y1105 and End (Y+1)0203 give initDate Y11, LMonth 11, CMonth 2
                // and 12 + (2 - 11) + 1 = 4 months, November to February.
                initDate = Start/100;
                int LYear = Start/10000;
                int CYear = End/10000;
                int LMonth = Start/100 - (LYear * 100);
                int CMonth = End/100 - (CYear * 100);
                m_PeriodIntervalCount = (CYear - LYear)*12 + (CMonth - LMonth) + 1;
                MonthName = new String[] {"", m_Context.getString(R.string.month1), m_Context.getString(R.string.month2), m_Context.getString(R.string.month3), m_Context.getString(R.string.month4), m_Context.getString(R.string.month5)
                        , m_Context.getString(R.string.month6), m_Context.getString(R.string.month7), m_Context.getString(R.string.month8), m_Context.getString(R.string.month9), m_Context.getString(R.string.month10)
                        , m_Context.getString(R.string.month11), m_Context.getString(R.string.month12)};

                // Capacities are only starting sizes; the maps grow as categories and items
                // appear.
                m_MapItemIndex = new HashMap<Long, Vector<ItemData>>(7);
                m_MapItemAmount = new HashMap<Long, ArrayData>(15);
            }
            ThreadTransaction.start();
        }
        else { // SD card is not found
            m_Ratio = (float) 100.0;
            m_Progress = m_ProgressTotal_Transaction = 1;
            if (m_CallbackHandler != null && m_RunFunction != null) {
                m_CallbackHandler.post(m_RunFunction);
            }
            return false;
        }
        return bSuccess;
    }

    // Thread for transaction data export
    private class Thread_ExpTransaction extends Thread
    {
        /**
         * Values of the current row. Counter counts rows handled and is compared with DataSize
         * after the loop to decide on deletion.
         */
        private long CategoryIndex = 0;
        private long ItemIndex = 0;
        private long PayAccount = 0;
        private float Expense = 0;
        private boolean m_bStop = false;
        private int Counter = 0;
        private int DataSize = 0;
        private int Intevalindex = 0;
        private OutputStreamWriter Writer = null;
        private FileOutputStream FOS = null;
        private int FlushCount;
        private char[] comma = { ',' };
        private int L_Year = 0;
        private int L_Month = 0;
        private int C_Year = 0;
        private int C_Month = 0;

        @Override
        public void run() {

            Cursor c = null;
            try {
                // First month of the range, the base from which each row's month slot is counted.
                if (m_bExportAnalysisData) {
                    L_Year = m_Period_Start / 10000;
                    L_Month = m_Period_Start / 100 - (L_Year * 100);
                }

                // Open database
                if (m_DbAdapter.open() != null) {

                    // Prepare raw data
                    c =
                            m_DbAdapter.fetchAllTransactionsFullData(0, m_Period_Start, m_Period_End);
                    // Checks if database is valid and not empty
                    if (c != null && c.moveToFirst() && c.getCount() > 0) {
                        m_Progress = (float) 0.0;
                        m_ProgressTotal_Transaction = DataSize = c.getCount();
                        FlushCount = 0;
                        m_file = new File(FilePath);

                        // Opening the stream truncates any file already at this path.
                        FOS = new FileOutputStream(m_file);
                        if (FOS == null) return;

                        // Text is encoded as UTF-8, which is also what XML assumes when the
                        // declaration names no encoding.
                        Writer = new OutputStreamWriter(FOS, "utf8");

                        String ConvertString = "";
                        Writer.write("<?xml version=\"1.0\"?>");
                        Writer.write("<transactionlist>");

                        // Stops early once terminate sets m_bStop; Counter then stays below
                        // DataSize.
                        while (!m_bStop && Counter < DataSize) {
                            Expense = c.getFloat(c.getColumnIndexOrThrow("Money"));
                            CategoryIndex = c.getLong(c.getColumnIndexOrThrow("CategoryIndex"));
                            ItemIndex = c.getLong(c.getColumnIndexOrThrow("ItemIndex"));
                            ItemName = c.getString(c.getColumnIndexOrThrow("Item"));
                            Date = c.getInt(c.getColumnIndexOrThrow("Date"));
                            PayAccountName = c.getString(c.getColumnIndexOrThrow("AccountName"));
                            Store = c.getString(c.getColumnIndexOrThrow("ShopName"));
                            Description = c.getString(c.getColumnIndexOrThrow("Description"));

                            Writer.write("<Transaction>");
                            // Element names are the localized column titles from the constructor,
                            // so tag names follow the device language.
                            Writer.write("<" + m_TransactionIndex[0] + ">");
                            Writer.write(String.valueOf(Date));
                            Writer.write("</" + m_TransactionIndex[0] + ">");

                            Writer.write("<" + m_TransactionIndex[1] + ">");
                            // The category column is an index into m_CategoryName, and the name,
                            // not the number, is written.
                            ConvertString = checkXmlSpecialChars(m_CategoryName[(int) CategoryIndex]);
                            Writer.write(ConvertString);
                            Writer.write("</" + m_TransactionIndex[1] + ">");

                            Writer.write("<" + m_TransactionIndex[2] + ">");
                            ConvertString = checkXmlSpecialChars(ItemName);
                            Writer.write(ConvertString);
                            Writer.write("</" + m_TransactionIndex[2] + ">");

                            Writer.write("<" + m_TransactionIndex[3] + ">");
                            Writer.write(String.valueOf(Expense));
                            Writer.write("</" + m_TransactionIndex[3] + ">");

                            Writer.write("<" + m_TransactionIndex[4] + ">");
                            Writer.write(checkXmlSpecialChars(PayAccountName));
                            Writer.write("</" + m_TransactionIndex[4] + ">");

                            Writer.write("<" + m_TransactionIndex[5] + ">");
                            // An empty shop or description is written as "#", so neither element
                            // is ever empty.
                            if (Store.length() == 0) Writer.write("#");
                            else {
                                ConvertString = checkXmlSpecialChars(Store);
                                Writer.write(ConvertString);
                            }
                            Writer.write("</" + m_TransactionIndex[5] + ">");

                            Writer.write("<" + m_TransactionIndex[6] + ">");
                            if (Description.length() == 0) Writer.write("#");
                            else {
                                ConvertString = checkXmlSpecialChars(Description);
                                Writer.write(ConvertString);
                            }
                            Writer.write("</" + m_TransactionIndex[6] + ">");

                            Writer.write("</Transaction>");
                            // Carriage return then line feed put each transaction record on a line
                            // of its own.
                            Writer.write(13);
                            Writer.write(10);
                            FlushCount++;
                            // After each flush the count restarts, so at most four records wait
                            // unflushed in the writer.
                            if (FlushCount == 5) {
                                FlushCount = 0;
                                Writer.flush();
                            }
                            // The cursor moves on here, but the analysis step below uses values
                            // already copied into fields.
                            c.moveToNext();
                            if (m_bExportAnalysisData) {
                                C_Year = Date / 10000;
                                C_Month = Date / 100 - (C_Year * 100);
                                // Month slot, counted from 1: with the range starting in November
                                // of year Y, a row dated February of Y+1 gives 12 + (2 - 11) + 1 =
                                // 4 and lands in Data[3].
                                Intevalindex = (C_Year - L_Year) * 12 + (C_Month - L_Month) + 1;
                                // Add data of ItemData
                                if (!m_MapItemAmount.containsKey(ItemIndex)) {
                                    m_MapItemAmount.put(ItemIndex, new ArrayData(m_PeriodIntervalCount));
                                    m_MapItemAmount.get(ItemIndex).Data[Intevalindex - 1] = Expense;
                                    ItemData tempItemData = new ItemData(ItemIndex, ItemName);
                                    if (m_MapItemIndex.containsKey(CategoryIndex)) {
                                        m_MapItemIndex.get(CategoryIndex).add(tempItemData);
                                    } else {
                                        m_MapItemIndex.put(CategoryIndex, new Vector<ItemData>());
                                        m_MapItemIndex.get(CategoryIndex).add(tempItemData);
                                    }
                                    m_ProgressTotal_Analysis++;
                                } else {
                                    m_MapItemAmount.get(ItemIndex).Data[Intevalindex - 1] += Expense;
                                }
                            }
                            m_Progress++;
                            // With a handler set, each record waits 20 ms before posting, so the
                            // thread spends at least 20 ms per row and the caller gets one post
                            // per record.
                            if (m_CallbackHandler != null) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                m_CallbackHandler.post(m_RunFunction);
                            }
                            Counter++;
                        }
                        c.close();
                        Writer.write("</transactionlist>");
                        Writer.flush();
                        Writer.close();
                        FOS.close();
                        m_file = null;    // Assign NULL to m_file
                    } else {
                        // No valid data
                        if (c != null) c.close();
                        // Progress 1 over a total of 0 + 1 makes getProgress read 1 at once when
                        // the range has no rows.
                        m_Progress = (float)1;
                        m_ProgressTotal_Analysis = (float)0;
                        m_ProgressTotal_Transaction = (float)1;
                        m_CallbackHandler.post(m_RunFunction);
                    }

                    // Removes every row of the period once the export has run to its end, also
                    // when no rows were found; a cancelled export keeps them.
                    if (m_bDeleteAfterExported && Counter == DataSize) {
                        m_DbAdapter.deleteMassTransaction(m_Period_Start, m_Period_End);
                    }
                    m_DbAdapter.close();
                } else {
                    // No valid data
                    m_Progress = (float)1;
                    m_ProgressTotal_Analysis = (float)0;
                    m_ProgressTotal_Transaction = (float)1;
                    m_CallbackHandler.post(m_RunFunction);
                }
                if (m_bExportAnalysisData) {
                    // The analysis pass runs on its own thread, off the caller's Looper. The maps
                    // are complete by this point.
                    ThreadAnalysis.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write closes what it opened, deletes nothing and ends the progress, so
                // the caller stops waiting.
                if (c != null) c.close();
                try {
                    if (FOS != null) FOS.close();
                } catch (IOException e1) {
                }
                m_DbAdapter.close();
                m_Progress = m_ProgressTotal_Transaction = 1;
                m_ProgressTotal_Analysis = 0;
                if (m_CallbackHandler != null) m_CallbackHandler.post(m_RunFunction);
            }
        }
        public void terminate()
        {
            m_bStop = true;
        }
    }

    // Thread for analysis data export
    private class Thread_ExpAnalysis extends  Thread
    {
        private boolean m_bStop = false;
        private OutputStreamWriter Writer = null;
        private FileOutputStream FOS = null;
        private float Total = 0;
        @Override
        public void run()
        {
            // Runs only after the transaction pass has filled both maps, since that thread starts
            // this one.
            m_file2 = new File(FilePath2);
            if (m_file2 == null) return;
            try {
                FOS = new FileOutputStream(m_file2);
                if (FOS == null) return;
                // No charset is named, so the platform default encoding applies here, unlike the
                // transaction file.
                Writer = new OutputStreamWriter(FOS);
                // Categories come in HashMap order, which need not follow their numbers; within a
                // category, items keep the order in which they were first met.
                Collection<Vector<ItemData>> col = m_MapItemIndex.values();
                Iterator it = col.iterator();
                ItemData Itemdata;
                ArrayData ItemValue;
                Writer.write("<?xml version=\"1.0\"?>");
                Writer.write("<AnalysisData>");
                String ConvertString = "";
                // m_bStop is checked only between categories, so terminate lets the current
                // category finish; the closing tag is still written and the file closed.
                while (it.hasNext() && !m_bStop) {
                    Vector<ItemData> v = (Vector<ItemData>) it.next();
                    Iterator<ItemData> itItemData = (Iterator<ItemData>) v.iterator();
                    while (itItemData.hasNext()) {
                        Itemdata = itItemData.next();
                        ItemValue = m_MapItemAmount.get(Itemdata.ItemIndex);
                        Writer.write("<Record>");
                        Writer.write("<Item>");
                        ConvertString = checkXmlSpecialChars(Itemdata.ItemName);
                        Writer.write(ConvertString);
                        Writer.write("</Item>");
                        if (ItemValue != null) {
                            // One element per month: with initDate Y11 and four slots, the tags
                            // are the localized names of November and December followed by _Y,
                            // then January and February followed by _(Y+1).
                            int TempDate = initDate;
                            int tempYear = 0;
                            int tempMonth = 0;
                            for (int i = 0; i < ItemValue.ArraySize; i++) {
                                tempYear = TempDate / 100;
                                tempMonth = TempDate - (tempYear * 100);
                                Writer.write("<" + MonthName[tempMonth] + "_" + String.valueOf(tempYear) + ">");
                                Writer.write(String.valueOf(ItemValue.Data[i]));
                                Writer.write("</" + MonthName[tempMonth] + "_" + String.valueOf(tempYear) + ">");
                                TempDate = getNextDate(TempDate);
                            }
                        } else {
                            // The record is still written and counted, so the records written
                            // match the analysis total.
                            Log.v("XXXXX", "Cannot find ItemAmount data");
                        }
                        Writer.write("</Record>");
                        Writer.write(13);
                        Writer.write(10);
                        // m_Progress continues from the transaction rows, heading toward the sum
                        // of both totals.
                        m_Progress++;
                        if (m_CallbackHandler != null) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            m_CallbackHandler.post(m_RunFunction);
                        }
                    }
                }
                Writer.write("</AnalysisData>");
                Writer.flush();
                Writer.close();
                FOS.close();
                m_file2 = null;
            } catch (IOException e) {
                // A failed write closes the file and ends the progress, so the caller stops waiting.
                try {
                    if (FOS != null) FOS.close();
                } catch (IOException e1) {
                }
                // Setting progress to the sum of both totals makes getProgress read 1 after a
                // failed write.
                m_Progress = m_ProgressTotal_Analysis + m_ProgressTotal_Transaction;
                if (m_CallbackHandler != null) m_CallbackHandler.post(m_RunFunction);
            }
        }

        public void terminate()
        {
            m_bStop = true;
        }
    }

    // Set the handler and the callback function posted to it from the export threads
    public void setCallbackHandler(Handler CallbackHandler, Runnable Run)
    {
        if( CallbackHandler != null ){
            m_CallbackHandler = CallbackHandler;
            m_RunFunction = Run;
        }
    }

    /**
     * Input must not be null, since contains is called on it. Example: a<b & "c" becomes a&lt;b
     * &amp; &quot;c&quot;.
     */
    private String checkXmlSpecialChars(String Input)
    {
        String srtConvert = Input;

        // Every kind is converted, & first so the other escapes are not escaped again.
        if (srtConvert.contains("&"))     //  &   &amp;
            srtConvert = srtConvert.replace("&", "&amp;");
        if (srtConvert.contains(">"))     //  >   &gt;
            srtConvert = srtConvert.replace(">", "&gt;");
        if (srtConvert.contains("<"))     //  <   &lt;
            srtConvert = srtConvert.replace("<", "&lt;");
        if (srtConvert.contains("\""))    //  "   &quot;
            srtConvert = srtConvert.replace("\"", "&quot;");
        if (srtConvert.contains("'"))     //  '   &apos;
            srtConvert = srtConvert.replace("'", "&apos;");
        return srtConvert;
    }

    /**
     * Takes a yyyymm value and returns the month after it: Y05 becomes Y06, and Y12 rolls over to
     * (Y+1)01.
     */
    private int getNextDate(int Date)
    {
        int tempYear = Date/100;
        int tempMonth = Date - (tempYear*100);
        if(tempMonth == 12)
        {
            tempYear = tempYear + 1;
            tempMonth = 1;
        }
        else
        {
            tempMonth++;
        }
        return ((tempYear * 100) + tempMonth);
    }

    // Terminate export operation
    public void terminate()
    {
        if (ThreadTransaction != null) {
            ThreadTransaction.terminate();
        }
        if (ThreadAnalysis != null) {
            ThreadAnalysis.terminate();
        }
    }

    /**
     * Returns a fraction from 0 to 1, rebuilt on each call. With analysis on, 40 rows and 10
     * distinct items give a total of 50: after the transaction pass 40/50 = 0.8, after the
     * analysis pass 1.0. A zero total returns 0.
     */
    public float getProgress()
    {
        m_Ratio = 0;
        if(m_bExportAnalysisData) {
            if((m_ProgressTotal_Analysis + m_ProgressTotal_Transaction) > 0)
                m_Ratio = m_Progress/(m_ProgressTotal_Analysis + m_ProgressTotal_Transaction);
        }
        else{
            if(m_ProgressTotal_Transaction != 0)
                m_Ratio = m_Progress/m_ProgressTotal_Transaction;
        }
        return m_Ratio;
    }
}

/*
 * Adapter that shows a list of stTransactionData as list rows in reverse order, so the last
 * element is the top row. Each row gets an icon chosen by category index, the item name, the int
 * date rendered as year/month/day, and the amount with a currency prefix. The list is held by
 * reference, and m_ArraySize caches its size for the reverse mapping. That cache is refreshed only
 * in the constructors, setListData and notifyDataSetChanged, so a change to the list reaches the
 * row mapping through one of those calls.
 */
package app.bratenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bratenor.DataDefine.stTransactionData;

import java.text.NumberFormat;
import java.util.ArrayList;

public class dxIconAdapter extends BaseAdapter{
    
    private ArrayList<Integer> m_IDList;
    private ArrayList<Integer> m_CategoryList;
    private ArrayList<Integer> m_ItemList;
    private ArrayList<Integer> m_DateList;
    private ArrayList<Integer> m_MoneyList;
    private Context m_ctx;
    private LayoutInflater m_LInflater;
    private ArrayList<stTransactionData> m_TransactionDataList;
    /**
     * Row p maps to element m_ArraySize-1-p; with 5 elements, row 0 is index 4 and row 4 is index
     * 0.
     */
    private int m_ArraySize = 0;
    /**
     * Money formatter for the default locale with at most two fraction digits and none forced, so
     * 12.0 shows "12" and 1234.5 shows "1,234.5" in a US-style locale.
     */
    private NumberFormat nf;

    /**
     * Starts with an empty list of its own, so m_ArraySize stays 0 until setListData or
     * notifyDataSetChanged supplies data.
     */
    public dxIconAdapter(Context ctx){
        m_ctx = ctx;
        m_LInflater = LayoutInflater.from(ctx);
        m_TransactionDataList = new ArrayList<stTransactionData>();
        
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);  
        nf.setMinimumFractionDigits(0);
    }

    
    /**
     * The given list is kept, not copied, and m_ArraySize is taken from its size now and again at
     * each notifyDataSetChanged; rows map through that stored size.
     */
    public dxIconAdapter(Context ctx,ArrayList<stTransactionData> DataList){
        m_ctx = ctx;
        m_LInflater = LayoutInflater.from(ctx);
        m_TransactionDataList = DataList;
        m_ArraySize = m_TransactionDataList.size();
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(0);
    }
    
    /**
     * The previously held list is emptied first, which also empties it for any caller still
     * holding it, unless it is the list given again. A null DataList throws at size().
     */
    public void setListData(ArrayList<stTransactionData> DataList){
        if (m_TransactionDataList != DataList)
            m_TransactionDataList.clear();
        m_TransactionDataList = DataList;
        m_ArraySize = m_TransactionDataList.size();
        
    }
    
    /** Rows map through the size the list has when the caller reports a change. */
    @Override
    public void notifyDataSetChanged() {
        m_ArraySize = m_TransactionDataList.size();
        super.notifyDataSetChanged();
    }
    
    /**
     * Counts the live list, while row lookups go through the cached m_ArraySize.
     */
    public int getCount() {
        return m_TransactionDataList.size();
    }
    
    public Object getItem(int position) {
        // The data object shown at this row.
        return m_TransactionDataList.get(m_ArraySize-1 - position);
    }
    /**
     * The ID of the same reversed element that getItem returns, widened to long.
     */
    public long getItemId(int position) {
        return m_TransactionDataList.get(m_ArraySize-1 - position).ID;
    }
    /**
     * A row layout is inflated only when no recycled view is passed in, and its four child views
     * are stored in a Holder tag. A recycled view reuses that tag, so the fresh Holder created
     * above is dropped on that path.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        
        
        if(convertView == null){
            convertView = m_LInflater.inflate(R.layout.row_list, null);
            holder.Icon = (ImageView) convertView.findViewById(R.id.row_icon);
            holder.ItemName = (TextView) convertView.findViewById(R.id.row_item);
            holder.Date = (TextView) convertView.findViewById(R.id.row_date);
            holder.Money = (TextView) convertView.findViewById(R.id.row_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
       

        // Pick the icon by category index
        int nCategory = m_TransactionDataList.get(m_ArraySize-1-position).CategoryIndex;
        // Compares the element's category against the DbAdapter category constants in turn, and
        // the first match picks the drawable.
        if (nCategory == DbAdapter.Category_FOOD){
            holder.Icon.setImageResource(R.drawable.micon_food);
        }else if (nCategory == DbAdapter.Category_CLOSE){
            holder.Icon.setImageResource(R.drawable.micon_clothing);
        }else if (nCategory == DbAdapter.Category_HOUSE){
            holder.Icon.setImageResource(R.drawable.micon_housing);
        }else if (nCategory == DbAdapter.Category_TRANS){
            holder.Icon.setImageResource(R.drawable.micon_transport);
        }else if (nCategory == DbAdapter.Category_EDUCATION){
            holder.Icon.setImageResource(R.drawable.micon_education);
        }else if (nCategory == DbAdapter.Category_FUN){
            holder.Icon.setImageResource(R.drawable.micon_entertainment);
        }else if (nCategory == DbAdapter.Category_MEDICAL){
            holder.Icon.setImageResource(R.drawable.micon_medical);
        }else if (nCategory == DbAdapter.Category_INSURANCE){
            holder.Icon.setImageResource(R.drawable.micon_insurance);
        }else if (nCategory == DbAdapter.Category_INVESTMENT){
            holder.Icon.setImageResource(R.drawable.micon_investment);
        }else if (nCategory == DbAdapter.Category_DEPOSIT){
            holder.Icon.setImageResource(R.drawable.micon_deposit);
        }else if (nCategory == DbAdapter.Category_DEBT){
            holder.Icon.setImageResource(R.drawable.micon_debt);
        }else if (nCategory == DbAdapter.Category_OTHERS){
            holder.Icon.setImageResource(R.drawable.micon_others);
        }else if (nCategory == DbAdapter.Category_INCOME){
            holder.Icon.setImageResource(R.drawable.micon_income);
        }
        
        holder.ItemName.setText(m_TransactionDataList.get(m_ArraySize-1-position).Item);

        // Only an eight-character value is split 4/2/2 into year, month and day; any other length,
        // such as the default Date 0 (the string "0"), shows "0000/00/00".
        String strDate = String.valueOf(m_TransactionDataList.get(m_ArraySize-1-position).Date);
        String year = "0000";
        String month = "00";
        String day = "00";
        if (strDate.length() == 8){
            year = strDate.substring(0,4);
            month = strDate.substring(4,6);
            day = strDate.substring(6,8);
        }
        holder.Date.setText(year + "/" + month + "/" + day);
        // Prefixes the formatted amount with the Currency string resource and a space.
        holder.Money.setText(m_ctx.getString(R.string.Currency) + " " + nf.format(m_TransactionDataList.get(m_ArraySize-1-position).Money));
        
        return convertView;
    }
    
    /**
     * Static nested class, so it holds no reference to the adapter, only the four views of one
     * row.
     */
    static class Holder {
     ImageView Icon;
     TextView ItemName;
     TextView Date;
     TextView Money;
    }
}

/*
 * Mutable record of one budget entry: a name, category and item index, a period index and period,
 * the budgeted and already expensed amounts, and period begin and end as ints. Both constructors
 * fill every field, and the no-arg one zeroes them just as the initializers do.
 */
package app.bratenor.DataDefine;

public class stBudgetData {
    public long ID = 0;              /*!< Primary key identifier */
    public String Name = "";         /*!< Budget name */
    public int Category = 0;         /*!< Budget category    */
    public int ItemIndex = 0;        /*!< Budget item index     */
    public int PeriodIndex = 0;      /*!< Period index */
    public int Period = 0;           /*!< Period */
    public float Budget = 0.0f;      /*!< Budget  */
    public float Expensed = 0.0f;    /*!< Already Expensed  */
    public int   PeriodBegin = 0;    /*!< Period Begin  */
    public int   PeriodEnd = 0;      /*!< Period End  */
    
    public stBudgetData(){
        ID = 0;
        Name = "";
        Category = 0;
        ItemIndex = 0;
        PeriodIndex = 0;
        Period = 0;
        Budget = 0.f;
        Expensed = 0.f;
        PeriodBegin = 0;
        PeriodEnd = 0;
    }
    
    /**
     * Arguments are stored in field order; item goes to ItemIndex and periodindex to PeriodIndex.
     */
    public stBudgetData(long id,String name,int category,int item,int periodindex,int period,float budget,float expensed,int periodBegin,int periodEnd){
        ID = id;
        Name = name;
        Category = category;
        ItemIndex = item;
        PeriodIndex = periodindex;
        Period = period;
        Budget = budget;
        Expensed = expensed;
        PeriodBegin = periodBegin;
        PeriodEnd = periodEnd;
    }
}

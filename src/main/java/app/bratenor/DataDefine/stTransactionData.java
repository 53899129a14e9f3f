/*
 * Plain transaction record with public defaulted fields and only the implicit constructor, so
 * callers set fields directly; dxIconAdapter reads Date as an eight-digit int.
 */
package app.bratenor.DataDefine;

public class stTransactionData{
    public int ID = 0;
    public float Money = 0.0f;
    public int CategoryIndex = 1;
    public long ItemIndex = 1;
    public String Item = "";
    public int Date = 0;
    public long PayAccount = 0;
    public String AccountName = "";
    public String ShopName = "";
    public String Description = "";
    public String GPS = "";
    public float Rating = 0.0f;
}

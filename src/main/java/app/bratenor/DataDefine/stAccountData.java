/*
 * Mutable record of one account with public fields; the no-arg constructor repeats the field
 * defaults (Type 5, empty Name, zero Budget, bEnable 0), and the other sets every field from its
 * arguments.
 */
package app.bratenor.DataDefine;

public class stAccountData{
    
    public long _id = 0;
    public int Type = 5;
    public String Name = "";
    public float Budget = 0.0f;
    public int bEnable = 0;
    
    public stAccountData(){
        _id = (long)0;
        Type = 5;
        Name = "";
        Budget = 0.0f;
        bEnable = 0;
    }
    
    public stAccountData(long id,int type,String name,float budget,int enable){
        _id = id;
        Type = type;
        Name = name;
        Budget = budget;
        bEnable = enable;
    }
}

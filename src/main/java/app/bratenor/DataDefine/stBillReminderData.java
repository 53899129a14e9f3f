package app.bratenor.DataDefine;

import java.util.Calendar;

public class stBillReminderData{
   public long  id;         /*!< Primary key identifier */
   public int Repeat;       /*!< Repeat mode */
   public float Money ;       /*!< Money */
   public int AlarmTime ;   /*!< Alarm Time */
   public int DueDate ;     /*!< Due Date */
   public String Name ;     /*!< Bill name */
   public  int AlarmOnOff ; /*!< Alarm On/Off Mode */

   public stBillReminderData(){
      Calendar nToday = Calendar.getInstance();

      id = 0;
      Repeat = 0;
      Money = 0.f;
      AlarmTime = 1200;
      // Calendar.MONTH counts from 0, hence the +1; year*10000 + month*100 + day packs today as
      // yyyymmdd digits.
      DueDate  = nToday.get(Calendar.YEAR)*10000+(nToday.get(Calendar.MONTH)+1)*100+nToday.get(Calendar.DAY_OF_MONTH);
      Name = "";
      AlarmOnOff = 1;
   } 
}

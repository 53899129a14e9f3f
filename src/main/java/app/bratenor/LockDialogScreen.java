/*
 * A modal four-digit keypad dialog that compares the typed code with a code stored in the app's
 * settings preferences. Either constructor inflates the layout, loads the stored code, routes all
 * twelve keypad buttons to this one touch listener and collects the four digit display slots.
 * onTouch swaps each button between its pressed and released image. When a finger is released
 * inside a button, it appends a digit through pushNumber, clears the entry or removes the last
 * digit. When four digits are entered, pushNumber either marks the lock as opened and dismisses
 * the dialog, or shows an error hint and empties the entry. After dismissal, callers read
 * LockOpened to learn the result.
 */
package app.bratenor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class LockDialogScreen extends Dialog implements View.OnTouchListener
{
    private Button      m_Btn0          = null;
    private Button      m_Btn1          = null;
    private Button      m_Btn2          = null;
    private Button      m_Btn3          = null;
    private Button      m_Btn4          = null;
    private Button      m_Btn5          = null;
    private Button      m_Btn6          = null;
    private Button      m_Btn7          = null;
    private Button      m_Btn8          = null;
    private Button      m_Btn9          = null;
    private Button      m_BtnClear      = null;
    private Button      m_BtnBackspace  = null;

    private TextView    m_Number1   = null;
    private TextView    m_Number2   = null;
    private TextView    m_Number3   = null;
    private TextView    m_Number4   = null;
    /**
     * Display slots for the digits; slot i shows character i of m_Buffer.
     */
    private TextView    m_Number[]  = new TextView[4];
    private TextView    m_Hint      = null;
    /**
     * Digits typed so far, from zero to four characters. Its length is the index of the next empty
     * slot.
     */
    private String      m_Buffer    = "";
    /**
     * Code to match, read from preferences in both constructors. It is compared once four digits
     * have been entered.
     */
    private String      m_Lock      = "";

    /**
     * Set only on a match and never cleared, so once true it stays true for this dialog instance.
     */
    private boolean     m_bLockOpened = false;

    // ------------------------------------------------------------------------------ //
    //  - Init
    // ------------------------------------------------------------------------------ //    
    public LockDialogScreen(Context context)
    {
        // Sets up the keypad and display, and reads the stored code as the themed constructor does.
        super(context);

        // requestFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException. The title bar is dropped so only the keypad layout shows.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lockdialogscreen);

        // The stored code is read once here, so changing it later does not affect an already built
        // dialog.
        SharedPreferences SP_Setting = context.getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
        if (SP_Setting != null)
        {
            m_Lock = SP_Setting.getString(AccessLockScreen.SP_ACCESSLOCK, "");
        }

        // These ids must exist in the lockdialogscreen layout, or the setOnTouchListener calls
        // below fail on a null button.
        m_Btn0          = (Button) findViewById(R.id.Button0);
        m_Btn1          = (Button) findViewById(R.id.Button1);
        m_Btn2          = (Button) findViewById(R.id.Button2);
        m_Btn3          = (Button) findViewById(R.id.Button3);
        m_Btn4          = (Button) findViewById(R.id.Button4);
        m_Btn5          = (Button) findViewById(R.id.Button5);
        m_Btn6          = (Button) findViewById(R.id.Button6);
        m_Btn7          = (Button) findViewById(R.id.Button7);
        m_Btn8          = (Button) findViewById(R.id.Button8);
        m_Btn9          = (Button) findViewById(R.id.Button9);
        m_BtnClear      = (Button) findViewById(R.id.ButtonClear);
        m_BtnBackspace  = (Button) findViewById(R.id.ButtonBackspace);

        // Every button reports to the same onTouch, which tells them apart by view id.
        m_Btn0.setOnTouchListener(this);
        m_Btn1.setOnTouchListener(this);
        m_Btn2.setOnTouchListener(this);
        m_Btn3.setOnTouchListener(this);
        m_Btn4.setOnTouchListener(this);
        m_Btn5.setOnTouchListener(this);
        m_Btn6.setOnTouchListener(this);
        m_Btn7.setOnTouchListener(this);
        m_Btn8.setOnTouchListener(this);
        m_Btn9.setOnTouchListener(this);
        m_BtnClear.setOnTouchListener(this);
        m_BtnBackspace.setOnTouchListener(this);

        m_Hint      = (TextView) findViewById(R.id.Lock_Hint);
        // The slots must be in left-to-right display order, because pushNumber and backspace
        // address them by index.
        m_Number[0] = (TextView) findViewById(R.id.Lock_Number1);
        m_Number[1] = (TextView) findViewById(R.id.Lock_Number2);
        m_Number[2] = (TextView) findViewById(R.id.Lock_Number3);
        m_Number[3] = (TextView) findViewById(R.id.Lock_Number4);
    }

    /**
     * Same setup as the one-argument constructor, plus a theme. Any change to the setup has to be
     * made in both constructors.
     */
    public LockDialogScreen(Context context, int theme)
    {
        super(context, theme);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lockdialogscreen);

        SharedPreferences SP_Setting = context.getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
        if (SP_Setting != null)
        {
            m_Lock = SP_Setting.getString(AccessLockScreen.SP_ACCESSLOCK, "");
        }

        m_Btn0          = (Button) findViewById(R.id.Button0);
        m_Btn1          = (Button) findViewById(R.id.Button1);
        m_Btn2          = (Button) findViewById(R.id.Button2);
        m_Btn3          = (Button) findViewById(R.id.Button3);
        m_Btn4          = (Button) findViewById(R.id.Button4);
        m_Btn5          = (Button) findViewById(R.id.Button5);
        m_Btn6          = (Button) findViewById(R.id.Button6);
        m_Btn7          = (Button) findViewById(R.id.Button7);
        m_Btn8          = (Button) findViewById(R.id.Button8);
        m_Btn9          = (Button) findViewById(R.id.Button9);
        m_BtnClear      = (Button) findViewById(R.id.ButtonClear);
        m_BtnBackspace  = (Button) findViewById(R.id.ButtonBackspace);

        m_Btn0.setOnTouchListener(this);
        m_Btn1.setOnTouchListener(this);
        m_Btn2.setOnTouchListener(this);
        m_Btn3.setOnTouchListener(this);
        m_Btn4.setOnTouchListener(this);
        m_Btn5.setOnTouchListener(this);
        m_Btn6.setOnTouchListener(this);
        m_Btn7.setOnTouchListener(this);
        m_Btn8.setOnTouchListener(this);
        m_Btn9.setOnTouchListener(this);
        m_BtnClear.setOnTouchListener(this);
        m_BtnBackspace.setOnTouchListener(this);

        m_Hint      = (TextView) findViewById(R.id.Lock_Hint);
        m_Number[0] = (TextView) findViewById(R.id.Lock_Number1);
        m_Number[1] = (TextView) findViewById(R.id.Lock_Number2);
        m_Number[2] = (TextView) findViewById(R.id.Lock_Number3);
        m_Number[3] = (TextView) findViewById(R.id.Lock_Number4);
    }

    // ------------------------------------------------------------------------------ //
    //  - Touch Event  
    // ------------------------------------------------------------------------------ //
    public boolean onTouch(View v, MotionEvent e)
    {
        // DOWN only shows the pressed image. Input is taken on UP, so a press that is dragged off
        // the button and released outside enters nothing.
        if (e.getAction()==MotionEvent.ACTION_DOWN)
        {
            switch (v.getId())
            {
                // Each case sets the pressed image belonging to that button; a button's id must
                // match the image set in its case.
                case R.id.Button0:
                {
                    m_Btn0.setBackgroundResource(R.drawable.lock_0_on);
                    break;
                }case R.id.Button1:
                {
                    m_Btn1.setBackgroundResource(R.drawable.lock_1_on);
                    break;
                }case R.id.Button2:
                {
                    m_Btn2.setBackgroundResource(R.drawable.lock_2_on);
                    break;
                }case R.id.Button3:
                {
                    m_Btn3.setBackgroundResource(R.drawable.lock_3_on);
                    break;
                }case R.id.Button4:
                {
                    m_Btn4.setBackgroundResource(R.drawable.lock_4_on);
                    break;
                }case R.id.Button5:
                {
                    m_Btn5.setBackgroundResource(R.drawable.lock_5_on);
                    break;
                }case R.id.Button6:
                {
                    m_Btn6.setBackgroundResource(R.drawable.lock_6_on);
                    break;
                }case R.id.Button7:
                {
                    m_Btn7.setBackgroundResource(R.drawable.lock_7_on);
                    break;
                }case R.id.Button8:
                {
                    m_Btn8.setBackgroundResource(R.drawable.lock_8_on);
                    break;
                }case R.id.Button9:
                {
                    m_Btn9.setBackgroundResource(R.drawable.lock_9_on);
                    break;
                }case R.id.ButtonClear:
                {
                    m_BtnClear.setBackgroundResource(R.drawable.lock_clear_on);
                    break;
                }case R.id.ButtonBackspace:
                {
                    m_BtnBackspace.setBackgroundResource(R.drawable.lock_backspace_on);
                    break;
                }default:
                break;
            }
        }else if (e.getAction()==MotionEvent.ACTION_UP)
        {
            // On UP, each button's released image is restored whether or not the release counts as
            // a hit, so no button stays drawn as pressed.
            switch (v.getId())
            {
                case R.id.Button0:
                {
                    m_Btn0.setBackgroundResource(R.drawable.lock_0_off);
                    // The hit test uses the event coordinates relative to the touched button, so
                    // only a release inside that button's bounds enters the digit.
                    if (isHit(m_Btn0,e)==true)
                    {
                        pushNumber(0);
                    }
                    break;
                }case R.id.Button1:
                {
                    m_Btn1.setBackgroundResource(R.drawable.lock_1_off);
                    if (isHit(m_Btn1,e)==true)
                    {
                        pushNumber(1);
                    }
                    break;
                }case R.id.Button2:
                {
                    m_Btn2.setBackgroundResource(R.drawable.lock_2_off);
                    if (isHit(m_Btn2,e)==true)
                    {
                        pushNumber(2);
                    }
                    break;
                }case R.id.Button3:
                {
                    m_Btn3.setBackgroundResource(R.drawable.lock_3_off);
                    if (isHit(m_Btn3,e)==true)
                    {
                        pushNumber(3);
                    }
                    break;
                }case R.id.Button4:
                {
                    m_Btn4.setBackgroundResource(R.drawable.lock_4_off);
                    if (isHit(m_Btn4,e)==true)
                    {
                        pushNumber(4);
                    }
                    break;
                }case R.id.Button5:
                {
                    m_Btn5.setBackgroundResource(R.drawable.lock_5_off);
                    if (isHit(m_Btn5,e)==true)
                    {
                        pushNumber(5);
                    }
                    break;
                }case R.id.Button6:
                {
                    m_Btn6.setBackgroundResource(R.drawable.lock_6_off);
                    if (isHit(m_Btn6,e)==true)
                    {
                        pushNumber(6);
                    }
                    break;
                }case R.id.Button7:
                {
                    m_Btn7.setBackgroundResource(R.drawable.lock_7_off);
                    if (isHit(m_Btn7,e)==true)
                    {
                        pushNumber(7);
                    }
                    break;
                }case R.id.Button8:
                {
                    m_Btn8.setBackgroundResource(R.drawable.lock_8_off);
                    if (isHit(m_Btn8,e)==true)
                    {
                        pushNumber(8);
                    }
                    break;
                }case R.id.Button9:
                {
                    m_Btn9.setBackgroundResource(R.drawable.lock_9_off);
                    if (isHit(m_Btn9,e)==true)
                    {
                        pushNumber(9);
                    }
                    break;
                }case R.id.ButtonClear:
                {
                    m_BtnClear.setBackgroundResource(R.drawable.lock_clear_off);
                    if (isHit(m_BtnClear,e))
                    {
                        // Clear empties the buffer and all four slots but does not change the
                        // hint.
                        m_Buffer = "";
                        m_Number[0].setText("");
                        m_Number[1].setText("");
                        m_Number[2].setText("");
                        m_Number[3].setText("");
                    }
                    break;
                }case R.id.ButtonBackspace:
                {
                    m_BtnBackspace.setBackgroundResource(R.drawable.lock_backspace_off);
                    if (isHit(m_BtnBackspace,e))
                    {
                        // Backspace on an empty buffer does nothing. Otherwise it blanks the last
                        // filled slot and then shortens the buffer. With "473", slot 2 is blanked
                        // and the buffer becomes "47".
                        if (m_Buffer.length()>0)
                        {
                            m_Number[m_Buffer.length()-1].setText("");
                            m_Buffer = m_Buffer.substring(0, m_Buffer.length()-1);
                        }
                    }
                    break;
                }default:
                break;
            }
        }
        // Every event is consumed, so each button keeps receiving its gesture through to UP.
        return true;
    }

    // ------------------------------------------------------------------------------ //
    //  - Query Lock is Opend
    // ------------------------------------------------------------------------------ //
    public boolean LockOpened()
    {
        // True only after a correct code dismissed the dialog.
        return m_bLockOpened;
    }

    // ------------------------------------------------------------------------------ //
    //  - Push Number
    // ------------------------------------------------------------------------------ //
    private void pushNumber(int Number)
    {
        String strNumber = String.valueOf(Number);

        // A digit is accepted only while the buffer is not full. A full buffer is accepted or
        // reset in the same call, so in practice it holds at most four characters.
        if (m_Buffer.length()!=4)
        {
            m_Buffer = m_Buffer + strNumber;
            // Every slot up to the buffer's length is rewritten from the buffer, not just the
            // newest one. For "47", slot 0 shows 4 and slot 1 shows 7.
            for(int i=0;i<m_Buffer.length();i++)
            {
                m_Number[i].setText(m_Buffer.subSequence(i,i+1));
            }

            if (m_Buffer.length()==4)
            {
                // The entry is checked only at exactly four characters. Since it holds only
                // digits, the stored code must be those same four digits to match.
                if (m_Lock.equalsIgnoreCase(m_Buffer)==true)
                {
                    m_bLockOpened = true;
                    // Closes the dialog after the flag is set, so a dismiss listener that reads
                    // LockOpened sees true.
                    dismiss();
                }
                else
                {
                    // The hint turns red and shows the error text while the entry is reset for
                    // another try.
                    m_Hint.setTextColor(Color.RED);
                    m_Hint.setText(R.string.OpeningLockError);

                    // The reset makes the next digit land in slot 0 again.
                    m_Buffer    = "";
                    m_Number[0].setText("");
                    m_Number[1].setText("");
                    m_Number[2].setText("");
                    m_Number[3].setText("");
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------- //
    //  - Hittest MotionEvent in View
    // ---------------------------------------------------------------------------------------------------- //
    private boolean isHit(View v, MotionEvent e)
    {
        // Coordinates are relative to v, and the bounds are strict: on an 80-pixel-wide button, x
        // of 0 or 80 counts as outside, so releasing at or beyond the edge enters nothing.
        boolean bRet = false;

        float x = e.getX();
        float y = e.getY();

        if (x>0 && x<v.getWidth() && y>0 && y<v.getHeight())
            bRet = true;

        return bRet;
    }
}

/*
 * Lets the user set, confirm or remove a four-digit access lock, stored as a string under
 * SP_ACCESSLOCK in the MainScreen.SETTING_PREF preferences. The keypad buttons go through onTouch
 * to onBtnNumberTouch. That method appends digits to m_AccessLock and mirrors each one in a
 * four-slot EditText row addressed by m_Index. The Save button goes to onBtnSaveTouch, which steps
 * through m_Stage. Stage 0 takes the first entry, stage 1 compares a confirmation and saves on a
 * match, and stage 2 gives one more try after a mismatch. An empty entry at stage 0 instead offers
 * to disable the lock through a dialog.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AccessLockScreen extends Activity implements View.OnTouchListener
{
	public static final String SP_ACCESSLOCK = "SP_AccessLock";

	private Button m_BtnSave;
	private SharedPreferences SP_Setting;
	private Context m_Cxt = null;
	private Button m_Btn1;
	private Button m_Btn2;
	private Button m_Btn3;
	private Button m_Btn4;
	private Button m_Btn5;
	private Button m_Btn6;
	private Button m_Btn7;
	private Button m_Btn8;
	private Button m_Btn9;
	private Button m_Btn0;
	private Button m_BtnDelete;
	private Button m_BtnClear;
	private Button m_BtnBack;
	/**
	 * Digits entered so far, 0 to 4 characters. Its length is kept equal to m_Index by the keypad,
	 * delete, clear and stage-reset paths.
	 */
	private String m_AccessLock = "";
	private String m_OdlPassword = "";
	/**
	 * One box per digit. m_Index is the next box to fill, so it also counts the filled boxes.
	 */
	private EditText[] m_LockNumbers = new EditText[4];
	private int m_Index = 0;
	/**
	 * 0 = entering the new lock, 1 = confirming it, 2 = last confirmation attempt after a
	 * mismatch.
	 */
	private int m_Stage = 0;
	/**
	 * First entry captured when stage 0 accepts four digits; later entries are compared against
	 * it.
	 */
	private String m_Password1 = "";
	private String m_Password2 = "";
	private TextView m_Notification;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accesslockscreen);
		m_Cxt = this;

		SP_Setting = getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
		if (SP_Setting != null)
		{
			// Defaults to empty when no lock has been saved, in which case nothing is prefilled.
			m_AccessLock = SP_Setting.getString(SP_ACCESSLOCK, "");
			m_OdlPassword = m_AccessLock;
			
			// A stored four-digit lock starts the screen with a full row, so delete can remove its
			// digits and further digits are ignored.
			if(m_AccessLock.length() == 4)
				m_Index = 4;
		}

		m_BtnSave = (Button) findViewById(R.id.AccessLockSaveButton);
		m_BtnSave.setOnTouchListener(this);

		// Initializing Lock numbers
		m_LockNumbers[0] = (EditText) findViewById(R.id.AccessLock_Number1);
		m_LockNumbers[1] = (EditText) findViewById(R.id.AccessLock_Number2);
		m_LockNumbers[2] = (EditText) findViewById(R.id.AccessLock_Number3);
		m_LockNumbers[3] = (EditText) findViewById(R.id.AccessLock_Number4);

		if (m_AccessLock.length() == 4)
		{
			m_LockNumbers[0].setText(m_AccessLock.substring(0, 1));
			m_LockNumbers[1].setText(m_AccessLock.substring(1, 2));
			m_LockNumbers[2].setText(m_AccessLock.substring(2, 3));
			m_LockNumbers[3].setText(m_AccessLock.substring(3, 4));
		}

		// Register touch event.
		m_Btn1 = (Button) findViewById(R.id.accesslock_1);
		m_Btn2 = (Button) findViewById(R.id.accesslock_2);
		m_Btn3 = (Button) findViewById(R.id.accesslock_3);
		m_Btn4 = (Button) findViewById(R.id.accesslock_4);
		m_Btn5 = (Button) findViewById(R.id.accesslock_5);
		m_Btn6 = (Button) findViewById(R.id.accesslock_6);
		m_Btn7 = (Button) findViewById(R.id.accesslock_7);
		m_Btn8 = (Button) findViewById(R.id.accesslock_8);
		m_Btn9 = (Button) findViewById(R.id.accesslock_9);
		m_Btn0 = (Button) findViewById(R.id.accesslock_0);

		m_BtnDelete = (Button) findViewById(R.id.accesslock_delete);
		m_BtnClear = (Button) findViewById(R.id.accesslock_clear);

		m_Btn1.setOnTouchListener(this);
		m_Btn2.setOnTouchListener(this);
		m_Btn3.setOnTouchListener(this);
		m_Btn4.setOnTouchListener(this);
		m_Btn5.setOnTouchListener(this);
		m_Btn6.setOnTouchListener(this);
		m_Btn7.setOnTouchListener(this);
		m_Btn8.setOnTouchListener(this);
		m_Btn9.setOnTouchListener(this);
		m_Btn0.setOnTouchListener(this);

		m_BtnDelete.setOnTouchListener(this);
		m_BtnClear.setOnTouchListener(this);

		m_Notification = (TextView) findViewById(R.id.AccessLock_InputNotify);

	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		switch (v.getId())
		{
		case R.id.AccessLockSaveButton:
			onBtnSaveTouch(e);
			break;
		case R.id.accesslock_1:
		case R.id.accesslock_2:
		case R.id.accesslock_3:
		case R.id.accesslock_4:
		case R.id.accesslock_5:
		case R.id.accesslock_6:
		case R.id.accesslock_7:
		case R.id.accesslock_8:
		case R.id.accesslock_9:
		case R.id.accesslock_clear:
		case R.id.accesslock_0:
		case R.id.accesslock_delete:
			onBtnNumberTouch(v, e);
			break;
		default:
			break;
		}

		return true;
	}

	private void onBtnSaveTouch(MotionEvent e)
	{
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_BtnSave.setBackgroundResource(R.drawable.enter1_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnSave.setBackgroundResource(R.drawable.enter1_off);
			if (isHit(m_BtnSave, e))
			{
				// At stage 0, an entry of one to three digits is ignored; only four digits or an
				// empty entry lead anywhere.
				if (m_Stage == 0)
				{
					// First time we need to check that the lock is the correct
					// length.
					if (m_AccessLock.length() == 4)
					{
						// Clears the row and the entry so the confirmation is typed from scratch.
						// The first entry lives on only in m_Password1.
						m_Index = 0;
						m_LockNumbers[0].setText("");
						m_LockNumbers[1].setText("");
						m_LockNumbers[2].setText("");
						m_LockNumbers[3].setText("");
						m_Password1 = m_AccessLock;
						m_AccessLock = "";
						m_Notification.setText(R.string.AccessLock_ConfirmNotify);
						// We are ready for the second password
						m_Stage = 1;
					}
					// We need to display a dialog asking if the user wants to
					// disable this service.
					else if (m_AccessLock.length() == 0)
					{
						// An empty entry at stage 0 is read as a request to remove the lock; both
						// buttons go to MyDialogClickListener2.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.AccessLock_DisableNotify));
						builder.setPositiveButton(R.string.Text_YES, new MyDialogClickListener2());
						builder.setNegativeButton(R.string.Text_NO, new MyDialogClickListener2());
						builder.show();
					}
				}
				else if (m_Stage == 1)
				{
					// Now we need to check that the password length is in
					// correct length.
					if (m_AccessLock.length() == 4)
					{
						// We will now check that the password is equal.
						if (m_Password1.equals(m_AccessLock))
						{
							// commit writes synchronously, so the new lock is stored before the
							// screen closes.
							SP_Setting.edit()
									.putString(SP_ACCESSLOCK, m_AccessLock)
									.commit();
							this.finish();
						}
						else
						{
							// On a mismatch the row is cleared and the stage moves to 2. The first
							// entry stays, so the user retypes only the confirmation.
							m_Index = 0;
							m_LockNumbers[0].setText("");
							m_LockNumbers[1].setText("");
							m_LockNumbers[2].setText("");
							m_LockNumbers[3].setText("");

							m_AccessLock = "";
							
							m_Notification.setTextColor(Color.RED);
							m_Notification.setText(R.string.AccessLock_IncrectPassword);
							m_Stage = 2;
						}
					}
				}
				else if (m_Stage == 2)
				{
					// The confirmation did not match; this is the last try.
					if (m_AccessLock.length() == 4)
					{
						// Check if the user enter the correct password, if not
						// we have to start from the begin.
						if (m_Password1.equals(m_AccessLock))
						{
							// The lock is saved before the dialog appears. Either dialog button
							// then closes the screen through MyDialogClickListener.
							SP_Setting.edit().putString(SP_ACCESSLOCK, m_AccessLock).commit();
							
							// Here we will display the message and send e-mail
							// if the user want to.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Send password to your e-mail");
							builder.setPositiveButton(R.string.Text_YES, new MyDialogClickListener());
							builder.setNegativeButton(R.string.Text_NO, new MyDialogClickListener());
							builder.show();
						}
						// We need to start from the beginning.
						else
						{
							// A second mismatch drops both entries and returns to stage 0, so the
							// user has to choose the lock again.
							m_Index = 0;
							m_LockNumbers[0].setText("");
							m_LockNumbers[1].setText("");
							m_LockNumbers[2].setText("");
							m_LockNumbers[3].setText("");
							m_Password2 = "";
							m_Password1 = "";
							m_AccessLock = "";
							m_Notification.setTextColor(Color.BLACK);
							m_Notification.setText(R.string.AccessLock_InputNotify);
							m_Stage = 0;
						}
					}
				}
			}
			break;
		}
	}

	private void onBtnNumberTouch(View v, MotionEvent e)
	{
		// Key code from the released button: 0 to 9 are digits, 10 is delete and 11 is clear.
		int Number = 0;
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			switch (v.getId())
			{
			case R.id.accesslock_1:
				v.setBackgroundResource(R.drawable.key_1_on);
				break;
			case R.id.accesslock_2:
				v.setBackgroundResource(R.drawable.key_2_on);
				break;
			case R.id.accesslock_3:
				v.setBackgroundResource(R.drawable.key_3_on);
				break;
			case R.id.accesslock_4:
				v.setBackgroundResource(R.drawable.key_4_on);
				break;
			case R.id.accesslock_5:
				v.setBackgroundResource(R.drawable.key_5_on);
				break;
			case R.id.accesslock_6:
				v.setBackgroundResource(R.drawable.key_6_on);
				break;
			case R.id.accesslock_7:
				v.setBackgroundResource(R.drawable.key_7_on);
				break;
			case R.id.accesslock_8:
				v.setBackgroundResource(R.drawable.key_8_on);
				break;
			case R.id.accesslock_9:
				v.setBackgroundResource(R.drawable.key_9_on);
				break;
			case R.id.accesslock_clear:
				v.setBackgroundResource(R.drawable.key_clear_on);
				break;
			case R.id.accesslock_0:
				v.setBackgroundResource(R.drawable.key_0_on);
				break;
			case R.id.accesslock_delete:
				v.setBackgroundResource(R.drawable.backspace_on);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId())
			{
			case R.id.accesslock_1:
				v.setBackgroundResource(R.drawable.key_1_off);
				Number = 1;
				break;
			case R.id.accesslock_2:
				v.setBackgroundResource(R.drawable.key_2_off);
				Number = 2;
				break;
			case R.id.accesslock_3:
				v.setBackgroundResource(R.drawable.key_3_off);
				Number = 3;
				break;
			case R.id.accesslock_4:
				v.setBackgroundResource(R.drawable.key_4_off);
				Number = 4;
				break;
			case R.id.accesslock_5:
				v.setBackgroundResource(R.drawable.key_5_off);
				Number = 5;
				break;
			case R.id.accesslock_6:
				v.setBackgroundResource(R.drawable.key_6_off);
				Number = 6;
				break;
			case R.id.accesslock_7:
				v.setBackgroundResource(R.drawable.key_7_off);
				Number = 7;
				break;
			case R.id.accesslock_8:
				v.setBackgroundResource(R.drawable.key_8_off);
				Number = 8;
				break;
			case R.id.accesslock_9:
				v.setBackgroundResource(R.drawable.key_9_off);
				Number = 9;
				break;
			case R.id.accesslock_clear:
				v.setBackgroundResource(R.drawable.key_clear_off);
				Number = 11;
				break;
			case R.id.accesslock_0:
				v.setBackgroundResource(R.drawable.key_0_off);
				Number = 0;
				break;
			case R.id.accesslock_delete:
				v.setBackgroundResource(R.drawable.backspace_off);
				Number = 10;
				break;
			}

			// Like the Save button, a key only acts when released inside its own bounds; the
			// background is restored either way.
			if (isHit(v, e))
			{
				if (Number >= 0 && Number <= 9)
				{
					// Caps the entry at four digits. For example, with m_Index = 4 a fifth digit
					// is dropped, so the row and m_AccessLock stay in step.
					if (m_Index <= 3)
					{
						m_LockNumbers[m_Index].setText(String.valueOf(Number));
						m_Index++;
						m_AccessLock = m_AccessLock + String.valueOf(Number);
					}
				}
				else if (Number == 10)
				{
					if (m_Index > 0)
					{
						m_Index--;
						m_LockNumbers[m_Index].setText("");

						// Drops the last character, matching the box just cleared. For example,
						// "123" becomes "12" with m_Index going from 3 to 2.
						m_AccessLock = m_AccessLock.substring(0, m_AccessLock.length() - 1);
					}
				}
				else if (Number == 11)
				{
					m_Index = 0;
					m_LockNumbers[0].setText("");
					m_LockNumbers[1].setText("");
					m_LockNumbers[2].setText("");
					m_LockNumbers[3].setText("");
					m_AccessLock = "";
				}
			}
			break;
		}

	}

	private boolean isHit(View v, MotionEvent e)
	{
		float x, y;
		boolean bRet = false;

		x = e.getX();
		y = e.getY();

		// Strict bounds test in view-relative coordinates, so releases on the edge or outside
		// count as a miss.
		if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight())
			bRet = true;

		return bRet;
	}

	/*
	 * Handles the dialog asking if the user wants to e-mail the new
	 * password.
	 */
	private class MyDialogClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, m_Cxt.getString(R.string.AccessLock_MailSubject));
				// The message body is the mail text resource followed by m_AccessLock, which here
				// holds the just-confirmed lock.
				emailIntent.putExtra(Intent.EXTRA_TEXT, m_Cxt.getString(R.string.AccessLock_MailText) + m_AccessLock);
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				// The screen finishes right after launching the chooser, so no further stage runs.
				AccessLockScreen.this.finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				AccessLockScreen.this.finish();
				break;
			}
		}
	}

	/*
	 * Handles the dialog asking if the user wants to disable the
	 * access lock.
	 */
	private class MyDialogClickListener2 implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				// This dialog only appears when the entry is empty, so the value stored here is an
				// empty lock. On the next visit onCreate will not prefill it.
				SP_Setting.edit().putString(SP_ACCESSLOCK, m_AccessLock).commit();
				AccessLockScreen.this.finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Declining leaves the screen open at stage 0 with an empty entry.
				break;
			}
		}
	}

}

/*
 * Drives the access lock settings screen through its digit keys and save button, then checks what
 * lands in the shared preferences and whether a fresh start of OpeningScreen asks for the code.
 * The code stored under SP_ACCESSLOCK is the state shared with the start screen: a stored code
 * makes the start show LockDialogScreen instead of opening another activity, and an empty value
 * lets the start go on. Entry takes two steps. The first save asks for confirmation and clears the
 * field, and the second save must match the first. The last test checks the About screen's version
 * text and its web link.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The access lock settings screen and what the start does with its code; the About screen. */
@RunWith(RobolectricTestRunner.class)
public class AccessLockTest
{
    /**
     * Index d holds the key for digit d, so type can look a key up with d - '0'.
     */
    static final int[] KEYS = {R.id.accesslock_0, R.id.accesslock_1, R.id.accesslock_2, R.id.accesslock_3, R.id.accesslock_4,
        R.id.accesslock_5, R.id.accesslock_6, R.id.accesslock_7, R.id.accesslock_8, R.id.accesslock_9};

    static AccessLockScreen open()
    {
        return Ui.start(AccessLockScreen.class, new Intent(RuntimeEnvironment.getApplication(), AccessLockScreen.class));
    }

    static void type(AccessLockScreen a, String digits)
    {
        // Only the characters 0 to 9 map to a key; any other character gives an index outside KEYS
        // and throws.
        for (char d : digits.toCharArray())
            Ui.touch(a, KEYS[d - '0']);
    }

    static String stored()
    {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(MainScreen.SETTING_PREF, 0);
        // Null means no code was ever saved. An empty string means the lock was turned off, as
        // saveWithNoDigitsTurnsTheLockOff shows.
        return sp.getString(AccessLockScreen.SP_ACCESSLOCK, null);
    }

    /** Whether the start shows the lock dialog rather than opening MainScreen. */
    static boolean startAsksForCode()
    {
        OpeningScreen splash = Robolectric.buildActivity(OpeningScreen.class).setup().get();
        // Runs the main looper 2.5 seconds ahead so that work the splash posts within that time
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Both conditions must hold: no activity was started, and the newest dialog is the lock
        // dialog.
        return shadowOf(splash).getNextStartedActivity() == null && ShadowDialog.getLatestDialog() instanceof LockDialogScreen;
    }

    @Test
    public void codeTypedTwiceIsStoredAndTheStartAsksForIt()
    {
        AccessLockScreen a = open();
        type(a, "4821");
        Ui.touch(a, R.id.AccessLockSaveButton);
        assertEquals(a.getString(R.string.AccessLock_ConfirmNotify), Ui.text(a, R.id.AccessLock_InputNotify));
        // The first save clears the first digit field, so the confirmation is typed from empty.
        assertEquals("", ((EditText) a.findViewById(R.id.AccessLock_Number1)).getText().toString());
        type(a, "4829");
        // Typing 4829 and deleting once leaves 482, and typing 1 then gives 4821, so delete
        // removes only the last digit.
        Ui.touch(a, R.id.accesslock_delete);
        type(a, "1");
        Ui.touch(a, R.id.AccessLockSaveButton);
        assertEquals("4821", stored());
        assertTrue(a.isFinishing());
        assertTrue(startAsksForCode());
    }

    @Test
    public void aDifferentConfirmationGetsOneMoreTryThenOffersToMailTheCode()
    {
        AccessLockScreen a = open();
        type(a, "1234");
        Ui.touch(a, R.id.AccessLockSaveButton);
        type(a, "5678");
        Ui.touch(a, R.id.AccessLockSaveButton);
        // A mismatch stores nothing and shows the incorrect-code notice, but the screen keeps 1234
        // as the code to confirm against.
        assertEquals(a.getString(R.string.AccessLock_IncrectPassword), Ui.text(a, R.id.AccessLock_InputNotify));
        assertEquals(null, stored());

        type(a, "1234");
        Ui.touch(a, R.id.AccessLockSaveButton);
        assertEquals("1234", stored());
        // After the code is stored, a dialog offers to mail it. The positive answer starts a
        // chooser that wraps an ACTION_SEND whose text is AccessLock_MailText followed by the
        // code.
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.AccessLock_MailText) + "1234", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSecondMismatchStartsAgain()
    {
        AccessLockScreen a = open();
        type(a, "1234");
        Ui.touch(a, R.id.AccessLockSaveButton);
        type(a, "5678");
        Ui.touch(a, R.id.AccessLockSaveButton);
        type(a, "9999");
        Ui.touch(a, R.id.AccessLockSaveButton);
        // A second mismatch in a row (5678, then 9999) resets to the first-entry prompt, so 9999
        // becomes a new first code and needs two more saves.
        assertEquals(a.getString(R.string.AccessLock_InputNotify), Ui.text(a, R.id.AccessLock_InputNotify));
        type(a, "9999");
        Ui.touch(a, R.id.AccessLockSaveButton);
        type(a, "9999");
        Ui.touch(a, R.id.AccessLockSaveButton);
        assertEquals("9999", stored());
    }

    @Test
    public void saveWithNoDigitsTurnsTheLockOff()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainScreen.SETTING_PREF, 0).edit()
            .putString(AccessLockScreen.SP_ACCESSLOCK, "2580").commit();
        AccessLockScreen a = open();
        // The screen opens with the stored code filled in, so field one holds its first digit, 2.
        assertEquals("2", ((EditText) a.findViewById(R.id.AccessLock_Number1)).getText().toString());
        Ui.touch(a, R.id.accesslock_clear);
        Ui.touch(a, R.id.AccessLockSaveButton);
        // Saving with no digits asks first, and the negative answer keeps 2580.
        TransactionsTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2580", stored());
        Ui.touch(a, R.id.AccessLockSaveButton);
        TransactionsTest.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer stores an empty string instead of removing the key, and after that
        // the start no longer asks for a code.
        assertEquals("", stored());
        assertFalse(startAsksForCode());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebAddress()
    {
        AboutScreen about = Ui.start(AboutScreen.class, new Intent(RuntimeEnvironment.getApplication(), AboutScreen.class));
        assertEquals("Version:1.0", Ui.text(about, R.id.about_Version));
        Ui.touch(about, R.id.about_Web);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Touching the web field starts ACTION_VIEW on the Corp_Web string resource.
        assertEquals(about.getString(R.string.Corp_Web), web.getDataString());
    }
}

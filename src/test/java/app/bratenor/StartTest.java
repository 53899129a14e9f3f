/*
 * Tests the start under Robolectric: startSplash may store an access code, builds OpeningScreen
 * and advances the looper 2.5 s. With no code the splash starts MainScreen and finishes. With code
 * 2580 a LockDialogScreen shows and nothing starts until those digits are touched. A wrong code
 * leaves the dialog open with a hint and empty cells, and cancelling finishes the splash without a
 * start.
 */
package app.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, then MainScreen or the access lock dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private OpeningScreen startSplash(String code)
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null code writes nothing, leaving the preferences as the fresh test application has
        // them.
        if (code != null)
            ctx.getSharedPreferences(MainScreen.SETTING_PREF, 0).edit().putString("SP_AccessLock", code).commit();
        OpeningScreen splash = Robolectric.buildActivity(OpeningScreen.class).setup().get();
        // Robolectric's main looper is paused; advancing its clock 2.5 s runs messages the splash
        // posted with delays up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return splash;
    }

    @Test
    public void withoutCodeSplashOpensMainScreenOnTransactions()
    {
        OpeningScreen splash = startSplash(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainScreen main = Ui.start(MainScreen.class, next);
        // With nothing saved yet, the period label has text and both totals read "0".
        assertFalse(((TextView) main.findViewById(R.id.Main_TextPeriod)).getText().toString().isEmpty());
        assertEquals("0", Ui.text(main, R.id.Main_IncomCount));
        assertEquals("0", Ui.text(main, R.id.Main_ExpenseCount));
    }

    @Test
    public void rightCodeOpensMainScreen()
    {
        OpeningScreen splash = startSplash("2580");
        LockDialogScreen lock = (LockDialogScreen) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // getNextStartedActivity takes intents off the queue, so the intent read after the code is
        // entered can only come from the correct entry.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Ui.keys(lock, R.id.Button2, R.id.Button5, R.id.Button8, R.id.Button0);
        assertFalse(lock.isShowing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wrongCodeShowsHintAndEmptiesCells()
    {
        OpeningScreen splash = startSplash("2580");
        LockDialogScreen lock = (LockDialogScreen) ShadowDialog.getLatestDialog();
        Ui.keys(lock, R.id.Button1, R.id.Button2, R.id.Button3);
        assertEquals("3", ((TextView) lock.findViewById(R.id.Lock_Number3)).getText().toString());
        // The fourth digit completes 1234, which differs from 2580, so the code is checked and
        // refused here.
        Ui.keys(lock, R.id.Button4);

        assertTrue(lock.isShowing());
        assertEquals(splash.getString(R.string.OpeningLockError), ((TextView) lock.findViewById(R.id.Lock_Hint)).getText().toString());
        for (int id : new int[] {R.id.Lock_Number1, R.id.Lock_Number2, R.id.Lock_Number3, R.id.Lock_Number4})
            assertEquals("", ((TextView) lock.findViewById(id)).getText().toString());

        // After the failure the dialog takes a fresh entry, starting again from the first cell.
        Ui.keys(lock, R.id.Button2, R.id.Button5, R.id.Button8, R.id.Button0);
        assertFalse(lock.isShowing());
        assertEquals(MainScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelClosesWithoutMainScreen()
    {
        OpeningScreen splash = startSplash("2580");
        LockDialogScreen lock = (LockDialogScreen) ShadowDialog.getLatestDialog();
        lock.cancel();
        // Dialog.cancel delivers its cancel callback through a posted message, so the looper must
        // run before the splash can be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

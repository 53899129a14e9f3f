package app.bratenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Drives the app as a finger would: presses and releases inside a view, then lets the looper run. */
final class Ui
{
    private Ui()
    {
    }

    static <T extends Activity> T start(Class<T> type, Intent intent)
    {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A touch released at the view's centre. */
    static void touch(View v)
    {
        idle();
        assertTrue("view has no size: " + v, v.getWidth() > 2 && v.getHeight() > 2);
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    static void touch(Activity a, int id)
    {
        touch(a.findViewById(id));
    }

    /** A click, for the views that take clicks rather than touches. */
    static void click(Activity a, int id)
    {
        idle();
        a.findViewById(id).performClick();
        idle();
    }

    static void keys(Dialog d, int... ids)
    {
        for (int id : ids)
            touch(d.findViewById(id));
    }

    static void keys(Activity a, int... ids)
    {
        for (int id : ids)
            touch(a.findViewById(id));
    }

    /** The text of a view in a laid-out row of a list. */
    static String cell(ListView list, int position, int id)
    {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

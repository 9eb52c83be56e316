package com.cyratix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Launches AppActivity as Android does and reads the callbacks that the bridge stand-in prints. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected AppActivity activity;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void launch() {
        System.setOut(new PrintStream(printed, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** What the bridge has evaluated so far, once the main looper has run. */
    protected String callbacks() {
        shadowOf(Looper.getMainLooper()).idle();
        return printed.toString();
    }

    protected void assertCalledBack(String type, int status, String code) {
        String json = "{type:\"" + type + "\", \"status\":" + status + ", \"code\":\"" + code + "\"}";
        assertTrue(callbacks(), callbacks().contains("dt.extension.callback(" + json + ")\n"));
    }
}

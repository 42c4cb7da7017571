/*
 * Robolectric test that getDefaultPrefs gives one store whether passed the application or its
 * getApplicationContext, and that a named store from getPrefs doesn't see that store's keys.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void everyCallerSharesTheDefaultStoreAndANamedStoreIsApart() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the read just below sees the value.
        PrefsHelper.getDefaultPrefs(context).edit().putInt("shared", 7).commit();

        assertEquals(7, PrefsHelper.getDefaultPrefs(context.getApplicationContext())
                .getInt("shared", 0));
        assertFalse(PrefsHelper.getPrefs(context, "other").contains("shared"));
    }
}

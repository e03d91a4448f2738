package evratix.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import valnevia.android.fragment.MainFragment;
import valnevia.android.fragment.SettingFragment;
import valnevia.android.util.UIString;
import evratix.android.module.radio.service.Radioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older main screen: the dictionary page under its sliding menu, whose rows switch the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The home page keeps the last one fetched under this fixed path; the test starts from the
        // page that the app writes there on its first start.
        new File("/data/data/evratix.android.activity/homePage.dat").delete();
        // Robolectric runs no service on bindService: the screen gets the binder of a service that
        // the test creates.
        Radioservice service = Robolectric.buildService(Radioservice.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), Radioservice.class),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), Radioservice.class)));
    }

    @Test
    public void theSlidingMenuOpensTheSettingsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);

        main.Toggle();
        assertTrue(main.sm.isMenuShowing());
        ListView menu = main.findViewById(android.R.id.list);
        assertEquals(6, menu.getCount());
        View settingsRow = menu.getAdapter().getView(5, null, menu);
        assertEquals(UIString.getUIString(3), ((TextView) settingsRow.findViewById(R.id.row_title)).getText().toString());
        menu.performItemClick(settingsRow, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertFalse(main.sm.isMenuShowing());
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(page instanceof SettingFragment);
        assertTrue(page.isVisible());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("main"));
    }
}

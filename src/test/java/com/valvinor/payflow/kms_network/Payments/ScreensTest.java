/*
 * Checks how the manifest and layouts wire the screens together. The launcher must open
 * RegisteraClient with both spinners filled, and SendMoney, TopUpInfo and FicaID must each show an
 * up arrow whose parent is RegisteraClient. Every activity is built through setup(), so onCreate
 * and the toolbar work have run before anything is checked.
 */
package com.valvinor.payflow.kms_network.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.valvinor.payflow.kms_network.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherOpensRegistrationWithBothSpinnersFilled() {
        // The intent comes from the manifest's launcher entry for this package, so the test fails
        // if another activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valvinor.payflow.kms_network");
        assertEquals(RegisteraClient.class.getName(), launch.getComponent().getClassName());

        RegisteraClient activity = Robolectric.buildActivity(RegisteraClient.class, launch).setup().get();
        assertNotNull(activity.getSupportActionBar());
        Spinner nationality = activity.findViewById(R.id.nationality);
        Spinner type = activity.findViewById(R.id.typen);
        // Nine nationalities with India last at position 8, and three types with Agent last at
        // position 2. RegistrationTest's spinner selections depend on these positions.
        assertEquals(9, nationality.getCount());
        assertEquals("India", nationality.getItemAtPosition(8));
        assertEquals(3, type.getCount());
        assertEquals("Agent", type.getItemAtPosition(2));
    }

    @Test
    public void sendMoneyOpensWithUpToRegistration() {
        assertOpensWithUpToRegistration(SendMoney.class);
    }

    @Test
    public void topUpInfoOpensWithUpToRegistration() {
        assertOpensWithUpToRegistration(TopUpInfo.class);
    }

    @Test
    public void ficaIdOpensWithUpToRegistration() {
        assertOpensWithUpToRegistration(FicaID.class);
    }

    private static void assertOpensWithUpToRegistration(Class<? extends AppCompatActivity> screen) {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        // The up arrow appears on the toolbar only when the toolbar is the support action bar.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        // getSupportParentActivityIntent resolves the parent declared for this activity in the
        // manifest.
        assertEquals(RegisteraClient.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}

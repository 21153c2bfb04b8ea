/*
 * Runs the registration form end to end under Robolectric. Each test starts a RegisterServer on a
 * free loopback port, points the activity's RegisterURL at it, fills the form and clicks register.
 * HttpRequest answers from a background thread by posting to the main looper, so awaitAnswer keeps
 * idling that looper until a new activity or toast appears. The tests then check the fields the
 * server stored, the toast text, the EZAGA preferences and whether FicaID was started. Two tests
 * also run JSONTask directly against the same URL.
 */
package com.valvinor.payflow.kms_network.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.valvinor.payflow.kms_network.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import register.RegisterServer;

/** Registration through the real form and HttpRequest, against the register server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RegisterServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line, so the
        // tests don't depend on a fixed port being free.
        server = new RegisterServer(0);
        url = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/app/register/register.php";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.http.stop(0);
    }

    private RegisteraClient openForm() {
        // setup() takes the activity through create, start and resume, so its views and spinners
        // exist before the URL is swapped in.
        RegisteraClient activity = Robolectric.buildActivity(RegisteraClient.class).setup().get();
        // The URL is replaced only after onCreate has run, so these tests rely on RegisteraClient
        // reading RegisterURL when the button is clicked.
        activity.RegisterURL = url;
        return activity;
    }

    private static void fill(RegisteraClient activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Puts a valid value in every text field. Only the cell number varies, because the server keys
     * its clients by it and the form checks its length.
     */
    private static void fillForm(RegisteraClient activity, String cellnumber) {
        fill(activity, R.id.name, "Thandi");
        fill(activity, R.id.lastname, "Mokoena");
        fill(activity, R.id.email, "thandi@example.com");
        fill(activity, R.id.cellnumber, cellnumber);
        fill(activity, R.id.IDNumber, "8001015009087");
        fill(activity, R.id.streetnumber, "12");
        fill(activity, R.id.streetname, "Vilakazi Street");
        fill(activity, R.id.suburb, "Orlando West");
        fill(activity, R.id.postalcode, "1804");
    }

    /** Runs the main looper until the activity has started another one or shown a toast. */
    private static Intent awaitAnswer(RegisteraClient activity, int toastsBefore) throws InterruptedException {
        // Up to 250 rounds with a 20 ms pause each, about five seconds, before giving up.
        for (int i = 0; i < 250; i++) {
            // idle() runs what HttpRequest posted to its main-thread handler, which is where the
            // activity reacts to the server's answer.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Comparing with toastsBefore ignores toasts shown before the click. The returned
            // intent is null when only a toast appeared.
            if (next != null || ShadowToast.shownToastCount() > toastsBefore) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the register server");
    }

    @Test
    public void registersTheFormAndOpensFicaIdThenRefusesTheSameCellNumber() throws Exception {
        // RegisteraClient is expected to read the agent's name from the EZAGA preferences and send
        // it as the username field.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EZAGA", Context.MODE_PRIVATE);
        prefs.edit().putString("UserName", "agent7").commit();
        RegisteraClient activity = openForm();
        ((Spinner) activity.findViewById(R.id.nationality)).setSelection(5);
        ((Spinner) activity.findViewById(R.id.typen)).setSelection(2);
        // Lets main-thread work from the spinner selections above run before the form is filled.
        // Positions 5 and 2 are expected to send Namibia as country and Agent as stype.
        shadowOf(Looper.getMainLooper()).idle();
        fillForm(activity, "0821234567");
        activity.findViewById(R.id.btnRegisters).performClick();

        Intent next = awaitAnswer(activity, 0);
        assertEquals(FicaID.class.getName(), next.getComponent().getClassName());
        Map<String, String> expected = new HashMap<>();
        expected.put("firstname", "Thandi");
        expected.put("lastname", "Mokoena");
        expected.put("cellnumber", "0821234567");
        expected.put("IDnumber", "8001015009087");
        expected.put("streetnumb", "12");
        expected.put("streetnames", "Vilakazi Street");
        expected.put("suburb", "Orlando West");
        expected.put("postal", "1804");
        expected.put("email", "thandi@example.com");
        expected.put("country", "Namibia");
        expected.put("username", "agent7");
        expected.put("stype", "Agent");
        // Because this is map equality, it also shows that no field beyond these twelve was sent.
        assertEquals(expected, server.clients.get("0821234567"));
        assertTrue(ShadowToast.showedToast("Registered Thandi Mokoena"));
        // After an OK answer, the activity is expected to save the cell number as clientusername
        // and the first name as clientName.
        assertEquals("0821234567", prefs.getString("clientusername", null));
        assertEquals("Thandi", prefs.getString("clientName", null));

        // A fresh form with the same cell number. The server finds that key already stored and
        // answers with an error, so no second client is kept and FicaID is not opened.
        RegisteraClient again = openForm();
        fillForm(again, "0821234567");
        // The count is taken before the click, so awaitAnswer waits for the new error toast and
        // not the earlier success one.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.btnRegisters).performClick();
        assertNull(awaitAnswer(again, toasts));
        assertEquals("Cell number 0821234567 is already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.clients.size());
    }

    @Test
    public void formChecksShowTheirMessageAndSendNothing() throws Exception {
        RegisteraClient activity = openForm();
        fillForm(activity, "0821234567");
        // An empty suburb must be caught before anything is sent, and its toast appears at once,
        // without waiting on the looper.
        fill(activity, R.id.suburb, "");
        activity.findViewById(R.id.btnRegisters).performClick();
        assertEquals("Please enter a Suburb", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.suburb, "Orlando West");
        // Nine digits, one fewer than the ten in the accepted number, trips the cell number check.
        fill(activity, R.id.cellnumber, "082123456");
        activity.findViewById(R.id.btnRegisters).performClick();
        assertEquals("Please enter a Valid Cell Number", ShadowToast.getTextOfLatestToast());

        // Waiting and then idling gives any request that was sent time to arrive. Exactly two
        // toasts and an empty client map show that neither click reached the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(server.clients.isEmpty());
    }

    @Test
    public void noServerShowsAnErrorAndOpensNothing() throws Exception {
        // With the listener closed, the connection fails, so HttpRequest reports through its error
        // listener instead of the ready-state one.
        server.http.stop(0);
        RegisteraClient activity = openForm();
        fillForm(activity, "0821234567");
        activity.findViewById(R.id.btnRegisters).performClick();
        assertNull(awaitAnswer(activity, 0));
        assertEquals("Error with your registration, please try again later", ShadowToast.getTextOfLatestToast());

        // get() blocks until JSONTask's background work ends, and idle() then delivers its result.
        // The failure adds a second toast and starts nothing.
        activity.new JSONTask().execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jsonTaskOpensFicaIdOnOkAndShowsTheErrorOtherwise() throws Exception {
        RegisteraClient activity = openForm();
        // Here the fields travel in the query string rather than in a multipart body. The server
        // reads both, and %20 must come back as a space.
        String query = url + "?firstname=Sipho&lastname=Dube&IDnumber=7702025008081&streetnumb=3"
                + "&streetnames=Main%20Road&suburb=Soweto&postal=1804&cellnumber=0831112222";
        activity.new JSONTask().execute(query).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FicaID.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Main Road", server.clients.get("0831112222").get("streetnames"));

        // Only firstname is given, so the server names lastname, the next required field. The
        // toast joins that description to its prefix with no space between.
        activity.new JSONTask().execute(url + "?firstname=Sipho").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error with RegistrationMissing lastname", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

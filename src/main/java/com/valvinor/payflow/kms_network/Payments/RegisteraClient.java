/*
 * Collects a new client's name, ID number, cell number, email and address, checks the required
 * fields, and posts them as form data to the register endpoint, together with the chosen country,
 * the shop type and the stored username. Both spinners feed country and sType through the shared
 * onItemSelected callback, and onCreate sets their defaults first. The HttpRequest reply arrives
 * in onReadyStateChange. It shows the server's Description and, unless Status is "ERROR", saves
 * the client's cell number and first name in the "EZAGA" preferences and opens FicaID. JSONTask
 * fetches JSON from a given URL in the background and applies the same success rule to the reply.
 */
package com.valvinor.payflow.kms_network.Payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.byteshaft.requests.FormData;
import com.byteshaft.requests.HttpRequest;
import com.valvinor.payflow.kms_network.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both spinners and for the request's state and error
 * callbacks, so all reply handling runs in this class.
 */
public class RegisteraClient extends AppCompatActivity implements AdapterView.OnItemSelectedListener, HttpRequest.OnErrorListener, HttpRequest.OnReadyStateChangeListener{

    /**
     * Endpoint that sendRicaData posts the registration form to.
     */
    String RegisterURL = "https://payments.example/app/register/register.php";

    EditText txtFirstName;
    EditText txtLastName;
    EditText IDNumber;
    EditText txtcellnumber,  streetnumber, streetname, suburb, postalcode;
    EditText txtemail;
    Button btnRegister;

    /**
     * Copies of the form text, taken once validation passes; these are the values that get sent.
     */
    String cellnumber;
    String firstname;
    String lastname;
    String IDnumber;

    String streetnumb;
    String streetnames;
    String suburbs;
    String postal;

    String password;
    String Confirmpassword;
    /**
     * Set by onItemSelected from the spinner choices; onCreate gives the defaults used until a
     * choice is made.
     */
    String country;
    String username;
    String sType;

    String email;
    /**
     * Written by JSONTask in doInBackground and read in its onPostExecute.
     */
    String Status;
    String Province;

    Spinner sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registera_client);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar for
        // the Up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences get = getSharedPreferences("EZAGA", MODE_PRIVATE);
        // Username saved under "UserName", or null when nothing is stored; it is passed unchanged
        // as the form's username field.
        username = get.getString("UserName", null);


        txtFirstName = findViewById(R.id.name);
        txtLastName = findViewById(R.id.lastname);
        txtemail = findViewById(R.id.email);
        txtcellnumber = findViewById(R.id.cellnumber);

        IDNumber = findViewById(R.id.IDNumber);
        streetnumber = findViewById(R.id.streetnumber);
        streetname = findViewById(R.id.streetname);
        suburb = findViewById(R.id.suburb);
        postalcode = findViewById(R.id.postalcode);

        // Defaults that match the first entry of each spinner, so the form still carries a country
        // and a type if no selection event arrives.
        country = "South Africa";
        sType = "Spaza Shop";

        // Both spinners share this activity as listener, and onItemSelected tells them apart only
        // by the item text.
        Spinner spinnerNationality = findViewById(R.id.nationality);
        spinnerNationality.setOnItemSelectedListener(this);

        // Display labels; onItemSelected maps each one to a country, with "South African" becoming
        // "South Africa".
        List<String> nationality = new ArrayList<String>();
        nationality.add("South African");
        nationality.add("Zimbabwe");
        nationality.add("Lesotho");
        nationality.add("Botswana");
        nationality.add("Swaziland");
        nationality.add("Namibia");
        nationality.add("Mauritius");
        nationality.add("Pakistan");
        nationality.add("India");


        ArrayAdapter<String> nationalities = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, nationality);
        spinnerNationality.setAdapter(nationalities);

        Spinner spinnerType = findViewById(R.id.typen);
        spinnerType.setOnItemSelectedListener(this);

        List<String> type = new ArrayList<String>();
        type.add("Spaza Shop");
        type.add("Retail Outlet");
        type.add("Agent");


        ArrayAdapter<String> types = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, type);
        spinnerType.setAdapter(types);


        btnRegister = findViewById(R.id.btnRegisters);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            // Checks run top to bottom and stop at the first failure, so each tap shows one toast;
            // email is never checked and may be sent empty.
            @Override
            public void onClick(View v) {

                // simple validations to confirm fields have been completed
                if(txtFirstName.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a First Name", Toast
                            .LENGTH_LONG).show();
                }
                else if(txtLastName.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Last Name", Toast
                            .LENGTH_LONG).show();
                }
                else if(IDNumber.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a ID/Passport Number", Toast
                            .LENGTH_LONG).show();
                }
                else if(streetnumber.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Street Number", Toast
                            .LENGTH_LONG).show();
                }
                else if(streetname.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Street Name", Toast
                            .LENGTH_LONG).show();
                }
                else if(suburb.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Suburb", Toast
                            .LENGTH_LONG).show();
                }
                else if(postalcode.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Postal Code", Toast
                            .LENGTH_LONG).show();
                }
                else if(txtcellnumber.getText().toString().isEmpty()) {
                    Toast.makeText(RegisteraClient.this, "Please enter a Cell Number", Toast
                            .LENGTH_LONG).show();
                }
                else if((txtcellnumber.getText().toString()).length() < 10) {
                    // Reached when the cell number has fewer than 10 characters, for example
                    // "082123456" (9); length counts every character, including spaces.
                    Toast.makeText(RegisteraClient.this, "Please enter a Valid Cell Number", Toast
                            .LENGTH_LONG).show();
                }
                else {

                    // Values are read here after all checks pass and handed to sendRicaData.
                    firstname = txtFirstName.getText().toString();
                    lastname = txtLastName.getText().toString();
                    cellnumber = txtcellnumber.getText().toString();
                    IDnumber = IDNumber.getText().toString();
                    email = txtemail.getText().toString();

                    streetnumb =streetnumber.getText().toString();
                    streetnames = streetname.getText().toString();
                    suburbs = suburb.getText().toString();
                    postal = postalcode.getText().toString();

                    sendRicaData(firstname,lastname,cellnumber,IDnumber,streetnumb,streetnames,suburbs,postal,country, username, sType,email);

                }
            }
        });

    }

    /**
     * Builds a text form with twelve fields under fixed keys and posts it without blocking; the
     * outcome arrives later in onReadyStateChange or onError.
     */
    private void sendRicaData(String firstname, String lastname, String cellnumber, String IDnumber,
                              String streetnumb, String streetnames, String suburbs, String postal,
                              String country, String username, String stype, String email) {

        FormData formData = new FormData();
        formData.append(FormData.TYPE_CONTENT_TEXT, "firstname", firstname);
        formData.append(FormData.TYPE_CONTENT_TEXT, "lastname", lastname);
        formData.append(FormData.TYPE_CONTENT_TEXT, "cellnumber", cellnumber);
        formData.append(FormData.TYPE_CONTENT_TEXT, "IDnumber", IDnumber);

        formData.append(FormData.TYPE_CONTENT_TEXT, "streetnumb", streetnumb);
        formData.append(FormData.TYPE_CONTENT_TEXT, "suburb", suburbs);
        formData.append(FormData.TYPE_CONTENT_TEXT, "email", email);
        formData.append(FormData.TYPE_CONTENT_TEXT, "streetnames", streetnames);
        formData.append(FormData.TYPE_CONTENT_TEXT, "postal", postal);

        formData.append(FormData.TYPE_CONTENT_TEXT, "country", country);
        formData.append(FormData.TYPE_CONTENT_TEXT, "username", username);
        formData.append(FormData.TYPE_CONTENT_TEXT, "stype", stype);

        // Listeners are attached before open and send, so the callbacks are in place before the
        // request starts.
        HttpRequest request = new HttpRequest(getApplicationContext());
        request.setOnReadyStateChangeListener(this);
        request.setOnErrorListener(this);
        request.open("POST", RegisterURL);
        request.send(formData);


    }

    /**
     * Acts only when the request is done with HTTP 200; any other status, or an earlier ready
     * state, ends with no message.
     */
    @Override
    public void onReadyStateChange(HttpRequest request, int readyState) {
        switch (readyState) {
            case HttpRequest.STATE_DONE:
                switch (request.getStatus()) {
                    case HttpURLConnection.HTTP_OK:
                        Log.i("TAG", request.getResponseText());
                        try {
                            // A body that is not JSON, or that lacks a "Status" or "Description"
                            // string, throws JSONException and shows the generic error toast
                            // instead.
                            JSONObject responseObject = new JSONObject(request.getResponseText());
                            String result = responseObject.getString("Status");
                            String description = responseObject.getString("Description");
                            Toast.makeText(RegisteraClient.this, description, Toast.LENGTH_LONG).show();

                            // Any Status other than exactly "ERROR" counts as success, for example
                            // "OK"; the Description toast has already been shown either way.
                            if (!result.equals("ERROR")) {

                                Toast.makeText(RegisteraClient.this, "Registration Successfull please move to next page", Toast.LENGTH_LONG).show();

                                SharedPreferences share = getSharedPreferences("EZAGA", MODE_PRIVATE);
                                SharedPreferences.Editor save = share.edit();

                                // Reads the fields again when the reply arrives; commit writes
                                // synchronously, so the values are stored before FicaID starts.
                                save.putString("clientusername", txtcellnumber.getText().toString());
                                save.putString("clientName", txtFirstName.getText().toString());
                                save.commit();


                                startActivity(new Intent(RegisteraClient.this, FicaID.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
                        }
                        break;
                }


        }
    }

    /**
     * Shows the same generic message used for an unreadable reply, without the error details.
     */
    @Override
    public void onError(HttpRequest request, int readyState, short error, Exception exception) {
        Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches a URL in the background, joins the body into one JSON string and returns its
     * Description, storing Status in the outer field for onPostExecute.
     */
    public class JSONTask extends AsyncTask<String, String, String>{


        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            String description;

            try {
                URL url = new URL(strings[0]);

                // No method is set, so HttpURLConnection uses its default GET.
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                // readLine drops line endings, so the lines are joined with no separators.
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while((line = reader.readLine()) != null) {

                    buffer.append(line);

                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                Status = parentObject.getString("Status");
                description = parentObject.getString("Description");

                // Returning here still runs the finally block, which disconnects and closes the
                // reader.
                return description ;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            finally {
                if(connection != null) {
                    connection.disconnect();
                }
                try {
                    if(reader != null) {
                        reader.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Reached only after a caught exception; the null result makes onPostExecute show the
            // generic error.
            return null;
        }

        @Override
        protected void onPostExecute(String string){
            super.onPostExecute(string);

            // No answer (string is null) is a failure. Otherwise the same rule as
            // onReadyStateChange: only "ERROR" counts as failure; everything else saves the client
            // and opens FicaID.
            if (string == null) {
                Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
            }
            else if (Status.equals("ERROR")) {

                Toast.makeText(RegisteraClient.this, "Error with Registration" + string, Toast.LENGTH_LONG).show();
            }
            else{


                SharedPreferences share = getSharedPreferences("EZAGA", MODE_PRIVATE);
                SharedPreferences.Editor save = share.edit();

                save.putString("clientusername", txtcellnumber.getText().toString());
                save.putString("clientName", txtFirstName.getText().toString());
                save.commit();

                startActivity(new Intent(RegisteraClient.this, FicaID.class));
            }



        }


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each call tests the label against both lists, and no label appears in both, so at most
        // one of country or sType changes; picking "Agent", for example, sets sType and leaves
        // country unchanged.
        String set = parent.getItemAtPosition(position).toString();

        if (set.equals("South African"))
            country = "South Africa";
        if (set.equals("Zimbabwe"))
            country = "Zimbabwe";
        if (set.equals("Lesotho"))
            country = "Lesotho";
        if (set.equals("Botswana"))
            country = "Botswana";
        if (set.equals("Swaziland"))
            country = "Swaziland";
        if (set.equals("Namibia"))
            country = "Namibia";
        if (set.equals("Mauritius"))
            country = "Mauritius";
        if (set.equals("Pakistan"))
            country = "Pakistan";
        if (set.equals("India"))
            country = "India";

        //shop type

        if (set.equals("Spaza Shop"))
            sType = "Spaza Shop";
        if (set.equals("Retail Outlet"))
            sType = "Retail Outlet";
        if (set.equals("Agent"))
            sType = "Agent";

    }

    /**
     * Leaves country and sType at their current values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

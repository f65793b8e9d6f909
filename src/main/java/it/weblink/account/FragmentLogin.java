/*
 * Presents a login screen with three ways in: email and password, Facebook, and Google sign-in.
 * Each way ends in GET requests built from the email and the GCMIntentService token, run on
 * background threads. For the social paths, the profile is kept in tmpJsonFacebook, or in
 * tmpPersonaGoogle with emailGoogle, the other provider's fields are cleared, and
 * ActivityTerminiUtilizzo is started for a result; only on RESULT_OK does onActivityResult pick
 * the registration method from whichever field is non-null. Registration first calls
 * /ReplaceExisting and, on "USERNAME IN USE", falls back to a /LogInWithDelete login on the same
 * thread. Worker threads report back only by posting one of the shared Runnable fields to the UI
 * thread, and mBack sends the broadcasts chosen by the fromCoupon and fromProfilo arguments and
 * returns to ActivityMenu.
 */
package it.weblink.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.menu.ActivityMenu;

import org.json.JSONObject;

/**
 * Implements the click listener for the Google sign-in button, which onCreateView sets on it, and
 * declares the Google API connection-failure callback.
 */
public class FragmentLogin extends Fragment implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private EditText textEmail, textPassword;
    private TextView recuperaPassword, buttonRegister, buttonLogin, textTerminiUtilizzo;
    private LoginButton buttonLoginfacebook;

    /**
     * Request code for the terms screen when acceptance is required; onActivityResult tests it
     * before the Google code and before forwarding anything else to the Facebook callback manager.
     */
    private final int PRIVACY_REQUEST = 46332;
    private CallbackManager callbackManager;
    /**
     * Read from the fragment arguments, handed on to the registration screen, and read by mBack to
     * decide which broadcasts to send.
     */
    private boolean fromCoupon, fromProfilo;
    /**
     * Facebook profile waiting for terms acceptance; a successful Google sign-in sets it to null,
     * so after either callback at most one of this and tmpPersonaGoogle is non-null.
     */
    private JSONObject tmpJsonFacebook;
    /**
     * Google account name, used as the new username and as the login email; always set together
     * with tmpPersonaGoogle.
     */
    private String emailGoogle;
    private Person tmpPersonaGoogle;

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop, so it is only
     * connected while the fragment is started.
     */
    private GoogleApiClient mGoogleApiClient;
    private SignInButton googleSignInButton;
    private final int GOOGLE_SIGN_IN = 42374;


    public FragmentLogin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // A missing Bundle or a missing key both give false, so a plain instance goes back to the
        // menu without sending either broadcast.
        fromCoupon = getArguments() != null ? getArguments().getBoolean("fromCoupon", false) : false;
        fromProfilo = getArguments() != null ? getArguments().getBoolean("fromProfilo", false) : false;

        // Facebook SDK
        callbackManager = CallbackManager.Factory.create();

        textEmail = (EditText) view.findViewById(R.id.editLoginEmail);
        textPassword = (EditText) view.findViewById(R.id.editLoginPassword);
        textPassword.setTypeface(textEmail.getTypeface());

        recuperaPassword = (TextView) view.findViewById(R.id.buttonLoginRecuperoPassword);
        recuperaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                visualizzaDialogRecuperoPassword();
            }
        });

        buttonRegister = (TextView) view.findViewById(R.id.buttonRegistrati);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getActivity(), ActivityRegistrazione.class);
                i.putExtra("fromCoupon", fromCoupon);
                i.putExtra("fromProfilo", fromProfilo);
                startActivity(i);
            }
        });

        buttonLogin = (TextView) view.findViewById(R.id.buttonLoginLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the keyboard before validating, so any toast below is not covered by it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEmail.getWindowToken(), 0);

                // Fields are checked in order, so an empty email is reported even when the
                // password is empty too; the text is not trimmed, so a lone space passes this
                // check.
                if (textEmail.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.insert_email, Toast.LENGTH_SHORT).show();
                } else if (textPassword.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.insert_password, Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
            }
        });

        //Facebook login button
        buttonLoginfacebook = (LoginButton) view.findViewById(R.id.login_button_facebook);
        // The email permission is needed for the email field requested later in
        // recuperaDatiFacebook.
        buttonLoginfacebook.setReadPermissions("email", "public_profile");
        // Binding the button to this fragment makes the Facebook result arrive in this fragment's
        // onActivityResult, which hands it to callbackManager.
        buttonLoginfacebook.setFragment(this);
        buttonLoginfacebook.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        //Prendo i dati dell'utente e registro l'account
                        recuperaDatiFacebook(loginResult.getAccessToken());
                    }

                    // A cancelled Facebook login leaves the user on this screen with nothing
                    // shown.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(mError);
                    }
                });

        textTerminiUtilizzo = (TextView) view.findViewById(R.id.textTermini);
        textTerminiUtilizzo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with false: the screen is only informational and no result comes back.
                showTerminiUtilizzo(false);
            }
        });


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Set the scopes of the sign-in button.
        googleSignInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        // Gives the button the same scopes that the sign-in options request.
        googleSignInButton.setScopes(gso.getScopeArray());
        googleSignInButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Optional sign-in mode lets the client connect even when no Google account is signed
            // in yet.
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    @Override
    public void onStop() {
        // Disconnects only a connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.sendView(getActivity(), "Login");
    }

    /**
     * Routes results by request code: the terms screen first, then Google sign-in, and every other
     * code goes to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PRIVACY_REQUEST) {
            // Any result other than RESULT_OK, including a back press, logs out of Facebook; the
            // pending profile fields are left as they are.
            if (resultCode == Activity.RESULT_OK) {
                // Facebook takes precedence; registrazioneGoogle runs only when no Facebook
                // profile is pending.
                if (tmpJsonFacebook != null)
                    registrazioneFacebook(tmpJsonFacebook);
                else if (tmpPersonaGoogle != null)
                    registrazioneGoogle();
            } else {
                LoginManager.getInstance().logOut();
            }
        } else if (requestCode == GOOGLE_SIGN_IN) {
            // Turns the sign-in activity's returned Intent into a result that handleSignInResult
            // checks for success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void visualizzaDialogRecuperoPassword() {
        final EditText input = new EditText(getActivity());
        // Black text keeps the typed address readable inside the dialog style.
        input.setTextColor(getResources().getColor(android.R.color.black));

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        alert.setTitle(R.string.insert_email);
        alert.setMessage(R.string.forgot_password_testo);
        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String email = input.getText().toString().trim();
                // The input is trimmed, and only a non-empty address starts the request; the
                // dialog closes either way.
                if (!email.equals("")) recupera_password(email);
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }

    /**
     * Runs the request off the UI thread and maps the reply: null gives the connection error, "OK"
     * gives the email-sent toast, "NOT EXIST" gives the not-found toast, and any other reply shows
     * nothing.
     */
    private void recupera_password(final String email) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                String query = "/recoverpassword?idapp=1&email=" + Uri.encode(email);
                String risposta = HTTP.sendGetRequest(query);

                if (risposta == null) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mConnectionError);
                } else if (risposta.equals("OK")) {
                    if (getActivity() != null) {
                        // The analytics event is sent from the worker thread before the toast is
                        // posted.
                        GoogleAnalyticsUtils.sendEvent(getActivity(), "Login", "Recupero password effettuato", "");
                        getActivity().runOnUiThread(mEmailMandata);
                    }
                } else if (risposta.equals("NOT EXIST") && getActivity() != null)
                    getActivity().runOnUiThread(mUsernameNotFound);
            }
        };
        thread.start();

    }

    /**
     * With deveAccettare true the screen is started for a result under PRIVACY_REQUEST, and that
     * result is what continues a pending social registration; with false nothing comes back.
     */
    private void showTerminiUtilizzo(boolean deveAccettare) {
        Intent i = new Intent(getActivity(), ActivityTerminiUtilizzo.class);
        i.putExtra("deveAccettare", deveAccettare);
        if (deveAccettare)
            startActivityForResult(i, PRIVACY_REQUEST);
        else
            startActivity(i);
    }

    // Per il login utilizzo un comando HTTP che verifica le credenziali e sostituisce
    // l'utente legato al token id con questo username
    private void login() {

        Thread th = new Thread() {
            @Override
            public void run() {

                // Both token and usernameToDelete carry the value from
                // GCMIntentService.getTokenID; the email and password are read from the fields and
                // URI-encoded here on the worker thread.
                String query = "/LogInWithDelete?username=" + Uri.encode(textEmail.getText().toString()) + "&password=" + Uri.encode(textPassword.getText().toString()) + "&idapp=1"
                        + "&token=" + GCMIntentService.getTokenID(getActivity()) + "&usernameToDelete=" + GCMIntentService.getTokenID(getActivity());
                String risposta = HTTP.sendGetRequest(query);

                if (risposta == null) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mConnectionError);
                } else if (risposta.equals("OK")) {
                    if (getActivity() != null) {
                        // On "OK" the entered email and password go to QueryDB.salvaAccessoDB
                        // before mBack returns to the menu.
                        QueryDB.salvaAccessoDB(getActivity(), textEmail.getText().toString(), textPassword.getText().toString());
                        GoogleAnalyticsUtils.sendEvent(getActivity(), "Login", "Login standard effettuato", "");
                        getActivity().runOnUiThread(mBack);
                    }
                } else if (risposta.equals("USERNAME NOT EXIST")) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mUsernameNotFound);
                } else if (risposta.equals("PASSWORD INCORRECT")) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mPasswordIncorrect);
                }
            }
        };
        th.start();

    }

    // Runnable per il thread del login
    Runnable mUsernameNotFound = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.email_not_found, Toast.LENGTH_SHORT).show();
                textEmail.setText("");
            }
        }
    };
    /**
     * Posted whenever HTTP.sendGetRequest returns null.
     */
    Runnable mConnectionError = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Clears only the password field and keeps the email.
     */
    Runnable mPasswordIncorrect = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                textPassword.setText("");
            }
        }
    };
    Runnable mEmailMandata = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.email_sent, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Shown when the age found is below 18 or could not be read, since both leave it under 18.
     */
    Runnable mErrorMaggiorenne = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.errore_maggiorenne, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Generic failure, used for Facebook errors, unexpected replies and any exception in the
     * social flows.
     */
    Runnable mError = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Sends the broadcasts first, then starts ActivityMenu with CLEAR_TOP and SINGLE_TOP, which
     * reuse a menu instance already in the task and finish the activities above it.
     */
    Runnable mBack = new Runnable() {
        @Override
        public void run() {
            // Returns early if the fragment was detached before this ran on the UI thread.
            if (getActivity() == null)
                return;

            if (fromProfilo)
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("menu_click_profilo"));
            if (fromCoupon)
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refresh-coupons"));

            Intent i = new Intent(getActivity(), ActivityMenu.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    };

    /**
     * Asks the Graph API for only the four fields read later. The callback stores the result,
     * clears the Google state, and opens the terms screen with acceptance required.
     */
    private void recuperaDatiFacebook(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        tmpJsonFacebook = object;
                        tmpPersonaGoogle = null;
                        emailGoogle = null;
                        showTerminiUtilizzo(true);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email,first_name,last_name,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * On a worker thread, checks the minimum of age_range, then asks /ReplaceExisting to rename
     * the account named by the token to the Facebook email.
     */
    public void registrazioneFacebook(final JSONObject json) {
        Thread thReg = new Thread() {
            @Override
            public void run() {

                // eta stays 0 when age_range or its min is missing or not a number, and 0 counts
                // as under 18. Example: {"age_range":{"min":21}} gives 21 and goes on;
                // {"age_range":{"max":17}} throws, leaving 0.
                int eta = 0;
                try {
                    eta = Integer.parseInt(json.getJSONObject("age_range").getString("min"));
                } catch (Exception ignored) {
                }
                try {
                    if (eta >= 18) {
                        // The token is both the username being replaced and the push token;
                        // first_name, last_name and email must all be present, or getString throws
                        // and mError is shown.
                        String query = "/ReplaceExisting?username=" + GCMIntentService.getTokenID(getActivity()) + "&password=passworddifacebook&token=" + GCMIntentService.getTokenID(getActivity()) + "&idapp=1"
                                + "&name=" + Uri.encode(json.getString("first_name")) + "&surname=" + Uri.encode(json.getString("last_name")) + "&newUsername=" + Uri.encode(json.getString("email"));
                        String risposta = HTTP.sendGetRequest(query);

                        if (risposta == null) {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(mConnectionError);
                        } else if (risposta.equals("OK")) {
                            if (getActivity() != null) {
                                QueryDB.salvaAccessoDB(getActivity(), json.getString("email"), "passworddifacebook");
                                getActivity().runOnUiThread(mBack);
                            }
                        } else if (risposta.equals("USERNAME IN USE")) {
                            // The username already exists, so this falls back to logging in with
                            // the same email; loginFacebook starts no thread of its own, so it
                            // runs here on the worker thread.
                            loginFacebook(json);
                        } else {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(mError);
                        }

                    } else {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(mErrorMaggiorenne);
                    }
                } catch (Exception e) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mError);
                }
            }
        };
        thReg.start();
    }

    /**
     * Logs in with the Facebook email and the fixed password and passes the token as
     * usernameToDelete. Replies are handled like login(), except that any reply other than "OK"
     * shows the generic error.
     */
    private void loginFacebook(final JSONObject json) {
        try {
            String query = "/LogInWithDelete?username=" + Uri.encode(json.getString("email")) + "&password=passworddifacebook&token=" + GCMIntentService.getTokenID(getActivity()) + "&idapp=1"
                    + "&usernameToDelete=" + GCMIntentService.getTokenID(getActivity());
            String risposta = HTTP.sendGetRequest(query);

            if (risposta == null) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(mConnectionError);
            } else if (risposta.equals("OK")) {
                if (getActivity() != null) {
                    QueryDB.salvaAccessoDB(getActivity(), json.getString("email"), "passworddifacebook");
                    GoogleAnalyticsUtils.sendEvent(getActivity(), "Login", "Login tramite Facebook", "");
                    getActivity().runOnUiThread(mBack);
                }
            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(mError);
            }

        } catch (Exception e) {
            if (getActivity() != null)
                getActivity().runOnUiThread(mError);
        }
    }

    /**
     * Left empty; sign-in failures instead surface through handleSignInResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View view) {
        // Only the Google sign-in button is handled here; the other buttons have their own
        // listeners.
        switch (view.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        // Uses the client built in onCreateView; the result comes back under GOOGLE_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Success needs both a successful result and a current Plus person. Storing the person and
     * clearing tmpJsonFacebook makes onActivityResult choose the Google path after the terms are
     * accepted; otherwise a long toast is shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()
                && Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            emailGoogle = Plus.AccountApi.getAccountName(mGoogleApiClient);
            tmpPersonaGoogle = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            tmpJsonFacebook = null;
            showTerminiUtilizzo(true);
        } else
            Toast.makeText(getActivity(), R.string.try_again_later, Toast.LENGTH_LONG).show();
    }

    /**
     * Works like registrazioneFacebook, but the age, names and email come from the stored Google
     * person and emailGoogle.
     */
    public void registrazioneGoogle() {
        Thread thReg = new Thread() {
            @Override
            public void run() {

                try {
                    if (seGoogleMaggiorenne()) {
                        // A person without a name object throws here; the catch below turns that
                        // into mError.
                        String query = "/ReplaceExisting?username=" + GCMIntentService.getTokenID(getActivity()) + "&password=passworddifacebook&token=" + GCMIntentService.getTokenID(getActivity()) + "&idapp=1"
                                + "&name=" + Uri.encode(tmpPersonaGoogle.getName().getGivenName()) + "&surname=" + Uri.encode(tmpPersonaGoogle.getName().getFamilyName()) + "&newUsername=" + Uri.encode(emailGoogle);
                        String risposta = HTTP.sendGetRequest(query);

                        if (risposta == null) {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(mConnectionError);
                        } else if (risposta.equals("OK")) {
                            if (getActivity() != null) {
                                QueryDB.salvaAccessoDB(getActivity(), emailGoogle, "passworddifacebook");
                                getActivity().runOnUiThread(mBack);
                            }
                        } else if (risposta.equals("USERNAME IN USE")) {
                            // Same-thread fallback to a login when the email is already
                            // registered.
                            loginGoogle();
                        } else {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(mError);
                        }

                    } else {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(mErrorMaggiorenne);
                    }
                } catch (Exception e) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(mError);
                }
            }
        };
        thReg.start();
    }

    /**
     * Logs in with the Google account name and the fixed password and passes the token as
     * usernameToDelete; any reply other than "OK" or null shows the generic error.
     */
    private void loginGoogle() {
        try {
            String query = "/LogInWithDelete?username=" + Uri.encode(emailGoogle) + "&password=passworddifacebook&token=" + GCMIntentService.getTokenID(getActivity()) + "&idapp=1"
                    + "&usernameToDelete=" + GCMIntentService.getTokenID(getActivity());
            String risposta = HTTP.sendGetRequest(query);

            if (risposta == null) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(mConnectionError);
            } else if (risposta.equals("OK")) {
                if (getActivity() != null) {
                    QueryDB.salvaAccessoDB(getActivity(), emailGoogle, "passworddifacebook");
                    GoogleAnalyticsUtils.sendEvent(getActivity(), "Login", "Login tramite Google+", "");
                    getActivity().runOnUiThread(mBack);
                }
            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(mError);
            }

        } catch (Exception e) {
            if (getActivity() != null)
                getActivity().runOnUiThread(mError);
        }
    }

    /**
     * Prefers the minimum of the age range and reads the birthday only when there is no age range
     * at all. Example: an age range with min 21 gives true; an age range without a min gives 0, so
     * false even if a birthday exists; a birthday parsed as yyyy-MM-dd goes to
     * PublicProcedures.getAge, whose result is compared with 18.
     */
    private boolean seGoogleMaggiorenne() {
        int eta = 0;
        if (tmpPersonaGoogle.hasAgeRange()) {
            if (tmpPersonaGoogle.getAgeRange().hasMin())
                eta = tmpPersonaGoogle.getAgeRange().getMin();
        } else if (tmpPersonaGoogle.hasBirthday())
            eta = PublicProcedures.getAge(PublicProcedures.getDateFromString(tmpPersonaGoogle.getBirthday(), "yyyy-MM-dd"));

        return eta >= 18;
    }
}

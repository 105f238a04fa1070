/*
 * Collects a username and password and validates them locally. It then runs a LoginApi on a
 * background thread and, on success, stores the user and opens the posts screen. If a user is
 * already stored, onCreate skips the form and forwards straight to PostsActivity. The API
 * callbacks arrive off the UI thread, so each one posts its UI work through runOnUiThread. The
 * progress shown in login() is hidden by onIncorrectCredentials, onError or onDone.
 */
package se.fendevik.albinklubben;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.utils.BaseActivity;
import se.jalvadex.validation.Validation;
import se.fendevik.albinklubben.api.LoginApi;
import se.fendevik.albinklubben.utils.User;

public class LoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_to_left_out_cur, R.anim.slide_to_left_cur_out);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        getSupportActionBar().hide();

        uname = (EditText) findViewById(R.id.uname);
        passwd = (EditText) findViewById(R.id.passwd);
        login = findViewById(R.id.login);
        pref = new Preferences(this);

        validation = new Validation(this);
        validation.setErrorToElements(true);
        validation.setFoccusToElements(true);

        // Forwarding happens before any listener or API is set up, so a user who is already logged
        // in never sees the form; returning here leaves lApi unset.
        User u = User.getLoggedIn(pref);
        if (u != null) {
            startActivity(new Intent(this, PostsActivity.class));
            finish();
            return;
        }

        // A touch listener gives a press effect: down shrinks the button by 2 percent, and up
        // restores it and submits. Returning true consumes every event, so no click is delivered
        // to the button.
        login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setScaleX(0.98f);
                        view.setScaleY(0.98f);
                        break;

                    case MotionEvent.ACTION_UP:
                        view.setScaleX(1f);
                        view.setScaleY(1f);

                        if (validated()) {
                            login();
                        }

                        break;
                }

                return true;
            }
        });

        // Init Login Api
        lApi = new LoginApi(this) {
            @Override
            public void onLoggedIn(final User u) {
                // The header is saved from the field values at callback time, with the same trim
                // on the username that login() applied when sending.
                u.saveHeader(uname.getText().toString().trim(), passwd.getText().toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context c = getApplicationContext();
                        Toast.makeText(c, R.string.loggedin, Toast.LENGTH_SHORT).show();
                        // Persisting the user here is what makes the stored-login check in
                        // onCreate forward on the next launch.
                        u.setLoggedIn(pref);

                        startActivity(new Intent(c, PostsActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onIncorrectCredentials() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), R.string.invalid_cred, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }

            @Override
            protected void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        };
    }

    /**
     * Checks run in order and stop at the first failure, so only one error is shown: the username
     * must be non-empty and at least 3 characters, then the password non-empty and at least 5. For
     * example, "ab" fails the username length check before the password is looked at.
     */
    private boolean validated() {
        if (validation.checkIfEmpty(uname, getString(R.string.uname))) {
            return false;
        }

        if (!validation.checkMinLength(uname, 3, getString(R.string.uname))) {
            return false;
        }

        if (validation.checkIfEmpty(passwd, getString(R.string.passwd))) {
            return false;
        }

        if (!validation.checkMinLength(passwd, 5, getString(R.string.passwd))) {
            return false;
        }

        return true;
    }

    private void login() {
        // The password is sent untrimmed while the username is trimmed, matching what onLoggedIn
        // saves.
        lApi.set(uname.getText().toString().trim(), passwd.getText().toString());

        showProgress();
        // Each submit starts a new thread on the same LoginApi instance, whose credentials set()
        // has just replaced.
        new Thread(lApi).start();
    }

    private EditText uname;
    private EditText passwd;
    private View login;
    private LoginApi lApi;
    private Preferences pref;
    private Validation validation;
}

/*
 * Shows the account screen, whose logout button clears the stored login through User and sends the
 * user back to the login screen.
 */
package se.fendevik.albinklubben;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.utils.BaseActivity;
import se.fendevik.albinklubben.utils.User;

public class AccountsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account);

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences pref = new Preferences(getApplicationContext());
                User u = User.getLoggedIn(pref);
                u.logout(pref);

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Clearing the task removes the posts screens from the back stack, so pressing
                // Back on the login screen cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}

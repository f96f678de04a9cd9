/*
 * Greets a newly verified user by the first name stored in the "login_detail" preferences, and its
 * button starts the menu as a fresh task and closes this screen.
 */
package com.draranor.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;

/**
 * Welcome screen of a new account, shown once its code is verified; it leads on to the menu.
 */
public class ActivityCongrats extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congrats);
        // An empty string stands in when no first name is stored, so the greeting still formats
        // and just leaves the name blank.
        String firstName = getSharedPreferences("login_detail", MODE_PRIVATE).getString("firstname", "");
        ((TextView) findViewById(R.id.tvCongrats)).setText(getString(R.string.congrats_text, firstName));
        findViewById(R.id.btnCongrats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityCongrats.this, MenuActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity below the menu, so back from the
                // menu leaves the app instead of returning here or to the sign-up screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}

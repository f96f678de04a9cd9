/*
 * Shows a push notification's message in a read-only, dialog-styled screen and, when the user
 * chooses to continue, lowers the stored message badge count and opens the screen that matches the
 * notification's type code. It reads questionId, forPrice and message from the launching intent's
 * extras, which GCMIntentService.generateNotification puts there for codes "2" to "6". Code "2"
 * opens ActivityQuestion, "3", "5" and "6" open ActivityCouponDisplay with different "from" and
 * tab extras, and "4" opens ActivityVoteSecond. Either button finishes this screen.
 */
package com.draranor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.activitys.ActivityCouponDisplay;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.ActivityVoteSecond;

public class DialogTransperent extends Activity implements View.OnClickListener {
    private TextView tvClose, tvView,tvTitle;
    private EditText tvDetail;
    /**
     * forPrice starts at "0", so a launch with no extras at all matches no branch in onClick and
     * the continue button just finishes.
     */
    private String forPrice = "0", questionId = "",message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dialog_transperent);
        tvTitle = (TextView) findViewById(R.id.tvTitleVerAlert);
        // The body is an EditText but it is disabled further down, so it only displays text.
        tvDetail = (EditText) findViewById(R.id.etAlertVeri);
        // tvClose is bound to the layout's btnSendAlert view and tvView to btnCancelAlert. onClick
        // compares views by reference, so these pairings decide which button closes and which one
        // continues.
        tvClose = (TextView) findViewById(R.id.btnSendAlert);
        tvView = (TextView) findViewById(R.id.btnCancelAlert);
        tvClose.setText(getString(R.string.Lukke));
        tvView.setText(getString(R.string.videre));
        tvDetail.setHint("");
        // This default text stays only when there are no extras; otherwise the message extra
        // replaces it below.
        tvDetail.setText(getString(R.string.notification_detail));
        tvTitle.setText(getString(R.string.alert_dialog_notification));
        tvClose.setTextColor(getResources().getColor(R.color.blue_btn));
        tvView.setTextColor(getResources().getColor(R.color.blue_btn));
        tvDetail.setEnabled(false);
        Bundle b= getIntent().getExtras();
        if(b!=null) {
            questionId = b.getString("questionId");
            forPrice = b.getString("forPrice");
            Log.d("forPrice-> in dialog",forPrice);
            message=b.getString("message");
            tvDetail.setText("" + message);
        }
        tvView.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvView.setOnClickListener(this);
    }

    /**
     * Close only finishes. Continue updates the badge, starts the target screen for the type code,
     * and then finishes.
     */
    public void onClick(View v) {
        if(v==tvClose){
            finish();
        }else if(v==tvView){
            // The badge is kept as a string in the "login_detail" preferences, which
            // GCMIntentService also writes from the push payload.
            SharedPreferences preferences = getSharedPreferences("login_detail", MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            int badgeCount = Integer.parseInt(preferences.getString("msg_badge", "0"));
            // Decrement floored at zero: a stored "3" becomes "2", while "0" stays "0".
            if (badgeCount > 0)
                badgeCount = badgeCount - 1;
            edit.putString("msg_badge", "" + badgeCount).commit();
            Log.d("forPrice-> in clcik",forPrice);
            // Routes by type code. Codes outside "2" to "6" start nothing and only reach finish
            // below.
            if(forPrice.equals("2")){
                Intent notificationIntent = new Intent(DialogTransperent.this, ActivityQuestion.class);
                notificationIntent.putExtra("questionId", questionId);
                notificationIntent.putExtra("message", message);
                startActivity(notificationIntent);
            }else if(forPrice.equals("3")||forPrice.equals("5")||forPrice.equals("6")){
                Intent notificationIntent = new Intent(DialogTransperent.this, ActivityCouponDisplay.class);
                // "3" sends from=4. "5" and "6" send from=7 and differ only in the whichTab extra.
                if (forPrice.equals("3"))
                    notificationIntent.putExtra("from", 4);
                else if (forPrice.equals("5") || forPrice.equals("6")) {
                    notificationIntent.putExtra("from", 7);
                    if (forPrice.equals("5"))
                        notificationIntent.putExtra("whichTab", "CoupenOnline");
                    else if (forPrice.equals("6"))
                        notificationIntent.putExtra("whichTab", "MoreData");
                }

                notificationIntent.putExtra("forPrice", "" + forPrice);
                notificationIntent.putExtra("companyName", "Nye kuponger");
                notificationIntent.putExtra("message", message);
                // The notification's id is passed on as couponId here and as questionVoteId for
                // the vote screen.
                notificationIntent.putExtra("couponId", "" + questionId);
                startActivity(notificationIntent);
            }else if(forPrice.equals("4")){
                Intent notificationIntent = new Intent(DialogTransperent.this, ActivityVoteSecond.class);
                notificationIntent.putExtra("from", 0);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("questionVoteId", "" + questionId);
                startActivity(notificationIntent);
            }
           // Finishing after startActivity keeps this dialog screen off the back stack in every
           // branch.
           finish();
        }
    }
}

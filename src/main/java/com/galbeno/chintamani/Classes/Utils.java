/*
 * Connectivity check, a no-internet dialog and an activity switch, all bound to the Context given
 * at construction. The dialog's retry button calls Goto on that Context, so it must be an
 * Activity.
 */
package com.galbeno.chintamani.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.SplashActivity;
import com.galbeno.chintamani.R;

public class Utils {

    Context context;



    public Utils(Context c) {
        context = c;

    }

    /**
     * Checks mobile first, then wifi, and returns true when either is connected or connecting. If
     * neither is up and either reports DISCONNECTED, it returns false, and other states such as
     * SUSPENDED fall through to false as well.
     */
    public boolean checkInternetConnection() {

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
                return false;
            }

        } catch (Exception e) {
            // A phone without a mobile or wifi radio has no info for that type: ask for the active network.
            NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return active != null && active.isConnectedOrConnecting();
        }
        return false;
    }

    public void shownointernetconnectiondialog() {

        final Dialog dg_nointernet = new Dialog(context);
        dg_nointernet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg_nointernet.setCancelable(true);
        dg_nointernet.setCanceledOnTouchOutside(true);
        dg_nointernet.setContentView(R.layout.dg_nointernet);

        final TextView btnl_checkinternet = (TextView) dg_nointernet.findViewById(R.id.tvretry);

        btnl_checkinternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Utils is built only to call Goto, which starts the splash screen again and
                // finishes the current activity.
                new Utils(context).Goto(context, SplashActivity.class, R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        dg_nointernet.show();

    }

    /**
     * c must be an Activity, or the cast throws ClassCastException. The transition is set right
     * after startActivity, which overridePendingTransition needs, and the current activity is
     * finished so Back does not return to it.
     */
    public void Goto(Context c, Class destination, int start_anim, int finish_anim) {
        Activity a = (Activity) c;
        Intent i = new Intent(c, destination);
        a.startActivity(i);
        a.overridePendingTransition(start_anim, finish_anim);
        a.finish();

    }

}

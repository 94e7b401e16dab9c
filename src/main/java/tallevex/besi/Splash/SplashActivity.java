/*
 * Shows a brand-dependent splash screen, then after Api.SPLASH_TIME_OUT runs the move to the next
 * screen through a Handler. In the branch that requires a member, the delayed runnable opens the
 * login screen when no one is signed in. Otherwise it clears the first-run flag, opens
 * MainActivity and finishes the splash. onDestroy removes the pending runnable so a closed splash
 * opens nothing.
 */
package tallevex.besi.Splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.R;

public class SplashActivity extends Activity
{
    private Handler handler;
    private Runnable runnable;

    private RelativeLayout login;
    private RelativeLayout skip;
    private LinearLayout actionContainer;

    /**
     * Holds the application context set by init; getContext returns null until init has run in
     * onCreate.
     */
    private Context context;


    public void init()
    {
        setContext(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        // Brand-specific splash layout
        if("BRAND MAIN".equals("BRAND A"))
            setContentView(R.layout.activity_splash_syana);
        else if ("BRAND MAIN".equals("BRAND B"))
            setContentView(R.layout.activity_splash_fresh);
        else if ("BRAND MAIN".equals("BRAND C"))
            setContentView(R.layout.activity_splash_store);
        else if ("BRAND MAIN".equals("BRAND D"))
            setContentView(R.layout.activity_splash_glow);
        else if ("BRAND MAIN".equals("BRAND E"))
            setContentView(R.layout.activity_splash_igross);
        else if ("BRAND MAIN".equals("BRAND F"))
            setContentView(R.layout.activity_splash_jimshoney);
        else
            setContentView(R.layout.activity_splash);


        // init runs before the first-run log and before the runnable, both of which read the
        // context it stores.
        CT.statusBar(this);
        init();

        Log.d("Is first run", " " + CT.isFirstRunFromPref(getContext()));


        handler = new Handler();
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // This method will be executed once the timer is over
                if("BRAND MAIN".equals("BRAND A"))
                {
                    // A null member sends the user to login with the Login extra set. The splash
                    // is neither finished nor marks the first run as done, so it stays on the back
                    // stack beneath the login screen.
                    if (Member.getInstance(SplashActivity.this) == null)
                    {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("Login", true);
                        startActivity(intent);
                    }else
                    {
                        CT.storeFirstRunToLocal(getContext(),false);
                        // The intent only borrows the application context to name its component;
                        // startActivity is the activity's own, so no new-task flag is needed.
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        // close this activity
                        finish();
                    }
                }
                else
                {
                    CT.storeFirstRunToLocal(getContext(),false);
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    // close this activity
                    finish();
                }

            }
        };

        // Adding new runnable to handler
        handler.postDelayed(runnable, Api.SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy()
    {
        // A splash left before the timeout opens nothing more.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}

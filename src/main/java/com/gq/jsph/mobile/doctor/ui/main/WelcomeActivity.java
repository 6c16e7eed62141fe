/*
 * Shows the launch screen. It first requests a service action that merges the local database
 * script, then plays a fade-in on the welcome view. When the animation ends, it reads the "data"
 * preferences to choose between the login screen and HomeUI, and finishes itself.
 */
package com.gq.jsph.mobile.doctor.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;
import com.gq.jsph.mobile.doctor.ui.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

    private Animation fadeInAnimation;
    private Runnable startAnimationTask;
    private View welcomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeView = findViewById(R.id.welcome_view);
        fadeInAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.fade_in);
        // fillAfter keeps the view in its faded-in state after the animation ends, until the
        // activity finishes.
        fadeInAnimation.setFillAfter(true);
        startAnimationTask = new Runnable() {
            @Override
            public void run() {
                welcomeView.startAnimation(fadeInAnimation);
            }
        };


        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 跳转到登录界面或主界面（自动登录时）
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "data", MODE_PRIVATE);
                // Auto-login needs all four stored values: a non-empty user name and password, and
                // both the remeber_psw and auto_login flags set to true. A missing key takes its
                // default and counts as not set.
                boolean login = !sharedPreferences.getString("user_name", "")
                        .equals("")
                        && !sharedPreferences.getString("password", "")
                        .equals("")
                        && sharedPreferences.getBoolean("remeber_psw",
                        false)
                        && sharedPreferences.getBoolean(
                        "auto_login", false);
                if (!login) {
                    LoginActivity.start(WelcomeActivity.this);
                } else {
                    HomeUI.start(WelcomeActivity.this);
                }
                WelcomeActivity.this.finish();
            }

        });

        // 合并本地数据库脚本
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this,
                ContactSynchronousService.class);
        // This action string selects the merge work inside ContactSynchronousService.
        intent.setAction("android.intent.action.MERGE_DBFILE");
        startService(intent);
        // Called on the main thread in onCreate, runOnUiThread runs the task at once, so the
        // fade-in starts right away.
        runOnUiThread(startAnimationTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent, with the calls paired across onResume
        // and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

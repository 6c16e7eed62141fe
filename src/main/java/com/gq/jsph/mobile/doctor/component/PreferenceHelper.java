/*
 * Reads and writes login and bound-patient values in the private data SharedPreferences file, and
 * hides the soft keyboard for an Activity. clearLoginState and readUserAccount share the user
 * keys, while clearPatientBinding and readPatient share the patient keys, so a key renamed in one
 * method must also be renamed in its partner.
 */
package com.gq.jsph.mobile.doctor.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;

public final class PreferenceHelper {

    public static void clearLoginState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_login", false); //上次是否自动登陆
        // The key is spelled remeber_psw here and in readUserAccount; both must keep that exact
        // spelling, or the remembered choice is lost.
        boolean rememberPsw = preferences.getBoolean("remeber_psw",
                false);
        if (!rememberPsw) {
            editor.putString("password", "");
        }
        // The patient fields are cleared through the same editor, so the single commit below
        // writes the logout and the unbinding together.
        clearPatientBinding(editor);

        editor.commit();
    }

    /**
     * Only stages changes on the given editor; the caller must commit or apply them.
     */
    public static void clearPatientBinding(SharedPreferences.Editor editor) {
        // 清除绑定病人信息
        editor.putString("patient_name", "");
        editor.putString("patient_cardno", "");
        editor.putString("patient_inhospitalno", "");
        editor.putBoolean("bind_patient", false);
    }

    /**
     * Missing keys fall back to empty strings and false, so with nothing saved the result is an
     * account with blank fields rather than null.
     */
    public static UserAccount readUserAccount(Context context) {
        UserAccount userAccount = new UserAccount();

        SharedPreferences preferences = context.getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        userAccount.setUserName(preferences.getString("user_name", ""));
        userAccount.setPassword(preferences.getString("password",
                ""));
        userAccount.setRememberPsw(preferences.getBoolean(
                "remeber_psw", false));
        userAccount.setAutoLogin(preferences.getBoolean(
                "auto_login", false));
        userAccount.setRealName(preferences.getString("real_name", ""));

        return userAccount;
    }

    public static void hideKeyboard(Context context) {
        // The cast throws ClassCastException if context is not an Activity.
        View currentFocusedView = ((Activity) context).getCurrentFocus();
        // nothing focused, so no keyboard window to hide
        if (currentFocusedView == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static Detail readPatient(Context context) {
        Detail patient = null;
        SharedPreferences preferences = context.getSharedPreferences(
                "data", Context.MODE_PRIVATE);

        String cardNo = preferences.getString("patient_cardno", "");
        String name = preferences.getString("patient_name", "");
        String inHospitalNo = preferences.getString("patient_inhospitalno", "");
        boolean bindPatient = preferences.getBoolean("bind_patient", false);

        // Returns null unless card number, name and in-hospital number are all non-empty and
        // bind_patient is true; after clearPatientBinding, all four of these checks fail.
        if (!cardNo.equals("") && !name.equals("") && !inHospitalNo.equals("")
                && bindPatient) {
            patient = new Detail();
            // Values go into differently named Detail fields: name to type, card number to name,
            // in-hospital number to code, and patient_bedno, which is not checked above, to
            // status.
            patient.setType(preferences.getString("patient_name", ""));
            patient.setName(preferences.getString("patient_cardno", ""));
            patient.setCode(preferences.getString(
                    "patient_inhospitalno", ""));
            patient.setStatus(preferences.getString(
                    "patient_bedno", ""));
        }

        return patient;
    }

}

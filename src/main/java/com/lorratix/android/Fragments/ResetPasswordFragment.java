/*
 * Lets the user request a password-reset email for an address typed into the form. onCreateView
 * inflates the layout, keeps references to the email field, submit label and loading indicator,
 * and wires the back and submit buttons. On submit, the trimmed email is checked, then sent
 * through ApiResetPassword, whose delegate restores the form on failure. The submit label's
 * visibility doubles as an in-flight flag that blocks repeat requests. The host context is cast to
 * MainActivity, so the fragment assumes that activity hosts it.
 */
package com.lorratix.android.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiResetPassword;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * <ul>
 *     <li> Forgot your password page fragment.
 *          Here user can get an email from server to set new password </li>
 * </ul>
 */

public class ResetPasswordFragment extends BaseFragment {

    /**
     * The same value is set as the root view's tag, so the inflated view can be found by this
     * class name.
     */
    public static String TAG = ResetPasswordFragment.class.getSimpleName();

    // views
    public EditText emailField;
    public TextView submitLabel;
    public AVLoadingIndicatorView loadingIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reset_password_fragment, container, false);
        rootView.setTag(TAG);

        // These fields are only assigned here, so the click listeners below depend on onCreateView
        // having run first.
        emailField = rootView.findViewById(R.id.login_text_field);
        submitLabel = rootView.findViewById(R.id.login_btn_text);
        loadingIndicator = rootView.findViewById(R.id.loading_view);

        // Back navigation is delegated to the host activity rather than handled by the fragment.
        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)contextRef.get()).onBackPressed();
            }
        });

        rootView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run on trimmed text, so whitespace-only input such as "   " trims to ""
                // and gets the empty-email toast, not the invalid one.
                if (emailField.getText().toString().trim().equals("")) {
                    Toast.makeText(contextRef.get(), "ایمیل نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                } else if (!func.isValidEmail(emailField.getText().toString().trim())) {
                    Toast.makeText(contextRef.get(), "ایمیل وارد شده معتبر نمی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    // A hidden label means a request is already pending, so a second tap returns
                    // here without starting another call.
                    if (submitLabel.getVisibility() == View.GONE) return; // must prevent multiple use
                    submitLabel.setVisibility(View.GONE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    func.hideKeyboard(((MainActivity) contextRef.get()));
                    new ApiResetPassword(new ApiResetPassword.ResetPasswordDelegate() {
                        @Override
                        public void onConnectionError() {
                            // Both failure callbacks show the label and hide the indicator again,
                            // which re-enables the submit button.
                            submitLabel.setVisibility(View.VISIBLE);
                            loadingIndicator.setVisibility(View.GONE);
                            Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onUserEmailNotExist() {
                            submitLabel.setVisibility(View.VISIBLE);
                            loadingIndicator.setVisibility(View.GONE);
                            Toast.makeText(contextRef.get(), "کاربری با این ایمیل ثبت وجود ندارد", Toast.LENGTH_LONG).show();
                        }

                        // The success path leaves the label hidden, so no further submit can start
                        // while the fragment is popped.
                        @Override
                        public void onSuccess() {
                            ((MainActivity)contextRef.get()).onBackPressed();
                            ((MainActivity)contextRef.get()).showMessage("ایمیل جهت تغییر رمز عبور برایتان ارسال شد");
                        }
                    }).execute(emailField.getText().toString().trim());
                }
            }
        });


        return rootView;
    }
}

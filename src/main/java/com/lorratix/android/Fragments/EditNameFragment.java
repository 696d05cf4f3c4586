/*
 * Lets the user change their display name: the field is hinted with the session's current display
 * name, and a submit tap validates the trimmed text, swaps the button label for a spinner, hides
 * the keyboard and sends the name through ApiEditUserName. The outcome is decided in the delegate
 * callbacks: success pops the screen and shows a message through MainActivity, a rejected token
 * logs out and opens login, and a connection error restores the label so the user can try again.
 * The label's visibility is the only record that a request is running.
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
import com.lorratix.android.Api.ApiEditUserName;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.wang.avi.AVLoadingIndicatorView;

public class EditNameFragment extends BaseFragment {
    /**
     * Set as the root view's tag in onCreateView, so the inflated view can be matched to this
     * fragment by its simple class name.
     */
    static public String TAG = EditNameFragment.class.getSimpleName();
    public EditText nameEditText;
    public TextView submitLabel;
    public AVLoadingIndicatorView loadingIndicator;

    public EditNameFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.edit_name_fragment, container, false);
        rootView.setTag(TAG);
        //init view
        nameEditText = (EditText) rootView.findViewById(R.id.login_text_field);
        // The current name is a hint, not text, so the field starts empty and an untouched submit
        // is caught by the empty check below.
        nameEditText.setHint(sessionManager.getDisplayName());
        submitLabel = (TextView) rootView.findViewById(R.id.login_btn_text);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_view);
        //event
        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        rootView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input like "  " becomes "" and is rejected before any request is
                // sent.
                String name = nameEditText.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(contextRef.get(), "نام انتخالی خالی باشد", Toast.LENGTH_SHORT).show();
                    return;
                }

                // ignore taps while a request is already running
                if (submitLabel.getVisibility() == View.GONE) {
                    return;
                }

                // Hiding the label is what marks the request as running, so the guard above reads
                // it. Only onConnectionError sets it back to visible; after success or an invalid
                // token it stays hidden.
                submitLabel.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);

                func.hideKeyboard(((MainActivity) contextRef.get()));

                // On success the screen, if the user has not left it already, is popped first, and
                // the confirmation is then shown through the activity.
                new ApiEditUserName(new ApiEditUserName.EditUserNameDelegate() {
                    @Override
                    public void onSuccess() {
                        if (isAdded())
                            ((MainActivity) contextRef.get()).onBackPressed();
                        ((MainActivity) contextRef.get()).showMessage("نام شما با موفقیت تغییر یافت");
                    }

                    @Override
                    public void onInvalidToken() {
                        // A rejected token ends the session; the stack is cleared and login shown.
                        sessionManager.logOutUser();
                        ((MainActivity) contextRef.get()).resetController();
                        ((MainActivity) contextRef.get()).show_login();
                    }

                    @Override
                    public void onConnectionError() {
                        // Restoring the label reopens the guard, so the next tap sends a new
                        // request.
                        submitLabel.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                    }
                }).execute(nameEditText.getText().toString().trim());
            }
        });
        return rootView;
    }
}

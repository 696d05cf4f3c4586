/*
 * Shows a support form with name, mobile, email and message fields, and sends the trimmed values
 * through ApiSupport when the submit view is tapped. While a request is pending, the loading
 * indicator takes the submit button's place. Each of the four delegate callbacks shows a toast and
 * swaps the two views back. Only a success also leaves the screen.
 */
package com.lorratix.android.Fragments;

import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiSupport;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Its fields are filled in onCreateView, and the submit listener reads them later, so they are
 * only usable after the view has been created.
 */
public class SupportFragment extends BaseFragment {

    public static String TAG = SupportFragment.class.getSimpleName();

    public EditText nameEditText,emailEditText,mobileEditText,textEditText;
    public AVLoadingIndicatorView loadingIndicator;
    public TextView submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setExitTransition(new Fade());
        final View rootView = inflater.inflate(R.layout.support_fragment, container, false);
        rootView.setTag(TAG);
        // Back is passed to the host's own back handling, which assumes the context held in
        // contextRef is a MainActivity.
        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });


        nameEditText = rootView.findViewById(R.id.name_et);
        mobileEditText = rootView.findViewById(R.id.mobile_et);
        emailEditText = rootView.findViewById(R.id.email_et);
        textEditText = rootView.findViewById(R.id.text_et);
        submitButton = rootView.findViewById(R.id.sumbit_btn);

        loadingIndicator = rootView.findViewById(R.id.avi);





        // This is the same view stored in submitButton, found again by id.
        rootView.findViewById(R.id.sumbit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the button GONE it cannot be tapped again until one of the callbacks below
                // makes it visible, so only one request is started from this screen at a time.
                loadingIndicator.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                // The values go to execute in the order name, mobile, email, text, which is not
                // the order the fields are declared in. The order the values arrive in ApiSupport
                // follows this call.
                new ApiSupport(new SimpleApiDelegate() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(contextRef.get(),"\u067e\u06cc\u0627\u0645 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f",Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        // Back only if the user has not already left the screen.
                        if (isAdded())
                            ((MainActivity) contextRef.get()).onBackPressed();
                    }

                    @Override
                    public void onNoResults() {
                        // A no-results reply is reported with the same fixed text as the
                        // connection and error cases below.
                        Toast.makeText(contextRef.get(),"\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637",Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onConnectionError() {
                        Toast.makeText(contextRef.get(),"\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637",Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(String msg) {
                        // The msg argument is not used, and the user sees the same fixed text as
                        // on a connection error.
                        Toast.makeText(contextRef.get(),"\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637",Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }).execute(
                        nameEditText.getText().toString().trim(),
                        mobileEditText.getText().toString().trim(),
                        emailEditText.getText().toString().trim(),
                        textEditText.getText().toString().trim()
                );
            }
        });


        return rootView;
    }
}

/*
 * Shows the account screen: a two-step sign-in form when no one is logged in and, once logged in,
 * the display name plus a menu of settings and library screens. The form is a small state machine
 * held in state, isNewUser and email. In state 1 the field takes an email, and submitting it asks
 * ApiUserExists whether an account exists before moving to state 2. In state 2 the same field
 * takes a password, which goes to ApiRegister and then ApiLogin for a new user, or to ApiLogin
 * alone for a known one. updateLoginForm redraws the form from those fields; onResume picks the
 * logged-in or login view from the session, and onPause drops the form back to state 1.
 */
package com.lorratix.android.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiLogin;
import com.lorratix.android.Api.ApiRegister;
import com.lorratix.android.Api.ApiUserExists;
import com.lorratix.android.R;
import com.lorratix.android.Utils.LogOutSheet;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set as the tag of the root view in onCreateView.
     */
    public static String TAG = ProfileFragment.class.getSimpleName();
    public TextView loginLabel, errorText, loginButtonText, displayNameText, changeEmailText, forgetPassText;
    public EditText loginTextField;
    public RelativeLayout loginLayout;
    public AVLoadingIndicatorView loadingView;
    /**
     * Form step: 1 means the field holds an email, 2 means it holds a password. Only these two
     * values are ever assigned, and updateLoginForm and the submit handler both switch on them.
     */
    public int state = 1;
    /**
     * Read only in state 2: true routes the password to ApiRegister, false to ApiLogin. The
     * ApiUserExists answer sets it just before state becomes 2.
     */
    public boolean isNewUser = true;
    /**
     * Trimmed email accepted in state 1. State 2 sends this copy with the password, because by
     * then the text field holds the password instead.
     */
    public String email = "";

    /**
     * Returns the fragment to its logged-in look. The form is reset to state 1 first, so a later
     * logout starts at the email step. The display name comes from AppController's session
     * manager, not the sessionManager field. Called from onResume and from both login success
     * callbacks.
     */
    public final void showLoggedInState() {
        state = 1;
        updateLoginForm();
        loginLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loginButtonText.setVisibility(View.VISIBLE);
        displayNameText.setText(AppController.getInstance().getSessionManager().getDisplayName());
    }

    /**
     * Redraws the form for the current state and isNewUser and ends any busy look: the spinner is
     * hidden and the submit text shown again, which is what lets the submit guard accept taps
     * again. It also clears the field, so callers must read any input they need before calling it.
     */
    public final void updateLoginForm() {
        loadingView.setVisibility(View.GONE);
        loginButtonText.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loginTextField.setText("");
        // The branches differ only in label, hint and the two links. The new-user branch never
        // touches the reset-password link, so that link stays as the last state-1 pass or the
        // layout left it.
        switch (state) {
            case 1:
                loginLabel.setText("وارد حساب کاربری شوید");
                loginTextField.setHint("ایمیل خود را وارد کنید");
                changeEmailText.setVisibility(View.GONE);
                forgetPassText.setVisibility(View.GONE);
                break;
            case 2:
                if (isNewUser) {
                    loginLabel.setText("کاربر جدید هستید، یک رمز انتخاب کنید");
                    loginTextField.setHint("رمز عبور جدید");
                    changeEmailText.setVisibility(View.VISIBLE);
                } else {
                    loginLabel.setText("با این ایمیل قبلا حساب کاربری داشتید");
                    loginTextField.setHint("رمز عبور");
                    forgetPassText.setVisibility(View.VISIBLE);
                    changeEmailText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        view.setTag(TAG);
        loginLayout = view.findViewById(R.id.login_layout);
        loginButtonText = view.findViewById(R.id.login_btn_text);
        displayNameText = view.findViewById(R.id.display_name_text);
        forgetPassText = view.findViewById(R.id.forget_pass_txt);
        changeEmailText = view.findViewById(R.id.change_email);
        errorText = view.findViewById(R.id.error_text);
        loginLabel = view.findViewById(R.id.login_label);
        loginTextField = view.findViewById(R.id.login_text_field);
        loadingView = view.findViewById(R.id.loading_view);
        view.findViewById(R.id.play_setting_btn).setOnClickListener(this);
        view.findViewById(R.id.theme_setting_btn).setOnClickListener(this);
        view.findViewById(R.id.notification_setting_btn).setOnClickListener(this);
        view.findViewById(R.id.name_layout).setOnClickListener(this);
        view.findViewById(R.id.followed_artists_manu).setOnClickListener(this);
        view.findViewById(R.id.liked_musics_menu).setOnClickListener(this);
        view.findViewById(R.id.downloaded_musics_menu).setOnClickListener(this);
        view.findViewById(R.id.created_playlists_menu).setOnClickListener(this);
        view.findViewById(R.id.followed_playlists_menu).setOnClickListener(this);
        // onResume and the logout listener read this instance.
        sessionManager = new SessionManager(contextRef);
        view.findViewById(R.id.nav_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(new SupportFragment());
            }
        });
        view.findViewById(R.id.nav_distribute_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the distribution page in whatever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://streaming-app.example/distribute"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.nav_submit_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                func.openAppRating(contextRef.get());
            }
        });
        view.findViewById(R.id.nav_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share through the system chooser, so the user picks the target app on
                // each share. The subject extra is used by targets such as mail apps, and the body
                // carries the store link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "با اپلیکیشن آوا پلیر میتونی آنلاین هر آهنگی که دوست داشتی رو پیدا کنی و گوش بدی" +
                        "\n" +
                        "دانلود از گوگل پلی:\n" +
                        "https://play.google.com/store/apps/details?id=com.example.player";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن آوا پلیر");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "اشتراک از طریق ..."));
            }
        });
        view.findViewById(R.id.nav_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogOutSheet dialog = new LogOutSheet(contextRef.get(), R.style.MyBigDialogTheme);
                // LogOutSheet only stores this listener and its Yes button alone calls it, so the
                // session is cleared on Yes, not whenever the sheet closes. resetController is
                // called after logOutUser so the rebuilt screens see the signed-out session.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        sessionManager.logOutUser();
                        ((MainActivity) contextRef.get()).resetController();
                    }
                });
                dialog.show();
            }
        });
        // Back to the email step. updateLoginForm clears the field; the email field keeps the old
        // address until a new one is accepted.
        changeEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 1;
                updateLoginForm();
            }
        });
        // Opens the password-reset screen; the entered email is not passed to it.
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(new ResetPasswordFragment());
            }
        });
        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://streaming-app.example/privacy-policy/"));
                startActivity(browserIntent);
            }
        });
        // One button serves both steps, and state together with isNewUser decides which request it
        // sends.
        view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore taps while a request is in progress
                if (loginButtonText.getVisibility() == View.GONE) {
                    return;
                }
                // The keyboard is hidden on every accepted tap, even when validation then fails
                // with a toast.
                func.hideKeyboard((MainActivity) contextRef.get());
                switch (state) {
                    case 1:
                        // Checks run on the trimmed text, and blank input is tested before format.
                        // For example, "   " gets the empty-email toast rather than the
                        // invalid-email one.
                        if (loginTextField.getText().toString().trim().equals("")) {
                            Toast.makeText(contextRef.get(), "ایمیل نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                        } else if (!func.isValidEmail(loginTextField.getText().toString().trim())) {
                            Toast.makeText(contextRef.get(), "ایمیل وارد شده معتبر نمی باشد", Toast.LENGTH_SHORT).show();
                        } else {
                            email = loginTextField.getText().toString().trim();
                            loginButtonText.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            ApiUserExists apiUserExists = new ApiUserExists(new ApiUserExists.UserExistsDelegate() {
                                @Override
                                public void onConnectionError() {
                                    // On a connection error only the busy look is undone. State
                                    // and the typed text stay, so another tap retries the same
                                    // address.
                                    loadingView.setVisibility(View.GONE);
                                    loginButtonText.setVisibility(View.VISIBLE);
                                    Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onResponse(boolean exists) {
                                    // Both answers lead to the password step; only isNewUser
                                    // differs. updateLoginForm then clears the email from the
                                    // field and ends the busy look.
                                    if (exists) {
                                        state = 2;
                                        isNewUser = false;
                                        updateLoginForm();
                                    } else {
                                        state = 2;
                                        isNewUser = true;
                                        updateLoginForm();
                                    }
                                }
                            });
                            // The field text read here is the same trimmed value just stored in
                            // email, since both are read during the same tap.
                            apiUserExists.execute(loginTextField.getText().toString().trim());
                        }
                        break;
                    case 2:
                        if (isNewUser) {
                            // A password is rejected only when blank; no length or format rule is
                            // applied here.
                            if (loginTextField.getText().toString().trim().equals("")) {
                                Toast.makeText(contextRef.get(), "کلمه عبور نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                            } else {
                                loginButtonText.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                // Declared final so the nested login callback can reuse the exact
                                // registered password after registration succeeds.
                                final String password = loginTextField.getText().toString().trim();
                                ApiRegister apiRegister = new ApiRegister(new ApiRegister.RegisterDelegate() {
                                    @Override
                                    public void onConnectionError() {
                                        loadingView.setVisibility(View.GONE);
                                        loginButtonText.setVisibility(View.VISIBLE);
                                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // Server-side registration errors are shown with the text
                                        // ApiRegister passes. The user stays on the new-password
                                        // step with the text still in the field.
                                        loadingView.setVisibility(View.GONE);
                                        loginButtonText.setVisibility(View.VISIBLE);
                                        Toast.makeText(contextRef.get(), error, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // An empty Bundle, so the sign-up event is logged without
                                        // parameters.
                                        Bundle params = new Bundle();
                                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);


                                        // sign in right after a successful registration
                                        ApiLogin apiLogin = new ApiLogin(new ApiLogin.LoginDelegate() {
                                            @Override
                                            public void onConnectionError() {
                                                // Registration has already succeeded by this point,
                                                // but state and isNewUser are left unchanged.
                                                loadingView.setVisibility(View.GONE);
                                                loginButtonText.setVisibility(View.VISIBLE);
                                                Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onSuccess() {
                                                Bundle params = new Bundle();
                                                FirebaseAnalytics.getInstance(contextRef.get()).logEvent(FirebaseAnalytics.Event.LOGIN, params);
                                                // Through updateLoginForm this also hides the
                                                // spinner that registration started.
                                                showLoggedInState();
                                            }

                                            @Override
                                            public void onWrongCredentials() {
                                                loadingView.setVisibility(View.GONE);
                                                loginButtonText.setVisibility(View.VISIBLE);
                                                Toast.makeText(contextRef.get(), "نام کاربری / کلمه عبور صحیح نمی باشد", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        // The password is the one registered, not the field,
                                        // which the user or a pause may have changed meanwhile.
                                        apiLogin.execute(email, password);
                                    }
                                });
                                apiRegister.execute(email, password);
                            }
                        } else {
                            // A known account: the typed password goes straight to ApiLogin.
                            if (loginTextField.getText().toString().trim().equals("")) {
                                Toast.makeText(contextRef.get(), "کلمه عبور نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                            } else {
                                loginButtonText.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                ApiLogin apiLogin = new ApiLogin(new ApiLogin.LoginDelegate() {
                                    @Override
                                    public void onConnectionError() {
                                        loadingView.setVisibility(View.GONE);
                                        loginButtonText.setVisibility(View.VISIBLE);
                                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Bundle params = new Bundle();
                                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent(FirebaseAnalytics.Event.LOGIN, params);
                                        showLoggedInState();
                                    }

                                    @Override
                                    public void onWrongCredentials() {
                                        loadingView.setVisibility(View.GONE);
                                        loginButtonText.setVisibility(View.VISIBLE);
                                        Toast.makeText(contextRef.get(), "نام کاربری / کلمه عبور صحیح نمی باشد", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // The password is read from the field at the moment of the tap and
                                // paired with the email stored in state 1.
                                apiLogin.execute(email, loginTextField.getText().toString().trim());
                            }
                        }
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets the form to the email step and clears the field, so on return
        // sign-in starts over from the email.
        state = 1;
        updateLoginForm();
        // hide keyboard
        func.hideKeyboard((MainActivity) contextRef.get());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks the view from the session each time the fragment becomes visible, so a login or
        // logout made elsewhere shows up here on return.
        if (sessionManager.isLoggedIn()) {
            loginLayout.setVisibility(View.GONE);
            showLoggedInState();
        } else
            loginLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // Routes only the nine menu entries registered with this listener in onCreateView; the
        // other buttons have their own listeners. Each tap hands MainActivity a new fragment
        // instance.
        switch (view.getId()) {
            case R.id.play_setting_btn:
                ((MainActivity) contextRef.get()).pushFragment(new QualitySettingFragment());
                break;
            case R.id.theme_setting_btn:
                ((MainActivity) contextRef.get()).pushFragment(new ThemeSettingFragment());
                break;
            case R.id.notification_setting_btn:
                ((MainActivity) contextRef.get()).pushFragment(new NotificationSettingFragment());
                break;
            case R.id.name_layout:
                ((MainActivity) contextRef.get()).pushFragment(new EditNameFragment());
                break;
            case R.id.followed_artists_manu:
                ((MainActivity) contextRef.get()).pushFragment(ArtistResultFragment.newInstance("SHOW_FOLLOWED_ARTISTS"));
                break;
            case R.id.liked_musics_menu:
                ((MainActivity) contextRef.get()).pushFragment(new LikedMusicsFragment());
                break;
            case R.id.downloaded_musics_menu:
                ((MainActivity) contextRef.get()).pushFragment(new DownloadsFragment());
                break;
            case R.id.created_playlists_menu:
                ((MainActivity) contextRef.get()).pushFragment(new MyPlaylistsFragment());
                break;
            case R.id.followed_playlists_menu:
                ((MainActivity) contextRef.get()).pushFragment(new LikedPlaylistsFragment());
                break;
        }
    }
}

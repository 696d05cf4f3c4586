/*
 * Click handler for the dialog's root view that first hides the soft keyboard and then dismisses
 * the PlaylistDialog, so the keyboard is gone before the dialog closes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorratix.android.Utils.PlaylistDialog;

/**
 * main_layout of PlaylistDialog, its full-screen root: a tap there hides the keyboard opened for
 * the name field and closes the dialog.
 */
public class MainLayoutClickListener implements View.OnClickListener {

    public final PlaylistDialog dialog;

    public MainLayoutClickListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The keyboard belongs to the dialog's window, so it is hidden through that window's token
        // rather than the activity's focused view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null InputMethodManager skips only the hiding; the dialog is dismissed either way.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        dialog.dismiss();
    }
}

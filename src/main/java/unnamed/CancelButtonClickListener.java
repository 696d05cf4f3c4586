/*
 * Click handler that closes its PlaylistDialog and does nothing else, handing no choice to the
 * dialog's delegate.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.PlaylistDialog;

/**
 * no_btn of PlaylistDialog: closes the dialog.
 */
public class CancelButtonClickListener implements View.OnClickListener {

    public final PlaylistDialog dialog;

    public CancelButtonClickListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

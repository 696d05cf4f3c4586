/*
 * Decides what the yes button submits from three pieces of state it does not own: the adapter's
 * selected position, the dialog's name field and the dialog's loading view, which doubles as the
 * busy flag. A create request shows the loader and hides the label. Every reply checks isShowing
 * before touching the dialog, so a reply that arrives after dismissal has no effect on it.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.PlaylistChooserRecyclerAdapter;
import com.lorratix.android.Api.ApiAddPlaylist;
import com.lorratix.android.Utils.PlaylistDialog;
import com.lorratix.android.app.AppController;

/**
 * yes_btn of PlaylistDialog. A chosen playlist goes to the dialog's delegate. With none chosen, a
 * typed name creates a new playlist on the server first and its id goes to the delegate. With
 * neither, a toast asks for one.
 */
public class SubmitPlaylistClickListener implements View.OnClickListener {

    public final PlaylistDialog dialog;
    public final PlaylistChooserRecyclerAdapter adapter;
    public final RecyclerView recyclerView;

    public SubmitPlaylistClickListener(PlaylistDialog dialog, PlaylistChooserRecyclerAdapter adapter, RecyclerView recyclerView) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        // A create request is already running.
        if (dialog.loadingView.getVisibility() == View.VISIBLE)
            return;

        int position = adapter.getSelectedPosition();

        // A selection counts only while it indexes the current list; a negative position, or one
        // past a shrunken list, falls through to the name field.
        if (position >= 0 && position < adapter.playlists.size()) {
            if (dialog.delegate != null)
                dialog.delegate.onPlaylistSelected(adapter.playlists.get(position).play_id);
            dialog.dismiss();
            return;
        }

        // Whitespace is trimmed, so a name made only of spaces counts as empty and gets the toast.
        String name = dialog.nameInput.getText().toString().trim();

        if (name.equals("")) {
            Toast.makeText(dialog.context, "یک پلی لیست انتخاب کنید یا نام پلی لیست جدید را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the label's space in the layout while the loader shows.
        dialog.submitButtonLabel.setVisibility(View.INVISIBLE);

        // Type "2" is the user playlist type, the same value EditPlaylistFragment sends.
        new ApiAddPlaylist(new ApiAddPlaylist.AddPlaylistDelegate() {
            @Override
            public void onSuccess(int playlist_id) {
                // A dialog closed while the request ran hands nothing on.
                if (!dialog.isShowing())
                    return;

                if (dialog.delegate != null)
                    dialog.delegate.onPlaylistSelected(playlist_id);
                dialog.dismiss();
            }

            @Override
            public void onInvalidToken() {
                // As elsewhere, an invalid token drops the session and shows the login.
                AppController.getInstance().getSessionManager().logOutUser();
                if (!dialog.isShowing())
                    return;

                dialog.dismiss();
                // show_login is reached only when the dialog's context is a MainActivity; with any
                // other context the user is just logged out.
                if (dialog.context instanceof MainActivity)
                    ((MainActivity) dialog.context).show_login();
            }

            @Override
            public void onConnectionError() {
                if (!dialog.isShowing())
                    return;

                // Only this failure path restores the label and hides the loader, so yes can be
                // pressed again; the success and token paths dismiss instead.
                dialog.loadingView.setVisibility(View.GONE);
                dialog.submitButtonLabel.setVisibility(View.VISIBLE);
                Toast.makeText(dialog.context, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }
        }).execute(name, "2");
    }
}

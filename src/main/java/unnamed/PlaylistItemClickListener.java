/*
 * Item-click handler for the playlist chooser list. It only records the tapped position in the
 * adapter, and SubmitPlaylistClickListener reads that position when yes is pressed.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Adapter.PlaylistChooserRecyclerAdapter;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.PlaylistDialog;

/**
 * A tap on a row of PlaylistDialog's list makes that playlist the chosen one.
 */
public class PlaylistItemClickListener implements ItemClickSupport.OnItemClickListener {

    public final PlaylistDialog dialog;
    public final PlaylistChooserRecyclerAdapter adapter;

    public PlaylistItemClickListener(PlaylistDialog dialog, PlaylistChooserRecyclerAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Repeated taps just overwrite the position; nothing is sent until submit.
        adapter.setSelectedPosition(position);
    }
}

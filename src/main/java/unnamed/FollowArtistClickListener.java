/*
 * Forwards a tap to the sheet's itemSelectedListener as ACTION_ARTIST_PROFILE and does nothing
 * while no listener is set; this handler does not dismiss the sheet.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.PlayerActionsSheet;

/**
 * follow_artist_layout of PlayerActionsSheet: reports ACTION_ARTIST_PROFILE to the sheet's
 * listener.
 */
public class FollowArtistClickListener implements View.OnClickListener {

    public final PlayerActionsSheet sheet;

    public FollowArtistClickListener(PlayerActionsSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        if (sheet.itemSelectedListener != null)
            sheet.itemSelectedListener.onActionSelected(PlayerActionsSheet.ACTION_ARTIST_PROFILE);
    }
}

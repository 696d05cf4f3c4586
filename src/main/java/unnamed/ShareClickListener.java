/*
 * Reports ACTION_SHARE to the sheet's itemSelectedListener when one is set; this handler itself
 * neither shares anything nor dismisses the sheet.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.PlayerActionsSheet;

/**
 * share_layout of PlayerActionsSheet: reports ACTION_SHARE to the sheet's listener.
 */
public class ShareClickListener implements View.OnClickListener {

    public final PlayerActionsSheet sheet;

    public ShareClickListener(PlayerActionsSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        if (sheet.itemSelectedListener != null)
            sheet.itemSelectedListener.onActionSelected(PlayerActionsSheet.ACTION_SHARE);
    }
}

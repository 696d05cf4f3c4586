/*
 * Dismisses a GeneralBottomSheet when ok is tapped, then runs the callback stored on the sheet.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.GeneralBottomSheet;

/**
 * ok_btn of GeneralBottomSheet: dismisses the sheet, then calls the listener the sheet stored in
 * place of a dismiss listener, if any.
 */
public class OkButtonClickListener implements View.OnClickListener {

    public final GeneralBottomSheet sheet;

    public OkButtonClickListener(GeneralBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        // The sheet is dismissed first, and the listener then receives the sheet itself as its
        // argument; with no listener stored, only the dismiss happens.
        sheet.dismiss();
        if (sheet.onDismissListener != null)
            sheet.onDismissListener.onDismiss(sheet);
    }
}

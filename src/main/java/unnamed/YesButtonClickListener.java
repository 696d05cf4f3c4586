/*
 * Runs the dismiss listener stored on a LogOutSheet when its confirm button is tapped, then closes
 * the sheet.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.LogOutSheet;

/**
 * yes_btn of LogOutSheet. The sheet only stores its dismiss listener (ProfileFragment puts the
 * logout there), so it is called here, then the sheet is dismissed.
 */
public class YesButtonClickListener implements View.OnClickListener {

    public final LogOutSheet sheet;

    public YesButtonClickListener(LogOutSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        // With no listener the tap only closes the sheet; the listener runs before dismiss(), so
        // it runs while the sheet is still showing.
        if (sheet.onDismissListener != null)
            sheet.onDismissListener.onDismiss(sheet);
        sheet.dismiss();
    }
}

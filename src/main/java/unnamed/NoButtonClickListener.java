/*
 * Closes the LogOutSheet without calling anything else, so choosing no leaves the session as it
 * is.
 */
package unnamed;

import android.view.View;

import com.lorratix.android.Utils.LogOutSheet;

/**
 * no_btn of LogOutSheet: only dismisses. The stored dismiss listener (the logout) is not called.
 */
public class NoButtonClickListener implements View.OnClickListener {

    public final LogOutSheet sheet;

    public NoButtonClickListener(LogOutSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        sheet.dismiss();
    }
}

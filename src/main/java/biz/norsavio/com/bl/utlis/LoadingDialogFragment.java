/*
 * Dialog fragment whose onCreateDialog defers entirely to the framework default, adding no
 * behaviour of its own.
 */
package biz.norsavio.com.bl.utlis;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }
}

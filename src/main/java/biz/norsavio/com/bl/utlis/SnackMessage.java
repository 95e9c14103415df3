/*
 * Shows a long Snackbar pinned to the bottom, with a green background on success, a red one on
 * failure, and white text. The activity overload finds the window's content view and hands it to
 * the view overload, which builds, styles and shows the bar.
 */
package biz.norsavio.com.bl.utlis;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.norsavio.com.bl.R;

public class SnackMessage {

    public static void show(AppCompatActivity act, String message, boolean doSuccess) {
        // android.R.id.content is the root of the activity's content, giving Snackbar a view from
        // which it looks for a suitable parent.
        View mainView = act.getWindow().getDecorView().findViewById(android.R.id.content);
        show(mainView, message, doSuccess);
    }

    public static void show(View mainView, String message, boolean doSuccess) {
        Snackbar snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();

        //for gravity bottom
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)snackbarView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        snackbarView.setLayoutParams(params);


        int textColor = Color.WHITE;
        int defaultFailedBg = Color.RED;
        // Color.parseColor turns this hex string into an int color and throws
        // IllegalArgumentException on a malformed string.
        int defaultSuccessBg = Color.parseColor("#0C7118");

        int bgColor = doSuccess ? defaultSuccessBg : defaultFailedBg;

        snackbarView.setBackgroundColor(bgColor);

        // snackbar_text is the message TextView inside the design library's snackbar layout.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        snackbar.show();
    }
}

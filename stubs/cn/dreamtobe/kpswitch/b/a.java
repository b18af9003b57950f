// A stand-in for the keyboard panel switch library's panel/keyboard switcher (not served by the registry).
package cn.dreamtobe.kpswitch.b;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class a {

    public interface a_2 {
        void a(boolean switchToPanel);
    }

    /** A tap on the switch view shows the panel (hiding the keyboard) or goes back to the keyboard. */
    public static void a(final View panel, View switchView, final View focusView, final a_2 listener) {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toPanel = panel.getVisibility() != View.VISIBLE;
                if (toPanel) {
                    hideKeyboard(focusView);
                    panel.setVisibility(View.VISIBLE);
                } else {
                    a(panel, focusView);
                }
                if (listener != null) {
                    listener.a(toPanel);
                }
            }
        });
    }

    /** Hides the panel and shows the keyboard for the focus view. */
    public static void a(View panel, View focusView) {
        panel.setVisibility(View.GONE);
        focusView.requestFocus();
        InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(focusView, 0);
        }
    }

    /** Hides the panel and the keyboard. */
    public static void b(View panel) {
        panel.setVisibility(View.GONE);
        hideKeyboard(panel);
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

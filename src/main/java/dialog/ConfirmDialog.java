/*
 * Builds a themed dialog from a layout, and the setters fill in its message and buttons. The
 * negative button starts hidden and setNegativeButton reveals it, so a dialog set up with only
 * setPositiveButton shows one button. Neither click handler dismisses the dialog, so closing it is
 * left to the listener's code.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.godrej.seethru.R;

/**
 * A message with a positive button and, once one is set, a negative button.
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageText;
    private final Button positiveButton;
    private final Button negativeButton;

    public interface OnPositiveClickListener {
        void onPositive();
    }

    public interface OnNegativeClickListener {
        void onNegative();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_confirm);
        messageText = findViewById(R.id.tv_confirm_message);
        positiveButton = findViewById(R.id.btn_confirm_positive);
        negativeButton = findViewById(R.id.btn_confirm_negative);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        negativeButton.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setPositiveButton(String text, OnPositiveClickListener listener) {
        positiveButton.setText(text);
        // The listener is only read inside the click lambda, so a null listener is noticed at the
        // tap, not at this call.
        positiveButton.setOnClickListener(v -> listener.onPositive());
    }

    public void setNegativeButton(String text, OnNegativeClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(v -> listener.onNegative());
    }
}

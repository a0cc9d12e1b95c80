/*
 * Builds a dialog from the widget_confirm_dialog layout and keeps its title, message and two
 * button views in fields. setMessage and the button setters return the dialog so calls can be
 * chained. setTitle and the button setters also make their views visible, so whatever the layout
 * leaves hidden stays hidden until set.
 */
package com.pelbelor.fep.aphone.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

/**
 * A message dialog with an optional title and up to two buttons. A button shows only once it is
 * set; its listener decides whether the dialog closes.
 */
public class ConfirmDialog extends Dialog {

    private TextView titleText;
    private TextView messageText;
    private Button positiveButton;
    private Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Android requires requestWindowFeature before setContentView, or it throws; removing the
        // window title leaves titleText as the only title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_confirm_dialog);
        titleText = (TextView) findViewById(R.id.tv_widget_dialog_title);
        messageText = (TextView) findViewById(R.id.tv_widget_dialog_message);
        positiveButton = (Button) findViewById(R.id.btn_widget_dialog_positive);
        negativeButton = (Button) findViewById(R.id.btn_widget_dialog_negative);
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the layout's own title view instead of the
     * removed window title; unlike the other setters it cannot be chained.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageText.setText(message);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /**
     * Shared by both button setters. A later call replaces the text and listener. Nothing here
     * dismisses the dialog, so a listener that should close it must call dismiss itself.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}

/*
 * Builds its AlertDialog from fields that setters fill before the dialog is shown. It inflates
 * dialog_confirm and hides the image area and the message when they are unset. It reveals each
 * button only when its text is set, and shows the divider only when both are. Clicks on either
 * button go through onClick, which always dismisses. Dismissal is forwarded to an optional
 * listener.
 */
package com.pririlix.mobike.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririlix.mobike.R;

/**
 * Confirmation dialog configured through chained setters before it is shown. The title, image,
 * message and each button only appear when set.
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {
    private String title;
    private String msg;
    private String cancelStr, sureStr;
    private View.OnClickListener mClicker;
    private int imgRes;
    private DialogInterface.OnDismissListener onDismissListener;
    private boolean enableNegativeAction;


    /**
     * The listener is held only in a field, not in the fragment arguments.
     */
    public static ConfirmDialog getInstance(View.OnClickListener listener) {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.mClicker = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ab.setTitle(title);
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        ab.setView(view);
        ImageView imageView = view.findViewById(R.id.image);
        // An imgRes of 0 means no image, so the whole image_wrap is hidden rather than only the
        // ImageView.
        if (imgRes != 0) {
            imageView.setImageResource(imgRes);
        } else {
            view.findViewById(R.id.image_wrap).setVisibility(View.GONE);
        }
        TextView msgView = view.findViewById(R.id.message);
        if (msg == null) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setText(msg);
        }
        if (cancelStr != null) {
            TextView nega = view.findViewById(R.id.negative);
            nega.setText(cancelStr);
            nega.setVisibility(View.VISIBLE);
            nega.setOnClickListener(this);
        }
        if (sureStr != null) {
            TextView pos = view.findViewById(R.id.positive);
            pos.setText(sureStr);
            pos.setVisibility(View.VISIBLE);
            pos.setOnClickListener(this);
        }

        if (cancelStr != null && sureStr != null) {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        return ab.create();
    }

    public ConfirmDialog setImage(int imgRes) {
        this.imgRes = imgRes;
        return this;
    }

    public ConfirmDialog setTitle(String str) {
        title = str;
        return this;
    }

    public ConfirmDialog setMessage(String str) {
        msg = str;
        return this;
    }

    public ConfirmDialog setNegativeString(String str) {
        cancelStr = str;
        return this;
    }

    public ConfirmDialog setPositiveString(String str) {
        sureStr = str;
        return this;
    }

    /**
     * When false, which is the default, the negative button only dismisses and never reaches the
     * click listener.
     */
    public ConfirmDialog enableNegativeAction(boolean bool) {
        enableNegativeAction = bool;
        return this;
    }

    public ConfirmDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Positive clicks always reach the listener, and negative clicks reach it only when
        // enableNegativeAction is set. The dialog is dismissed in every case, with or without a
        // listener.
        if (mClicker != null && (v.getId() == R.id.positive || enableNegativeAction)) {
            mClicker.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}

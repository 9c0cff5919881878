/*
 * Shows a bottom sheet with two photo choices, "相册" and "拍照", using the dialog_sex list layout.
 * The list is filled in onActivityCreated, after onCreateDialog has set the content view, and item
 * clicks go straight to the listener given to newInstance. The listener gets position 0 or 1 and
 * must dismiss the sheet itself, because nothing here does.
 */
package com.pririlix.mobike.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pririlix.mobike.R;

import java.util.ArrayList;

public class PickPhotoDialog extends BaseDialogFragment {
    private AdapterView.OnItemClickListener mListener;

    public static PickPhotoDialog newInstance(AdapterView.OnItemClickListener listener) {
        PickPhotoDialog dialog = new PickPhotoDialog();
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomDialogTheme);
        dialog.setContentView(R.layout.dialog_sex);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<CharSequence> data = new ArrayList<>();
        data.add("相册");
        data.add("拍照");
        ListView lv = getDialog().getWindow().findViewById(R.id.select_dialog_listview);
        lv.setAdapter(new ArrayAdapter(getContext(), R.layout.simple_dialog_item_text, data));
        lv.setOnItemClickListener(mListener);
    }
}

/*
 * Dialog fragment base that passes its dialog to TintedSystemBar.setup once the activity exists,
 * and offers a view lookup helper.
 */
package com.pririlix.mobike.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;

import com.pririlix.mobike.widget.TintedSystemBar;

public class BaseDialogFragment extends AppCompatDialogFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TintedSystemBar.setup(getDialog());
    }

    protected <T extends View> T $(int id) {
        return getView().findViewById(id);
    }
}

/*
 * Shows a bike's unlock code in a dialog without a title, as a horizontal row with one list item
 * per character. newInstance stores the code in the arguments under "bike_password". Once the view
 * exists, onViewCreated reads it back, splits it into characters and hands them to CodeAdapter.
 * The confirm button only cancels the dialog.
 */
package com.pririlix.mobike.scan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseDialogFragment;
import com.pririlix.mobike.widget.recycler.LinearDivider;

import java.util.ArrayList;
import java.util.List;

public class UnlockCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView tv;

    /**
     * Build the dialog through this method, not the constructor. The code travels in the arguments
     * Bundle, which the framework restores when it re-creates the fragment.
     */
    public static UnlockCodeDialog newInstance(String bikePassword) {
        Bundle args = new Bundle();
        args.putString("bike_password", bikePassword);
        UnlockCodeDialog fragment = new UnlockCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.unlock_code_dialog, container, false);
        root.findViewById(R.id.bn_sure).setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView review = $(R.id.recycler_number);
        review.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        review.addItemDecoration(new LinearDivider(getContext(),
                R.color
                        .translucent, getResources().getDimensionPixelSize(R.dimen.bike_code_pading), 0, 0));
        List<Character> data = new ArrayList<>();
        // If the argument is missing, pw is null and pw.length() throws, so newInstance is the
        // required entry point. An empty code gives an empty row.
        String pw = getArguments().getString("bike_password");
        for (int i = 0; i < pw.length(); i++) {
            data.add(pw.charAt(i));
        }
        // Characters are boxed into a List<Character> so the adapter gets one item per digit. For
        // example, "1234" becomes four items.
        review.setAdapter(new CodeAdapter(getContext(), data));
    }

    @Override
    public void onClick(View v) {
        getDialog().cancel();
    }
}

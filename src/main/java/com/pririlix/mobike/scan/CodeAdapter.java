/*
 * Shows each Character of a list as one square, centred cell with the number font, bold text and
 * the unlock code background.
 */
package com.pririlix.mobike.scan;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.util.List;

public class CodeAdapter extends RecyclerAdapter<Character> {

    public CodeAdapter(Context context, List<Character> data){
        super(context, R.layout.simple_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Character item) {
        TextView tv = helper.getView(R.id.simple_text);
        tv.setBackgroundResource(R.drawable.bg_bike_unlock_code);
        // The font is loaded from assets again on every bind, once per cell.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/number.otf");
        tv.setTypeface(typeface, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.tsize_30dp));
        // The side is 13.9% of the screen width, e.g. 1080 px gives (int) 150.12 = 150 px, so the
        // cells scale with the screen.
        int width = (int) (YUtils.getScreenWidth(mContext) * 0.139);
        tv.getLayoutParams().height = width;
        tv.getLayoutParams().width = width;
        tv.setGravity(Gravity.CENTER);
        // Appending an empty string turns the Character into one-letter text; a null item would
        // show "null".
        tv.setText(item+"");
    }
}

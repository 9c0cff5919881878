/*
 * Bottom sheet that shares a ShareContent passed in the arguments. The grid lists four targets,
 * and positions 0 to 3 map in order to WEIXIN, WEIXIN_CIRCLE, QQ and QZONE. A tap notifies the
 * optional OnShareClickListener, then calls share and cancels the sheet. share builds a Umeng
 * ShareAction with the post's title, text and URL and the launcher icon as image, filling empty
 * title or text with blank strings.
 */
package com.pririlix.mobike.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.ShareContent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends BaseDialogFragment {

    public static ShareDialog newInstance(ShareContent share) {
        Bundle args = new Bundle();
        args.putParcelable("share", share);
        ShareDialog fragment = new ShareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomDialogTheme);
        dialog.setContentView(R.layout.layout_share);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        GridView gridView = window.findViewById(R.id.share_grid);
        List<Map<String, Object>> data = new ArrayList<>();
        // imageRes and platform are parallel arrays indexed by grid position, and share's switch
        // relies on the same order.
        int[] imageRes = {R.drawable.share_wx, R.drawable.share_circle,
                R.drawable.share_qq, R.drawable.share_zone};
        String[] platform = {"微信", "朋友圈", "QQ", "QQ空间",};
        for (int i = 0; i < platform.length; i++) {
            Map<String, Object> mp = new HashMap<>();
            mp.put("image", imageRes[i]);
            mp.put("platform", platform[i]);
            data.add(mp);
        }
        // Each map's "image" and "platform" values bind to the icon and name views in list_share
        // by position in the two arrays.
        SimpleAdapter adp = new SimpleAdapter(getContext(), data,
                R.layout.list_share, new String[]{"image", "platform"},
                new int[]{R.id.share_media_icon, R.id.share_media_name});
        gridView.setAdapter(adp);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onShareClick();
                }
                share(position);
                getDialog().cancel();
            }
        });
    }

    private void share(int i) {
        // Without a ShareContent argument nothing is shared and the sheet is only cancelled.
        ShareContent post = getArguments().getParcelable("share");
        if (post == null) {
            getDialog().cancel();
            return;
        }
        // WEIXIN is the fallback for any position outside 0 to 3.
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
        switch (i) {
            case 0:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                media = SHARE_MEDIA.QQ;
                break;
            case 3:
                media = SHARE_MEDIA.QZONE;
                break;
            default:
                break;
        }

        ShareAction action = new ShareAction(getActivity());
        // An empty title is replaced by a single space and empty text by a run of spaces, so the
        // action always gets non-empty values.
        if (!TextUtils.isEmpty(post.getTitle())) {
            action.withTitle(post.getTitle());
        } else action.withTitle(" ");
        action.withText(TextUtils.isEmpty(post.getContent()) ? "          " : post.getContent());
        // For position 1, WEIXIN_CIRCLE, an empty title is replaced by the content, or by blanks
        // when the content is empty too. Example: title "" and content "Ride" give the title
        // "Ride".
        if (i == 1 && TextUtils.isEmpty(post.getTitle())) {
            action.withTitle(TextUtils.isEmpty(post.getContent()) ? "          " : post.getContent());
        }
        action.withTargetUrl(post.getUrl()).setPlatform(media);
        UMImage umImage = new UMImage(getContext(), R.mipmap.ic_launcher);
        action.withMedia(umImage).share();
    }

    /**
     * Optional; it is called before share runs, and only when it is set.
     */
    private OnShareClickListener mListener;

    public void setOnShareClickListener(OnShareClickListener listener) {
        mListener = listener;
    }

    public interface OnShareClickListener {
        void onShareClick();
    }
}

/*
 * Shows a dialog with a grid of share icons for one image file and passes the chosen one to
 * ShareUtil. newInstance stores the file path and message in the fragment arguments.
 * onCreateDialog inflates the layout with a custom theme and calls initViews, which builds the
 * icon list and the grid. Each icon is a drawable resource ID, and a tap maps that ID back to the
 * matching ShareUtil call, then dismisses the dialog.
 */
package com.dalvirio.surya.android.util.gui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvirio.surya.android.androidutil.R;
import com.dalvirio.surya.android.util.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * シェアするダイアログ
 */
public class DialogShare extends DialogFragment {
    public static final String FRAGMENT_TAG = DialogShare.class.getSimpleName();

    private GridView mGridView;
    private String mFilepath;

    /**
     * 生成メソッド.
     * @param filepath 写真のファイルパス
     * @param shareMsg シェア時に表示するメッセージ
     * @return 生成したダイアログ
     */
    public static DialogShare newInstance(final String filepath, final String shareMsg) {
        // Values go in the arguments bundle rather than in fields, so the click handler can read
        // them again after the fragment is recreated.
        Bundle args = new Bundle();
        args.putString("filepath", filepath);
        args.putString("share_msg", shareMsg);

        DialogShare fr = new DialogShare();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_MyDialog);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);
        dialog.setContentView(root);

        initViews(root);

        return dialog;
    }

    /**
     * ビューを初期化する.
     */
    private void initViews(View root) {
        // クリックでダイアログを閉じる
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // シェアアイテムを生成
        final List<Integer> list = new ArrayList<Integer>();
        // Each of the five optional targets is listed only if ShareUtil.hasApp returns true for
        // its package, and list order fixes grid order; e.g. with only the second and fifth
        // installed, the list holds three IDs and position 2 is mail.
        if (ShareUtil.hasApp(getActivity(), "com.facebook.katana")) {
            list.add(R.drawable.ic_share_fb);
        }
        if (ShareUtil.hasApp(getActivity(), "com.twitter.android")) {
            list.add(R.drawable.ic_share_twitter);
        }
        if (ShareUtil.hasApp(getActivity(), "com.tumblr")) {
            list.add(R.drawable.ic_share_tumblr);
        }
        if (ShareUtil.hasApp(getActivity(), "com.google.android.apps.plus")) {
            list.add(R.drawable.ic_share_google);
        }
        if (ShareUtil.hasApp(getActivity(), "jp.naver.line.android")) {
            list.add(R.drawable.ic_share_line);
        }
        // Mail is added unconditionally, so the grid always has at least one item, and mail is
        // always last.
        list.add(R.drawable.ic_share_mail);

        mGridView = (GridView) root.findViewById(R.id.gridView);
        // The adapter wraps this same list object, so grid positions and list indices match one to
        // one; layout ID 0 is passed because getView builds its own views.
        mGridView.setAdapter(new ItemListAdapter(getActivity(), 0, list));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFilepath = getArguments().getString("filepath");
                String shareMsg = getArguments().getString("share_msg");
                // The tapped position yields a drawable ID and the if-chain dispatches on it, so
                // adding a target needs both a list entry above and a branch here.
                int rid = list.get(position);
                if (rid == R.drawable.ic_share_fb) {
                    ShareUtil.postImageToFacebook(getActivity(), mFilepath);
                } else if (rid == R.drawable.ic_share_twitter) {
                    ShareUtil.postImageToTwitter(getActivity(), mFilepath, shareMsg);
                } else if (rid == R.drawable.ic_share_tumblr) {
                    ShareUtil.postImageToTumblr(getActivity(), Uri.fromFile(new File(mFilepath)));
                } else if (rid == R.drawable.ic_share_google) {
                    ShareUtil.postImageToGooglePlus(getActivity(), mFilepath);
                } else if (rid == R.drawable.ic_share_line) {
                    ShareUtil.postImageToLine(getActivity(), mFilepath);
                } else if (rid == R.drawable.ic_share_mail) {
                    ShareUtil.postImageMail(getActivity(), "", shareMsg, getString(R.string.msg_choose_client),
                            new File(mFilepath));
                }
                // Runs after every branch, so the dialog closes even when no ID matched.
                dismiss();
            }
        });
    }

    public void show(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(this, FRAGMENT_TAG);
        // commitAllowingStateLoss lets show run after the activity has saved its state, at the
        // cost that the added fragment can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * リストアダプタ.
     */
    private class ItemListAdapter extends ArrayAdapter<Integer> {

        /**
         * Replaced by the list passed to the constructor, so getCount and getItem read the
         * dialog's own list.
         */
        private List<Integer> mList = new ArrayList<Integer>();
        private Context mContext;

        public ItemListAdapter(Context context, int layoutRid, List<Integer> items) {
            super(context, layoutRid, items);

            mContext = context;
            mList = items;
        }

        @Override
        public final int getCount() {
            return mList.size();
        }

        @Override
        public final Integer getItem(final int position) {
            return mList.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Every row reports ID -1; the click handler uses the position, not the ID.
            return -1;
        }

        @Override
        public View getView(final int position, final View recycledView, final ViewGroup parent) {
            // Recycled views come only from this method, which creates nothing but ImageViews, so
            // the cast holds.
            ImageView imageView = (ImageView) recycledView;
            if (imageView == null) {
                imageView = new ImageView(mContext);
            }
            imageView.setImageResource(getItem(position));
            return imageView;
        }
    }
}

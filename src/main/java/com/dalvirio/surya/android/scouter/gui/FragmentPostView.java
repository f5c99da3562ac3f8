/*
 * Displays one image stored in the app's internal files directory. newInstance attaches an empty
 * argument bundle, and onCreateView inflates the layout and points its ImageView at that file.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.util.Logger;

import java.io.File;

public class FragmentPostView extends Fragment {

    public static final String FRAGMENT_TAG = FragmentPostView.class.getSimpleName();

    public static FragmentPostView newInstance() {
        Bundle args = new Bundle();

        FragmentPostView fr = new FragmentPostView();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.d("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_postview, container, false);
        ImageView imageView = (ImageView) root.findViewById(R.id.imageView);

        // getFileStreamPath resolves the name inside the app's private files directory; the file
        // is read only when the view is created, so anything written to it later appears only
        // after the view is recreated.
        File file = getActivity().getFileStreamPath("image_file_");
        imageView.setImageURI(Uri.fromFile(file));

        return root;
    }
}

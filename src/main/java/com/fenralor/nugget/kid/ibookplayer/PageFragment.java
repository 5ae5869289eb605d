/*
 * Shows one book page image, reading the arguments BookPagerAdapter put in its bundle. For the
 * parent book the image id is a drawable resource name resolved through ContentHelper; otherwise
 * it is a file path loaded with Glide.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;

public class PageFragment extends Fragment {
  private static final String TAG = PageFragment.class.getSimpleName();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ibook, container, false);
    // There is no fallback here, so the arguments must have been set before the view is created.
    Bundle bundle = getArguments();
    ImageView pageImage = (ImageView) view.findViewById(R.id.page_image);
    boolean isParentBook = bundle.getBoolean("is_parent_book");
    String imageId = bundle.getString("image_id");

    if (isParentBook) {
      Context context = getActivity();
      int imageResId = ContentHelper.getDrawableResId(context, imageId);
      pageImage.setImageResource(imageResId);
    } else {
      Glide.with(this).load(imageId).into(pageImage);
    }
    return view;
  }
}

/*
 * Feeds the player's view pager one PageFragment per page, passing each its position and image
 * reference in an argument bundle. Page count and order follow the list the activity sorted.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookPagerAdapter extends FragmentStatePagerAdapter {
  private IbookPlayerActivity activity;
  private String bookId;
  private List<RankedItem> pages = new ArrayList<>();

  public BookPagerAdapter(FragmentManager fm, IbookPlayerActivity activity, String bookId, List<RankedItem> pages) {
    super(fm);
    this.activity = activity;
    this.bookId = bookId;
    this.pages = pages;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = new PageFragment();
    RankedItem page = pages.get(position);
    boolean isParentBook = "parent_book".equals(bookId);
    // The parent book passes the title alone, used as a drawable name. Other books prefix it with
    // getBookDirectory, which ends in '/'. For example, title 'p1.png' becomes that directory
    // followed by 'p1.png'.
    String imageId = isParentBook ? page.getTitle() : activity.getBookDirectory(bookId) + page.getTitle();
    Bundle data = new Bundle();
    data.putInt("position", position);
    data.putString("image_id", imageId);
    data.putBoolean("is_parent_book", isParentBook);
    fragment.setArguments(data);
    return fragment;
  }

  @Override
  public int getCount() {
    return pages.size();
  }
}

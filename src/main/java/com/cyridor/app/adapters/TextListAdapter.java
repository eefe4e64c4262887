/*
 * Turns parallel title and subtitle lists into TextEntry rows for a list view. setItems filters
 * and stores the rows, then notifies the list, and getView shows each row's title in a new or
 * recycled TextItemView.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Arranges a list of text information into text items that can be displayed with a list view
 */
public final class TextListAdapter extends BaseAdapter {
  private TextEntry[] entries = new TextEntry[] {};
  private Context context;

  public TextListAdapter(Context context) {
    this.context = context;
  }


  public final String getTitle(int pos) {
    return entries[pos].title;
  }

  public final void setItems(List<String> items,List<String> subitems) {

      List<TextEntry> list = new ArrayList<>();
    int count=0;
    for (String item:items) {
      // exclude empty titles
      if ((item!=null)&&(!item.isEmpty()))
			list.add(new TextEntry(TextListAdapter.this, item,subitems.get(count)));
        // count advances for every item, skipped ones included, so each title keeps its subtitle:
        // items [A, "", B] with subitems [a, x, b] give A/a and B/b.
        count++;
    }

    entries = new TextEntry[list.size()];
    entries = list.toArray(entries);
    notifyDataSetChanged();
  }

  /**
   * pos indexes the filtered entries, not the original input lists.
   */
  public final String getSubtitle(int pos) {
    return entries[pos].subtitle;
  }

  public final int getCount() {
    return entries.length;
  }

  /**
   * Returns the position itself, not the entry; callers use getTitle or getSubtitle.
   */
  public final Object getItem(final int position) {
    return position;
  }

  public final long getItemId(final int position) {
    return position;
  }

  public final View getView(final int position, final View convertView, final ViewGroup group) {

    TextItemView view;

    if (convertView == null) {
      view = new TextItemView(this, context, entries[position]);
    } else {
      view = (TextItemView) convertView;
      view.bind(entries[position]);
    }

    return view;
  }

  public final int getViewTypeCount() {
    return 1;
  }

}

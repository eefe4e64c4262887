package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.cyridor.bluegrass.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages multiple sections of items such as addresses, favorites, and recent
 */
public final class SectionedPlacesAdapter extends BaseAdapter {

    /**
     * One header title per section, in the same order as sections, so a section's index is also
     * its index in this adapter.
     */
    public final ArrayAdapter<String> headers;
    /**
     * Insertion order sets display order: search results, then favorites, then recent.
     */
    public final Map<String,Adapter> sections = new LinkedHashMap<>();

    /**
     *
     * @param addresses section with address search results
     * @param favorites section with a list of favorite locations
     * @param recent section with recent entries
     * @param context Android context
     */
    public SectionedPlacesAdapter(final AddressResultsAdapter addresses, final FavoritesAdapter favorites,
            final AddressListAdapter recent,final Context context) {
      headers = new ArrayAdapter<>(context,R.layout.view_generic_list_header);
      addSection(context.getResources().getText(R.string.search_results).toString(),addresses);
      addSection(context.getResources().getText(R.string.favorites).toString(), favorites);
      addSection(context.getResources().getText(R.string.recent).toString(), recent);
    }

    /**
     * Add a section with the specified title
     * @param title title of the section
     * @param adapter backing adapter for the data
     */
    private void addSection(final String title, final Adapter adapter) {
      // Titles must be distinct. A repeated title would replace the earlier adapter in sections
      // while headers still grows, and header indices would no longer line up.
      headers.add(title);
      sections.put(title,adapter);
    }

    @Override
    public final int getCount() {
      // Every section adds one header row, even when it is empty. Example: 3 results, 0 favorites
      // and 2 recent give 4 + 1 + 3 = 8.
      int total=0;
      for (Adapter adapter : sections.values())
        total += adapter.getCount() + 1;
      return total;
    }
    
    @Override
    public final Object getItem(int position) {
      // Subtracts each section's size (items plus header) until the position falls inside one.
      // With sizes 4, 1, 3, position 5 becomes 1, then 0, and lands on the recent header.
      for (Object section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        // check if position inside this section
        if (position == 0) return section;
        if (position < size) return adapter.getItem(position - 1);
        // otherwise jump into next section
        position -= size;
      }
      return null;
    }
    
    @Override
    public final long getItemId(int position) {
      return position;
    }
    
    @Override
    public final int getViewTypeCount() {
      // assume that headers count as one, then total all sections
      int total = 1;
      for (Adapter adapter : sections.values())
        total += adapter.getViewTypeCount();
      return total;
    }
    
    @Override
    public final int getItemViewType(int position) {
      // Header rows are type 0. Each section's types are offset by 1 plus the type counts of the
      // sections before it, so with one type each, results are 1, favorites 2 and recent 3.
      int type = 1;
      for (Object section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        if (position == 0) return 0;
        if (position < size) return type + adapter.getItemViewType(position - 1);
        // otherwise jump into next section
        position -= size;
        type += adapter.getViewTypeCount();
      }
      return -1;
    }
    
    @Override
    public final boolean isEnabled(int position) {
      // Header rows cannot be selected.
      return (getItemViewType(position) != 0);
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      int sectionnum = 0;
      for (Object section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        // An empty section keeps its header row but sets it to GONE, so row positions still match
        // getCount.
        if (position == 0) {
          if (adapter.getCount() > 0) {
            // get header for section
            View view = headers.getView(sectionnum, convertView, parent);
            // convertView may be a header that was hidden earlier, so visibility must be set
            // again.
            view.setVisibility(View.VISIBLE);
            return view;
          } else { // header of an empty section, hide it
            View view = headers.getView(sectionnum, convertView, parent);
            view.setVisibility(View.GONE);
            return view;
          }
        }
        if (position < size) return adapter.getView(position - 1, convertView, parent);
        // otherwise jump into next section
        position -= size;
        sectionnum++;
      }
      return null;
    }
  }

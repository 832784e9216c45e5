/*
 * Turns a list of SpinnerItem values into rows that each show a name and an image. Row views are
 * reused through a holder object kept in each view's tag. getCount reports zero for a null list.
 * getItem and getItemId both return the position itself rather than the SpinnerItem.
 */
package com.evvolor.app.settings.language;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.abbott.adc.freestyle.mfs.us.R;

import java.util.List;

public class ItemsAdapter extends BaseAdapter {
    private class LanguageHolder {
        View rootView;
        TextView txtName;
        ImageView image;

        LanguageHolder(ViewGroup parent) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner, parent, false);
            txtName = rootView.findViewById(R.id.name);
            image = rootView.findViewById(R.id.image);
            // Storing the holder as the tag is what lets getView cast convertView.getTag() back to
            // a LanguageHolder when a row is recycled.
            rootView.setTag(this);
        }
    }

    private final List<SpinnerItem> spinnerList;

    public ItemsAdapter(List<SpinnerItem> spinnerItems) {

        spinnerList = spinnerItems;
    }
    @Override
    public int getCount() {

        return spinnerList != null ? spinnerList.size() : 0;
    }
    @Override
    public Object getItem(int i) {

        // Callers get the boxed position, for example 2 for the third row, not the SpinnerItem at
        // that position.
        return i;
    }
    @Override
    public long getItemId(int i) {

        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        LanguageHolder holder;

        if (convertView == null) {
            holder = new LanguageHolder(viewGroup);
            view = holder.rootView;
        } else {
            // A recycled view already carries the holder set in its constructor, so only the text
            // and image are rebound below.
            holder = (LanguageHolder) convertView.getTag();
            view = convertView;
        }

        holder.txtName.setText(spinnerList.get(position).getName());
        holder.image.setImageResource(spinnerList.get(position).getImage());

        return view;
    }
}

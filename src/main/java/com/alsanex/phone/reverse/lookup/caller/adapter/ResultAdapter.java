/*
 * Turns the result list's ListItems into rows, choosing a layout by the item's kind: a header row,
 * a button row, or a three-line result row that the main result and the associated names share.
 * Headers report themselves disabled, so the list ignores taps on them. The button row's tap opens
 * RA again for the same number with the extended-search mark, which NumberLookup.isExtendedSearch
 * reads. Result rows go through fill, which hides the third line when there is nothing to show.
 */
package com.alsanex.phone.reverse.lookup.caller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsanex.phone.reverse.lookup.caller.R;
import com.alsanex.phone.reverse.lookup.caller.RA;
import com.alsanex.phone.reverse.lookup.caller.model.ButtonItem;
import com.alsanex.phone.reverse.lookup.caller.model.ListItem;
import com.alsanex.phone.reverse.lookup.caller.model.MainResult;
import com.alsanex.phone.reverse.lookup.caller.model.Person;
import com.alsanex.phone.reverse.lookup.caller.model.SectionHeader;
import com.alsanex.phone.reverse.lookup.caller.util.NumberLookup;

import java.util.List;

/**
 * The result list's rows. The main result and the persons show their name in row1 and their
 * location in rawExtra; a section header can't be tapped; a tap on the button row starts the
 * extended search for the number.
 */
public class ResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<ListItem> items;
    /**
     * The number being looked up, passed on unchanged when the button row starts the extended
     * search.
     */
    private final String number;

    public ResultAdapter(Context context, List<ListItem> items, String number) {
        this.context = context;
        this.items = items;
        this.number = number;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable identity of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating every row
        // as tappable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(items.get(position) instanceof SectionHeader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, since the three kinds of row use different
        // layouts.
        ListItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item instanceof SectionHeader) {
            TextView header = (TextView) inflater.inflate(R.layout.row_header, parent, false);
            header.setText(((SectionHeader) item).getTitle());
            return header;
        }
        if (item instanceof ButtonItem) {
            ButtonItem button = (ButtonItem) item;
            TextView row = (TextView) inflater.inflate(R.layout.row_button, parent, false);
            row.setText(button.getLabel());
            // The four slots are left, top, right and bottom, so the icon sits after the label.
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, button.getIcon(), null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RA.class);
                    intent.putExtra("pass_phone_number", number);
                    // Marks the new RA as an extended search; without this extra, isExtendedSearch
                    // reads false there.
                    intent.putExtra(NumberLookup.EXTRA_EXTENDED, true);
                    context.startActivity(intent);
                }
            });
            return row;
        }
        View row = inflater.inflate(R.layout.row_result, parent, false);
        // The third line joins the title and the label, so "Wireless (Verizon)" with a null label
        // shows just "Wireless (Verizon)".
        if (item instanceof MainResult) {
            MainResult main = (MainResult) item;
            fill(row, main.getName(), main.getLocation(), join(main.getTitle(), main.getLabel()));
        } else {
            // Any item that is not a header, a button or a main result must be a Person, or this
            // cast throws.
            Person person = (Person) item;
            fill(row, person.getName(), person.getLocation(), person.getLabel());
        }
        return row;
    }

    private static void fill(View row, String name, String location, String extra) {
        ((TextView) row.findViewById(R.id.row1)).setText(name);
        ((TextView) row.findViewById(R.id.rawExtra)).setText(location);
        TextView third = row.findViewById(R.id.row3);
        third.setText(extra);
        // Hiding the line keeps a blank gap out of rows that have no label, such as "Carl Davis |
        // Cambridge, MA".
        third.setVisibility(extra == null || extra.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String join(String first, String second) {
        // A null part or a blank second part gives the other part alone. With both present the
        // result is two lines, so "Wireless (Sprint)" and "Landline" become "Wireless
        // (Sprint)\nLandline".
        if (first == null || second == null || second.trim().isEmpty()) {
            return first != null ? first : second;
        }
        return first + "\n" + second;
    }
}

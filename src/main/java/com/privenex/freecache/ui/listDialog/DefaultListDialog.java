package com.privenex.freecache.ui.listDialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.freecache.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the factory's entries: headers, which can't be selected, and items with their icons. In
 * single mode a tap selects an item; in multiple mode the user checks items and confirms.
 */
public class DefaultListDialog extends DialogFragment {
    public static String TAG = DefaultListDialog.class.getSimpleName();

    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    public interface EntryFactory {
        Drawable buildIcon(Entry entry);
        Drawable buildEndIcon(Entry entry);
        List<Entry> buildEntries();
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> entries);
    }

    private final String mTitle;
    private final EntryFactory mFactory;
    private final List<ItemSelectionListener> mListeners = new ArrayList<>();
    private int mTheme;
    private int mSelectionMode = SELECTION_MODE_SINGLE;

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int style) {
        mTheme = style;
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Entry> built = mFactory.buildEntries();
        final List<Entry> entries = built != null ? built : new ArrayList<Entry>();
        final ListView list = new ListView(getActivity());
        list.setAdapter(new EntryAdapter(entries));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme)
                .setTitle(mTitle)
                .setView(list);

        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            builder.setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Entry> checked = new ArrayList<>();
                            SparseBooleanArray positions = list.getCheckedItemPositions();
                            for (int i = 0; i < entries.size(); i++) {
                                if (positions.get(i)) checked.add(entries.get(i));
                            }
                            for (ItemSelectionListener listener : mListeners) {
                                listener.onItemsSelected(checked);
                            }
                        }
                    });
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (ItemSelectionListener listener : mListeners) {
                        listener.onItemSelected(entries.get(position));
                    }
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    private class EntryAdapter extends BaseAdapter {
        private final List<Entry> mEntries;

        EntryAdapter(List<Entry> entries) {
            mEntries = entries;
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Entry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabled(position) ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Headers have no id and can't be selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItem(position).getId() != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = getItem(position);
            boolean item = isEnabled(position);
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        item ? R.layout.list_dialog_item : R.layout.list_dialog_header, parent, false);
            }
            ((TextView) view).setText(entry.getTitle());
            if (item) {
                CheckedTextView row = (CheckedTextView) view;
                row.setCompoundDrawablesRelative(sized(mFactory.buildIcon(entry), row), null,
                        sized(mFactory.buildEndIcon(entry), row), null);
                if (mSelectionMode != SELECTION_MODE_MULTIPLE) row.setCheckMarkDrawable(null);
            }
            return view;
        }

        private Drawable sized(Drawable icon, View row) {
            if (icon != null) {
                int size = (int) (32 * row.getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
            }
            return icon;
        }
    }
}

/*
 * Two lists hold the state. allAccounts is a private copy of the accounts passed in; shownAccounts
 * is that same list until a filter publishes a new list of matches. getCount, getItem and getView
 * read shownAccounts, so row positions refer to the filtered list, and removeAccount removes from
 * both lists. Each bound row reports taps back through the two listeners, and currentAccount only
 * sets the name's colour.
 */
package com.jaltatia.ipc.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved accounts under the login screen's account field: a tap on the name picks the
 * account, a tap on the row's delete icon asks to delete it. The account being typed is shown
 * highlighted. As a Filterable it offers the accounts that start with the typed text.
 */
public class AccountAutoCompleteAdapter extends BaseAdapter implements Filterable {

    public interface OnAccountSelectListener {
        void onAccountSelected(String username);
    }

    public interface OnAccountDeleteListener {
        void onAccountDelete(int position, String username);
    }

    private final Context context;
    private final List<String> allAccounts;
    private List<String> shownAccounts;
    private String currentAccount;
    private OnAccountSelectListener selectListener;
    private OnAccountDeleteListener deleteListener;

    public AccountAutoCompleteAdapter(Context context, List<String> accounts, String currentAccount) {
        this.context = context;
        // Copied so that removals do not change the caller's list.
        this.allAccounts = new ArrayList<>(accounts);
        // The same list, not a copy, until publishResults replaces it; removeAccount relies on
        // this to avoid removing twice.
        this.shownAccounts = allAccounts;
        // Null becomes an empty string so the equals in getView never meets null.
        this.currentAccount = currentAccount == null ? "" : currentAccount;
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        selectListener = listener;
    }

    public void setOnAccountDeleteListener(OnAccountDeleteListener listener) {
        deleteListener = listener;
    }

    public void setCurrentAccount(String account) {
        currentAccount = account == null ? "" : account;
        notifyDataSetChanged();
    }

    /**
     * position is the row's position as shown.
     */
    public void removeAccount(int position) {
        String removed = shownAccounts.remove(position);
        // When a filter is active the lists are distinct, so the name is also removed from
        // allAccounts (its first equal entry). Otherwise the one remove has already covered both.
        if (shownAccounts != allAccounts) {
            allAccounts.remove(removed);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownAccounts.size();
    }

    @Override
    public String getItem(int position) {
        return shownAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, listeners included, so its taps act on its new
        // account.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_account_history, parent, false);
        final String account = getItem(position);
        TextView nameTv = row.findViewById(R.id.account_history_name_tv);
        nameTv.setText(account);
        // The comparison with the current account is exact and case-sensitive.
        nameTv.setTextColor(ContextCompat.getColor(context, account.equals(currentAccount)
                ? R.color.theme_highlight_on_bright_bg : R.color.text_black_87));
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onAccountSelected(account);
                }
            }
        });
        row.findViewById(R.id.account_history_delete_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // position is the shown position, which is the one removeAccount expects.
                    deleteListener.onAccountDelete(position, account);
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                List<String> matches = new ArrayList<>();
                for (String account : allAccounts) {
                    // Case-insensitive prefix match: "Ab" matches "abc" and "ABD" but not "cab". A
                    // null prefix keeps every account.
                    if (prefix == null || account.toLowerCase().startsWith(prefix.toString().toLowerCase())) {
                        matches.add(account);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence prefix, FilterResults results) {
                // From here on, getCount and row positions follow the filtered list until the next
                // filtering.
                shownAccounts = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

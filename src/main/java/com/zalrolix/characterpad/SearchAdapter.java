/*
 * Backs a RecyclerView of search suggestions that are narrowed by a case-insensitive substring
 * filter and shown with the matched text tinted. Each call to getFilter builds a new Filter and
 * records it in mFilter. performFiltering scans mSuggestions on the filter's worker thread, and
 * publishResults, on the UI thread, hands the matches to setData only while its filter is still
 * the newest. setData swaps mResults and sends range notifications sized from the old and new
 * counts, and onBindViewHolder reads mKey to place the highlight span in each row, taking fonts
 * and colours from static getters on SearchView.
 */
package com.zalrolix.characterpad;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter
        .ResultViewHolder> implements Filterable {

    /**
     * Starts with every suggestion as the result, then runs an empty filter pass. An empty
     * constraint matches nothing, so once that pass is published setData clears the list; for
     * example, 40 suggestions give notifyItemRangeRemoved(0, 40).
     */
    public SearchAdapter(ArrayList<SearchItem> suggestions) {
        mSuggestions = suggestions;
        mResults = mSuggestions;
        getFilter().filter("");
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                               int viewType) {
        LayoutInflater layoutInflater = LayoutInflater
                .from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.sv_item, parent, false);
        return new ResultViewHolder(view);
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        SearchItem currentItem = mResults.get(position);
        holder.character.setTypeface(Typeface.create(SearchView
                .getTextFont(), SearchView.getTextStyle()));
        holder.character.setTextColor(SearchView.getTextColor());
        holder.name.setTypeface(Typeface.create(SearchView.getTextFont(),
                SearchView.getTextStyle()));
        holder.name.setTextColor(SearchView.getTextColor());

        String characterTxt = currentItem.getCharacter().toString();
        String nameTxt = currentItem.getName().toString();
        String lowerCaseCharacterTxt = characterTxt.toLowerCase(Locale
                .getDefault());
        String lowerCaseNameTxt = nameTxt.toLowerCase(Locale.getDefault());

        // Highlights only the first occurrence, which is found in the lowercased copy and applied
        // to the original text; for example, key "small" in "Latin Small Letter" spans 6 to 11.
        // The isEmpty check stops an empty key, which every string contains, from setting a
        // zero-length span.
        if (lowerCaseCharacterTxt.contains(mKey) && !TextUtils.isEmpty(mKey)) {
            Spannable spannable = new SpannableString(characterTxt);
            spannable.setSpan(new ForegroundColorSpan(SearchView
                            .getTextHighlightColor()), lowerCaseCharacterTxt
                            .indexOf(mKey.toString()), lowerCaseCharacterTxt
                            .indexOf(mKey.toString()) + mKey.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.character.setText(spannable, TextView.BufferType
                    .SPANNABLE);
        } else {
            holder.character.setText(currentItem.getCharacter());
        }

        // Same highlighting rule as for the character, applied to the name.
        if (lowerCaseNameTxt.contains(mKey) && !TextUtils.isEmpty(mKey)) {
            Spannable spannable = new SpannableString(nameTxt);
            spannable.setSpan(new ForegroundColorSpan(SearchView
                            .getTextHighlightColor()), lowerCaseNameTxt
                            .indexOf(mKey.toString()), lowerCaseNameTxt
                            .indexOf(mKey.toString()) + mKey.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(spannable, TextView.BufferType
                    .SPANNABLE);
        } else {
            holder.name.setText(currentItem.getName());
        }
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    /**
     * Each call returns a fresh Filter and makes it the current one, so a pass started through any
     * earlier Filter object is then discarded in publishResults.
     */
    @Override
    public Filter getFilter() {
        return mFilter = new Filter() {

            // Per-pass copy of the key, so this pass matches and later publishes with its own key
            // even if a newer pass has changed mKey.
            CharSequence mFilterKey;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // mKey is shared by all passes; only the newest filter (mFilter) writes it, here on
                // its worker thread. Trimming makes " a " match the same items as "a".
                mFilterKey = constraint.toString().toLowerCase(Locale.getDefault())
                        .trim();
                if (this == mFilter)
                    mKey = mFilterKey;
                // Emptiness is tested on the raw constraint, so " " trims to an empty key that
                // every string contains and matches all items, while "" matches none.
                if (!TextUtils.isEmpty(constraint)) {
                    ArrayList<SearchItem> filteredList = new ArrayList<>();

                    for (SearchItem item : mSuggestions) {
                        String characterTxt = item.getCharacter().toString()
                                .toLowerCase(Locale.getDefault());
                        String nameTxt = item.getName().toString()
                                .toLowerCase(Locale.getDefault());

                        if (characterTxt.contains(mFilterKey) || nameTxt
                                .contains(mFilterKey)) {
                            filteredList.add(item);
                        }
                    }

                    // With no matches, count stays 0 and values stays null, which publishResults
                    // turns into an empty list.
                    if (filteredList.size() > 0) {
                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults
                    filterResults) {
                // Each getFilter() call replaces mFilter, so results from a superseded pass are
                // dropped here, even when its thread finishes last.
                if (this == mFilter) {
                    mKey = mFilterKey;
                    ArrayList<SearchItem> filteredResults = new ArrayList<>();
                    if (filterResults.count > 0) {
                        // Copies the matches into a new typed list and skips anything that is not
                        // a SearchItem, so setData receives a list this adapter owns.
                        for (Object listObject : (ArrayList<?>)
                                filterResults.values) {
                            if (listObject instanceof SearchItem) {
                                filteredResults.add((SearchItem) listObject);
                            }
                        }
                    }
                    setData(filteredResults);
                }
            }
        };
    }

    public ArrayList<SearchItem> getSuggestionsList() {
        return mSuggestions;
    }

    /**
     * Points both lists at the new one without sending any change notification.
     */
    public void setSuggestionsList(ArrayList<SearchItem> suggestions) {
        mSuggestions = suggestions;
        mResults = mSuggestions;
    }

    public ArrayList<SearchItem> getResultsList() {
        return mResults;
    }

    public CharSequence getKey() {
        return mKey;
    }

    /**
     * Replaces mResults and reports rows present in both lists as changed, then the extras as
     * inserted or removed. For example, 5 rows to 3 gives changed(0,3) and removed(3,2), and 2
     * rows to 4 gives changed(0,2) and inserted(2,2).
     */
    private void setData(ArrayList<SearchItem> list) {
        if (mResults.isEmpty()) {
            mResults = list;
            if (list.size() != 0) {
                notifyItemRangeInserted(0, list.size());
            }
        } else {
            int curr = mResults.size();
            int next = list.size();
            mResults = list;
            if (curr == next && next != 0) {
                notifyItemRangeChanged(0, curr);
            } else if (curr > next) {
                if (next == 0) {
                    notifyItemRangeRemoved(0, curr);
                } else {
                    notifyItemRangeChanged(0, next);
                    notifyItemRangeRemoved(next, curr - next);
                }
            } else {
                notifyItemRangeChanged(0, curr);
                notifyItemRangeInserted(curr, next - curr);
            }
        }
    }

    public void setOnSearchItemClickListener(
            OnSearchItemClickListener onSearchItemClickListener) {
        mOnSearchItemClickListener = onSearchItemClickListener;
    }

    /**
     * Lowercased, trimmed key of the newest pass, read by onBindViewHolder; it starts empty, so
     * nothing is highlighted before the first pass.
     */
    private CharSequence mKey = "";
    /**
     * Volatile because it is set on the UI thread in getFilter and compared on filter worker
     * threads.
     */
    private volatile Filter mFilter;
    private ArrayList<SearchItem> mSuggestions;
    /**
     * Rows currently shown. It starts as the same list object as mSuggestions and is replaced,
     * never edited, by setData.
     */
    private ArrayList<SearchItem> mResults;
    private OnSearchItemClickListener mOnSearchItemClickListener;

    public interface OnSearchItemClickListener {
        void onSearchItemClick(View v, int position, String character);
    }

    /**
     * Holds the character and name views of one row. Clicks go to mOnSearchItemClickListener and
     * are ignored while it is null.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        protected final TextView character;
        protected final TextView name;

        public ResultViewHolder(View itemView) {
            super(itemView);

            character = itemView.findViewById(R.id.search_textView_character);
            name = itemView.findViewById(R.id.search_textView_name);

            // The character passed on is the text currently shown in this row.
            itemView.setOnClickListener(v -> {
                if (mOnSearchItemClickListener != null) {
                    mOnSearchItemClickListener.onSearchItemClick(v,
                            getLayoutPosition(), character.getText().toString());
                }
            });
        }
    }
}

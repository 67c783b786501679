package com.tordato.countryradios.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.tordato.countryradios.databinding.CardItemBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lists of the older screens (stations, podcasts, search): entity items shown as cards, one a row in list
 * mode or several a row in grid mode, ordered as the subclass says.
 */
public abstract class CountryRadiosAdapter extends RecyclerView.Adapter<CountryRadiosAdapter.ItemViewHolder> {

    public interface OnItemClickedListener {
        void onItemClicked(NavigationEntityItem navigationEntityItem);
    }

    public OnItemClickedListener mOnItemClickedListener;

    private final Context mContext;
    private final int mSpanTotal;
    private final List<NavigationEntityItem> mItems = new ArrayList<>();
    private boolean mGridModeEnabled;

    public CountryRadiosAdapter(Context context, int spanTotal) {
        mContext = context;
        mSpanTotal = spanTotal;
    }

    /** 1: the items are ordered by title; 0: they keep the order they were given in. */
    public abstract int getOrder();

    /** The items of a load, in place of the previous ones; null leaves the list empty. */
    public void addItems(List<? extends NavigationEntityItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        reorderItems();
    }

    public void reorderItems() {
        if (getOrder() == 1) {
            Collections.sort(mItems, (a, b) -> title(a).compareToIgnoreCase(title(b)));
        }
        notifyDataSetChanged();
    }

    public boolean isGridModeEnabled() {
        return mGridModeEnabled;
    }

    public void setGridModeEnabled(boolean gridModeEnabled) {
        mGridModeEnabled = gridModeEnabled;
    }

    /** A whole row in list mode, one cell in grid mode. */
    public int getSpanSize(int position) {
        return mGridModeEnabled ? 1 : mSpanTotal;
    }

    public void updateAllViews() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(CardItemBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final NavigationEntityItem item = mItems.get(position);
        holder.binding.title.setText(title(item));
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickedListener != null) {
                mOnItemClickedListener.onItemClicked(item);
            }
        });
    }

    private static String title(NavigationEntityItem item) {
        final String title = item instanceof UserSelectable ? ((UserSelectable) item).getTitle() : null;
        return title != null ? title : "";
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final CardItemBinding binding;

        ItemViewHolder(CardItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}

/*
 * Builds an indefinite snackbar whose default content is replaced by a custom layout holding a
 * message, a close button and a horizontal strip of item images. showListSnackbar inflates that
 * layout into the snackbar view, turns off swipe dismissal once the view is laid out, and hands
 * the items to ListSnackbarAdapter. The adapter loads each item's image with Picasso. On a tap it
 * reports the item through a wrapper listener that first dismisses the snackbar and then calls the
 * caller's listener, so the user closes it with the close button or an item tap rather than by
 * swiping.
 */
package com.garlano.ituner.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnackbarUtils {

    public static void showListSnackbar(Context context, View mainContainer, String notificationLabel,
            int bgColor, int textColor, List<? extends NavigationEntityItem> items, ListSnackbarAdapter.OnItemClickListener listener) {

        // With no container there is nothing to anchor the snackbar to, so the call does nothing.
        if (mainContainer == null) { return; }

        // LENGTH_INDEFINITE keeps the snackbar on screen until dismiss is called.
        final Snackbar snackbar = Snackbar.make(mainContainer, notificationLabel, Snackbar.LENGTH_INDEFINITE);
        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(bgColor);
        // Removing the default children and padding leaves the snackbar view as an empty colored
        // frame for the inflated layout added near the end.
        snackbarLayout.removeAllViews();
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Behavior is set after the first layout pass, once the snackbar is attached and has
        // CoordinatorLayout params when its parent is a CoordinatorLayout; params of any other
        // type are left untouched.
        snackbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams lp = snackbarLayout.getLayoutParams();
                        if (lp instanceof CoordinatorLayout.LayoutParams) {
                            // Custom Transition which ignores the swipe gesture
                            CoordinatorLayout.LayoutParams bsb = (CoordinatorLayout.LayoutParams) lp;
                            bsb.setBehavior(new SwipeDismissBehavior() {
                                @Override
                                public boolean canSwipeDismissView(View child) {
                                    return false;
                                }
                            });
                            snackbarLayout.setLayoutParams(lp);
                        }
                        // Unregistering after the first pass keeps the behavior from being
                        // replaced on every later layout.
                        snackbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        LayoutInflater inflater = LayoutInflater.from(mainContainer.getContext());
        // Inflated with attachToRoot false so it can be added explicitly below, after its views
        // are filled in.
        View rootView = inflater.inflate(R.layout.list_snackbar_layout, snackbarLayout, false);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
        tvMessage.setTextColor(textColor);
        tvMessage.setText(notificationLabel);
        ImageButton btnClose = (ImageButton) rootView.findViewById(R.id.btn_close);
        // The close icon is tinted with the text color so it matches the message.
        btnClose.setColorFilter(textColor);
        btnClose.setOnClickListener(v -> snackbar.dismiss());

        RecyclerView rvItems = (RecyclerView) rootView.findViewById(R.id.rv_items);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvItems.setLayoutManager(layoutManager);
        // The wrapper dismisses first, so the snackbar is closing before the caller reacts to the
        // chosen item.
        rvItems.setAdapter(new ListSnackbarAdapter(context, items, (item) -> {
            snackbar.dismiss();
            listener.onItemClicked(item);
        }));

        snackbarLayout.addView(rootView);
        snackbar.show();
    }


    public static class ListSnackbarAdapter extends RecyclerView.Adapter<ListSnackbarAdapter.EntityItemViewHolder> {

        public interface OnItemClickListener {
            void onItemClicked(NavigationEntityItem item);
        }

        /**
         * Items are copied into the adapter's own list, so later changes to the caller's list do
         * not reach the strip; a null list gives an empty strip.
         */
        private final List<NavigationEntityItem> mItems = new ArrayList<>();
        /**
         * Held weakly; onCreateViewHolder reads it back to inflate each row.
         */
        private final WeakReference<Context> mContext;
        private final Drawable mPlaceholder;
        private final OnItemClickListener mOnItemClickListener;

        public ListSnackbarAdapter(Context context, List<? extends NavigationEntityItem> items, OnItemClickListener onItemClickListener) {
            mContext = new WeakReference<>(context);
            if (items != null) { mItems.addAll(items); }
            mOnItemClickListener = onItemClickListener;
            // Loaded once here and reused by every bind as both the loading and the error image.
            mPlaceholder = AppCompatDrawableManager.get().getDrawable(context, R.drawable.mytuner_vec_placeholder_stations);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public void onBindViewHolder(EntityItemViewHolder viewHolder, int rowPos) {
            // Each bind starts a new load into the holder's icon, so a recycled holder shows the
            // placeholder until this row's image arrives.
            Picasso.get().load(mItems.get(rowPos).getImageURL(true)).placeholder(mPlaceholder).error(mPlaceholder)
                    .into(viewHolder.mIvIcon);
        }

        @Override
        public EntityItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(mContext.get()).inflate(R.layout.list_snackbar_item_layout,
                    viewGroup, false);
            return new EntityItemViewHolder(rootView);
        }

        public class EntityItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView mIvIcon;

            public EntityItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            }

            @Override
            public void onClick(View view) {
                // The holder's current adapter position maps the tap back to its item in mItems.
                mOnItemClickListener.onItemClicked(mItems.get(getAdapterPosition()));
            }
        }
    }
}

/*
 * Wraps a list of Items in a RecyclerView adapter with an optional header View before them and an
 * optional footer View after them. getItemCount counts the items plus one slot for each View present, and
 * getItemViewType gives type 0 to the header at the first slot, 2 to the footer at the last and 1 to
 * everything else. For types 0 and 2 the creation method wraps the header or footer View itself,
 * while item rows are inflated from getItemLayoutId. Binding skips the header, shifts the adapter
 * position down by one when a header exists, applies the hidden flag and click listeners, and
 * passes the item to the subclass's bindItem.
 */
package com.sm.lib.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sm.lib.widget.DebouncedClickListener;

import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class Item {
        /**
         * A hidden item is still counted and bound; only its row is set to GONE.
         */
        public boolean hidden;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Item item);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position, Item item);
    }

    protected Activity activity;
    /**
     * Held by reference, so later changes to the caller's list show up on the next count; null
     * counts as zero items.
     */
    private List<Item> items;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View header, footer;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public HeaderFooterAdapter(Activity activity, List<Item> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setHeader(View header) {
        this.header = header;
        notifyItemChanged(0); // update list
    }

    public void setFooter(View footer) {
        this.footer = footer;
        // The index is computed after the footer is set, so with a header and 3 items it is 5 - 1
        // = 4, the footer's slot.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so with only a header and no items the single slot 0 is the
        // header.
        if (header != null && position == 0) {
            return 0;
        }
        // With both Views and an empty list the count is 2, so slot 1 is the footer.
        if (footer != null && position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty: 2 with both Views, 0 with neither, 1 with exactly one.
        if (items == null) {
            if (header != null && footer != null) {
                return 2;
            }

            if (header == null && footer == null) {
                return 0;
            }

            return 1;
        }
        if (header != null && footer != null) {
            return items.size() + 2;
        }

        if (header == null && footer == null) {
            return items.size();
        }

        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // header view
        if (header != null && viewType == 0) {
            // The header and footer are wrapped as-is rather than inflated, so each is a single
            // shared View instance.
            return createItemViewHolder(header);
        }
        // footer view
        if (footer != null && viewType == 2) {
            return createItemViewHolder(footer);
        }
        // Inflated against the parent for its layout params but not attached (false), leaving
        // attachment to RecyclerView.
        return createItemViewHolder(LayoutInflater.from(activity).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int itemPosition) {
        // header layout
        if (getItemViewType(itemPosition) == 0) {
            return;
        }

        // The index comes from the holder, not the parameter; with a header, adapter position 3
        // becomes item index 2.
        int position = getItemPosition(holder);

        if (holder instanceof ItemViewHolder) {
            // This bound check keeps the footer out: with a header and 3 items the footer at slot
            // 4 maps to index 3, which is not below 3.
            if (items != null && position < items.size()) {
                final Item item = items.get(position);
                // Both branches set visibility because holders are recycled and may still carry a
                // previous row's state.
                if (item.hidden) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                bindItem(item, holder, position);

                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The listener captures the index and item from bind time, not the
                            // holder's current position.
                            itemClickListener.onItemClick(position, item);
                        }
                    });
                }
                if (itemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return itemLongClickListener.onItemLongClick(position, item);
                        }
                    });
                }
            }
        }
    }

    private int getItemPosition(RecyclerView.ViewHolder holder) {
        int itemPosition = holder.getAdapterPosition();
        return header != null ?
                itemPosition - 1 : itemPosition;
    }

    protected abstract int getItemLayoutId();

    protected abstract ItemViewHolder createItemViewHolder(View itemView);

    /**
     * positionWithoutHeader is an index into items, already shifted past the header.
     */
    protected abstract void bindItem(Item item, RecyclerView.ViewHolder holder, int positionWithoutHeader);
}

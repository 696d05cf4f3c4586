/*
 * Turns taps and long presses on a RecyclerView's item views into callbacks that carry the item's
 * adapter position. One instance is stored as a tag on the RecyclerView, so addTo returns the same
 * object for the same view and removeFrom detaches it. The attach listener gives each child the
 * shared click and long-click listeners as it is attached. Those listeners look up the child's
 * view holder to find its position.
 */
package com.lorratix.android.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

public class ItemClickSupport
{
    public final RecyclerView           recyclerView;
    public       OnItemClickListener    itemClickListener;
    public       OnItemLongClickListener itemLongClickListener;
    /**
     * Shared by every child view. It reads itemClickListener at click time, so clearing that field
     * later makes taps do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
            {
                RecyclerView.ViewHolder holder =
                        recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter updates
                // are pending, and that value is passed on unchanged.
                itemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition
                        (), v);
            }
        }
    };
    public View.OnLongClickListener longClickListener = new View
            .OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (itemLongClickListener != null)
            {
                RecyclerView.ViewHolder holder =
                        recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClicked(recyclerView, holder
                        .getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    };
    public RecyclerView.OnChildAttachStateChangeListener attachListener = new
            RecyclerView.OnChildAttachStateChangeListener()
    {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
            // Listeners are checked as each child attaches, so children attached before a setter
            // was called get no handler until they are attached again.
            if (ItemClickSupport.this.itemClickListener != null)
            {
                view.setOnClickListener(clickListener);
            }
            if (ItemClickSupport.this.itemLongClickListener != null)
            {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {

        }
    };

    public ItemClickSupport(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Reuses the instance found under the item_click_support tag, so a second call on one
     * RecyclerView does not register a second attach listener.
     */
    public static ItemClickSupport addTo(RecyclerView view)
    {
        ItemClickSupport support =
                (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null)
        {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public static ItemClickSupport removeFrom(RecyclerView view)
    {
        ItemClickSupport support =
                (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null)
        {
            view.removeOnChildAttachStateChangeListener(support.attachListener);
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener
            (OnItemClickListener listener)
    {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener
            (OnItemLongClickListener listener)
    {
        itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener
    {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}

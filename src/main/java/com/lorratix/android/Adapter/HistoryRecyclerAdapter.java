/*
 * Lists history entries by title, each with a delete button. A click removes the entry from the
 * store's HistoryTable box and from the in-memory list, animates the removal, and then reports the
 * position to the optional delete listener.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Entities.HistoryTable;
import com.lorratix.android.Interface.SimpleActionDelegate;
import com.lorratix.android.R;
import com.lorratix.android.ViewHolders.HistoryViewHolder;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;
import java.util.List;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryViewHolder>{

    public List<HistoryTable> histories;

    public SimpleActionDelegate deleteListener;

    public HistoryRecyclerAdapter(WeakReference<Context> ctx, List<HistoryTable> items,SimpleActionDelegate deleteListener){
        this.histories = items;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, final int position) {

        holder.title.setText(histories.get(position).title);

        // The click listener captures the position at bind time. The range rebind after each
        // removal refreshes the later rows, so their captured positions match the shortened list.
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HistoryTable history = histories.get(position);
                // The entity is read from the list before either removal, so the store and the
                // list both drop the same item.
                AppController.getInstance().getBoxStore().boxFor(HistoryTable.class).remove(history);

                histories.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from position onward. For example, deleting index 2 of 5 leaves
                // 4 items and rebinds the rows now at 2 and 3.
                notifyItemRangeChanged(position,getItemCount());

                if(deleteListener != null){
                    // The listener receives the old index, which now belongs to the next entry or
                    // lies past the end of the list.
                    deleteListener.onDeleteBtnClicked(position);
                }

            }
        });
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item,parent,false);
        return new HistoryViewHolder(view);
    }


}

/*
 * Binds downloaded tracks into download_list_item rows with cover, title, like and view counts, a
 * progress bar and an equalizer. The progress bar depends on the item's status and on whether its
 * music_id matches the active music id in the shared SessionManager. The equalizer marks that
 * active item. The listener passed in is only stored and returned by getMyDownloadListListener.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.Interface.MyDownloadListListener;
import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.DownloadViewHolder;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadRecyclerAdapter extends RecyclerView.Adapter<DownloadViewHolder>{

    public List<DownloadTable> downloads;
    public WeakReference<Context> contextRef;

    public MyDownloadListListener downloadListener;
    public SessionManager sessionManager;
    /**
     * Built once in the constructor from the context, and reused by every onCreateViewHolder call.
     * The context must therefore be alive when the adapter is constructed.
     */
    public LayoutInflater  inflater;

    public DownloadRecyclerAdapter(WeakReference<Context> ctx, List<DownloadTable> items, MyDownloadListListener myDownloadListListener){
        this.contextRef = ctx;
        this.downloads = items;
        this.sessionManager = AppController.getInstance().getSessionManager();
        this.downloadListener = myDownloadListListener;
        inflater = LayoutInflater.from(ctx.get());
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Gives other code the listener passed at construction; no method in this adapter calls it.
     */
    public MyDownloadListListener getMyDownloadListListener(){
        return downloadListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final DownloadViewHolder holder, int position) {
        // The title is set here as plain text and set again below through Html.fromHtml, so the
        // rendered form is what stays.
        holder.title.setText(downloads.get(position).title);

        if(downloads.get(position).image_url != null && !downloads.get(position).image_url.equals("")){
            Glide.with(contextRef.get()).load(downloads.get(position).image_url).into(holder.imageView);
        }else{
            Glide.with(contextRef.get()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        holder.title.setText(Html.fromHtml(downloads.get(position).title));

        // Both counts share one try. If the likes count throws, the views count is not set either;
        // the exception is printed and binding goes on.
        try{
            holder.likes.setText(func.FarsiNum(downloads.get(position).likes));
            holder.views.setText(func.FarsiNum(downloads.get(position).views));
        }catch (Exception e){
            e.printStackTrace();
        }


        // the progress bar is hidden only for status 6
        if(downloads.get(position).status == 6){
                holder.progressBar.setVisibility(View.GONE);
        }else{
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // This runs after the status branch, so for the active item the equalizer replaces the
        // progress bar whatever the status is. The active id is read at bind time, so rows change
        // only when they are rebound.
        if(downloads.get(position).music_id == sessionManager.getActiveMusicId()){
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }else{
            holder.equalizer.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.download_list_item,parent,false);

        return new DownloadViewHolder(view);

    }
}

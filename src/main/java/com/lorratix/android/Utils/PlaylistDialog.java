/*
 * Dialog for choosing an existing playlist or entering a name for a new one. The two-argument
 * constructor loads every stored playlist and shows them in a vertical list. It wires item taps,
 * the cancel and submit buttons and the outer layout to listener objects that receive this dialog.
 * The item and submit listeners also get the adapter, and the submit listener also gets the list.
 * The one-argument constructor sets none of this up, so the view fields stay null.
 */
package com.lorratix.android.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Adapter.PlaylistChooserRecyclerAdapter;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import unnamed.CancelButtonClickListener;
import unnamed.MainLayoutClickListener;
import unnamed.PlaylistItemClickListener;
import unnamed.SubmitPlaylistClickListener;

public class PlaylistDialog extends Dialog {


    public AVLoadingIndicatorView loadingView;
    public EditText nameInput;
    public Context context;
    public AutofitTextView submitButtonLabel;
    public List<MyPlayListTable> playlists;




    public PlaylistDialog(@NonNull Context context) {
        super(context);
    }

    public PlaylistChooserDialogDelegate delegate;

    public interface PlaylistChooserDialogDelegate{

        void onPlaylistSelected(int playListId);

    }

    public void setPlaylistChooserDialogDelegate(PlaylistChooserDialogDelegate delegate) {
        this.delegate = delegate;
    }


    public PlaylistDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.playlist_dialog);




        nameInput = findViewById(R.id.name_et);
        submitButtonLabel = findViewById(R.id.submit_btn_label);
        loadingView = findViewById(R.id.loading_view);

        //load user playlists from local database

        playlists = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().find();


        // playlists is the full, unfiltered query result. An empty store gives an empty list,
        // which the size check below handles.
        PlaylistChooserRecyclerAdapter adapter = new PlaylistChooserRecyclerAdapter(playlists);
        RecyclerView playListsRecycler = findViewById(R.id.playlists_recycler);
        playListsRecycler.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        playListsRecycler.setAdapter(adapter);

        // addTo runs before the adapter's rows are laid out, so the click listener set next is
        // already in place when those children attach.
        ItemClickSupport itemClickSupport = ItemClickSupport.addTo(playListsRecycler);
        itemClickSupport.setOnItemClickListener(new PlaylistItemClickListener(this, adapter));

        // With no saved playlists, the label, divider and list are hidden, while the name field
        // and buttons stay.
        if (playlists.size() == 0) {

            View myPlayListsLabel = findViewById(R.id.my_playlists_label);
            myPlayListsLabel.setVisibility(View.GONE);


            View dividerView = findViewById(R.id.divider);
            dividerView.setVisibility(View.GONE);


            playListsRecycler.setVisibility(View.GONE);


        }


        View noButton = findViewById(R.id.no_btn);

        noButton.setOnClickListener(new CancelButtonClickListener(this));


        View mainLayout = findViewById(R.id.main_layout);

        mainLayout.setOnClickListener(new MainLayoutClickListener(this));




        View yesButton = findViewById(R.id.yes_btn);

        yesButton.setOnClickListener(new SubmitPlaylistClickListener(this, adapter, playListsRecycler));



    }








}

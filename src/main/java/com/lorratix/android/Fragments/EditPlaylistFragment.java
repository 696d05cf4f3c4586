/*
 * Renames one of the user's playlists, chosen by a play id passed in the fragment arguments.
 * onCreate looks up the matching MyPlayListTable row so the field can be prefilled. A submit tap
 * validates the name, shows a spinner and calls ApiEditPlaylist with the id, the name, "2" and "".
 * On success, the MyPlayListTable row and any PlayListTable row with that play id get the new
 * name, empty content and type "2", an analytics event is logged and the screen is popped. Each
 * failure callback restores the label and reports the problem, and an invalid token also logs out
 * and opens login.
 */
package com.lorratix.android.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiEditPlaylist;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.Entities.MyPlayListTable_;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.R;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import unnamed.QueryHelper;

public class EditPlaylistFragment extends BaseFragment {
    public static String TAG = EditPlaylistFragment.class.getSimpleName();
    public MyPlayListTable playlist;
    /**
     * Stays 0 when no arguments are given, and the request is then sent with "0" as the id.
     */
    public int playlistId = 0;
    public EditText nameEditText;
    public TextView submitLabel;
    public AVLoadingIndicatorView loadingIndicator;

    public EditPlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments bundle, which onCreate reads back under the same
     * "playlist_id" key.
     */
    public static EditPlaylistFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("playlist_id", id);

        EditPlaylistFragment fragment = new EditPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            playlistId = getArguments().getInt("playlist_id", 0);
            QueryBuilder<MyPlayListTable> query = QueryHelper.queryFor(MyPlayListTable.class);
            // Null when no local row has this play id; the field then starts empty, and on success
            // only the PlayListTable row, if any, is updated.
            playlist = QueryHelper.findFirstEqual(query, MyPlayListTable_.play_id, playlistId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.edit_playlist_fragment, container, false);
        rootView.setTag(TAG);
        //init view
        rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        nameEditText = (EditText) rootView.findViewById(R.id.name_et);
        submitLabel = (TextView) rootView.findViewById(R.id.submit_btn_label);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_view);

        if (playlist != null) {
            nameEditText.setText(playlist.name);
        }

        rootView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(contextRef.get(), "نام پلی لیست نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label stays hidden and the spinner shown until a callback runs; every
                // callback below puts them back.
                submitLabel.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);

                new ApiEditPlaylist(new ApiEditPlaylist.EditPlayListDelegate() {
                    @Override
                    public void onSuccess() {
                        Bundle bundle = new Bundle();
                        // The event is logged with an empty bundle, so it carries no parameters.
                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent("edit_playlist", bundle);

                        // Local rows change only after the server accepts the edit, so a failed
                        // request leaves the stored name as it was. With no local row there is
                        // nothing to update here.
                        if (playlist != null) {
                            // The local values match what was sent: the trimmed name, "2" as type
                            // and "" as content, so the stored row agrees with the request.
                            playlist.name = nameEditText.getText().toString().trim();
                            playlist.content = "";
                            playlist.type = "2";
                            QueryHelper.boxFor(MyPlayListTable.class).put(playlist);
                        }

                        // PlayListTable is a separate table keyed by the same play id;
                        // LikedPlaylistsFragment builds its list from it, so it is updated here as
                        // well to show the new name.
                        Box<PlayListTable> playlistBox = AppController.getInstance().getBoxStore().boxFor(PlayListTable.class);
                        QueryBuilder<PlayListTable> query = playlistBox.query();
                        PlayListTable playListTable = QueryHelper.findFirstEqual(query, PlayListTable_.play_id, playlistId);
                        if (playListTable != null) {
                            playListTable.name = nameEditText.getText().toString().trim();
                            playListTable.content = "";
                            playListTable.type = "2";
                            AppController.getInstance().getBoxStore().boxFor(PlayListTable.class).put(playListTable);
                        }

                        loadingIndicator.setVisibility(View.GONE);
                        submitLabel.setVisibility(View.VISIBLE);

                        Toast.makeText(contextRef.get(), "تغییرات با موفقیت اعمال شد", Toast.LENGTH_LONG).show();
                        ((MainActivity) contextRef.get()).onBackPressed();
                    }

                    @Override
                    public void onInvalidToken() {
                        loadingIndicator.setVisibility(View.GONE);
                        submitLabel.setVisibility(View.VISIBLE);

                        // Ends the session and opens login; the back stack is not reset here.
                        sessionManager.logOutUser();
                        ((MainActivity) contextRef.get()).show_login();
                    }

                    @Override
                    public void onNotFound() {
                        loadingIndicator.setVisibility(View.GONE);
                        submitLabel.setVisibility(View.VISIBLE);
                        Toast.makeText(contextRef.get(), "پلی لیست یافت نشد!!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConnectionError() {
                        loadingIndicator.setVisibility(View.GONE);
                        submitLabel.setVisibility(View.VISIBLE);
                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                    }
                }).execute(playlistId + "", nameEditText.getText().toString().trim(), "2", "");
            }
        });
        return rootView;
    }

}

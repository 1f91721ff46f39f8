/*
 * Asks for a new playlist name, rejects a blank name or one that matches an existing name ignoring
 * case, and otherwise creates the playlist through PlaylistStore. After creating it, the dialog
 * notifies an optional listener. The names to check against are passed to newInstance, kept in the
 * arguments bundle and read back in onCreate. The positive button's handler then uses them when
 * the user confirms.
 */
package com.elterio.hmmp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.PlaylistStore;

import java.util.ArrayList;

public class PlaylistCreateDialog extends DialogFragment
{
    /**
     * The one key shared by newInstance for writing the name list and onCreate for reading it
     * back.
     */
    private static String KEY_PLAYLIST_NAMES = "playlist_names";
    private ArrayList<String> existingNames;
    private OnPlaylistCreatedListener listener;

    public static PlaylistCreateDialog newInstance( ArrayList<String> playlistNames )
    {
        Bundle args = new Bundle();
        args.putStringArrayList( KEY_PLAYLIST_NAMES, playlistNames );

        PlaylistCreateDialog dialog = new PlaylistCreateDialog();
        dialog.setArguments( args );
        return dialog;
    }

    public void setListener( OnPlaylistCreatedListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Bundle args = getArguments();
        if ( args != null )
        {
            this.existingNames = args.getStringArrayList( KEY_PLAYLIST_NAMES );
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        LayoutInflater inflater = LayoutInflater.from( getActivity() );
        // A throwaway LinearLayout serves as the parent with attachToRoot false, so the root's
        // layout params are resolved without attaching the view anywhere.
        final View view = inflater.inflate( R.layout.create_playlist_dialog, new LinearLayout( getActivity() ), false );
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        builder.setTitle( R.string.create_playlist ).setView( view ).setPositiveButton( android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int id )
                    {
                        EditText editText = (EditText) view.findViewById( R.id.playlist_name );
                        // Trimming turns an all-space entry into "" so the next check catches it,
                        // and stores " Rock " as "Rock".
                        String playlistName = editText.getText().toString().trim();

                        // Each rejection shows a toast and returns before anything is written; an
                        // AlertDialog button still closes the dialog after this handler runs.
                        if ( playlistName.length() == 0 )
                        {
                            Toast
                                    .makeText( getActivity(),
                                            getString( R.string.message_create_playlist_error_no_name ),
                                            Toast.LENGTH_SHORT ).show();
                            return;
                        }

                        for ( String existingName : PlaylistCreateDialog.this.existingNames )
                        {
                            // Case-insensitive, so an existing "Rock" blocks a new "rock" or
                            // "ROCK".
                            if ( existingName.equalsIgnoreCase( playlistName ) )
                            {
                                Toast.makeText( getActivity(), getString( R.string.playlist_with_same_name ),
                                        Toast.LENGTH_SHORT ).show();
                                return;
                            }
                        }

                        ContentResolver resolver = getActivity().getContentResolver();
                        // The listener is notified once this call returns, so callers can reload
                        // their playlist lists.
                        PlaylistStore.createPlaylist( resolver, playlistName );

                        if ( PlaylistCreateDialog.this.listener != null )
                        {
                            PlaylistCreateDialog.this.listener.notifyCreated();
                        }
                    }
                }
        ).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            // No action is needed, because an AlertDialog button closes the dialog on its own.
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
            }
        }
        );

        return builder.create();
    }

    /**
     * Called after the create call returns; PlaylistPickerDialog uses it to reload its list.
     */
    public static interface OnPlaylistCreatedListener
    {
        public void notifyCreated();
    }
}

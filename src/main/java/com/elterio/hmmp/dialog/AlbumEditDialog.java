/*
 * Shows a dialog prefilled with an album's title, artist and year, and on OK writes the edited
 * values as tags from a background task. Then it either notifies the registered listener or shows
 * a failure toast. newInstance flattens the album into the arguments bundle, onCreate rebuilds an
 * Album from it, and onCreateDialog reads that Album to fill the inputs. The three EditText fields
 * are set in onCreateDialog and read later by saveTags on the worker thread, after the dialog has
 * been dismissed.
 */
package com.elterio.hmmp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elterio.hmmp.R;
import com.elterio.hmmp.models.Album;
import com.elterio.hmmp.helpers.GenreManager;

import java.util.HashMap;

public class AlbumEditDialog extends DialogFragment
{
    private OnAlbumEditedListener listener;
    private Album album;
    private EditText titleInput;
    private EditText artistInput;
    private EditText yearInput;

    public static AlbumEditDialog newInstance( Album album )
    {
        AlbumEditDialog dialog = new AlbumEditDialog();

        Bundle args = new Bundle();
        // The album is stored as plain bundle values so the framework can recreate the fragment
        // from its arguments; each key here must match the one read back in onCreate.
        args.putLong( "id", album.getId() );
        args.putString( "name", album.getName() );
        args.putString( "artist", album.getArtist() );
        args.putInt( "year", album.getYear() );
        args.putInt( "track_count", album.getTrackCount() );
        dialog.setArguments( args );

        return dialog;
    }

    /**
     * Gathers the current text of the three inputs under the tag keys the helper expects, and
     * returns whatever boolean updateAlbumTags reports. The year goes over as raw typed text, e.g.
     * "1999", not as a number. It runs inside doInBackground, off the UI thread.
     */
    private boolean saveTags( Context context )
    {
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.put( "album_name", titleInput.getText().toString() );
        tags.put( "artist_name", artistInput.getText().toString() );
        tags.put( "year", yearInput.getText().toString() );
        return GenreManager.updateAlbumTags( context, this.album, tags );
    }

    public void setListener( OnAlbumEditedListener listener )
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
            long albumId = args.getLong( "id" );
            String albumTitle = args.getString( "name" );
            String albumArtist = args.getString( "artist" );
            int albumYear = args.getInt( "year" );
            int albumTrackCount = args.getInt( "track_count" );

            // Album is rebuilt only when arguments exist, so a dialog not made through newInstance
            // has no album for onCreateDialog to read.
            album = new Album( albumId, albumTitle, albumArtist, albumYear, albumTrackCount );
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( getActivity() );

        builder.setTitle( R.string.edit_tags );

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate( R.layout.fragment_album_editor_dialog, null );
        builder.setView( view );

        titleInput = (EditText) view.findViewById( R.id.title );
        this.artistInput = (EditText) view.findViewById( R.id.artist );
        yearInput = (EditText) view.findViewById( R.id.year );

        titleInput.setText( album.getName() );
        artistInput.setText( album.getArtist() );
        // The int year is shown as text, e.g. 2004 becomes "2004".
        yearInput.setText( String.valueOf( album.getYear() ) );

        builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                // The activity is captured before dismiss(), since getActivity() can return null
                // once the fragment is removed, and both the save and the toast need a context
                // afterwards.
                final Activity activity = getActivity();
                dismiss();
                // Tags are written off the UI thread
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
                {
                    protected Boolean doInBackground( Void... unused )
                    {
                        return saveTags( activity );
                    }

                    @Override
                    protected void onPostExecute( Boolean result )
                    {
                        super.onPostExecute( result );

                        // onPostExecute runs on the UI thread, so the listener callback and the
                        // toast both happen there; the Boolean is unboxed from saveTags' result.
                        if ( result )
                        {
                            if ( listener != null )
                            {
                                listener.notifyEdited();
                            }
                        } else
                        {
                            Toast.makeText( activity, R.string.tags_edition_failed, Toast.LENGTH_SHORT ).show();
                        }
                    }
                };

                task.execute();
            }
        }
        ).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                dismiss();
            }
        }
        );

        return builder.create();
    }

    /**
     * Lets the host refresh its views; it is called only after a successful save.
     */
    public static interface OnAlbumEditedListener
    {
        public void notifyEdited();
    }
}

/*
 * Supplies the rows of a list of saved recordings, each showing a thumbnail and name from a
 * RecordingModel in the list passed in. Tapping a row stops the shared PlayerActivity player if it
 * is playing, then opens PlayerActivity with the recording's path and name as extras. Tapping the
 * delete icon asks for confirmation and deletes the row's id through DBHelper. Only when that
 * succeeds does it remove the item from the same list, refresh the rows and notify the
 * DeleteListener; a failed delete shows a toast and leaves the list as it was.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fenrono.mindset.PlayerActivity;
import fenrono.mindset.R;

import java.util.ArrayList;

import utills.DBHelper;
import utills.DeleteListener;
import utills.RecordingModel;

public class RecordingAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored by reference, so removals made here also change the caller's
     * list, which the caller sees when dataChanged fires.
     */
    private ArrayList<RecordingModel> lst;
    /**
     * Called only after a successful delete, and after this adapter has already refreshed its own
     * rows.
     */
    DeleteListener listener ;


    public RecordingAdapter(Context context, ArrayList<RecordingModel> list_,DeleteListener listner) {
        this.context=context;
        this.lst=list_;
        this.listener=listner;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift down when an earlier item is deleted.
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when one is supplied. Both views and all listeners are rebound
        // below on every call, so a recycled row never keeps an older position.
        View gridView = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.recording_item, parent, false);
        }

        TextView name = gridView.findViewById(R.id.rec_name);
        ImageView thumb = gridView.findViewById(R.id.rec_thumb);
        ImageView delete = gridView.findViewById(R.id.deleteItem);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts. "No" shares this listener but matches no
                        // case, so it just closes the dialog.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The database row is deleted first, and the in-memory list
                                // changes only when that reports success, which keeps the two in
                                // step.
                                boolean isDeleted = DBHelper.getInstance(context).delete(lst.get(position).getId());
                                if(isDeleted){
                                    lst.remove(lst.get(position));
                                    // For example, deleting item 2 of 5 leaves 4 rows, with former
                                    // items 3 and 4 moved up one place.
                                    notifyDataSetChanged();
                                    listener.dataChanged();
                                }else{
                                    Toast.makeText(context,"Something went wrong try Again",Toast.LENGTH_SHORT).show();
                                }

                                break;
                        }
                    }
                };
                new AlertDialog.Builder(context).setMessage("Are you sure you want to delete?").setPositiveButton("Yes",dialogClickListener).setNegativeButton("No",dialogClickListener).show();
            }
        });
        // The value from getThumb is used as a drawable resource id.
        thumb.setImageResource(lst.get(position).getThumb());
        name.setText(lst.get(position).getRecName());
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the shared player first; PlayerActivity then releases and replaces it.
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying()) {
                    PlayerActivity.mPlayer.stop();
                }
                // The "path" extra makes PlayerActivity build its player from a file instead of a
                // bundled preset.
                Intent i = new Intent(context, PlayerActivity.class);
                i.putExtra("path", lst.get(position).getPath());
                i.putExtra("name",lst.get(position).getRecName());
                context.startActivity(i);
            }
        });
        return gridView;
    }

}

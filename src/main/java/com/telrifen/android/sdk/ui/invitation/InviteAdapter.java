/*
 * Builds a new cell from the activity's invitData on every getView call and never reuses
 * convertView. A real invite gets its name, a marker shown when its id is a key of the activity's
 * useridHashMap, and a photo from LazyImageLoader, set at once from memory or later through a
 * callback. Null entries become text cells, and only a null whose previous item is not null
 * carries the load-more text and click.
 */
package com.telrifen.android.sdk.ui.invitation;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renren.api.connect.android.R;
import com.telrifen.android.cache.LazyImageLoader;

/**
 * The friends grid. It reads the activity's invitData each time, since the activity replaces that
 * list. "hidename" items fill the last row and draw nothing; the row of null items after them
 * offers to load more. In landscape the grid takes the activity's lineSize columns, which that
 * filler is counted by.
 */
public class InviteAdapter extends BaseAdapter {

    private final InviteAct act;

    public InviteAdapter(InviteAct act) {
        this.act = act;
        // Columns are set only in landscape; in portrait the grid keeps the column count it
        // already has.
        if (act.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            act.gridView.setNumColumns(act.lineSize);
        }
    }

    public int getCount() {
        return act.invitData.size();
    }

    public Object getItem(int position) {
        return act.invitData.get(position);
    }

    /**
     * The position serves as the id, so ids shift whenever the activity replaces its list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Invite invite = act.invitData.get(position);
        if (invite == null) {
            TextView more = new TextView(act);
            // With lineSize 4, a row of four nulls gives one load-more cell and three blank ones;
            // a null at position 0 is always blank.
            if (position > 0 && act.invitData.get(position - 1) != null) {
                more.setText(R.string.wyx_load_more);
                more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        act.getLoadMoreData();
                    }
                });
            }
            return more;
        }
        View cell = View.inflate(act, R.layout.wyx_game_invite_item, null);
        // Checked before any binding, so filler cells never ask the image loader for anything.
        if ("hidename".equals(invite.getName())) {
            cell.setVisibility(View.INVISIBLE);
            return cell;
        }
        ((TextView) cell.findViewById(R.id.wyx_game_invite_item_tv)).setText(invite.getName());
        // Ids are looked up as decimal strings, so id 12345 matches the key "12345".
        cell.findViewById(R.id.wyx_game_invite_item_over_iv).setVisibility(
                act.useridHashMap.containsKey(String.valueOf(invite.getId())) ? View.VISIBLE
                        : View.INVISIBLE);
        final ImageView picture = (ImageView) cell.findViewById(R.id.wyx_game_invite_item_iv);
        // The callback below sets the image only while this tag still equals the URL that was
        // fetched.
        picture.setTag(invite.getProfile_image_url());
        Bitmap bitmap = LazyImageLoader.getInstance(act).get(invite.getProfile_image_url(),
                new LazyImageLoader.ImageLoaderCallback() {
                    public void refresh(String url, Bitmap bitmap) {
                        if (url.equals(picture.getTag())) {
                            picture.setImageBitmap(bitmap);
                        }
                    }
                }, false, 0);
        // Null means a fetch was queued, and the callback fills the image when it arrives.
        if (bitmap != null) {
            picture.setImageBitmap(bitmap);
        }
        return cell;
    }
}

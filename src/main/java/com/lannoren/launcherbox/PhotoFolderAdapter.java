/*
 * Array adapter that shows PhotoFolder items as rows with a thumbnail or placeholder icon, the
 * folder name with its photo count, the last-modified time and the full path. Rows are reused when
 * the list passes a convertView, so every field of the row is set on each call. The selected
 * folder's name is highlighted.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

public final class PhotoFolderAdapter extends ArrayAdapter {

  /**
   * Static and replaced by each new adapter, so all adapters share the inflater of the most recent
   * context.
   */
  private static LayoutInflater inflater = null;
  
  public PhotoFolderAdapter(Context context) {
    super(context, R.layout.rowphotofolder);
    inflater =
      ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public View getView(int pos, View convertView, ViewGroup parent) {
    View vi = convertView;

    // A recycled row is reused as it is; a new one is inflated without a parent, so the layout's
    // root parameters are not applied.
    if (convertView == null)
      vi = inflater.inflate(R.layout.rowphotofolder, null);

    PhotoFolder data = (PhotoFolder)getItem(pos);

    ImageView thumbnail = (ImageView)vi.findViewById(R.id.lastphoto);
    TextView pathtotal = (TextView)vi.findViewById(R.id.pathandtotal);
    TextView lastmodified = (TextView)vi.findViewById(R.id.lastmodified);
    TextView fullpath = (TextView)vi.findViewById(R.id.fullpath);

    Bitmap bmp = data.getThumbnail();
    // When the thumbnail is null, the row shows the placeholder, not a recycled row's image.
    if (bmp != null)
      thumbnail.setImageBitmap(bmp);
    else
      thumbnail.setImageResource(R.drawable.icon);
  

    // Shows only the last path element with the count, e.g. a folder named Camera holding 12
    // photos reads "Camera (12)".
    pathtotal.setText(new File(data.getPath()).getName() + " (" + data.getCount() + ")");
    lastmodified.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm",
      new Date(data.getLastModified())));
    fullpath.setText(data.getPath());

    // Both color and typeface are set in each branch so a reused row never keeps a previous row's
    // highlight.
    if (data.getSelected()) {
      pathtotal.setTextColor(0xffdddd00);
      pathtotal.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    } else {
      pathtotal.setTextColor(Color.WHITE);
      pathtotal.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    return vi;
  }
}

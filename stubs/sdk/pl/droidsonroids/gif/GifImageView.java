// Stand-in for android-gif-drawable's GifImageView: an ImageView that shows a GIF file's first frame (BitmapFactory), no animation.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context _context) {
        super(_context);
    }

    public GifImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    /**
     * A file uri shows the file's first frame; any other uri is left to ImageView.
     */
    @Override
    public void setImageURI(Uri _uri) {
        if (_uri != null && "file".equals(_uri.getScheme())) {
            Bitmap frame = BitmapFactory.decodeFile(_uri.getPath());
            setImageBitmap(frame);
        } else {
            super.setImageURI(_uri);
        }
    }
}

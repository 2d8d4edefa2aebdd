/*
 * Shows one media item as a zoomable picture, with a play button that opens a video player for
 * items whose type is 1. newInstance stores the item in the arguments, and onCreate reads back the
 * item and its type. onCreateView inflates the layout and attaches a PhotoViewAttacher, and
 * onActivityCreated starts the Glide load and sets up the play button. When Glide delivers the
 * picture, a new attacher is built against the view holding the loaded drawable.
 */
package app.files;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.godrej.seethru.R;
import com.taltalia.bell.activity.PlayVideoActvity;
import app.model.MediaItem;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.taltalia.qvlib.util.LogUtil;

import com.bumptech.glide.request.target.Target;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
    private ImageView imageView;
    private ImageView videoButton;
    private int type;
    private MediaItem item;
    View rootView;
    private PhotoViewAttacher photoView;

    private void loadImage(ImageView imageView, String url) {
        // The same drawable serves as placeholder and error image. Integer.MIN_VALUE for both
        // dimensions is Glide's original-size value, so the image is loaded at full size.
        RequestOptions fileRequestOptions = new RequestOptions()
                .placeholder(R.drawable.friends_sends_pictures_no)
                .error(R.drawable.friends_sends_pictures_no)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        Glide.with(this)
                .load(url)
                .apply(fileRequestOptions)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        LogUtil.i("loading image failed=" + url);
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Setup is posted so it runs after Glide has put the drawable into the
                        // view, which Glide does because false is returned below.
                        imageView.post(() -> setupPhotoView());

                        return false;
                    }

                    private void setupPhotoView() {
                        // Replaces the attacher made in onCreateView with one built against the
                        // view that now holds the drawable.
                        photoView = new PhotoViewAttacher(ImageDetailFragment.this.imageView);
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                }).into(imageView);
    }

    /**
     * The item travels in the arguments bundle, so it survives the framework recreating the
     * fragment.
     */
    public static ImageDetailFragment newInstance(MediaItem item) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable("item", item);
        f.setArguments(args);
        return f;
    }

    /**
     * A type of 1 shows the play button and refreshes the attacher; 0 hides the button; any other
     * type leaves both unchanged.
     */
    public void updateVideoButton() {
        if (type == 1) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(this);
        } else if (type == 0) {
            videoButton.setVisibility(View.GONE);
        }
        if (type == 1) {
            photoView.update();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView, videoButton and photoView already exist.
        loadImage(imageView, item.getPath());
        updateVideoButton();
    }

    @Override
    public void onClick(View v) {
        if (v == videoButton) {
            Uri uri = Uri.parse(item.getPath());
            Intent intent = new Intent(getActivity(), PlayVideoActvity.class);
            intent.putExtra("uri", uri);
            // Passes the item's path as a URI, plus the current text of the hosting activity's
            // indicator view, which must exist in that activity's layout.
            intent.putExtra("num", ((TextView) getActivity().findViewById(R.id.indicator)).getText().toString());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        item = (MediaItem) (arg != null ? arg.getSerializable("item") : null);
        // Requires the item argument set by newInstance; without it, item is null at this point.
        type = item.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        videoButton = (ImageView) rootView.findViewById(R.id.iv_video_bg);
        // The image view's id comes from the library module's resources rather than this app's.
        imageView = (ImageView) rootView.findViewById(com.taltalia.qvlib.R.id.image);
        videoButton.setOnClickListener(this);
        photoView = new PhotoViewAttacher(imageView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return rootView;
    }
}

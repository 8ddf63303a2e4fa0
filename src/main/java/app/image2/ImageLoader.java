/*
 * Shows a profile's picture in an ImageView, using a bitmap already saved to local storage when
 * one exists and otherwise loading a picture from the app's bundled assets through Glide. load
 * chooses the source, and loadFromAssets runs a Glide request with the shared requestOptions and
 * this object as its listener. Glide's success and failure are passed on to the optional
 * ImageLoadCallback. Both constructors call init, so requestOptions exists before any request uses
 * it.
 */
package app.image2;

import numbergame.app.R;

import model.Profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.common.tools.CommonUtils;
import com.common.tools.ImageSaver;

public final class ImageLoader implements RequestListener<Drawable> {

    public Context context;
    /**
     * Stays null when the one-argument constructor is used; both listener methods check for that.
     */
    public ImageLoadCallback callback;
    public RequestOptions requestOptions;

    public ImageLoader(Context context,
                       ImageLoadCallback callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    public ImageLoader(Context context) {
        this.context = context;
        init();
    }

    public final void init(){
        // Shared by every asset request: a placeholder drawable is shown while loading, and Glide
        // picks the disk cache policy.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.dconnect)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public final boolean isSavedImage(String imageFileName, String catName){
        // True only when ImageSaver finds the named file in the named directory; nothing is read.
        return new ImageSaver(this.context).setFileName(imageFileName).setDirectoryName(catName).exists();
    }

    public final void loadFromAssets(ImageView dest, String folderName, String pic ){
        // folderName is joined to pic with no separator, so it must end with "/", as the "pic_m/"
        // passed by load does.
        Uri uri = Uri.parse("file:///android_asset/" + folderName + pic);
        Glide
                .with(dest)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .listener(this)
                .into(dest);
    }

    public final void showSavedImage(ImageView dest, String folderName, String imageFileName){
        dest.setImageBitmap(new ImageSaver(context).setFileName(imageFileName).setDirectoryName(folderName).loadBitmap());
    }

    public void load(Profile imageItem, ImageView dest, ProgressBar progressBar){
        // This asset path is not loaded; it only supplies the saved file name and directory
        // through CommonUtils.
        final String path = "file:///android_asset/pic_b/" + imageItem.getName();
        // isSavedImage takes (file name, directory) but showSavedImage takes (directory, file
        // name); both calls receive the same pair.
        if(isSavedImage(  CommonUtils.getFileName(path), CommonUtils.buildFileName(path))){
            showSavedImage(dest, CommonUtils.buildFileName(path), CommonUtils.getFileName(path));
            // Only the saved-image branch hides the progress bar; the asset branch does not touch
            // it.
            progressBar.setVisibility(View.GONE);
        } else {
            // A hidden profile with no saved copy loads nothing, so dest keeps its current
            // drawable. Otherwise the asset is looked up by subtitle, not by name.
            if(!imageItem.isHidden())
                loadFromAssets(dest, "pic_m/", imageItem.getSubtitle());
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if(callback != null)
            callback.onFailed();
        // Returning false lets Glide go on with its own failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if(callback != null)
            callback.onReady();
        // Returning false lets Glide set the drawable on the ImageView itself.
        return false;
    }

    public interface ImageLoadCallback{
        void onReady();
        void onFailed();
    }
}

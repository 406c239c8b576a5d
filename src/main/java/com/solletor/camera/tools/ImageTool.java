/*
 * Wraps the Universal Image Loader singleton. create configures and initializes it. The display,
 * show and once methods bind a URI to an ImageView with different caching and placeholder options,
 * while loadAsync and loadSync fetch bitmaps without a view. The build methods decode a URI
 * synchronously at a size from the suggest methods and write it as a JPEG through saveTo. create
 * must run before any call that goes through ImageLoader.getInstance(), and destroy undoes it.
 */
package com.solletor.camera.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageTool {

    /**
     * Builds the instance on the first call and checks again inside the class lock, so two threads
     * racing past the first null check construct it only once.
     */
    public static ImageTool acquire(){
        if (mInstance == null) {
            synchronized (ImageTool.class) {
                if (mInstance == null) {
                    mInstance = new ImageTool();
                }
            }
        }
        return mInstance;
    }

    private static ImageTool mInstance = null;

    private ImageTool() {
    }

    /**
     * Clears the cached instance, so the next acquire builds a new one, and shuts down the shared
     * loader; create is needed again before any further loading.
     */
    public void destroy(){
        mInstance = null;
        ImageLoader.getInstance().destroy();
    }

    public void create(Context context){
        create(context,null);
    }

    public void create(Context context,File cache){
        // Looked up by name through ResTool, which gives 0 when no drawable has that name.
        int resID = ResTool.acquire().getDrawableResource(context, "icon_default_image");
        DisplayImageOptions options_default = defaultOptionBuilder(resID).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        if (cache!=null){
            // An unlimited disk cache, naming files by an MD5 hash of the URI, is installed only
            // when a cache directory is given; with null the builder keeps its default disk cache.
            config.diskCache(new UnlimitedDiskCache(cache,null,new Md5FileNameGenerator()));
        }
        // Keeps at most one decoded size of each URI in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheSize(60 * 1024 * 1024);
        // Loader threads run two steps below normal thread priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // The most recently requested images load before older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // These options, with the named placeholder for empty, loading and failed URIs, apply to
        // any display call that passes no options of its own, such as display(uri, imageView).
        config.defaultDisplayImageOptions(options_default);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, halving
     * bitmap memory; results are cached both in memory and on disk.
     */
    public DisplayImageOptions.Builder defaultOptionBuilder(){
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true);
    }

    /**
     * The same base, with one resource shown for an empty URI, while loading and on failure.
     */
    public DisplayImageOptions.Builder defaultOptionBuilder(int res){
        return defaultOptionBuilder().showImageForEmptyUri(res).showImageOnLoading(res).showImageOnFail(res);
    }

    public void display(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public void display(String uri, ImageView imageView, int resId) {
        DisplayImageOptions options  = defaultOptionBuilder(resId).build();
        display(uri,imageView,options);
    }

    public void display(String uri, ImageView imageView, DisplayImageOptions options){
        ImageLoader.getInstance().displayImage(uri,imageView,options);
    }

    /**
     * Unlike the two-argument display, this uses the base options with no placeholders at all, not
     * the defaults set in create.
     */
    public void show(String uri, ImageView imageView){
        DisplayImageOptions options = defaultOptionBuilder().build();
        ImageLoader.getInstance().displayImage(uri,imageView,options);
    }

    /**
     * Shows res for empty or failed URIs but sets no image for the time while loading.
     */
    public void show(String uri, ImageView imageView, int res) {
        DisplayImageOptions options = defaultOptionBuilder().showImageForEmptyUri(res).showImageOnFail(res).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Like show with a placeholder, but nothing is cached in memory or on disk, so every call
     * fetches the image again.
     */
    public void once(String uri, ImageView imageView, int res) {
        DisplayImageOptions options = defaultOptionBuilder().cacheOnDisk(false).cacheInMemory(false).showImageForEmptyUri(res).showImageOnFail(res).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void loadAsync(String uri,ImageLoadingListener imageLoadingListener){
        // The cast selects the options overload; a bare null would match both the
        // DisplayImageOptions and ImageSize versions and not compile.
        loadAsync(uri,(DisplayImageOptions)null,imageLoadingListener);
    }

    public void loadAsync(String uri, DisplayImageOptions options,ImageLoadingListener imageLoadingListener){
        ImageLoader.getInstance().loadImage(uri,null,options, imageLoadingListener);
    }

    public void loadAsync(String uri, ImageSize size, ImageLoadingListener imageLoadingListener){
        loadAsync(uri,size,null,imageLoadingListener);
    }

    public void loadAsync(String uri, ImageSize size, DisplayImageOptions options,ImageLoadingListener imageLoadingListener){
        ImageLoader.getInstance().loadImage(uri, size, options,imageLoadingListener);
    }

    /**
     * Blocks the calling thread until the loader returns, using the base options.
     */
    public Bitmap loadSync(String uri){
        DisplayImageOptions options = defaultOptionBuilder().build();
        return loadSync(uri,null,options);
    }

    public Bitmap loadSync(String uri,ImageSize size){
        DisplayImageOptions options = defaultOptionBuilder().build();
        return loadSync(uri,size,options);
    }

    public Bitmap loadSync(String uri, DisplayImageOptions displayOptions) {
        return loadSync(uri, null, displayOptions);
    }

    public Bitmap loadSync(String uri, ImageSize targetImageSize, DisplayImageOptions displayOptions){
        return ImageLoader.getInstance().loadImageSync(uri, targetImageSize,displayOptions);
    }

    /**
     * Returns null when uri or path is null or when the image cannot be decoded or written.
     * Otherwise it returns path, which now holds a JPEG decoded with EXACTLY scaling toward size.
     */
    public File buildUploadImage(Uri uri, ImageSize size, File path){
        File file = null;
        if (uri != null && path != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            Bitmap bitmap = loadSync(uri.toString(), size, options);
            file = saveTo(bitmap, path);
        }
        return file;
    }

    /**
     * Same as buildUploadImage, but no target size is passed to the loader.
     */
    public File buildOriginImage(Uri uri, File path){
        File file = null;
        if (uri != null && path != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            Bitmap bitmap = loadSync(uri.toString(), options);
            file = saveTo(bitmap, path);
        }
        return file;
    }

    /**
     * Takes the size from suggestDisplaySize, which is null when the image header cannot be read.
     */
    public File buildDisplayImage(Context context,Uri uri, File path){
        ImageSize size = suggestDisplaySize(context, uri);
        return buildDisplayImage(uri,size,path);
    }

    public File buildDisplayImage(Uri uri,ImageSize size, File path){
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        Bitmap bitmap = imageLoader.loadImageSync(uri.toString(), size, options);
        return saveTo(bitmap, path);
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixels are allocated, then fits the
     * dimensions to the maximum box.
     */
    public ImageSize suggestMaximumSize(File file){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return suggestMaximumSize(options);
    }

    /**
     * Returns null when the stream cannot be opened or read; the finally block closes the stream
     * either way.
     */
    public ImageSize suggestMaximumSize(Context context, Uri uri){
        ImageSize size = null;

        InputStream inputStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            ContentResolver resolver = context.getContentResolver();
            inputStream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            size = suggestMaximumSize(options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileTool.acquire().closeQuietly(inputStream);
        }
        return size;
    }

    /**
     * Picks a 720x480 box for landscape, 480x720 for portrait and 480x480 for square, then shrinks
     * the other side to keep the aspect ratio. For 4000x3000 the box is 720x480 and the ratios are
     * 5.56 and 6.25, so the width becomes (int)(4000 / 6.25) = 640, giving 640x480. For 3000x1000
     * the ratios are 4.17 and 2.08, so the height becomes 240, giving 720x240.
     */
    public ImageSize suggestMaximumSize(BitmapFactory.Options options){
        int w1 = 480;
        int h1 = 480;
        if (options.outWidth > options.outHeight){
            w1 = 720;
            h1 = 480;
        } else if (options.outHeight > options.outWidth){
            w1 = 480;
            h1 = 720;
        }

        // A square box needs no fitting; a header that failed to decode reports equal width and
        // height, so it also gets 480x480.
        if (w1 != h1) {
            float value_w = (float) options.outWidth / w1;
            float value_h = (float) options.outHeight / h1;
            if (value_w > value_h) {
                h1 = (int) (options.outHeight / value_w);
            } else if (value_w < value_h) {
                w1 = (int) (options.outWidth / value_h);
            }
        }
        return new ImageSize(w1, h1);
    }

    public ImageSize suggestDisplaySize(File file){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return suggestDisplaySize(options);
    }

    public ImageSize suggestDisplaySize(Context context, Uri uri){
        ImageSize size = null;

        InputStream inputStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            ContentResolver resolver = context.getContentResolver();
            inputStream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            size = suggestDisplaySize(options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileTool.acquire().closeQuietly(inputStream);
        }
        return size;
    }

    /**
     * Fits the image the same way as suggestMaximumSize but to a larger box: 960x640 for
     * landscape, 640x960 for portrait and 640x640 for square. For a 3000x4000 portrait the ratios
     * are 4.69 and 4.17, so the height becomes (int)(4000 / 4.6875) = 853, giving 640x853.
     */
    public ImageSize suggestDisplaySize(BitmapFactory.Options options){
        int w1 = 640;
        int h1 = 640;
        if (options.outWidth > options.outHeight){
            w1 = 960;
            h1 = 640;
        } else if (options.outHeight > options.outWidth){
            w1 = 640;
            h1 = 960;
        }

        if (w1 != h1) {
            float value_w = (float) options.outWidth / w1;
            float value_h = (float) options.outHeight / h1;
            if (value_w > value_h) {
                h1 = (int) (options.outHeight / value_w);
            } else if (value_w < value_h) {
                w1 = (int) (options.outWidth / value_h);
            }
        }
        return new ImageSize(w1, h1);
    }

    /**
     * Writes bitmap to path as a JPEG at quality 100 and returns path. It returns null for a null
     * bitmap, a failed compress or an I/O error, and closes the stream in every case.
     */
    public File saveTo(Bitmap bitmap,File path){
        File file = path;
        if (bitmap == null){
            file = null;
        } else {
            FileOutputStream outputStream = null;
            try {
                // Creates the file, or overwrites it if it already exists.
                outputStream = new FileOutputStream(file);
                boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                if (!result){
                    file = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            } finally {
                FileTool.acquire().closeQuietly(outputStream);
            }
        }

        return file;
    }

}

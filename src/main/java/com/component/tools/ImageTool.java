/*
 * Wraps the Universal Image Loader singleton for displaying, loading and saving images. create
 * must run before any display or load call, since the other methods go through
 * ImageLoader.getInstance(); destroy shuts that loader down and clears this class's singleton. The
 * display, show and once methods differ only in the DisplayImageOptions they build: placeholders
 * and memory or disk caching. The build methods decode a Uri synchronously at a size limit, which
 * the suggest methods can compute from the image bounds alone, and write the bitmap as a JPEG file
 * through saveTo.
 */
package com.component.tools;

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
	private static ImageTool mInstance;

	/**
	 * Creates the shared instance on first call; later calls return it until destroy clears it.
	 */
	public static ImageTool acquire() {
		if (mInstance == null) {
			synchronized (ImageTool.class) {
				if (mInstance == null) {
					mInstance = new ImageTool();
				}
			}
		}
		return mInstance;
	}

	private ImageTool() {

	}

	/**
	 * 销毁单列模式对象
	 */
	public void destroy() {
		// After this, acquire builds a new instance, but the loader must be set up again through
		// create before use.
		mInstance = null;
		ImageLoader.getInstance().destroy();
	}

	/**
	 * With no directory the library's default disk cache location is kept.
	 */
	public void create(Context context) {
		this.create(context, null);
	}

	/**
	 * 初始化图片加载参数
	 * @param context
	 * @param dir
	 */
	public void create(Context context, File dir) {
		int resID = SourceTool.acquire().getDrawableResource(context, "icon_default_image");
		DisplayImageOptions options = this.defaultOptionBuilder(resID).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

		builder.threadPriority(Thread.NORM_PRIORITY - 2);

		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.defaultDisplayImageOptions(options);

		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());

		// 设置成不缓存多种尺寸的图片
		builder.denyCacheImageMultipleSizesInMemory();

		// 60 × 1024 × 1024 = 62,914,560 bytes.
		builder.diskCacheSize(60 * 1024 * 1024);

		if (dir != null) {
			builder.diskCache(new UnlimitedDiskCache(dir));
		}
		ImageLoader.getInstance().init(builder.build());
	}

	/**
	 * 获取默认的DisplayOptions参数
	 * @return build Builder
	 */
	public DisplayImageOptions.Builder defaultOptionBuilder() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true);
		return builder;
	}

	/**
	 * 获取默认的DisplayOptions参数
	 * @param drawableResID 图片未找到/空/加载时/短时间下的图片
	 * @return build Builder
	 */
	public DisplayImageOptions.Builder defaultOptionBuilder(int drawableResID) {
		DisplayImageOptions.Builder builder = this.defaultOptionBuilder();
		builder.showImageForEmptyUri(drawableResID);
		builder.showImageOnLoading(drawableResID);
		builder.showImageOnFail(drawableResID);
		return builder;
	}

	/**
	 * 加载图片
	 * @param uri
	 * @param imgview
	 */
	public void display(String uri, ImageView imgview) {
		ImageLoader.getInstance().displayImage(uri, imgview);
	}

	/**
	 * 加载图片并设置默认图片
	 * @param uri
	 * @param imgview
	 * @param drawableResID
	 */
	public void display(String uri, ImageView imgview, int drawableResID) {
		DisplayImageOptions options = this.defaultOptionBuilder(drawableResID).build();
		this.display(uri, imgview, options);
	}

	/**
	 * 加载图片并设置参数
	 * @param uri
	 * @param imgview
	 * @param options
	 */
	public void display(String uri, ImageView imgview, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imgview, options);
	}

	/**
	 * 显示URL图片
	 * @param uri
	 * @param imgview
	 */
	public void show(String uri, ImageView imgview) {
		DisplayImageOptions options = this.defaultOptionBuilder().build();
		ImageLoader.getInstance().displayImage(uri, imgview, options);
	}

	/**
	 * 显示URL图片并设置空地址/失败时的图片
	 * @param uri
	 * @param imgview
	 * @param drawableResID
	 */
	public void show(String uri, ImageView imgview, int drawableResID) {
		DisplayImageOptions options = this.defaultOptionBuilder().showImageForEmptyUri(drawableResID).showImageOnFail(drawableResID).build();
		ImageLoader.getInstance().displayImage(uri, imgview, options);
	}

	/**
	 * 显示一次的URL图片，且禁止缓存
	 * @param uri
	 * @param imgview
	 * @param drawableResID
	 */
	public void once(String uri, ImageView imgview, int drawableResID) {
		DisplayImageOptions options = this.defaultOptionBuilder().cacheOnDisk(false).cacheInMemory(false).showImageForEmptyUri(drawableResID).showImageOnFail(drawableResID).build();
		ImageLoader.getInstance().displayImage(uri, imgview, options);
	}

	/**
	 * 加载图片并设置监听器
	 * @param uri
	 * @param listener
	 */
	public void loadAsync(String uri, ImageLoadingListener listener) {
		loadAsync(uri, null, null, listener);
	}

	public void loadAsync(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, null, options, listener);
	}

	public void loadAsync(String uri, ImageSize imageSize, ImageLoadingListener listener) {
		loadAsync(uri, imageSize, null, listener);
	}

	public void loadAsync(String uri, ImageSize imageSize, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, imageSize, options, listener);
	}

	/**
	 * Blocks the calling thread until the bitmap is decoded.
	 */
	public Bitmap loadSync(String uri) {
		DisplayImageOptions options = this.defaultOptionBuilder().build();
		return loadSync(uri, null, options);
	}

	public Bitmap loadSync(String uri, ImageSize imageSize) {
		DisplayImageOptions options = this.defaultOptionBuilder().build();
		return loadSync(uri, imageSize, options);
	}

	public Bitmap loadSync(String uri, DisplayImageOptions options) {
		return loadSync(uri, null, options);
	}

	public Bitmap loadSync(String uri, ImageSize imageSize, DisplayImageOptions options) {
		return ImageLoader.getInstance().loadImageSync(uri, imageSize, options);
	}

	/**
	 * 构造需要上传的图片
	 * @param uri
	 * @param limit
	 * @param dist
	 * @return
	 */
	public File buildUploadImage(Uri uri, ImageSize limit, File dist) {
		File result;
		if (uri == null || dist == null) {
			result = null;
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			DisplayImageOptions options = builder.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

			Bitmap bitmap = this.loadSync(uri.toString(), limit, options);

			result = saveTo(bitmap, dist);
		}
		return result;
	}

	/**
	 * 构造原始图片
	 * @param uri
	 * @param dist
	 * @return
	 */
	public File buildOriginImage(Uri uri, File dist) {
		File result;
		if (uri == null || dist == null) {
			result = null;
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			DisplayImageOptions options = builder.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

			Bitmap bitmap = this.loadSync(uri.toString(), options);

			result = saveTo(bitmap, dist);
		}
		return result;
	}

	/**
	 * 构造显示的图片
	 * @param context
	 * @param uri
	 * @param dist
	 * @return
	 */
	public File buildDisplayImage(Context context, Uri uri, File dist) {
		ImageSize limit = this.suggestDisplaySize(context, uri);
		return this.buildDisplayImage(uri, limit, dist);
	}
	
	/**
	 * 构造显示的图片
	 * @param uri
	 * @param dist
	 * @return
	 */
	public File buildDisplayImage(Uri uri, ImageSize limit, File dist) {
		ImageLoader imageloader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		Bitmap bitmap = imageloader.loadImageSync(uri.toString(), limit, options);
		return saveTo(bitmap, dist);
	}

	/**
	 * 计算图片的建议最大尺寸
	 * @param file
	 * @return
	 */
	public ImageSize suggestMaximumSize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return this.suggestMaximumSize(options);
	}

	/**
	 * 计算图片的建议最大尺寸
	 * @param context
	 * @param uri
	 * @return
	 */
	public ImageSize suggestMaximumSize(Context context, Uri uri) {
		ImageSize result;
		InputStream input = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			ContentResolver resolver = context.getContentResolver();
			input = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(input, null, options);

			result = this.suggestMaximumSize(options);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			StreamTool.acquire().closeQuietly(input);
		}
		return result;
	}

	/**
	 * 构建最大尺寸
	 * @param options
	 * @return
	 */
	public ImageSize suggestMaximumSize(BitmapFactory.Options options) {
		int width = 480;
		int height = 480;

		if (options.outWidth > options.outHeight) {
			width = 720;
			height = 480;
		} else if (options.outHeight > options.outWidth) {
			width = 480;
			height = 720;
		}

		if (width != height) {
			float x_scale = (float) options.outWidth / width;
			float y_scale = (float) options.outHeight / height;

			if (x_scale > y_scale) {
				height = (int) (options.outHeight / x_scale);
			} else if (x_scale < y_scale) {
				width = (int) (options.outWidth / y_scale);
			}
		}
		return new ImageSize(width, height);
	}

	/**
	 * 计算图片的建议显示尺寸
	 * @param file
	 * @return
	 */
	public ImageSize suggestDisplaySize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return this.suggestDisplaySize(options);

	}

	/**
	 * 计算图片的建议显示尺寸
	 * @param context
	 * @param uri
	 * @return
	 */
	public ImageSize suggestDisplaySize(Context context, Uri uri) {
		ImageSize result;
		InputStream input = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			ContentResolver resolver = context.getContentResolver();
			input = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(input, null, options);

			result = this.suggestDisplaySize(options);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			StreamTool.acquire().closeQuietly(input);
		}
		return result;
	}

	/**
	 * 计算图片的建议显示尺寸
	 * @param options
	 * @return
	 */
	public ImageSize suggestDisplaySize(BitmapFactory.Options options) {
		int width = 640;
		int height = 640;

		if (options.outWidth > options.outHeight) {
			width = 960;
			height = 640;
		} else if (options.outHeight > options.outWidth) {
			width = 640;
			height = 960;
		}

		if (width != height) {
			float x_scale = (float) options.outWidth / width;
			float y_scale = (float) options.outHeight / height;

			if (x_scale > y_scale) {
				height = (int) (options.outHeight / x_scale);
			} else if (x_scale < y_scale) {
				width = (int) (options.outWidth / y_scale);
			}
		}
		return new ImageSize(width, height);
	}

	/**
	 * 保存图片到指定文件
	 * @param bitmap
	 * @param file
	 * @return
	 */
	public File saveTo(Bitmap bitmap, File file) {
		File result;
		if (bitmap == null) {
			result = null;
		} else {
			FileOutputStream fos = null;
			boolean success = false;
			try {
				fos = new FileOutputStream(file);

				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			} finally {
				StreamTool.acquire().closeQuietly(fos);
			}
			if (success) {
				result = file;
			} else {
				result = null;
			}
		}
		return result;
	}
}

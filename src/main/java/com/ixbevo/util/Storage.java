package com.ixbevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Utility class to provide internal/external storage support.
 */
public class Storage
{
	/**
	 * Set only by init. Every asset reader dereferences it directly, so they throw
	 * NullPointerException before init; getFile, getTempFile and hasExternalStorage return null or
	 * false instead.
	 */
	private static Context context;

	/**
	 * Copies asset filePath into dest, creating dest's parent directories first. A null dest is a
	 * no-op. Close failures are logged, not thrown, so only open, create or transfer errors reach
	 * the caller.
	 */
	public static void copyAssetToFile(String filePath, File dest) throws IOException
	{
		if (dest != null)
		{
			InputStream is = null;
			FileOutputStream os = null;
			try
			{
				File dir = dest.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new IOException("Failed to create directory: " + dir);

				// AssetManager paths are relative to the asset root, so a leading slash is
				// dropped: "/img/a.png" opens "img/a.png".
				if (filePath.startsWith("/"))
					filePath = filePath.substring(1);
				is = context.getResources().getAssets().open(filePath);
				os = new FileOutputStream(dest);
				IOUtil.transfer(is, os);
			}
			finally
			{
				if (os != null)
					try
					{
						os.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close file " + dest, ex);
					}

				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + filePath, ex);
					}
			}
		}
	}

	/**
	 * Return a copy of an asset file. If it does not exist, it will copy that file out. Copies are kept in a folder
	 * per app version; folders of other versions are removed by housekeep.
	 */
	public static File getAssetCopy(final String url)
	{
		final String assetRoot = "/android_asset/";
		String path = url;
		if (url.startsWith("bundle://"))
		{
			URI uri = TypeUtil.toURI(path);
			path = uri.getPath();
		}
		else if (url.startsWith("file://" + assetRoot))
		{
			URI uri = TypeUtil.toURI(path);
			path = uri.getPath().substring(assetRoot.length());
		}

		File copyDir = getAssetCopyFolder();
		final File copyDest = new File(copyDir, path);
		// An existing copy is returned without comparing content. A new app version code gets a
		// fresh folder, so assets are copied again after an upgrade. Returns null when copying
		// fails.
		if (!copyDest.exists())
		{
			try
			{
				copyAssetToFile(path, copyDest);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return copyDest;
	}

	private static File getAssetCopyFolder()
	{
		int ver = AppUtil.getAppVersionCode();
		// Version code 42 gives <filesDir>/AssetsCopy/v42. housekeep relies on all version folders
		// sharing the AssetsCopy parent.
		return getFile("AssetsCopy/v" + ver);
	}

	public static String getAssetFileUrl(final String assetUrl)
	{
		return TextUtils.isEmpty(assetUrl) ? null : "file:///android_asset" + (assetUrl.startsWith("/") ? "" : "/")
				+ assetUrl;
	}

	/**
	 * @param relativePath
	 *            a path relative to the top of the app's internal storage
	 * @return File object pointing to that file. <b>null</b> is returned on error.
	 */
	synchronized public static File getFile(String relativePath)
	{
		File file = null;
		final Context ctx = context;
		if (ctx != null)
		{
			File root = ctx.getFilesDir();
			if (root != null)
			{
				file = new File(root, relativePath);
			}
		}

		return file;
	}

	/**
	 * @param prefix
	 *            if null is supplied, "app" is used.
	 * @param suffix
	 * @return Returns an empty file on temporary directory, or <b>null</b> when failed to create a File reference.
	 * @see java.io.File#createTempFile
	 */
	synchronized public static File getTempFile(String prefix, String suffix)
	{
		final Context ctx = context;
		if (ctx == null)
			return null;
		else
		{
			File tmpDir = ctx.getCacheDir();
			// File.createTempFile needs a prefix of at least three characters. A null suffix makes
			// it use ".tmp".
			if (prefix == null)
				prefix = "app";
			File file = null;
			try
			{
				file = File.createTempFile(prefix, suffix, tmpDir);
			}
			catch (IOException e)
			{
				Log.e("HKEJ", "Failed to create temporary file with prefix '" + prefix + "', suffix '" + suffix
						+ "' on temporary directory '" + tmpDir + "'", e);
			}

			return file;
		}
	}

	/**
	 * @return true if the app's external files directory is available.
	 */
	public static boolean hasExternalStorage()
	{
		boolean hasDir = false;
		final Context ctx = context;
		if (ctx != null)
		{
			File file = ctx.getExternalFilesDir(null);
			// getExternalFilesDir returns null when shared storage is not currently available.
			hasDir = file != null;
		}
		return hasDir;
	}

	/**
	 * Called from init. No need to call this again.
	 */
	public static void housekeep()
	{
		// Deletes every entry under AssetsCopy except the folder for the running version code.
		final File keep = getAssetCopyFolder();
		final File dir = keep.getParentFile();
		final File[] subDirs = dir.listFiles();
		if (subDirs != null)
		{
			for (File subDir : subDirs)
			{
				if (!subDir.equals(keep))
				{
					IOUtil.deleteFile(subDir);
				}
			}
		}
	}

	/**
	 * @param ctx
	 * @see Context#getApplicationContext
	 */
	public static void init(Context ctx)
	{
		Storage.context = ctx;
		// Housekeeping is deferred by 3000 ms through housekeepTask rather than run inside init.
		// ctx is stored as given.
		housekeepTask.postInBackgroundDelayed(3000);
	}

	/**
	 * @param filePath
	 *            relative to asset root
	 * @param dest
	 *            destination of the asset content
	 * @throws IOException
	 *             on IO error
	 * When filePath or dest is null, the operation is a no-op.
	 */
	public static void readAsset(final String filePath, final Data dest, final IOUtil.ProgressCallback callback)
			throws IOException
	{
		if (filePath != null && dest != null)
		{
			String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
			InputStream is = null;
			try
			{
				is = context.getResources().getAssets().open(path);
				dest.copyContent(is, callback);
			}
			finally
			{
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + path, ex);
					}

			}
		}
	}

	/**
	 * IO errors are logged and null is returned, as in readAssetXmlProperties; readAssetBytes and
	 * readAssetString propagate them instead.
	 */
	public static Bitmap readAssetBitmap(final String filePath)
	{
		Bitmap bitmap = null;
		if (filePath != null)
		{
			String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
			InputStream is = null;
			try
			{
				is = context.getResources().getAssets().open(path);
				// decodeStream returns null for data it cannot decode, so null means either a read
				// failure or an undecodable asset.
				bitmap = BitmapFactory.decodeStream(is);
			}
			catch (IOException e)
			{
				Log.e("HKEJ", "Failed to read asset file " + path, e);
			}
			finally
			{
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + path, ex);
					}
			}
		}
		return bitmap;
	}

	public static byte[] readAssetBytes(final String filePath) throws IOException
	{
		byte[] bytes = null;
		if (filePath != null)
		{
			String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
			InputStream is = null;
			try
			{
				is = context.getResources().getAssets().open(path);
				bytes = IOUtil.toBytes(is);
			}
			finally
			{
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + path, ex);
					}
			}
		}
		return bytes;
	}

	public static String readAssetString(String filePath) throws IOException
	{
		String text = null;
		if (filePath != null)
		{
			String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
			InputStream is = null;
			try
			{
				is = context.getResources().getAssets().open(path);
				// Asset bytes are decoded as UTF-8.
				text = IOUtil.read(is, "UTF-8");
			}
			finally
			{
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + path, ex);
					}
			}
		}
		return text;
	}

	public static Properties readAssetXmlProperties(String filePath)
	{
		Properties prop = null;
		if (filePath != null)
		{
			String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
			InputStream is = null;
			try
			{
				is = context.getResources().getAssets().open(path);
				prop = new Properties();
				prop.loadFromXML(is);
			}
			catch (IOException e)
			{
				Log.e("HKEJ", "Failed to read asset file " + path, e);
				// A partly filled Properties is discarded, so callers get either the whole file or
				// null.
				prop = null;
			}
			finally
			{
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
						Log.e("HKEJ", "Failed to close asset file " + path, ex);
					}
			}
		}
		return prop;
	}

	/**
	 * Resolve url to a file. Absolute paths and file:/// urls map to that file, bundle:// and
	 * file:///android_asset/ urls map to a copy of the asset, other paths are taken relative to the base directory.
	 */
	public static File resolve(final String url)
	{
		return resolve(url, null);
	}

	public static File resolve(final String url, final File directory)
	{
		return resolve(url, directory, false);
	}

	/**
	 * @param url
	 * @param directory
	 *            defines the base directory where the file is indicated in relative path
	 * @param checkFileExistence
	 *            if true, null is returned when the resolved file does not exist
	 */
	public static File resolve(final String url, final File directory, final boolean checkFileExistence)
	{
		File ret;
		if (url == null)
			ret = null;
		else
		{
			if (url.startsWith("/"))
			{
				ret = new File(url);
			}
			else if (url.startsWith("bundle://") || url.startsWith("file:///android_asset/"))
			{
				ret = getAssetCopy(url);
			}
			else if (url.startsWith("file:///"))
			{
				ret = new File(TypeUtil.toUri(url).getPath());
			}
			else if (directory != null)
			{
				ret = new File(directory, url);
			}
			else
			{
				ret = new File(url);
			}

			// Also applies to absolute and relative paths; a failed asset copy is already null.
			if (checkFileExistence && ret != null && !ret.exists())
			{
				ret = null;
			}
		}
		return ret;
	}

	static final DelayedRunnable housekeepTask = new DelayedRunnable() {
		@Override
		public void main()
		{
			Storage.housekeep();
		}
	};
}

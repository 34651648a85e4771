package com.ralnetra.android.hotelfinder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling and cropping helpers.
 */
public class MelonBitmapFactory
{

	private static final String	TAG	= "MelonBitmapFactory";
	
	public static Bitmap decodeStream(InputStream inputStream)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
		// A failed decode gives null, which reduceToScreenWidth passes straight through.
		result = reduceToScreenWidth(result);

		return result;
	}

	/**
	 * Unlike decodeStream, this does not reduce the image to screen width. It returns null on any
	 * failure, and the stream is always closed.
	 */
	public static Bitmap decodeFile(File file)
	{
		Bitmap result = null;
		InputStream fIs = null;

		try
		{
			fIs = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			result = BitmapFactory.decodeStream(fIs, null, options);
		}
		catch (Throwable e)
		{
			MelonLog.i(TAG, StringUtils.getStackTrace(e));
		}
		finally
		{
			closeInputStream(fIs);
		}

		return result;
	}

	/**
	 * Scales an image so its width is <code>desiredWidth</code>
	 * 
	 * @param bm
	 * @param desiredWidth
	 * @return Scaled image. The image may look worse. If someting goes wrong,
	 *         <code>bm</code> is returned.
	 */
	public static Bitmap scaleToWidth(Bitmap bm, int desiredWidth)
	{
		try
		{
			float w = bm.getWidth();
			float h = bm.getHeight();
			// Float division keeps the ratio from truncating to 0. For 1000x600 scaled to width
			// 500: 500 / 1000 * 600 = 300.
			int desiredHeight = (int) ((desiredWidth / w) * h);
			bm = Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeight, true);
		}
		catch (Throwable e)
		{
			MelonLog.i(TAG, StringUtils.getStackTrace(e));
		}
		return bm;
	}

	public static Bitmap reduceToWidth(Bitmap bm, int desiredWidth)
	{
		int width = bm.getWidth();

		// This only ever shrinks; narrower images are returned unchanged.
		if (width > desiredWidth)
		{
			return scaleToWidth(bm, desiredWidth);
		}

		return bm;
	}

	public static Bitmap clipTo16To9CenteredRectangle(Bitmap image)
	{
		int width = image.getWidth();
		int height = image.getHeight();

		// For 1600x1200 this gives 900, so the crop is 1600x900 at y = 150. For 1600x800 the
		// height is kept and the width becomes 800 * 16 / 9 = 1422, at x = 89.
		int desiredHeightIfWidthNotChanged = (int) (width * 9f / 16f);

		int desiredWidth;
		int desiredHeight;
		if (height > desiredHeightIfWidthNotChanged)
		{
			desiredWidth = width;
			desiredHeight = desiredHeightIfWidthNotChanged;
		}
		else
		{
			desiredHeight = height;
			desiredWidth = (int) (height * 16f / 9f);
		}

		int x = (width - desiredWidth) / 2;
		int y = (height - desiredHeight) / 2;
		
		Bitmap cropped = Bitmap.createBitmap(image, x, y, desiredWidth, desiredHeight);

		return cropped;
	}

	public static Bitmap clipCenteredRectangle(Bitmap image, int desiredWidth, int desiredHeight)
	{
		int width = image.getWidth();
		int height = image.getHeight();

		// stretch each dimension that is smaller than desired up to the
		// desired size
		if (desiredWidth > width && desiredHeight > height)
		{
			image = Bitmap.createScaledBitmap(image, desiredWidth, desiredHeight, true);
			width = desiredWidth;
			height = desiredHeight;
		}
		else if (desiredWidth > width)
		{
			image = Bitmap.createScaledBitmap(image, desiredWidth, height, true);
			width = desiredWidth;
		}
		else if (desiredHeight > height)
		{
			image = Bitmap.createScaledBitmap(image, width, desiredHeight, true);
			height = desiredHeight;
		}

		int x = (width - desiredWidth) / 2;
		int y = (height - desiredHeight) / 2;
		
		Bitmap cropped = Bitmap.createBitmap(image, x, y, desiredWidth, desiredHeight);

		return cropped;
	}

	/**
	 * Creates an empty bitmap
	 * 
	 * @param height
	 *            The bitmap height
	 * @return The empty bitmap
	 */
	public static Bitmap createBlankBitmap(int height)
	{

		int width = Device.getScreenWidthPixels();

		return createBlankBitmap(height, width);
	}

	/**
	 * Creates an empty bitmap
	 * 
	 * @param height
	 *            The bitmap height
	 * @param width
	 *            The bitmap width
	 * @return The empty bitmap
	 */
	public static Bitmap createBlankBitmap(int height, int width)
	{
		// ALPHA_8 stores only an alpha channel, one byte per pixel.
		Bitmap.Config conf = Bitmap.Config.ALPHA_8;
		return Bitmap.createBitmap(width, height, conf);
	}
	
	/**
	 * Converts a <code>bitmap</code> to byte array.
	 * 
	 * @param bitmap
	 *            The bitmap to convert
	 * @return The byte array
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		byte[] bitmapdata = null;

		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; JPEG drops any transparency.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			bitmapdata = bos.toByteArray();
		}

		return bitmapdata;
	}

	/**
	 * Checks screen width and reduces the input image to screen width
	 * proportionally if the image width is bigger than screen width.
	 * 
	 * @param image
	 *            The image to reduce
	 * @return The reduced image
	 */
	private static Bitmap reduceToScreenWidth(Bitmap image)
	{
		// if the photo is bigger than the screen size, decrease it
		if (image != null)
		{
			int photoWidth = image.getWidth();
			// The screen width is read on every call.
			int screenWidth = Device.getScreenWidthPixels();

			if (screenWidth < photoWidth)
			{
				return scaleToWidth(image, screenWidth);
			}
		}

		return image;
	}
	
	private static void closeInputStream(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Throwable e)
			{
				MelonLog.i(TAG, StringUtils.getStackTrace(e));
			}
		}
	}
}

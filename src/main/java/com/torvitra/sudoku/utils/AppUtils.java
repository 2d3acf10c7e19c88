/*
 * Static helpers for the app: fetching an image over HTTP into a Drawable, clipping a bitmap or
 * bitmap drawable to rounded corners, sharing text through a chooser, drawing grey text on a
 * canvas, and formatting a count of hundredths of a second as a duration. The Drawable overload of
 * arrodonirMarc hands its work to the Bitmap overload. getHttpImage reports failure through the
 * caller's ErrorEx rather than by throwing.
 */
package com.torvitra.sudoku.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils 
{
    public static Object buffer = null;
    
    /**
     * Returns the decoded image, or null when any step fails, so the caller checks errorEx
     * afterwards. Each step runs only while errorEx holds no error, so the first recorded failure
     * stops the chain.
     */
    public static Drawable getHttpImage(String url, String source, ErrorEx errorEx)
    {
        HttpURLConnection con;
        Drawable drawable = null;

        con = HttpUtils.requestUrlConnection(url, 0, null, null, null, 5000, errorEx);
        if (errorEx.getError() == null)
        {
            InputStream inputStream = HttpUtils.getInputStream(con, url, errorEx);
            if ((inputStream != null) && (errorEx.getError() == null))
            {
                try
                {
                    // OutOfMemoryError is not an Exception, so it has its own catch; a very large
                    // image then becomes a recorded error instead of ending the app.
                    drawable = Drawable.createFromStream(inputStream, source);
                }
                catch (OutOfMemoryError ex)
                {
                    errorEx.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());
                }
                catch (Exception ex)
                {
                    errorEx.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());
                }
            }
        }
        con.disconnect();
        
        return drawable;
    }

    /**
     * Returns a copy of bmp with corners rounded at a 12 px radius, or null when bmp is null. An
     * opaque rounded rectangle is painted on a transparent ARGB_8888 canvas. The bitmap is then
     * drawn with SRC_IN, which keeps its pixels only where that rectangle left alpha, so the
     * corners stay transparent.
     */
    public static Bitmap arrodonirMarc(Bitmap bmp)
    {
        Bitmap output = null;
        if (bmp != null)
        {
            output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            if (output != null)
            {
                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = 12;

                Canvas canvas = new Canvas(output);

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN takes the colour from bmp and only the alpha from what is already drawn,
                // so the rectangle's colour never shows.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bmp, rect, rect, paint);
            }
        }
        return output;
    }

    /**
     * drawable must be a BitmapDrawable, or the cast throws ClassCastException. When it is null or
     * holds no bitmap, the same drawable is returned unchanged. Otherwise the result is a new
     * BitmapDrawable built on the context's resources.
     */
    public static Drawable arrodonirMarc(Context context, Drawable drawable)
    {
        Bitmap bitmap;

        if (drawable != null)
        {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null)
            {
                bitmap = arrodonirMarc(bitmap);
                if (bitmap != null)
                {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }
        return drawable;
    }
    
    public static void shareToSocialApps(Context context, String title, String message)
    {
        Intent shareIntent;

        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Any app that accepts a plain-text ACTION_SEND can be picked, with title as the subject
        // and message as the body.
        context.startActivity(Intent.createChooser(shareIntent, "Compartir"));
    }

    /**
     * x is the left end, centre or right end of the text depending on align, and y is the
     * baseline. A new opaque light-grey Paint is built on each call.
     */
    public static void drawText(String text, float x, float y, int textSize, Canvas canvas, Paint.Align align)
    {
        Paint paint;

        paint = new Paint();
        paint.setARGB(0xFF, 200, 200, 200);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        canvas.drawText(text, x, y, paint);
    }
    
    public static String tempsAsString(int centesimes, boolean detall)
    {
        String sTemps = null;
        // The time is in hundredths of a second. For example, 12345 gives 123 s with a remainder
        // of 45, formatted as "2m 3s 45\"".
        int segons = centesimes / 100;
        int restCentesimes = centesimes - (segons * 100);
        int minuts = 0;
        int hores = 0;
        int dies = 0;

        // Each unit carries into the next only when it reaches its limit. For example, 9000000
        // hundredths give 90000 s, then 1500 min, then 25 h, then 1 day and 1 hour, formatted as
        // "1d 1h 0m 0s".
        if (segons >= 60)
        {
            minuts = segons / 60;
            segons = segons - (minuts * 60);
        }

        if (minuts >= 60)
        {
            hores = minuts / 60;
            minuts = minuts - (hores * 60);
        }

        if (hores >= 24)
        {
            dies = hores / 24;
            hores = hores - (dies * 24);
        }         

        String sDies = NumberToString.toString(dies);
        String sHores = NumberToString.toString(hores);
        String sMinuts = NumberToString.toString(minuts);
        String sSegons = NumberToString.toString(segons);
        String sCentesimes = NumberToString.toString(restCentesimes, 2);

        // Leading zero units are left out, but once a larger unit is shown every smaller one
        // follows, even when it is zero.
        if (dies > 0) sTemps = sDies + "d " + sHores+ "h " + sMinuts + "m " + sSegons + "s";
        else if (hores > 0) sTemps = sHores+ "h " + sMinuts + "m " + sSegons + "s";
        else if (minuts > 0) sTemps = sMinuts + "m " + sSegons + "s";
        else sTemps = sSegons + "s";

        // Hundredths of a second appended only when detail is requested
        if (detall) sTemps = sTemps + " " + sCentesimes + "\"";

        return sTemps; 
    }  
}

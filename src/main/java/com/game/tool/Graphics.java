/*
 * Keeps the game's drawing and audio state in statics. init reads the screen size, derives scale
 * factors against a 480x854 layout, creates the asset loader and both sound players, and applies
 * the saved music setting, so it must run before any other call. Bitmaps are read through the
 * asset loader, rebuilt by repairPng, optionally scaled and held in bitmapCache until clearCache
 * recycles them. Drawing uses the shared canvas and paint; canvas is never assigned here and must
 * be set before drawing.
 */
package com.game.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

public final class Graphics
{
    public static Canvas canvas;

    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short centerY;

    /**
     * Ratio of screen size to the 480x854 layout, e.g. a 720x1280 screen gives 1.5 and about
     * 1.499; both are set by init.
     */
    public static float xScale;
    public static float yScale;

    private static SoundPlayer2 soundPlayer;
    private static SoundPlayer musicPlayer;
    /**
     * Maps Integer keys to decoded bitmaps, id for scaled and ~id for unscaled; access is guarded
     * by the Graphics class lock.
     */
    private static HashMap bitmapCache = new HashMap();
    private static RectF rectBuffer = new RectF();
    private static Rect textBounds = new Rect();
    public static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public static Context context;
    public static StreamProvider assetLoader;
    private static BitmapFactory.Options decodeOptions;
    public static Paint paint;
    public static float textSize = 12.0F;
    public static float strokeWidth = 0.0F;
    /**
     * 100 Constants objects, all created once in the static block.
     */
    private static Constants[] sprites;
    private static Random random;
    public static boolean sfxEnabled;
    public static boolean musicEnabled;
    private static int musicId;
    private static boolean musicLoop;

    static
    {
        paint = new Paint();
        // Text size and stroke width start from the Paint defaults.
        textSize = paint.getTextSize();
        strokeWidth = paint.getStrokeWidth();
        sprites = new Constants[100];

        for (int i = 0; i < sprites.length; i++)
            sprites[i] = new Constants();

        random = new Random();
        sfxEnabled = true;
        musicEnabled = true;
        musicId = -1;
        musicLoop = false;
    }

    /**
     * Converts a layout x coordinate to screen pixels, e.g. 240 becomes 360 when xScale is 1.5.
     */
    public static float toScreenX(float value)
    {
        return xScale * value;
    }

    /**
     * Always loads asset 71, scaled by the given factors rather than by xScale and yScale. It is
     * cached under key 71, the same slot loadBitmap(71, true) uses, so whichever fills it first
     * decides the scale the other gets back.
     */
    public static final Bitmap loadScaledBitmap(float scaleX, float scaleY)
    {
        synchronized (Graphics.class)
        {
            Bitmap bmp = (Bitmap) bitmapCache.get(Integer.valueOf(71));

            // A recycled bitmap is treated as missing and decoded again.
            if ((bmp == null) || (bmp.isRecycled()))
            {
                try
                {

                    bmp = BitmapFactory.decodeStream(openPngStream(71));

                    if ((bmp != null) && ((scaleX != 1.0F) || (scaleY != 1.0F)))
                    {
                        Matrix matrix = new Matrix();
                        matrix.setScale(scaleX, scaleY);
                        Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        // The unscaled source is recycled once the scaled copy exists, so only one
                        // bitmap per key stays in memory.
                        bmp.recycle();
                        bmp = scaled;
                    }

                    bitmapCache.put(Integer.valueOf(71), bmp);
                }
                catch (IOException e)
                {
                    // On a read error nothing is cached, and bmp is returned as it was before the
                    // attempt.
                    e.printStackTrace();
                }
            }

            return bmp;
        }
    }

    public static final Bitmap getBitmap(int id)
    {
        // Scaled by xScale and yScale.
        return loadBitmap(id, true);
    }

    public static final Bitmap loadBitmap(int id, boolean scale)
    {
        synchronized (Graphics.class)
        {
            // Unscaled bitmaps are kept apart from scaled ones, under ~id
            Integer key = Integer.valueOf(scale ? id : ~id);
            // For example, id 5 unscaled uses key -6; for non-negative ids, ~id is always
            // negative, so the two sets of keys never meet.
            Bitmap cached = (Bitmap) bitmapCache.get(key);
            if ((cached == null) || (cached.isRecycled()))
            {
                try
                {

                    cached = BitmapFactory.decodeStream(openPngStream(id));

                    // Scaling is skipped when both factors are 1, leaving the decoded bitmap as it
                    // is.
                    if ((scale) && (cached != null) && ((xScale != 1.0F) || (yScale != 1.0F)))
                    {
                        Matrix matrix = new Matrix();
                        matrix.setScale(xScale, yScale);
                        Bitmap scaled = Bitmap.createBitmap(cached, 0, 0, cached.getWidth(), cached.getHeight(), matrix, true);
                        cached.recycle();
                        cached = scaled;
                    }

                    bitmapCache.put(key, cached);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return cached;
        }
    }

    private static final InputStream openAsset(char type, int id) throws IOException
    {
        // Builds the asset name from a one-letter kind and the id, e.g. 'a' and 12 give data/a12.
        return assetLoader.open2("data/" + type + id);
    }

    public static final void clearCache()
    {
        synchronized (Graphics.class)
        {
            // Keys are copied first so entries can be removed while walking them.
            Object[] imageIds = bitmapCache.keySet().toArray();
            for (int i = 0; i < imageIds.length; ++i)
            {
                synchronized (bitmapCache)
                {
                    Bitmap removed = (Bitmap) bitmapCache.remove(imageIds[i]);

                    // Bitmaps already recycled are skipped; each live one is recycled to free its
                    // pixels right away.
                    if ((removed != null) && (!removed.isRecycled()))
                        removed.recycle();
                }
            }

            bitmapCache.clear();

            System.gc();
        }
    }

    public static void init(Context ctx)
    {
        context = ctx;

        context.getSystemService(Context.TELEPHONY_SERVICE);
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        metrics.init(context);
        // Width and height are cast to short, and each centre is half of them via a right shift,
        // e.g. 720 gives 360.
        screenWidth = (short) metrics.getWidth();
        screenHeight = (short) metrics.getHeight();
        centerX = (short) (screenWidth >> 1);
        centerY = (short) (screenHeight >> 1);
        xScale = screenWidth * 1.0F / 480.0F;
        yScale = screenHeight * 1.0F / 854.0F;
        // Both sound players get this loader; they are created only once, so a later init keeps
        // the first players and their context.
        assetLoader = new AssetStreamProvider(context);

        if (soundPlayer == null)
            soundPlayer = new SoundPlayer2(context, assetLoader);

        if (musicPlayer == null)
            musicPlayer = new SoundPlayer(context, assetLoader);

        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // One saved flag, defaulting to on, sets both music and sound effects; setMusicEnabled
        // also writes it back.
        boolean on = prefs.getBoolean("music", true);
        setMusicEnabled(on);
        setSfxEnabled(on);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    public static final void drawBitmap(Bitmap bmp, float x, float y)
    {
        // Draws with (x, y) as the bottom centre of the bitmap, e.g. a 100x40 bitmap at (200, 300)
        // has its top-left at (150, 260).
        float top = y - bmp.getHeight();
        float left = x - (bmp.getWidth() >> 1);
        canvas.drawBitmap(bmp, left, top, paint);
    }

    public static final void drawText(String text, float x, float y)
    {
        drawTextInternal(text, text.length(), x, y, Style.FILL, strokeWidth);
    }

    private static void drawTextInternal(String text, int length, float x, float y, Style style, float strokeWidth)
    {
        paint.setColor(Color.WHITE);
        paint.setStyle(style);

        // Text size follows the horizontal scale: 25 layout units become 37.5 px when xScale is
        // 1.5. Colour, style, size and stroke are written to the shared paint and stay set after
        // the call.
        paint.setTextSize(25 * xScale);
        paint.setStrokeWidth(strokeWidth);
        float ay = y + textBounds.height();

        canvas.drawText(text, 0, length, x, ay, paint);
    }

    public static final void setSfxEnabled(boolean value)
    {
        if (sfxEnabled != value)
            sfxEnabled = value;
    }

    // Rebuilds a PNG from a stored body by adding the signature and the IEND chunk
    private static byte[] repairPng(InputStream stream) throws IOException
    {
        DataInputStream dis = new DataInputStream(stream);

        try
        {
            // The stored int is the body length; 20 extra bytes hold the 8 leading bytes and the
            // 12 trailing ones, e.g. 100 gives a 120-byte array.
            int dataLength = dis.readInt() + 20;
            byte[] dataChunk = new byte[dataLength];
            int pos = 0;
            dataChunk[(pos++)] = (byte) 137;
            dataChunk[(pos++)] = 80;
            dataChunk[(pos++)] = 78;
            dataChunk[(pos++)] = 71;
            dataChunk[(pos++)] = 13;
            dataChunk[(pos++)] = 10;
            dataChunk[(pos++)] = 26;
            dataChunk[(pos++)] = 10;

            // The body fills positions 8 to dataLength - 13; readFully throws EOFException if the
            // stream ends sooner.
            dis.readFully(dataChunk, pos, dataLength - 8 - 12);
            pos += (dataLength - 8 - 12);
            // Four bytes are skipped and keep the zero they got at array creation; the last eight
            // bytes of the array are written next.
            pos += 4;
            dataChunk[(pos++)] = 73;
            dataChunk[(pos++)] = 69;
            dataChunk[(pos++)] = 78;
            dataChunk[(pos++)] = 68;
            dataChunk[(pos++)] = -82;
            dataChunk[(pos++)] = 66;
            dataChunk[(pos++)] = 96;
            dataChunk[pos] = -126;

            return dataChunk;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Logged and rethrown so callers see the failure; the finally block closes the stream
            // either way.
            throw ex;
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Converts a layout y coordinate with yScale, e.g. 427 becomes about 640 when yScale is 1.499.
     */
    public static float toScreenY(float value)
    {
        return yScale * value;
    }

    public static final void stopMusic()
    {
        // Only pauses the player; musicEnabled is left unchanged.
        musicPlayer.pause();
    }

    public static final void loadSound(int id)
    {
        soundPlayer.loadSound(id);
    }

    public static final void drawTextStroke(String text, float x, float y)
    {
        drawTextInternal(text, text.length(), x, y, Style.FILL, 0.0F);
    }

    public static final void setMusicEnabled(boolean value)
    {
        // The flag is saved on every call, even when it has not changed; context must already be
        // set by init.
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("music", value);
        edit.commit();

        if (musicEnabled != value)
        {
            musicEnabled = value;

            // Turning music back on replays the last track from playMusic with its loop flag;
            // before any playMusic that is id -1 without looping.
            if (musicPlayer != null)
                if (musicEnabled)
                    musicPlayer.play(musicId, musicLoop);
                else
                    musicPlayer.pause();
        }
    }

    public static final void resumeMusic()
    {
        // Resumes only while music is enabled.
        if (musicEnabled)
            musicPlayer.startIfPrepared();
    }

    public static final void playSound(int id)
    {
        // Effects are skipped while disabled; the sound must have been loaded with loadSound
        // first.
        if (sfxEnabled)
            soundPlayer.playSound(id);
    }

    public static final void playMusic(int id)
    {
        // Track and loop are remembered even while music is off, so enabling music later starts
        // this track.
        musicId = id;
        musicLoop = true;

        if (musicEnabled)
            musicPlayer.play(id, true);
    }

    public static final InputStream openImageStream(int id) throws IOException
    {
        // 'b' assets are returned as stored, without PNG rebuilding.
        return openAsset('b', id);
    }

    private static InputStream openPngStream(int id) throws IOException
    {
        // 'a' assets are rebuilt by repairPng and served from memory; the asset stream is already
        // closed by then.
        InputStream stream = openAsset('a', id);
        byte[] repaired = repairPng(stream);
        return new ByteArrayInputStream(repaired);
    }
}

/*
 * Fetches a wallpaper image as a Bitmap through Glide, writes it as a JPEG named walper_<id>.jpg
 * into a "Walper" folder on external storage, tells the server about the download and asks the
 * media scanner to index the file. Each result is reported to a listener as a ResultObj. One
 * startDownload uses the listener stored by setDownloadListener, which may be null, and the other
 * takes its listener as an argument. The static helpers build the same folder and file name, so
 * callers can find or check a saved file without an instance.
 */
package com.lorrinia.jordan.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorrinia.jordan.wallpaper.connection.RestAdapter;
import com.lorrinia.jordan.wallpaper.connection.response.ResponseDownload;
import com.lorrinia.jordan.wallpaper.data.Constant;
import com.lorrinia.jordan.wallpaper.model.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Downloader {

    /**
     * startDownload calls onFinish at most once per request, from either the load-failure path or
     * the ready path.
     */
    public interface DownloadListener {
        void onFinish(ResultObj obj);
    }

    /**
     * On success the file is set and msg is empty. On failure the file is null and msg holds the
     * cause.
     */
    public class ResultObj {
        public boolean success = false;
        public String msg;
        public File file;

        public ResultObj(boolean success, String msg, File file) {
            this.success = success;
            this.file = file;
            this.msg = msg;
        }
    }

    private Context context;
    /**
     * While this is null, the first startDownload overload drops its results.
     */
    private DownloadListener downloadListener = null;

    public Downloader (Context context) {
        this.context = context;
    }

    public void setDownloadListener (DownloadListener l) {
        downloadListener = l;
    }

    // para: wallpaper
    public void startDownload(final Wallpaper wallpaper) {

        // Glide loads asynchronously, so this method returns before anything is saved, and the
        // callbacks below do the work later.
        Glide.with(context).asBitmap().load(Constant.getURLimgWallpaper(wallpaper.image)).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if(downloadListener == null) return;
                downloadListener.onFinish(new ResultObj(false, "On Load Failed", null));
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ResultObj result = saveImageReturn(resource, getFileName(wallpaper.id));
                // The server is told of the download even when saving the file failed.
                submitDownloadAPI(wallpaper.id);

                // Only a successful save has a file, so the media scan is skipped on failure.
                if(result.file != null) {
                    String path = result.file.getAbsolutePath();
                    galleryAddPic(path);
                }

                if(downloadListener == null) return;
                // Reports the save result, as the listener overload does.
                downloadListener.onFinish(result);
            }
        });
    }

    // para: wallpaper, DownloadListener
    public void startDownload(final Wallpaper wallpaper, final DownloadListener l) {

        Glide.with(context).asBitmap().load(Constant.getURLimgWallpaper(wallpaper.image)).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // l is called without a null check, so callers of this overload must pass a
                // listener.
                l.onFinish(new ResultObj(false, "On Load Failed", null));
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ResultObj result = saveImageReturn(resource, getFileName(wallpaper.id));
                // This overload reports the result before notifying the server and scanning, while
                // the other overload reports it last.
                l.onFinish(result);

                submitDownloadAPI(wallpaper.id);

                if(result.file != null) {
                    String path = result.file.getAbsolutePath();
                    galleryAddPic(path);
                }
            }
        });
    }

    private ResultObj saveImageReturn(Bitmap finalBitmap, String fileName) {

        // This is the same path that isFileExist and getFile build, so the files saved here can be
        // found by them later.
        File myDir = getDirectory();

        boolean isDirectoryCreated = true;

        if (!myDir.exists()) {
            // If mkdirs returns false, the method returns a failure below without trying to write.
            isDirectoryCreated = myDir.mkdirs();
        }

        if (isDirectoryCreated) {
            File file = new File (myDir, fileName);
            try {
                // An existing file for the same id is overwritten.
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the maximum JPEG quality, and the .jpg name from getFileName
                // matches this format.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                return new ResultObj(true, "", file);
            } catch (Exception e) {
                e.printStackTrace();
                // The message is whatever the exception carries, and that may be null.
                return new ResultObj(false, e.getMessage(), null);
            }
        }
        return new ResultObj(false, "Failed when create folder", null);
    }

    private void galleryAddPic(String filePath) {

        // Broadcasting the file's URI lets gallery apps pick up the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private void submitDownloadAPI (long wallpaper_id) {
        // The request is enqueued and not awaited; both callbacks are empty, so its response and
        // any failure have no effect here.
        RestAdapter.createAPI().download(wallpaper_id).enqueue(new Callback<ResponseDownload>() {
            @Override
            public void onResponse(Call<ResponseDownload> call, Response<ResponseDownload> response) {

            }

            @Override
            public void onFailure(Call<ResponseDownload> call, Throwable t) {

            }
        });
    }

    /**
     * For example, id 42 checks <external storage>/Walper/walper_42.jpg.
     */
    public static boolean isFileExist (long wallpaper_id) {
        File myDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Walper");
        File file = new File(myDir, getFileName(wallpaper_id));
        return file.exists();
    }

    public static File getFile (long wallpaper_id) {
        File myDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Walper");
        return new File(myDir, getFileName(wallpaper_id));
    }

    private static String getFileName (long wallpaper_id) {
        // For example, id 7 gives "walper_7.jpg".
        return "walper_" + wallpaper_id + ".jpg";
    }

    public static File getDirectory () {
        return new File (Environment.getExternalStorageDirectory() + File.separator + "Walper");
    }
}

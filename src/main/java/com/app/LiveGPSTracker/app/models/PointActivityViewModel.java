/*
 * Drives the point editing screen through TravelManager: it sends, resends and downloads a travel
 * point, rotates a point's photo files on disk, and downloads a point's photo from a server URL.
 * Each operation sets taskStart to true before it begins, and its callback or worker thread sets
 * it back to false. Results go out through LiveData getters that the screen observes.
 * TravelManager callbacks publish with setValue, while rotate and loadImage run on new threads and
 * publish with postValue. A photo is located by its bare file name in the travel's ToSend folder
 * and in its photo album folder, and also by the full path stored in the point.
 */
package com.app.LiveGPSTracker.app.models;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.AddPhotoShareActivity;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.TravelManager;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivityViewModel extends AndroidViewModel {

    /**
     * Result posted by loadImage. The path field holds the bare file name and outFile the absolute
     * path, both taken from downloadPath. After a gallery match they name the gallery file instead
     * of the download.
     */
    public static class ImageLoadResult{
        public boolean error;
        public String path;
        public String outFile;

        public ImageLoadResult(boolean error, String path,String outFile) {
            this.error = error;
            this.path = path;
            this.outFile = outFile;
        }
    }

    /**
     * Result posted by rotate. isCorrect is the outcome of the last rotateImage call made, and
     * imageFile is the path of the last file rotated, or empty if none was.
     */
    public static class BitmapRotate{
        public boolean isCorrect;
        public String imageFile;

        public BitmapRotate(boolean isCorrect, String imageFile) {
            this.isCorrect = isCorrect;
            this.imageFile = imageFile;
        }

        public String getImageFile() {
            return imageFile;
        }

        public boolean isCorrect() {
            return isCorrect;
        }
    }

    /**
     * Receives the raw result code array from resendPoint, left for the screen to interpret.
     */
    private MutableLiveData<int[]> resendPoint = new MutableLiveData<>();
    /**
     * Receives {Request, TypeRequest} from every upload started by sendPoint.
     */
    private MutableLiveData<String[]> sendPoint = new MutableLiveData<>();
    /**
     * Receives {Request, TypeRequest} from the server request made by loadPoint.
     */
    private MutableLiveData<String[]> loadPoint = new MutableLiveData<>();
    /**
     * Busy flag that every operation in this class sets to true at its start and false at its end.
     */
    private MutableLiveData<Boolean> taskStart = new MutableLiveData<>();
    private MutableLiveData<ImageLoadResult> loadImage = new MutableLiveData<>();
    private String Tag = getClass().getName();

    /**
     * Single listener shared by all sendPoint paths. It publishes the reply and clears the busy
     * flag, so any upload path that reaches TravelManager.updatePoint ends the task here.
     */
    private TravelManager.OnUpdatePoint updatePoint = new TravelManager.OnUpdatePoint() {
        @Override
        public void OnUpdate(String Request, String TypeRequest) {
            sendPoint.setValue(new String[]{Request,TypeRequest});
            taskStart.setValue(false);
        }
    };

    MutableLiveData<BitmapRotate> bitmapLiveData = new MutableLiveData<>();
    /**
     * Posted true when rotateImage runs out of memory while decoding or rotating a bitmap.
     */
    private MutableLiveData<Boolean> outMemory = new MutableLiveData<>();


    public PointActivityViewModel(@NonNull Application application) {
        super(application);
        // Starts as false, so observers see a not-busy state before any task runs.
        taskStart.setValue(false);
    }

    /**
     * Reports through a toast instead of LiveData. First codes 1000, 1011 and 1012 count as
     * success. Any other code shows the error string followed by it, for example ": 500". If any
     * argument is null, nothing happens and the busy flag is left as it was.
     */
    public void resendOnPositiveButtonDialog(final TravelManager travelManager,final  TravelManager.Travel travelToResend,final
                                             TravelManager.TravelPoint   pointToResend){
        if (travelManager != null && travelToResend != null && pointToResend != null) {
            taskStart.setValue(true);
            travelManager.resendPoint(travelToResend, pointToResend, new TravelManager.OnSendPointComplete() {
                @Override
                public void onComplete(int[] resultcode) {
                    if(resultcode[0]==1000 ||resultcode[0]==1011 ||resultcode[0]==1012)
                           CustomTools.ShowToast(getApplication().getApplicationContext(),getApplication().getApplicationContext().getString(R.string.map_loaded_notif_desc));
                    else
                        CustomTools.ShowToast(getApplication().getApplicationContext(),getApplication().getApplicationContext().getString(R.string.error)+": "+resultcode[0]);
                    taskStart.setValue(false);
                }
            });
        }
    }

    /**
     * Same resend as above, but it hands the whole code array to the resendPoint LiveData. Note
     * that the arguments come in a different order from resendOnPositiveButtonDialog.
     */
    public void resendPoint( final TravelManager.Travel travelToResend, final  TravelManager.TravelPoint pointToResend
                             ,final TravelManager travelManager){
        if (travelManager != null && pointToResend != null && travelToResend != null) {
            taskStart.setValue(true);
            travelManager.resendPoint(travelToResend,pointToResend,  new TravelManager.OnSendPointComplete() {
                @Override
                public void onComplete(int[] resultcode) {
                    taskStart.setValue(false);
                    resendPoint.setValue(resultcode);
                }
            });
        }
    }

    /**
     * Stamps the point with Unix time in seconds before sending, for example 1700000000123 ms
     * becomes 1700000000. Only photo points (type 3) with a non-empty image file go through the
     * file lookup. All other points are uploaded with a null file.
     */
    public void sendPoint( TravelManager travelManager,final  TravelManager.TravelPoint pointToSend,final
                           TravelManager.Travel travelToSend,int travelId){
        pointToSend.setUnixtime(System.currentTimeMillis()/1000);
        taskStart.setValue(true);
        if(pointToSend.getPointType()==3 && !pointToSend.getImageFile().equals("")){
            String imageFile = pointToSend.getImageFile();
            // Keeps only the last path segment, for example "/a/b/photo.jpg" becomes "photo.jpg",
            // because the ToSend and album folders hold photos by bare name.
            if (imageFile.contains("/")) {
                String array[] = imageFile.split("/");
                imageFile = array[array.length - 1];
            }

            File ToSendFile = new File(travelManager.getTravelPath(travelId) + "/ToSend/" + imageFile);
            // A copy already present in ToSend is uploaded as it is, without resizing again.
            if(ToSendFile.exists()){
                travelManager.updatePoint(travelToSend,pointToSend,"setpoint",ToSendFile,updatePoint);
            }else{
                // Otherwise the album copy is tried first, then the full path stored in the point.
                File FromToSend = new File(TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), travelToSend) + "/"+imageFile);
                if (!FromToSend.exists())
                    FromToSend = new File(pointToSend.getImageFile());
                if(FromToSend.exists()) {
                    final File finalFromToSend =FromToSend;
                    final String toSendPath = travelManager.getTravelPath(travelId) + "/ToSend";
                    // Resizes the source into ToSend under the same name, passing 2000 as the size
                    // argument. The upload waits until the resize callback fires.
                    TravelManager.resizeImageFile(getApplication().getApplicationContext(), finalFromToSend,
                            new File(toSendPath + "/" + finalFromToSend.getName()), 2000, new TravelManager.OnResizeFile() {
                                @Override
                                public void OnResize() {
                                    // The point keeps the source path, but its thumbnail is built
                                    // from the resized copy. The point is saved locally before
                                    // upload, and the resized file is sent if it was written, else
                                    // the source.
                                    pointToSend.setImageFile(finalFromToSend.getAbsolutePath());
                                    pointToSend.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplication().getApplicationContext(),
                                            toSendPath + "/" + finalFromToSend.getName())));
                                    pointToSend.setPointType(3);
                                    travelManager.updateLocalPoint(pointToSend,travelId);
                                    File resizedFile = new File(toSendPath + "/" + finalFromToSend.getName());
                                    travelManager.updatePoint(travelToSend, pointToSend, "setpoint", resizedFile.exists() ? resizedFile : finalFromToSend, updatePoint);
                                }
                            });
                }else {
                    // No source file was found, so no upload callback will come. The busy flag
                    // must be cleared here or it would stay true.
                    CustomTools.ShowToast(getApplication().getApplicationContext(),getApplication().getApplicationContext().getString(R.string.image_file_corrupted));
                    taskStart.setValue(false);
                }
            }
        }else
            travelManager.updatePoint(travelToSend,pointToSend,"setpoint",null,updatePoint);
    }

    /**
     * Requests the point from the server. The busy flag is cleared on reply only for point types
     * below 3. For photo points it stays true until something else clears it, such as the end of
     * loadImage.
     */
    public void loadPoint(TravelManager travelManager,TravelManager.Travel travelToLoad,final TravelManager.TravelPoint pointToLoad){
        taskStart.setValue(true);
        travelManager.updatePoint(travelToLoad, pointToLoad, "getpoint", null, new TravelManager.OnUpdatePoint() {
            @Override
            public void OnUpdate(String Request, String TypeRequest) {
                if(pointToLoad.getPointType()<3)
                    taskStart.setValue(false);

                loadPoint.setValue(new String[]{Request,TypeRequest});
            }
        });
    }

    /**
     * Rotates an image file in place. It decodes the whole file, rotates the bitmap, overwrites
     * the file with a JPEG at quality 100, then saves the EXIF attributes returned by
     * Commons.saveExifOrientation. It returns true even when nothing changed because the file is
     * missing, unreadable or not decodable. It returns false on an exception while writing, or on
     * OutOfMemoryError, which also posts outMemory.
     */
    private boolean rotateImage(File file,int rotate){
         boolean isCorrect;

        try{
            if (file.exists() && file.canRead()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ExifInterface exif = Commons.saveExifOrientation(file, rotate);
                if (bitmap != null) {
                    try {
                        Bitmap rotatedBmp = TravelManager.rotateBitmap(bitmap, (float) rotate);
                        FileOutputStream fOut = new FileOutputStream(file);
                        rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Saving the EXIF attributes after the JPEG is rewritten writes them into
                        // the new file.
                        if (exif != null)
                            exif.saveAttributes();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }
            }
            isCorrect = true;
        }catch (OutOfMemoryError e){
            isCorrect = false;
            outMemory.postValue(true);
        }
        return isCorrect;
    }

    /**
     * Runs on a new thread and rotates every writable copy of the point's photo: the ToSend copy,
     * the album copy, and the point's own path. isCorrect and the posted path reflect the last
     * copy rotated. If TravelManager is unavailable, it posts (true, "").
     */
    public void rotate(final int Rotate, final TravelManager.TravelPoint point,final int travelId){
        final Runnable runnable = () -> {
            boolean isCorrect = true;
            String updateMediaPath = "";
            TravelManager travelManager = App_Application.getInstance().getTravelManager();

            if(travelManager!=null) {

                String imageFile = point.getImageFile();
                if (imageFile.contains("/")) {
                    String array[] = imageFile.split("/");
                    imageFile = array[array.length - 1];
                }

                   File imageFileToRotate = new File(travelManager.getTravelPath(travelId) + "/ToSend/" + imageFile);
                    if (imageFileToRotate.exists() && imageFileToRotate.canWrite()) {
                        isCorrect = rotateImage(imageFileToRotate, Rotate);
                        updateMediaPath = imageFileToRotate.getAbsolutePath();
                    }

                    File imageFromGallery = new File(TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), travelManager.getTravelById(travelId)) + "/" + imageFile);
                    if (imageFromGallery.exists() && imageFromGallery.canWrite()) {
                        isCorrect = rotateImage(imageFromGallery, Rotate);
                        updateMediaPath = imageFromGallery.getAbsolutePath();
                    }

                    // Skips the point's own path when it is the album copy just rotated. Otherwise
                    // that file would turn twice, for example 90 becoming 180 degrees.
                    if (!point.getImageFile().equals(TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), travelManager.getTravelById(travelId)) + "/" + imageFile)) {
                        File imagePointFile = new File(point.getImageFile());
                        if (imagePointFile.exists() && imagePointFile.canWrite()) {
                            isCorrect = rotateImage(imagePointFile, Rotate);
                            updateMediaPath = imagePointFile.getAbsolutePath();
                        }
                    }

            }

            // Only when a file was rotated: a media scanner broadcast is sent for its path so the
            // system reads the changed image again.
            if(updateMediaPath.length() != 0) {
                Uri contentUri = Uri.parse(updateMediaPath);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                getApplication().getApplicationContext().sendBroadcast(mediaScanIntent);
            }

            // postValue is needed because this runs on the worker thread.
            bitmapLiveData.postValue(new BitmapRotate(isCorrect, updateMediaPath));
        };

            Thread thread = new Thread(runnable);
            thread.start();
    }

    /**
     * Does nothing if any argument is null. It reads the photo URL from the "photo" key and
     * downloads it into the travel's album under the bare name of the point's image. It then looks
     * in the album for an existing photo with the same EXIF location and date and, if one is
     * found, uses it instead of the download.
     */
    public void loadImage(JSONObject result, final TravelManager.TravelPoint editPoint, final TravelManager.Travel oldTravel)
            throws JSONException { if(result==null || editPoint==null || oldTravel==null)
        return;

        taskStart.setValue(true);
        String path = result.getString("photo");
        Logger.v(getClass().getName(),"Image url = "+path,false);
        String imageFile = editPoint.getImageFile();
        if(imageFile.contains("/")){
            String array[] = imageFile.split("/");
            imageFile = array[array.length-1];
        }

        // mkdir creates only the last folder level, so the album's parent folder must already
        // exist.
        File imageFileGallery = new File(TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), oldTravel));
        if (!imageFileGallery.exists())
            imageFileGallery.mkdir();

        // An array, so the lambda can change both entries: [0] is the absolute target path and [1]
        // the file name. Both are replaced when a gallery match is found.
        final String downloadPath[] = {"",imageFile};
        downloadPath[0] = TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), oldTravel) + "/" + imageFile;

        // An old copy with the same name is removed before downloading again.
        File check = new File(downloadPath[0]);
        if (check.exists())
            check.delete();

        Runnable download = () -> {
            int count;
            boolean isError = false;
            Logger.i("Point editor", "Downloading file: " + path, true);
            try {
                URL url = new URL(path);
                URLConnection conection = url.openConnection();
                conection.connect();

                conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Bytes are copied in 1024-byte chunks from an 8192-byte buffered stream until
                // read returns -1.
                OutputStream output = new FileOutputStream(downloadPath[0]);

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                AddPhotoShareActivity.Exif exif  = null;
                File[] files = new File(TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), oldTravel)).listFiles();
                // The folder is listed after the download, so the list includes the new file. EXIF
                // is read from the download only when the folder is not empty. It is kept only
                // when latitude, longitude and date time are all present and non-empty.
                if(files != null && files.length != 0) {
                    try {
                        ExifInterface exifLoaded = new ExifInterface(downloadPath[0]);
                        if (exifLoaded.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null && exifLoaded.getAttribute(ExifInterface.TAG_GPS_LATITUDE).length() != 0
                                && exifLoaded.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null && exifLoaded.getAttribute(ExifInterface.TAG_GPS_LONGITUDE).length() != 0
                                && exifLoaded.getAttribute(ExifInterface.TAG_DATETIME) != null && exifLoaded.getAttribute(ExifInterface.TAG_DATETIME).length() != 0) {

                            String date = exifLoaded.getAttribute(ExifInterface.TAG_DATETIME);
                            Double lat = AddPhotoShareActivity.convertRationalLatLonToFloat(exifLoaded.getAttribute(ExifInterface.TAG_GPS_LATITUDE), exifLoaded.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                            Double lon = AddPhotoShareActivity.convertRationalLatLonToFloat(exifLoaded.getAttribute(ExifInterface.TAG_GPS_LONGITUDE), exifLoaded.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());

                            exif = new AddPhotoShareActivity.Exif();
                            exif.file = editPoint.getImageFile();
                            exif.lat = lat;
                            exif.lon = lon;
                            // Colons are stripped from the date so it compares in the same form as
                            // the gallery dates below.
                            exif.date = date.replace(":", "");

                            Logger.v(Tag, "Original exif from server image was added.", true);
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Reuse a gallery photo with the same location and date instead of the downloaded copy
                if(exif != null){
                    for(File index : files){
                        // The downloaded file itself is not a candidate.
                        if(index.getAbsolutePath().equals(downloadPath[0])) continue;

                        try {
                            ExifInterface exifCompare = AddPhotoShareActivity.getExif(getApplication().getApplicationContext(), index.getAbsoluteFile().toString(), Tag);
                            if(exifCompare != null) {

                                if (exifCompare.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null && exifCompare.getAttribute(ExifInterface.TAG_GPS_LATITUDE).length() != 0
                                        && exifCompare.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null && exifCompare.getAttribute(ExifInterface.TAG_GPS_LONGITUDE).length() != 0
                                        && exifCompare.getAttribute(ExifInterface.TAG_DATETIME) != null && exifCompare.getAttribute(ExifInterface.TAG_DATETIME).length() != 0) {

                                    String date = exifCompare.getAttribute(ExifInterface.TAG_DATETIME);
                                    Double lat = AddPhotoShareActivity.convertRationalLatLonToFloat(exifCompare.getAttribute(ExifInterface.TAG_GPS_LATITUDE), exifCompare.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                                    Double lon = AddPhotoShareActivity.convertRationalLatLonToFloat(exifCompare.getAttribute(ExifInterface.TAG_GPS_LONGITUDE), exifCompare.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());

                                    date = date.replace(":", "");
                                    Logger.v(Tag, "Exif lat = " + new BigDecimal(lat.doubleValue()).setScale(5, RoundingMode.HALF_UP).doubleValue() + "\nExif lon = "
                                            + new BigDecimal(lon.doubleValue()).setScale(5, RoundingMode.HALF_UP).doubleValue() + "\nExif date = " + date, true);
                                    try {
                                        // Both sides are rounded to five decimals half-up, for
                                        // example 55.123456 becomes 55.12346. Latitude, longitude
                                        // and the stripped date must all be equal for a match.
                                        double latOrig = new BigDecimal(exif.lat).setScale(5, RoundingMode.HALF_UP).doubleValue();
                                        double latFound = new BigDecimal(lat.doubleValue()).setScale(5, RoundingMode.HALF_UP).doubleValue();

                                        double lonOrig = new BigDecimal(exif.lon).setScale(5, RoundingMode.HALF_UP).doubleValue();
                                        double lonFound = new BigDecimal(lon.doubleValue()).setScale(5, RoundingMode.HALF_UP).doubleValue();

                                        if (latOrig == latFound && lonOrig == lonFound && exif.date.equals(date)) {

                                            // On a match, the point takes the gallery file name
                                            // and the download is deleted. The result then reports
                                            // the gallery file, and the loop stops at the first
                                            // match.
                                            editPoint.setImageFile(index.getName());
                                            new File(downloadPath[0]).delete();
                                            downloadPath[0] = index.getAbsolutePath();
                                            downloadPath[1] = index.getName();
                                            Logger.v(Tag, "Exif of loaded file equals to gallery file. Path replaced in database and delete loaded file.", true);
                                            break;
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            } else
                                Logger.v(Tag, "Exif data is null.", true);
                        } catch (Exception e) {
                            // A failure on one gallery file is logged, and the loop moves on to
                            // the next file.
                            e.printStackTrace();
                            Logger.e(Tag, "Failed convert photo's exif data. Photo " + index.getAbsoluteFile().toString()
                                    + " not synchronized", false);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the download or the steps after it marks the result as an error.
                // A result is still posted with the current paths.
                Logger.e("Point editor", "Error loading file: " + e.getMessage(), true);
                isError = true;
            }

            // Both outcomes post a result and clear the busy flag from the worker thread.
            loadImage.postValue(new ImageLoadResult(isError, downloadPath[1], downloadPath[0]));
            taskStart.postValue(false);
        };

        Thread thread = new Thread(download);
        thread.start();

    }


    public MutableLiveData<BitmapRotate> getBitmapData() {
        return bitmapLiveData;
    }

    public MutableLiveData<ImageLoadResult> getLoadImage() {
        return loadImage;
    }

    public MutableLiveData<String[]> getLoadPoint() {
        return loadPoint;
    }

    /**
     * Only ever set to true in this class, never reset.
     */
    public MutableLiveData<Boolean> getOutMemoryState(){
        return outMemory;
    }

    public MutableLiveData<int[]> getResendPoint() {
        return resendPoint;
    }

    public MutableLiveData<String[]> getSendPoint() {
        return sendPoint;
    }

    /**
     * The busy flag shared by all operations; true while any task started here is running.
     */
    public MutableLiveData<Boolean> getTaskStart() {
        return taskStart;
    }


}

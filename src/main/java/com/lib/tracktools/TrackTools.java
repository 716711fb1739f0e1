/*
 * Records a GPS track into one text file at a time, in GPX, KML, extended KML or PLT form, with
 * all settings held in static fields shared by every method. The static setters must run before
 * start_file_write, because get_file derives the target path from the directory, name, prefix,
 * format and rotation mode on every call. start_file_write closes the newest existing track file
 * and then either creates a new file with its header or reopens a file by cutting off its closing
 * text. make_coord_string turns one fix into a format-specific fragment, write_in_file appends
 * fragments (through fileQueue when it is set), and stop_file_write appends the closing text. The
 * GPX, KML, ExtKML and PLT helpers supply all format text.
 */
package com.lib.tracktools;

import android.location.Location;
import android.os.Environment;

import com.lib.customtools.CustomTools;
import com.lib.gpx.GPX;
import com.lib.kml.ExtKML;
import com.lib.kml.KML;
import com.lib.logger.Logger;
import com.lib.plt.PLT;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;

public final class TrackTools {

    private static final String Tag = "Track_Tools";
    /**
     * Format codes stored in file_extention; KML and EXKML share the .kml extension and are told
     * apart only by a <gx:Track> tag when an existing file is read.
     */
    public static final int EXT_GPX = 0;
    public static final int EXT_KML = 1;
    public static final int EXT_EXKML = 2;
    public static final int EXT_PLT = 3;

    /**
     * Passed unchanged to the GPX, ExtKML and PLT coordinate formatters.
     */
    private static int timeZone;
    /**
     * Passed with each PLT point; a value of 1 is reset to 0 after the first PLT point is
     * formatted, so it affects a single point.
     */
    private static int plt_code;
    /**
     * One of Constants.EVERY_DAY, EVERY_START or ONE_FILE; it decides whether get_file puts the
     * date (and prefix) in the name.
     */
    private static int file_change_type;
    private static String file_prefix;
    private static String file_name;
    private static String file_path;
    private static int file_extention;
    /**
     * When non-null, every write is posted to this queue instead of running on the caller's
     * thread; because the field is public and not final, setting it to null makes write_in_file
     * write synchronously.
     */
    public static Logger.ThreadQueue fileQueue = new Logger.ThreadQueue(Tag);

    private TrackTools() {
    }

    /**
     * Prepares the track file at session start: it closes the newest existing track file, then
     * creates or reopens the file that the rotation mode selects.
     */
    public static void start_file_write() {
        // An empty or null directory falls back to the external storage root, which matches
        // get_file's fallback.
        if (file_path == null || file_path.equals("")) {
            file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (CustomTools.is_write_access(file_path)) {
            File dirs = new File(file_path);
            boolean result = false;
            // A failed mkdirs is only logged; listing goes on and returns null, which is logged
            // below.
            if (!dirs.exists()) {
                result = dirs.mkdirs();
                if (result) {
                    Logger.i(Tag, "directory was created", true);
                } else {
                    Logger.i(Tag, "directory not created", true);
                }
            }
            File[] files = dirs.listFiles(new FileFilterImpl(new String[]{"kml", "gpx", "plt"}, null));
            if (files != null) {
                // No track file exists yet, so a new one is created with its header; if_error is
                // false because there is no previous file to close.
                if (files.length <= 0) {
                    create_new_file(get_file(), false);
                } else {
                    // check_last_file first appends any missing closing text to the newest file,
                    // so it ends properly even when a new file is created next; the branches below
                    // may then cut that text off again to reopen it.
                    File last_modified = get_last_modified(files);
                    check_last_file(last_modified);
                    // EVERY_DAY reopens the newest file only when it is today's file; for example,
                    // with name "track" and GPX the expected name is <date>_track.gpx, and any
                    // other name leads to a fresh file.
                    if (file_change_type == Constants.EVERY_DAY) {
                        String file_name_date = CustomTools.get_current_date("", 0) + "_" + file_name + "." + get_extention();
                        if (last_modified.getName().equals(file_name_date)) {
                            // GPX is cut at "</trk>" and KML at "</Folder>\r\n", each followed by
                            // its reopening text, and EXKML at "</gx:Track>\n" with nothing added;
                            // PLT content is left as it is and new points follow it.
                            if (file_extention == EXT_GPX) {
                                remove_end_section(last_modified, "</trk>");
                            } else if (file_extention == EXT_KML) {
                                remove_end_section(last_modified, "</Folder>\r\n");
                            } else if (file_extention == EXT_EXKML) {
                                remove_end_section(last_modified, "</gx:Track>\n");
                            }
                        } else {
                            create_new_file(get_file(), false);
                        }
                    } else if (file_change_type == Constants.EVERY_START) {
                        // For EVERY_START the name includes the date and file_prefix; if that file
                        // exists, the newest file has its end section stripped, otherwise the
                        // prefixed file is created.
                        File ofile = get_file();
                        if (ofile.exists()) {
                            if (file_extention == EXT_GPX) {
                                remove_end_section(last_modified, "</trk>");
                            } else if (file_extention == EXT_KML) {
                                remove_end_section(last_modified, "</Folder>\r\n");
                            } else if (file_extention == EXT_EXKML) {
                                remove_end_section(last_modified, "</gx:Track>\n");
                            }
                        } else {
                            create_new_file(ofile, false);
                        }

                    } else if (file_change_type == Constants.ONE_FILE) {
                        // ONE_FILE never creates a file here; if get_file's target is missing,
                        // write() creates it on the first write.
                        if (file_extention == EXT_GPX) {
                            remove_end_section(last_modified, "</trk>");
                        } else if (file_extention == EXT_KML) {
                            remove_end_section(last_modified, "</Folder>\r\n");
                        } else if (file_extention == EXT_EXKML) {
                            remove_end_section(last_modified, "</gx:Track>\n");
                        }
                    }
                }
            } else {
                Logger.i(Tag, "files list null", true);
            }
        } else {
            Logger.i(Tag, "Write error.", true);
        }
    }

    /**
     * Appends the same closing text that check_last_file would add, through write_in_file; for PLT
     * it recounts the points in the file instead of appending text.
     */
    public static void stop_file_write() {
        File file = get_file();
        if (file.length() >= 0) {
            if (file_extention == EXT_GPX) {
                write_in_file(GPX.get_end_section());
                write_in_file(GPX.get_close_file());
            } else if (file_extention == EXT_KML) {
                write_in_file(KML.close_section());
                write_in_file(KML.get_close_file());
            } else if (file_extention == EXT_EXKML) {
                write_in_file(ExtKML.get_close_file());
            } else if (file_extention == EXT_PLT) {
                PLT.reculc_points_count(file);
            }
        }
    }

    /**
     * Appends text to the file that get_file currently names and returns FILE_OK on success or
     * FILE_UNCHECKED on any caught failure.
     */
    private static int write(String text) {
        Logger.d(Tag, "Start write file task", false);
        boolean res = true;
        File file = get_file();

        try {
            // The target can disappear or change during a session, for example when the date in an
            // EVERY_DAY name changes; create_new_file with if_error true then closes the newest
            // existing file and writes the new header.
            if (!file.exists()) {
                create_new_file(file, true);
                // The header has just been posted to the queue by create_new_file, so this text is
                // posted again rather than written now; without a queue the header was written
                // synchronously and the text is appended below.
                if (fileQueue != null && file.exists()) {
                    fileQueue.postRunnable(() -> write(text));
                    return Constants.FILE_OK;
                }
            }
            if (file.exists()) {
                BufferedWriter buf;
                // Append mode keeps existing points, and close() flushes the buffered text to
                // disk.
                buf = new BufferedWriter(new FileWriter(file, true));
                buf.append(text);
                buf.close();
            } else {
                Logger.i(Tag, "file not exists", true);
                res = false;
            }
        } catch (IOException e) {
            Logger.e(Tag, "", e, false);
            Logger.i(Tag, "IOException. Write error.", true);
            res = false;
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
            Logger.i(Tag, "NullPointerException. Write error.", true);
            res = false;
        } catch (OutOfMemoryError e) {
            Logger.e(Tag, "", e, false);
            Logger.i(Tag, "OutOfMemoryError. Write error.", true);
            res = false;
        }
        Logger.d(Tag, "Stop write file task", false);
        return res ? Constants.FILE_OK : Constants.FILE_UNCHECKED;
    }

    /**
     * With a queue this returns FILE_OK before anything is written, so the result does not report
     * success; only the synchronous path returns write()'s real result.
     */
    public static int write_in_file(final String text) {
        if (fileQueue != null) {
            Logger.v(Tag, "Write track part in the Thread.", false);
            fileQueue.postRunnable(() -> write(text));
            return Constants.FILE_OK;
        } else {
            return write(text);
        }
    }

    /**
     * Replaces a file's whole content by deleting it and writing buff_string anew; returns false
     * on IOException, in which case the old content is already deleted and the file may be missing
     * or partly written.
     */
    public static boolean replace_file(String buff_string, String path) {
        boolean res = true;
        File buf_file = new File(path);
        try {
            if (buf_file.exists()) {
                buf_file.delete();
                buf_file = new File(path);
            }
            // Append mode on a freshly deleted file has the same effect as a plain write.
            BufferedWriter buf_buf = new BufferedWriter(new FileWriter(buf_file, true));
            buf_buf.append(buff_string);
            buf_buf.close();
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            res = false;
        }
        return res;
    }

    public static String read_file_as_string(String path) throws IOException {
        // Открываем файл и определяем его размер
        File f = new File(path);
        // The buffer is sized once from the current file length; a missing file gives length 0,
        // and the open below then fails.
        byte[] buffer = new byte[(int) f.length()];

        // Заносим содержимое файла в массив Байтов
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            in.read(buffer);
        } catch (Exception e) {
            Logger.e("Track_Tools", "Out of memory", e, true);
            throw new IOException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // Переводим массив Байтов в массив Чаров и возвращаем получившуюся строку
        return new String(buffer);
    }

    /**
     * Creates the file and writes its format header through write_in_file; with if_error true,
     * which write() passes, it first closes the newest existing track file in file_path.
     */
    private static void create_new_file(File file, boolean if_error) {
        if (if_error && file_path != null) {
            File dirs = new File(file_path);
            File[] files = dirs.listFiles(new FileFilterImpl(new String[]{"kml", "gpx", "plt"}, null));
            if (files != null && files.length > 0) {
                File last_modified = get_last_modified(files);
                try {
                    check_last_file(last_modified);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            }
        }
        // An existing file is left untouched and gets no second header.
        if (!file.exists()) {
            boolean res = false;
            try {
                res = file.createNewFile();
            } catch (IOException e) {
                Logger.w(Tag, "", e, true);
            }
            if (res) {
                Logger.i(Tag, "New track file was created. Path - " + file.getPath(), true);
                // The KML header is followed by KML.open_section(), the same text
                // remove_end_section appends when it reopens a KML file.
                if (file_extention == EXT_GPX) {
                    write_in_file(GPX.get_gps_start_section());
                } else if (file_extention == EXT_KML) {
                    write_in_file(KML.get_gps_start_section());
                    write_in_file(KML.open_section());
                } else if (file_extention == EXT_EXKML) {
                    write_in_file(ExtKML.get_gps_start_section());
                } else if (file_extention == EXT_PLT) {
                    write_in_file(PLT.get_gps_start_section());
                }
            } else {
                Logger.i(Tag, "New track file was not created. Path - " + file.getPath(), true);
            }
        }
    }

    /**
     * Builds the target path from current settings on each call, so a change of date gives a new
     * name. With directory "dir" and name "track": for GPX, EVERY_DAY gives dir/<date>_track.gpx,
     * EVERY_START with prefix "p" gives dir/<date>_p_track.gpx, and ONE_FILE gives dir/track.gpx.
     * It also sets file_name to "default" when the name is empty and creates the directory.
     */
    private static File get_file() {
        String date_str = "";
        if (file_change_type == Constants.EVERY_DAY) {
            date_str = CustomTools.get_current_date("", 0) + "_";
        } else if (file_change_type == Constants.EVERY_START) {
            date_str = CustomTools.get_current_date("", 0) + "_" + file_prefix + "_";
        }
        String path = "";
        if (file_name == null || file_name.equals("")) {
            file_name = "default";
        }
        if (file_path == null || file_path.equals("")) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + date_str + file_name + "." + get_extention();
        } else {
            File dirs = new File(file_path);
            boolean result;
            if (!dirs.exists()) {
                result = dirs.mkdirs();
                if (result) {
                    Logger.i(Tag, "directory was created", true);
                } else {
                    Logger.i(Tag, "directory not created", true);
                }
            }
            path = file_path + "/" + date_str + file_name + "." + get_extention();
        }
        return new File(path);
    }

    /**
     * Accepts either one Location or two Doubles (latitude, longitude); any other argument shape
     * leaves both coordinates at 0, so an empty string is returned.
     */
    public static String make_coord_string(int satelites, Object... args) {
        Location location = null;
        double lat = 0;
        double lon = 0;
        if (args.length == 1) {
            if (args[0] instanceof Location) {
                location = (Location) args[0];
            }
        } else if (args.length == 2) {
            if (args[0] instanceof Double) {
                lat = (Double) args[0];
            }
            if (args[1] instanceof Double) {
                lon = (Double) args[1];
            }
        }
        String alt = "0.0";
        String kmh = "0.0";
        String course = "0.0";
        String accuracy = "0.0";
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            alt = String.valueOf(location.getAltitude());
            course = String.valueOf(location.getBearing());
            // Location speed in m/s is converted to km/h and rounded up to 3 decimals, except for
            // GPX, which keeps m/s; for example, 10 m/s gives "36.0", or "10.0" for GPX.
            double res = new BigDecimal(location.getSpeed() * 3.6).setScale(3, RoundingMode.UP).doubleValue();
            if (file_extention == EXT_GPX) {
                res = new BigDecimal(location.getSpeed()).setScale(3, RoundingMode.UP).doubleValue();
            }
            kmh = String.valueOf(res);
            // Accuracy is divided by 8 and rounded up to 2 decimals; an accuracy of 12 gives
            // "1.5".
            double acc = (double) location.getAccuracy() / 8.0;
            accuracy = String.valueOf(new BigDecimal(acc).setScale(2, RoundingMode.UP).doubleValue());
        }

        String res = "";
        // A point is dropped, and "" returned, when either coordinate is exactly 0.
        if (lat != 0 && lon != 0) {
            if (file_extention == EXT_GPX) {
                res = GPX.get_coords_section(String.valueOf(lat), String.valueOf(lon), alt, kmh, course,
                        String.valueOf(satelites), accuracy, timeZone);
            } else if (file_extention == EXT_KML) {
                res = KML.get_coords_section(String.valueOf(lat), String.valueOf(lon), alt);
            } else if (file_extention == EXT_EXKML) {
                res = ExtKML.get_coords_section(String.valueOf(lat), String.valueOf(lon), alt, timeZone);
            } else if (file_extention == EXT_PLT) {
                res = PLT.get_coords_section(String.valueOf(lat), String.valueOf(lon), alt, String.valueOf(plt_code), timeZone);
                // A plt_code of 1 is sent with one point only and then cleared.
                if (plt_code == 1) {
                    plt_code = 0;
                }
            }
        }
        return res;
    }

    /**
     * Appends end_section only when the file has content and check_str is absent, then rewrites
     * the whole file; an empty or unreadable file is left unchanged.
     */
    public static void add_end_section(File file, String check_str, String end_section) {
        String current_file_data = "";
        try {
            current_file_data = read_file_as_string(file.getPath());
        } catch (IOException e) {
            Logger.e("add_end_section", "", e, false);
        }
        if (current_file_data.length() > 0) {
            if (current_file_data.indexOf(check_str) < 0) {
                current_file_data += end_section;
                replace_file(current_file_data, file.getAbsolutePath());
            }
        }
    }

    /**
     * Cuts the file at the first occurrence of str and appends the reopening text for the
     * configured format (the GPX begin section, the KML open section, or nothing for other
     * formats). If str is absent or at position 0, the file is not changed.
     */
    public static void remove_end_section(File file, String str) {
        String current_file_data = "";
        try {
            current_file_data = read_file_as_string(file.getPath());
        } catch (IOException e) {
            Logger.e("remove_end_section", "", e, false);
        }
        if (current_file_data.length() > 0) {
            String trk_str = "";

            // The reopening text depends on the configured file_extention, not on the format of
            // the file being cut.
            if (file_extention == EXT_GPX) {
                trk_str = GPX.get_begin_section();
            } else if (file_extention == EXT_KML) {
                trk_str = KML.open_section();
            }
            int index = current_file_data.indexOf(str);
            if (index > 0) {
                current_file_data = current_file_data.substring(0, index);
                current_file_data += trk_str;
                replace_file(current_file_data, file.getAbsolutePath());
            }
        }
    }

    /**
     * Finds the file's format from its name suffix, telling KML from EXKML by the <gx:Track> tag,
     * and then closes the file if its closing text is missing. An unreadable or empty .kml file,
     * or an unknown suffix, leaves type_format at -1, and nothing is done.
     */
    private static void check_last_file(File file) {
        int type_format = -1;
        if (file.getName().toLowerCase().endsWith("gpx")) {
            type_format = EXT_GPX;
        } else if (file.getName().toLowerCase().endsWith("kml")) {
            String trk_str = "";
            try {
                trk_str = read_file_as_string(file.getPath());
            } catch (IOException e) {
                Logger.e("remove_end_section", "", e, false);
            }
            if (trk_str.length() > 0) {
                if (trk_str.indexOf("<gx:Track>") < 0) {
                    type_format = EXT_KML;
                } else {
                    type_format = EXT_EXKML;
                }
            }
        } else if (file.getName().toLowerCase().endsWith("plt")) {
            type_format = EXT_PLT;
        }

        if (type_format == EXT_GPX) {
            add_end_section(file, "</gpx>", GPX.get_end_section() + GPX.get_close_file());
        } else if (type_format == EXT_KML) {
            add_end_section(file, "</coordinates>\r\n", KML.close_section() + KML.get_close_file());
        } else if (type_format == EXT_EXKML) {
            add_end_section(file, "</gx:Track>\n", ExtKML.get_close_file());
        } else if (type_format == EXT_PLT) {
            // PLT files get their point count recalculated instead of closing text.
            PLT.reculc_points_count(file);
        }
    }

    /**
     * Sorts the caller's array in place by ascending modification time and returns the last
     * element; the array must not be empty, which both callers check. Because the object sort is
     * stable, among equal times the file that came later in listing order is returned.
     */
    private static File get_last_modified(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return 1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return files[files.length - 1];
    }

    public static int getTimeZone() {
        return timeZone;
    }

    /**
     * An unknown format code yields "", so get_file produces a name ending in a bare dot.
     */
    private static String get_extention() {
        if (file_extention == EXT_GPX) {
            return "gpx";
        } else if (file_extention == EXT_KML || file_extention == EXT_EXKML) {
            return "kml";
        } else if (file_extention == EXT_PLT) {
            return "plt";
        }
        return "";
    }

    /**
     * A value other than the three Constants modes gives an undated name in get_file, but
     * start_file_write then neither creates nor reopens a file.
     */
    public static void setFileChangeType(int file_change_type) {
        TrackTools.file_change_type = file_change_type;
    }

    /**
     * Changing the format mid-session makes get_file point to a file with another extension, which
     * write() then creates.
     */
    public static void setFileExtention(int file_extention) {
        TrackTools.file_extention = file_extention;
    }

    public static void setFileName(String file_name) {
        TrackTools.file_name = file_name;
    }

    /**
     * A null or empty path falls back to the external storage root in both start_file_write and
     * get_file.
     */
    public static void setFilePath(String file_path) {
        TrackTools.file_path = file_path;
    }

    /**
     * Used only in EVERY_START names; a null prefix is joined into the name as "null".
     */
    public static void setFilePrefix(String file_prefix) {
        TrackTools.file_prefix = file_prefix;
    }

    /**
     * A value of 1 applies to the next PLT point only, since make_coord_string resets it to 0.
     */
    public static void setPltCode(int plt_code) {
        TrackTools.plt_code = plt_code;
    }

    public static void setTimeZone(int timeZone) {
        TrackTools.timeZone = timeZone;
    }
}

/*
 * Writes and repairs KML track files: static helpers build the text fragments, and
 * CheckFileCorrectness re-reads a file and patches it. The fragments nest when written in order:
 * get_gps_start_section, open_section, one get_coords_section line per point, close_section, and
 * finally get_close_file. CheckFileCorrectness walks every coordinates block, rewrites the file in
 * place when a block was left unclosed, and reports whether at least one block holds real
 * coordinates.
 */
package com.lib.kml;

import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KML {

    /**
     * Returns false when the file is empty or unreadable, or when every coordinates block is
     * blank. While scanning, it may rewrite the file to insert missing closing tags.
     */
    public static boolean CheckFileCorrectness(File file){
        int   open_section = 0, closing_section = 0;
        boolean res = true;
        boolean is_section_closed = true;
        // check for the availability of the necessary tags
        String read = "";
        try {
            read = TrackTools.read_file_as_string(file.getPath());
        } catch (IOException e) {
            Logger.e("CheckFileCorrectness", "", e, false);
        }
        // If reading fails, read stays empty, so the method returns false.
        if (read.length() > 0) {
            int index = 0;
            while (true) {
                // check if tag exist
                index = read.indexOf("<coordinates>", index);
                if (index != -1) {
                    // "<coordinates>" is 13 characters long, so index now points at its closing
                    // '>' and index + 1 is the first character of the coordinate text.
                    index += 12;
                    open_section++;
                } else {
                    break;
                }
                // checking for the correctness of the sequence of tags <coordinates></coordinates>
                int index_end = read.indexOf("</coordinates>", index);
                int index_next = read.indexOf("<coordinates>", index);

                // When there is no later block, the flag still holds true from the previous pass,
                // so a missing end tag is then handled by the else branch below.
                if (index_next != -1) {
                    if (index_end < index_next && index_end != -1) {
                        is_section_closed = true;
                    } else {
                        is_section_closed = false;
                    }
                }
                // check, if tag </coordinates> not available, then check, if section is not closed, then close section
                if (index_end == -1 || !is_section_closed) {
                    // section is not closed before the next <coordinates>: close it before the next <Placemark>
                    if (!is_section_closed) {
                        // The closing tags are spliced in just ahead of the next <Placemark>, and
                        // the file is overwritten with the result.
                        index_end = read.indexOf("<Placemark>", index);
                        String coords = read.substring(index + 1, index_end);

                        String mod_data = read.substring(0, (coords.length() == 0 ? 1 : coords.length()) + index);
                        mod_data = mod_data + "</coordinates>\n</LineString>\n</MultiGeometry>\n</Placemark>\n";
                        mod_data = mod_data + read.substring(index + coords.length() + 1);
                        // Later searches run on the patched text. Because the insertion lies after
                        // index, the current position stays valid.
                        read = mod_data;
                        try (FileOutputStream fos = new FileOutputStream(file, false)) {
                            fos.write(mod_data.getBytes());
                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }

                        // A blank block still counts as empty, even after being closed.
                        if ("".equals(coords) || !CheckonSpace(coords)) {
                            closing_section++;
                        }
                        is_section_closed = true;

                    }

                    // if </coordinates> will be not found then will close the opened <LineString> and <Placemark>
                    else {
                        // If tag </Folder> is absent, the tags </coordinates></LineString></MultiGeometry></Placemark></Folder></Folder></kml>
                        // are appended to the end of the file
                        index_end = read.indexOf("</Folder>", index);
                        // The coordinate text runs to the next </Folder>, or to the end of the
                        // file when none follows.
                        String coords;
                        if (index_end == -1) {
                            coords = read.substring(index + 1);
                        } else {
                            coords = read.substring(index + 1, index_end);
                        }
                        // Only a block that holds data gets closing tags; a blank unterminated
                        // block is just counted as empty.
                        if (!"".equals(coords) && CheckonSpace(coords)) {
                            boolean append = false;
                            String close_section_str;
                            // With no </Folder> left, the file is truncated, so the whole tail
                            // down to </kml> is appended rather than rewriting the file.
                            if (index_end == -1) {
                                close_section_str = "</coordinates>\n</LineString>\n</MultiGeometry>\n</Placemark>\n</Folder>";
                                close_section_str += "\n</Folder>\n</kml>\n";
                                append = true;
                            } else {
                                // tag </Folder> found: insert the closing tags after the coordinates and rewrite the file
                                close_section_str = read.substring(0, (coords.length() == 0 ? 1 : coords.length()) + index);
                                close_section_str = close_section_str + "</coordinates>\n</LineString>\n</MultiGeometry>\n</Placemark>\n";
                                close_section_str = close_section_str + read.substring(index + coords.length() + 1);
                            }

                            try (FileOutputStream fos = new FileOutputStream(file, append)) {
                                fos.write(close_section_str.getBytes());
                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }
                        } else {
                            closing_section++;
                        }
                    }
                } else {
                    // closed section: count it when it holds no coordinates
                    String coords = "";
                    // An end tag that directly follows the opening tag gives empty coordinates
                    // without a substring call.
                    if (index + 1 != index_end) {
                        coords = read.substring(index + 1, index_end);
                    }
                    if ("".equals(coords) || !CheckonSpace(coords)) {
                        closing_section++;
                    }
                }
            }

            // closing_section counts blank blocks, so equality means that no block held data.
            if (open_section == closing_section){
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }
    /**
     * True when any character is neither a space, '\n' nor '\r', so tabs count as content; for
     * example, "  \r\n" gives false and "1,2" gives true.
     */
    public static boolean CheckonSpace(String line) {
        boolean res = false;
        for (int i = 0; i < line.length();i++)
        {
            if (line.charAt(i) != ' ' && line.charAt(i) != '\n' && line.charAt(i) != '\r'){
                res = true;
                break;
            }
        }
        return res;
    }
    /**
     * KML puts longitude first: ("55.7", "37.6", "120") gives "37.6,55.7,120\r\n".
     */
    public static String get_coords_section(String lat, String lon, String alt)
    {
        return lon + "," + lat + "," + alt + "\r\n";
    }
    /**
     * Closes, in reverse order, the tags that open_section opened.
     */
    public static String close_section()
    {
        String str = "";
        str += "</coordinates>\r\n";
        str += "</LineString>\r\n";
        str += "</MultiGeometry>\r\n";
        str += "</Placemark>\r\n";
        return str;
    }
    /**
     * Closes the two Folder elements and the kml root opened by get_gps_start_section.
     */
    public static String get_close_file()
    {
        String str = "";
        str += "</Folder>\r\n";
        str += "</Folder>\r\n";
        str += "</kml>\r\n";
        return str;
    }
    /**
     * Writes the XML header and kml root, then opens two nested Folders, which are left open for
     * get_close_file.
     */
    public static String get_gps_start_section() {
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
        str += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n";
        str += "<Folder>\r\n";
        str += "<name>LGT</name>\r\n";
        str += "<Folder>\r\n";
        str += "<name>Tracks</name>\r\n";
        str += "<description>routelog.example</description>\r\n";
        return str;
    }
    /**
     * Opens a styled Placemark down to an open coordinates tag, ready for coordinate lines.
     */
    public  static String open_section()
    {
        String str = "";
        str += "<Placemark>\r\n";
        str += "<name>Tracklogs</name>\r\n";
        str += "<Style>\r\n";
        str += "<LineStyle>\r\n";
        str += "<color>FF0000FF</color>\r\n";
        str += "<width>2</width>\r\n";
        str += "</LineStyle>\r\n";
        str += "</Style>\r\n";
        str += "<MultiGeometry>\r\n";
        str += "<LineString>\r\n";
        str += "<coordinates>\r\n";
        return str;
    }
}

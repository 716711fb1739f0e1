/*
 * Builds KML track files piece by piece, checks and repairs finished tracks, and packs them with
 * their side files into numbered zip archives; it also keeps small text files, a running byte
 * count and dated log files. A track is written in order: CreateFileStream writes the header, each
 * OpenFileSection/CloseFileSection pair wraps one coordinates block, and CloseFileStream ends the
 * document, with every write adding its byte length to the FILE_SIZE preference. PackInZip later
 * runs CheckFileCorrectness on each .kml in dirpath, zips usable tracks as track.kml with
 * group.txt, points.wpt, .jpg and .txt files into ToSend/trackN.zip, and moves empty ones to
 * BadTracks. The Context is static, so every instance uses the one passed to the most recent
 * two-argument constructor.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.lib.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FileManagerImpl {
	private static final String Tag = "LGTA_FileManager";
	/**
	 * Joined to file names by plain string concatenation (dirpath + "track.kml"), so it must end
	 * with a path separator.
	 */
	private String dirpath;
	/**
	 * Static, so it is shared by all instances and replaced by each two-argument constructor;
	 * methods that read preferences or resources need it set first.
	 */
	private static Context context;
	public static final int FILE_OK = 1;
	public static final int FILE_EMPTY = 2;
	public static final int FILE_BAD_WITH_COORDS = 3;

	/**
	 * Preference key for the running total of bytes written to the current track, kept by
	 * CountFileSize.
	 */
	public static final String FILE_SIZE = "file_size";

	public FileManagerImpl (){
		
	}
	public FileManagerImpl(Context _context, String _dirpath) {
		context = _context; dirpath = _dirpath;
	}


	

	/**
	 * Returns true only when at least one track was zipped; a NullPointerException, for example
	 * from a directory that cannot be listed, is logged and gives false.
	 */
	public boolean PackInZip() {
		int ResultCode;
		File d = new File(dirpath);
		FileFilterImpl filter1 = new FileFilterImpl("kml");
		FileFilterImpl filter2 = new FileFilterImpl("jpg");
		FileFilterImpl filter3 = new FileFilterImpl("txt");
		File[] res1 = d.listFiles(filter1);
		File[] res2 = d.listFiles(filter2);
		File[] res3 = d.listFiles(filter3);

		int i = 0;
		int good = 0;
		int index = 1;
		try {
			// Slots are the .jpg and .txt files plus three fixed ones (track, group, points);
			// slots not filled stay null.
			String[] filelist = new String[res2.length + res3.length + 3];
			Compress c = new Compress();
			// File.compareTo orders by path text, so track10.kml comes before track2.kml.
			Arrays.sort(res1);

			for (File gpsfile : res1) {
				Logger.v("GPSServise", "Pack zip " + String.valueOf(good), false);
				// The check may rewrite the file on disk to add missing closing tags before it is
				// packed.
				ResultCode = CheckFileCorrectness(gpsfile);
				if (ResultCode == FILE_OK) {
					String og_file_name = gpsfile.getName();
					// The archive entry is always named track.kml; any other name is renamed
					// first, and if the rename fails the file is skipped and left for a later run.
					if ("track.kml".equalsIgnoreCase(og_file_name)) {
						filelist[0] = dirpath + og_file_name;
						Logger.i(Tag,"Pack " + dirpath + og_file_name,false);
					} else {
						Logger.i(Tag,"Rename file first: " + gpsfile.getName(),false);
						String new_file_name = dirpath + "track.kml";
						File f = new File(new_file_name);
						if (gpsfile.renameTo(f)) {
							filelist[0] = new_file_name;
							gpsfile = new File(filelist[0]);
							Logger.i(Tag,"File was renamed: " + gpsfile.getName(),false);
						} else {
							Logger.i(Tag,"File was not renamed: " + gpsfile.getName(),false);
							continue;
						}
					}
					// group.txt takes slot 1 when it exists, which moves the next free slot from 1
					// to 2.
					File group_file = new File(dirpath + "group.txt");
					if (group_file.exists()) {
						filelist[1] = dirpath + group_file.getName();
						i = 2;
					} else {
						i = 1;
					}
					File points_file = new File(dirpath + "points.wpt");
					if (points_file.exists()) {
						filelist[i] = dirpath + points_file.getName(); i++;
					}
						for (File imgfile : res2) {
							filelist[i] = dirpath + imgfile.getName();
							i++;
						}
						i++;
						for (File txtfile : res3) {
							if (txtfile.getName().equals("group.txt")) continue;
							filelist[i] = dirpath + txtfile.getName();
							i++;
						}
					
					// Next archive number from ToSend, e.g. existing track3.zip gives track4.zip;
					// -1 means ToSend could not be listed, so nothing is zipped.
					index = GetLasFileIndex("zip", dirpath + "ToSend");
					if (index >= 0) {
						c.SetFileNames(filelist, dirpath + "ToSend/track" + String.valueOf(index) + ".zip");
						// Sources are deleted only after a successful zip; group.txt is kept here
						// so later tracks in this loop can include it.
						if (c.zip()) {
							if (gpsfile.exists()) {
								if ( gpsfile.delete() ) {
									Logger.e(Tag, "file " + gpsfile.getPath() + "was delete", false);
								}
								else {
									Logger.e(Tag, "file " + gpsfile.getPath() + "was not delete", false);
								}
							}
							if (points_file.exists()) {
								if ( points_file.delete() ) {
									Logger.e(Tag, "file " + points_file.getPath() + "was delete", false);
								}
								else {
									Logger.e(Tag, "file " + points_file.getPath() + "was not delete", false);
								}
							}
							for (File imgfile : res2) {
								if (imgfile.delete()) {
									Logger.e(Tag, "file " + imgfile.getPath() + "was delete", false);
								} else {
									Logger.e(Tag, "file " + imgfile.getPath() + "was not delete", false);
								}
							}
							for (File txtfile : res3) {
								if (txtfile.getName().equals("group.txt")) continue;
								if (txtfile.delete()) {
									Logger.e(Tag, "file " + txtfile.getPath() + "was delete", false);
								} else {
									Logger.e(Tag, "file " + txtfile.getPath() + "was not delete", false);
								}
							}
							i = 0;
							good++;
						}
					}
				} else if (ResultCode == FILE_EMPTY) {
					// A track with no usable coordinates is moved to BadTracks/<tracks-name
					// preference>/trackN.kml, numbered after the files already there.
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					Resources res = context.getResources();
					String app_suffics = sharedPrefs.getString(res.getString(R.string.pref_tracksname), "");
					String bad_dir = dirpath + "BadTracks/" + app_suffics;
					File bad_dir_file = new File(bad_dir);
					if (!bad_dir_file.exists())
					{
						Logger.i(Tag,"!bad_dir.exists(). create",false);
						bad_dir_file.mkdirs();
					}

					index = GetLasFileIndex("kml", bad_dir);
					if (index >= 0)
					{
						File new_file = new File(bad_dir + "/track" + String.valueOf(index) + ".kml");
						if (gpsfile.renameTo(new_file))
						{
							Logger.i(Tag,"File " + new_file.getAbsolutePath() + "was moved successfull",false);
						}
						else
						{
							Logger.i(Tag,"File " + new_file.getAbsolutePath() + "moved failed",false);
						}
					}
				}
			}

			// group.txt is removed once every track has been handled, whether or not any was
			// packed.
			File f_zero = new File(dirpath + "group.txt");
			if (f_zero.exists())
			{
				f_zero.delete();
			}

			if (good == 0) {
				Logger.v(Tag,"Nothing to Pack",false);
				return false;
			}
			Logger.v(Tag,"Packed",false);
			return true;
		} catch (NullPointerException e) {
			Logger.e(Tag,"NullPointerException PackAndSend",e,false);
			return false;
		}
		
	}

	/**
	 * Reads the whole file, counts each <coordinates> block and each block whose content is empty
	 * or only spaces and line breaks, and closes unclosed blocks by writing the missing tags back
	 * into the file. Returns FILE_EMPTY when every block is bad, which also holds for a non-empty
	 * file with no block at all (0 == 0), and for an unreadable file, because str stays empty.
	 */
	private int CheckFileCorrectness(File fgps) {
		String str="";
		int ResultCode = FILE_OK;
		boolean IsCloseTag_found = true;
		int startpos = 0;
		int count_found = 0;
		int count_bad = 0;

		try {
			str = readFileAsString(fgps.getPath());
		} catch (IOException e) {
			Logger.e(Tag,"", e ,false);
		}
		if (str.length() <= 0)
		{
			return FILE_EMPTY;
		}

		if (str.length() > 0)
		{
			ResultCode = FILE_OK;
			while (true)
			{
				// startpos is set to the '>' of the 13-character tag: a tag at 100 gives startpos
				// 112, and the content starts at 113.
				int tagindex = str.indexOf("<coordinates>", startpos);
				if (tagindex == -1) { break; }
				else { count_found++; startpos = tagindex + 12; }
				// first character after the opening tag
				int coordstart = tagindex + 13;

				int closetagindex = str.indexOf("</coordinates>", startpos);
				int nextfindindex = str.indexOf("<coordinates>", startpos);
				// The flag is recomputed only when a later opening tag exists; otherwise it keeps
				// its value, which is true at the start and after each repair.
				if (nextfindindex != -1)
				{
					if ((closetagindex < nextfindindex) && (closetagindex != -1))
						IsCloseTag_found = true;
					else
						IsCloseTag_found = false;
				}

				if ((closetagindex != -1) && (IsCloseTag_found == true))
				{
					String coordinates = str.substring(coordstart, closetagindex);
					if ("".equals(coordinates) || !CheckonSpace(coordinates)) {
						count_bad++;
					}
				}
				else
				{
					if (IsCloseTag_found == false)
					{
						// section was not closed before the next one: insert the closing tags
						int findtag = str.indexOf("<Placemark>", startpos);
						String coordinates = str.substring(coordstart, findtag);
						String strtemp = str.substring(0, startpos + (coordinates.length() == 0 ? 1 : coordinates.length()));
										strtemp += "</coordinates>\n</LineString>\n</Placemark>\n";
										strtemp += str.substring(startpos + coordinates.length() + 1, str.length());
						str = strtemp;
						try {
							FileOutputStream outstream = new FileOutputStream(fgps, false);
							outstream.write(strtemp.getBytes());
						} catch (IOException e) { }
						
						if ("".equals(coordinates) || !CheckonSpace(coordinates)) {
							count_bad++;
						}

						// Reset so the following blocks are judged by their own tags.
						IsCloseTag_found = true;
					}
					else
					{
						// last section was not closed: close it (and the document if needed)
						int endfileindex = str.indexOf("</Folder>", startpos);
						String coordinates;
						if (endfileindex == -1) {
							coordinates = str.substring(coordstart, str.length());
						} else {
							coordinates = str.substring(coordstart, endfileindex );
						}
						// An empty last block is only counted as bad and is not repaired.
						if ("".equals(coordinates) || !CheckonSpace(coordinates)) {
							count_bad++; 
						} else {
							String strtemp;
							boolean is_stremod = false;
							if (endfileindex == -1) {
								strtemp = "</coordinates>\n</LineString>\n</Placemark>\n</Folder>\n</Document>\n";
								is_stremod = true;
							} else { 
								strtemp = str.substring(0, startpos + (coordinates.length() == 0 ? 1 : coordinates.length()));
								strtemp += "</coordinates>\n</LineString>\n</Placemark>\n";
								strtemp += str.substring(startpos + coordinates.length() + 1, str.length());
							}
							try {
								FileOutputStream outstream = new FileOutputStream(fgps, is_stremod);
								outstream.write(strtemp.getBytes());
							} catch (IOException e) { }
						}
					}
				}
			}

			// E.g. three blocks with one bad gives FILE_OK; two blocks with both bad gives
			// FILE_EMPTY.
			if (count_found == count_bad) {
				ResultCode = FILE_EMPTY;
			} else {
				ResultCode = FILE_OK;
			}
		}
		return ResultCode;
	}

	/**
	 * True when any character is other than space (32), line feed (10) or carriage return (13);
	 * tabs count as content, and an empty string gives false.
	 */
	private boolean CheckonSpace(String coordinates) {
		boolean IsFind = false;
		for (int i = 0; i < coordinates.length(); i++)
		{
			if ((coordinates.charAt(i) != 32) && (coordinates.charAt(i) != 10) && (coordinates.charAt(i) != 13))
			{
				IsFind = true;
				break;
			}
			else
			{
				IsFind = false;
			}
		}
		return IsFind;
	}

	/**
	 * The buffer is sized from File.length() and filled by one read call, then decoded with the
	 * platform default charset; a missing file makes the FileInputStream constructor throw
	 * FileNotFoundException.
	 */
	public static String readFileAsString(String filePath) throws java.io.IOException {
	  byte[] buffer = new byte[(int) new File(filePath).length()];
	  BufferedInputStream f = null;
	  try {
	    f = new BufferedInputStream(new FileInputStream(filePath));
	    f.read(buffer);
	  } finally {
	  	try { if (f != null) f.close(); } catch (IOException ignored) { }
	  } 
	  return new String(buffer);
	}

	/**
	 * Returns one more than the largest number found in names of matching files, read from
	 * character 5 (after a five-character prefix such as "track") up to the first dot. E.g.
	 * track7.kml and track12.kml give 13, no numbered file gives 1, and an unlistable directory
	 * gives -1. track.kml parses an empty substring, so it is skipped.
	 */
	public int GetLasFileIndex(String fileext, String directory) {
		int index = -1;
		File filesDir;
		int offset = 5;
		List<Integer> namevalues = new ArrayList<Integer>();
		filesDir = new File(directory);
		try {
			FileFilterImpl filter = new FileFilterImpl(fileext);
			File[] res = filesDir.listFiles(filter);

			for (File file : res) {
				String filename = file.getName();
				int dotposition = filename.indexOf(".");
				int fileindex = -1;
				try {
					fileindex = Integer.parseInt(filename.substring(offset, dotposition));
				} catch (NumberFormatException nfex) {
				}
				if (fileindex >= 0) {
					namevalues.add(fileindex);
				}
			}

			// Descending order puts the largest number first for the iterator below.
			if (namevalues.size() > 1) {
				Collections.sort(namevalues, Collections.reverseOrder());
			}

			if (namevalues.size() > 0) {
				index = namevalues.iterator().next().intValue();
			} else {
				index = 0;
			}
			index++;
		} catch (NullPointerException e) {
			Logger.e(Tag,"", e,true);
		}

		return index;
	}
	
	/**
	 * Overwrites group.txt in dirpath; PackInZip adds it to each archive and deletes it after
	 * packing.
	 */
	public void CreateGroupFile(String group_name) {
		try {
			File frp = new File(dirpath, "group.txt" );
			FileWriter disc;
			disc = new FileWriter( frp );
			disc.append(group_name); 
			disc.flush();
			disc.close();
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		}
	}
	
	/**
	 * Overwrites the named file in dirpath with the text; write errors are logged, not thrown.
	 */
	public void CreatePointNameFile(String filename, String text) {
		try {
			File frp = new File(dirpath, filename );
			FileWriter disc;
			disc = new FileWriter( frp );
			disc.append( text ); 
			disc.flush ();
			disc.close ();
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		}
	}
	
	public void CreatePointDescriptionFile(String filename_text, String text) {
		try {
			File frp = new File(dirpath, filename_text );
			FileWriter disc;
			disc = new FileWriter( frp );
			disc.append(text); 
			disc.flush ();
			disc.close ();
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		}
	}

	/**
	 * Adds the string's byte length, in the platform default encoding, to the stored total and
	 * returns the new total; e.g. a stored 120 plus a 35-byte string stores and returns 155.
	 * commit() writes synchronously, so the total is saved before returning.
	 */
	public int CountFileSize(String writed_str){
		int current_fileSize=0;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		current_fileSize = sharedPrefs.getInt(FILE_SIZE, 0);
		current_fileSize = current_fileSize + writed_str.getBytes().length;
		editor.putInt(FILE_SIZE, current_fileSize);
		editor.commit();
		Logger.i("CountFileSize","String length (bytes) = " + String.valueOf(writed_str.getBytes().length),false);
		Logger.i("CountFileSize","file length (bytes) = " + String.valueOf(current_fileSize),false);
		return current_fileSize;
	}

	/**
	 * Creates the target directory if needed, then copies the file in 1 KB chunks under the same
	 * name; failures are logged, not thrown.
	 */
	public void copyFile(String source_file_path, String source_file_name, String target_path) {

		try {
			File out = new File(target_path);
			if (!out.exists()) {
				out.mkdirs();
			}
			InputStream in = new FileInputStream(source_file_path + "/" + source_file_name);
			OutputStream fop = new FileOutputStream(target_path + "/" + source_file_name);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				fop.write(buf, 0, len);
			}
			in.close();
			fop.flush();
			fop.close();

		} catch (FileNotFoundException fnfe1) {
			Logger.e(Tag, "", fnfe1,false);
		} catch (Exception e) {
			Logger.e(Tag, "", e,false);
		}
	}

	public FileOutputStream CreateFileStream()  {
		int index;
		FileOutputStream filestream = null;
		String str_start = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
		   "<Document xmlns=\"http://earth.google.com/kml/2.0\">\n" +
		   "<name>LiveGPSTracking TrackMaker</name>\n" +
		   "<visibility>1</visibility>\n" +
		   "<Style id=\"route\"></Style>\n" +
		   "<Folder>\n" +
		   "<name>Tracklogs</name>\n" +
		   "<visibility>1</visibility>\n";

		File f = new File(dirpath + "track.kml" );
		if (!f.exists()) {
			try {
				context.openFileOutput("track.kml", Context.MODE_PRIVATE);
			} catch (IOException e) {
				Logger.e(Tag, "", e,true);
			}
		}
		else
		{
			// An existing track.kml is first renamed to the next free number, e.g. after
			// track3.kml it becomes track4.kml, so the header below starts a fresh track.kml.
			index = GetLasFileIndex("kml", dirpath);
			File newfile = new File(dirpath + "track" + String.valueOf(index) + ".kml");
			if (f.renameTo(newfile) == false)
			{
				Logger.e(Tag,"CreateFileStream(): f.renameTo(newfile) == false", false);
			}
		}

		try { 
			// Opened in append mode; a failure leaves the result null, and a null stream passed to
			// the other writers ends in their NullPointerException handlers.
			filestream = new FileOutputStream(f, true);
			filestream.write(str_start.getBytes());
			filestream.flush();
			CountFileSize(str_start);
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
		return filestream;
	}

	
	/**
	 * Pass no_coords as true when no section is open, so only </Folder> and </Document> are
	 * written; the stream is closed afterwards.
	 */
	public void CloseFileStream(FileOutputStream coordstream, boolean no_coords) {

		String str_end;
		if (no_coords == false) {
			str_end = "</coordinates>\n" + 
			"</LineString>\n" + 
			"</Placemark>\n" +
			"</Folder>\n" +
			"</Document>\n";
		} else {
			str_end = "</Folder>\n" +
			"</Document>\n";
		}
		try {
			coordstream.write(str_end.getBytes());
			coordstream.flush();
			coordstream.close();
			CountFileSize(str_end);
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
	}
	
	/**
	 * Ends the block begun by OpenFileSection; the two must alternate for CheckFileCorrectness to
	 * find matching tags.
	 */
	public void CloseFileSection(FileOutputStream coordstream) {
		try {
			String str_end = "</coordinates>\n" + 
			"</LineString>\n" + 
			"</Placemark>\n";
			coordstream.write(str_end.getBytes());
			CountFileSize(str_end);
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
	}
	
	/**
	 * Leaves the stream just inside <coordinates>, so the coordinate text callers write next lands
	 * in this block.
	 */
	public void OpenFileSection(FileOutputStream coordstream) {
		String str_start;
		try {
			str_start = 
				"<Placemark>\n" +
				"<name>Tracklogs</name>\n" +
				"<Style>\n" +
				"<LineStyle>\n" +
				"<color>FF0000FF</color>\n" +
				"<width>2</width>\n" +
				"</LineStyle>\n" +
				"</Style>\n" +
				"<LineString>\n" +
				"<coordinates>";
			coordstream.write(str_start.getBytes());
			CountFileSize(str_start);
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		}catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
	}
	
	/**
	 * Mode 1 gives hours, 2 hours and minutes, 3 hours, minutes and seconds, each two digits
	 * joined by splitter; e.g. ":" with mode 3 at 9:05:07 gives "09:05:07". Any other mode gives
	 * "".
	 */
	public String GetCurrentTime(String splitter, int mode) {
		String sret="";
		Calendar c = Calendar.getInstance(); 
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		switch (mode) {
		case 1:
			sret = String.format("%02d", hour);
			break;
		case 2:
			sret = String.format("%02d%s%02d", hour, splitter, min);
			break;
		case 3:
			sret = String.format("%02d%s%02d%s%02d", hour, splitter, min, splitter, sec);
			break;
		default:
			break;
		}		
		return sret;
	}
	
	public String GetCurrentDate(String splitter) {
		String sCurDate = "";
		Calendar c = Calendar.getInstance(); 
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, hence month+1; the result is day, month, year, so an
		// empty splitter gives ddMMyyyy.
		sCurDate = String.format("%02d%s%02d%s%02d", day, splitter, month+1, splitter, year);
		return sCurDate;
	}

	/**
	 * Log folder is "prefs_app_folder" + /Logs/. When the folder has to be created, the file name
	 * comes from the tracks-name preference (default: today's date); when it already exists the
	 * name is log-<date>.txt. Returns null if the folder cannot be created.
	 */
	public FileOutputStream CreateLogStream() {
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		String log_dir = sharedPrefs.getString("prefs_app_folder", "") + "/Logs/";
		String logfile_name = "";
		File log_dir_path = new File(log_dir);
		FileOutputStream ret_filestream;

		if (!log_dir_path.exists()){
			Logger.i(Tag,"!log_dir.exists(). create dir",false);
			if (log_dir_path.mkdirs()){
				String app_suffics = sharedPrefs.getString(res.getString(R.string.pref_tracksname), GetCurrentDate(""));
				logfile_name = app_suffics + ".txt";
				ret_filestream = GetLogFile(log_dir, logfile_name);
			}
			else {
				Logger.e(Tag,"log_dir.mkdirs() return false. Logs directory cannot be created",false);
				ret_filestream = null;
			}

			
		}
		else {
			logfile_name = "log-" + GetCurrentDate("") + ".txt" ;
			ret_filestream = GetLogFile(log_dir, logfile_name);
		}
		return ret_filestream;
	}

	/**
	 * Same as the other overload, but the folder is rout_name/Log/ and the file name is the
	 * current time formatted by TravelManager.getDateFieldFormat plus "_snd.log" in both branches.
	 */
	public FileOutputStream CreateLogStream(String rout_name) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		String log_dir = rout_name + "/Log/";
		String logfile_name = "";
		File log_dir_path = new File(log_dir);
		FileOutputStream ret_filestream;

		if (!log_dir_path.exists()){
			Logger.i(Tag,"!log_dir.exists(). create dir",false);
			if (log_dir_path.mkdirs()){
				logfile_name = TravelManager.getDateFieldFormat(System.currentTimeMillis()) + "_snd.log";
				ret_filestream = GetLogFile(log_dir, logfile_name);
			}
			else {
				Logger.e(Tag,"log_dir.mkdirs() return false. Logs directory cannot be created",false);
				ret_filestream = null;
			}


		}
		else {
			logfile_name = TravelManager.getDateFieldFormat(System.currentTimeMillis()) + "_snd.log";
			ret_filestream = GetLogFile(log_dir, logfile_name);
		}
		return ret_filestream;
	}

	/**
	 * Appends CRLF and flushes after each line, so logged lines are already written if the stream
	 * is never closed.
	 */
	public void WriteToLog(FileOutputStream logstream,
			String str_log) {
		try {
			str_log += "\r\n";
			logstream.write(str_log.getBytes());
			logstream.flush();
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
	}
	
	/**
	 * A log over 1 MiB (1048576 bytes) is deleted so it restarts; the file is opened for append,
	 * and null is returned if it cannot be opened.
	 */
	private FileOutputStream GetLogFile(String log_dir, String logfile_name) {
		
		FileOutputStream ret_filestream = null;
		File f = new File(log_dir + logfile_name );
		if (f.length() > (1024*1024)) {
			f.delete();
			f = new File(log_dir + logfile_name );
		}
		try { 
			ret_filestream = new FileOutputStream(f, true);
		} catch (FileNotFoundException fnfe) {
			Logger.e(Tag,"FileNotFound " + log_dir + logfile_name, fnfe,true);
			ret_filestream =  null;
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
			ret_filestream =  null;
		}
		return ret_filestream;
	}
	/**
	 * A null stream is logged through the NullPointerException handler, not thrown.
	 */
	public void CloseLogFile(FileOutputStream fstream) {
		try {
			fstream.close();
		} catch (IOException e) {
			Logger.e(Tag,"", e,true);
		} catch (NullPointerException npe) {
			Logger.e(Tag,"", npe,true);
		}
	}
}

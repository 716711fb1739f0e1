/*
 * Uploads queued zip archives from the "ToSend" directory to a web endpoint one at a time on a
 * background thread, then files each one under "Sended" or "BadTracks" in a subfolder named by the
 * track-name preference. start() spawns a thread whose run() calls SendAllZips, which walks the
 * archives oldest first, calls SendHTTPRequest for each and turns the numeric server code into a
 * move, a delete or an abort. While isActivityEnabled is true, progress is broadcast as it
 * happens; otherwise the session summary is kept in fields that stop() puts in its broadcast when
 * parentID is 1. The isStopped flag, set by stop(), is checked before each archive.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.CustomTools;
import com.lib.customtools.MultipartUtility;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTTPThreadImpl implements Runnable
{
	private static final String TAG = "LGTA_HttpService";
	/**
	 * Cleared by start() and set by stop(); SendAllZips reads it before each archive and again at
	 * the end to decide whether to call stop() itself.
	 */
	private boolean isStopped;
	private SharedPreferences params;
	private Resources res;
	/**
	 * True only when every listed archive ended up moved into Sended or BadTracks.
	 */
	private boolean isSuccessSession;
	/**
	 * Filled only while activity updates are disabled, and carried by the parentID 1 broadcast in
	 * stop().
	 */
	private String lastSessionValue;
	private String packetCountValue;
	/**
	 * Volatile so that stop(), called from another thread, sees the thread created by start().
	 */
	private volatile Thread runner;
	private String dirpath;
	private FileManagerImpl filemanager;
    Context context;
    /**
     * Chooses the broadcast stop() sends: 1 gives "thread_stopped_intent" with session extras, 2
     * gives "thread_stop_intent", and any other value sends an intent with no action set.
     */
    private int parentID;
    private boolean isActivityEnabled;

    public static final String HTTP_RESPONSE = "HTTP_RESPONSE";

    /**
     * Activity updates start enabled, and no thread exists until start() is called.
     */
    public HTTPThreadImpl(SharedPreferences params, Resources res, String dirpath, FileManagerImpl filemanager, Context context, int parentID)
    {
    	
    	// Извлекаем настройки пользователя
    	this.params = params;
    	this.res = res;
    	this.dirpath = dirpath;
    	this.filemanager = filemanager;
        this.context = context;
        this.parentID = parentID;
        this.isActivityEnabled = true;

    	this.runner = null;
    }
    
    /**
     * A new Thread is built on every call, so the IllegalThreadStateException branch covers a
     * thread that has already been started.
     */
    public synchronized void start()
    {
    	//Create a new thread and call run method from it
    	this.runner = new Thread(this);
    	try {
    		this.runner.start(); // Start the thread     		
    		this.isStopped = false;
    		Logger.e(TAG, "The Thread start", true);
    	} catch (java.lang.IllegalThreadStateException e) {
    		// Hmmm.. Should not come here as this method is synchronized, and
    		// so Illegal thread state should not happen !
            Logger.e(TAG, "The Thread has been started before.", e, true);

    	}
    }
    	
    /**
     * Interrupts the worker and always sends a broadcast, even when start() was never called and
     * runner is null.
     */
    public synchronized void stop()
    {
        if (this.runner != null) {
            // The upload loop checks this flag, not the interrupt status, so it halts at the next
            // archive boundary.
            this.isStopped = true; //Set the stop status
            this.runner.interrupt();
            Logger.e(TAG, "The Thread end", true);
        }
        Intent intent = new Intent();
        switch (parentID) {
            case 1:
                intent.setAction("thread_stopped_intent");
                intent.putExtra("lastsession", lastSessionValue);
                intent.putExtra("packetcount", packetCountValue);
                intent.putExtra("isSuccessSession", isSuccessSession);
                break;
            case 2:
                intent.setAction("thread_stop_intent");
                break;
        }
        this.context.sendBroadcast(intent);
    }
	
    public void run()
    {
    	Logger.e(TAG, "The Thread is runing", true);
        this.SendAllZips(this.params, this.res);
    }
    
    /**
     * Reached from run(), and reads only the preferences and resources passed in, apart from the
     * fields used for paths, logging and stopping.
     */
    public void SendAllZips(SharedPreferences params, Resources res)
	{
		// Set to 1 by any response code that has no handler below, which ends the loop and the
		// session.
		int senderror = 0;
		int sended = 0;
		int badtracks = 0;
		// Counts archives answered with 1000, whether or not the later move into Sended worked.
		int i = 0; // количество успешно отправленных архивов
		boolean isSended = false;
		// Получить список zip архивов
        FileOutputStream stream = this.filemanager.CreateLogStream();
		File senddir = new File(this.dirpath + "ToSend");
		File files[] = null; // zip архивы для отправки
		try
		{
			// listFiles returns null when the directory is missing or unreadable, and then the
			// whole session body below is skipped.
			files = senddir.listFiles(new FileFilterImpl("zip"));					
		}
		catch (NullPointerException e)
		{}

		if (files != null)
		{
			// Сортировка массива files для сохранения очередности
        	Arrays.sort(files, new Comparator()
        	{
        		public int compare(Object o1, Object o2)
        		{
        			if(((File) o1).lastModified() > ((File) o2).lastModified())
        				return 1;
        			else
        				if(((File) o1).lastModified() < ((File) o2).lastModified())
        					return -1;
        				else
        					return 0;
        			}
        		}
        	);

            // One intent is reused for every progress update; each putExtra overwrites the
            // previous "id" and "text".
            Intent intent = new Intent();
            intent.setAction("lgt_update_activity_intent");
            if (this.isActivityEnabled) {
                intent.putExtra("id", R.id.list_packets);
                intent.putExtra("text", "0/" + String.valueOf(files.length));
                context.sendBroadcast(intent);
            }
        	
				// Начать отправку
            this.filemanager.WriteToLog(stream, "Отправка файлов на сервер. " + "Начало сессии: " +
                    this.filemanager.GetCurrentTime(":", 3) + "\r\n" + "Количество файлов к отправке: " + String.valueOf(files.length) + "\r\n");
			for (File zipfile : files)
			{
				// Once stopped or after an unhandled response, the remaining archives stay in
				// ToSend for a later session.
				if (!this.isStopped && senderror == 0)
				{
                    Logger.v(TAG, "Send zip " + String.valueOf(i), false);
                    this.filemanager.WriteToLog(stream, "Отправка архива " + zipfile.getAbsolutePath() + "\r\n" + "Размер файла: " + String.valueOf(zipfile.length()) + "\r\n");

					// Отправить файл
					int resp = 10; // нет сетевого соединения

                    // Archives over 6553600 bytes are never uploaded; code 11 sends them to
                    // BadTracks below.
                    if (zipfile.length() > 6553600)  //  максимальный размер файла 6,5 Мб
                        resp = 11;
                    else if (CustomTools.haveNetworkConnection(this.context, TAG))
                        resp = SendHTTPRequest(zipfile, params, res);

                    this.filemanager.WriteToLog(stream, "Ответ сервера: " + this.TranslateServerAnswer(resp) + "\r\n");
					
					// Code 1000 is the accepted case; the archive is moved under Sended with the
					// next free track index.
					if (resp == 1000)
					{
						// Переместить его в Sended
                        String trackpath = this.dirpath + "Sended/" + this.params.getString(this.res.getString(R.string.pref_tracksname), "Unsorted");
                        File trackdir = new File(trackpath);
                        if (!trackdir.exists()) // если директории Sended/trackname не существует, то создать ее
                        {
                            this.filemanager.WriteToLog(stream, "Папка " + trackpath + " не существует.");
                            if (trackdir.mkdirs())
                                this.filemanager.WriteToLog(stream, "Папка " + trackpath + " создана.");
                            else
                                this.filemanager.WriteToLog(stream, "Папка " + trackpath + " не создана.");
                        }
                        int index = this.filemanager.GetLasFileIndex("zip", trackpath);
                        // With a negative index no move is tried, so isSended stays false and the
                        // archive is deleted further down.
                        if (index >= 0) {
                            File movedfile = new File(this.dirpath + "Sended/" + this.params.getString(this.res.getString(R.string.pref_tracksname), "Unsorted") + "/track" + String.valueOf(index) + ".zip");
                            if (zipfile.renameTo(movedfile)) {
                                Logger.i(TAG, "File " + movedfile.getAbsolutePath() + "was moved successfull", false);
                                this.filemanager.WriteToLog(stream, "Архив " + movedfile.getAbsolutePath() + " был успешно перемещен в папку Sended" + "\r\n");
                                isSended = true;
                                sended++;
                            } else {
                                Logger.i(TAG, "File " + movedfile.getAbsolutePath() + "moved failed", false);
                                this.filemanager.WriteToLog(stream, "Архив " + movedfile.getAbsolutePath() + " не был перемещен в папку Sended" + "\r\n");
                            }
                        }

                        i++;
                        if (this.isActivityEnabled) {
                            intent.putExtra("id", R.id.list_packets);
                            intent.putExtra("text", String.valueOf(i) + "/" + String.valueOf(files.length));
                            context.sendBroadcast(intent);
                        }

                        // Если zip файл не был перемещен в папку Sended
                        if (!isSended)
                        {
                            // An accepted archive that could not be moved is deleted rather than
                            // sent again.
                            if (zipfile.delete())
                                this.filemanager.WriteToLog(stream, "Невозможно переместить архив в Sended. " + "Удален.\r\n");
                        }
					}
                    else if (resp == 1002 ||
                             resp == 1004 ||
                             resp == 1005 ||
                             resp == 0 ||
                             resp == 11)
                    {
                        // Codes 1002, 1004, 1005, 0 and 11 are treated as a rejected archive: it
                        // leaves the queue and the session goes on.
                        String trackpath = this.dirpath + "BadTracks/" + this.params.getString(this.res.getString(R.string.pref_tracksname), "Unsorted");
                        File trackdir = new File(trackpath);
                        if (!trackdir.exists()) // если директории BadTracks/trackname не существует, то создать ее
                            trackdir.mkdirs();
                        int index = this.filemanager.GetLasFileIndex("zip", trackpath);
                        File movedfile = new File(trackpath + "/track" + String.valueOf(index) + ".zip");
                        if (zipfile.renameTo(movedfile))
                        {
                            Logger.i(TAG, "File " + movedfile.getAbsolutePath() + "was moved successfull", true);
                            this.filemanager.WriteToLog(stream, "Архив " + movedfile.getAbsolutePath() + " был перемещен в папку BadTracks" + "\r\n");
                            badtracks++;
                        } else {
                            Logger.i(TAG, "File " + movedfile.getAbsolutePath() + "moved failed", true);
                            this.filemanager.WriteToLog(stream, "Архив " + movedfile.getAbsolutePath() + " не был перемещен в папку BadTracks" + "\r\n");
                        }
                        Logger.i(TAG, "count files to send: " + String.valueOf(files.length) +
                                "; moved to Sended: " + String.valueOf(sended) +
                                "; moved to BadTracks: " + String.valueOf(badtracks), true);
                    }
					else
					{
                        // Any other code, such as 10 for no network, 1001, 1003 or -1 from a
                        // failed request, aborts the session and leaves this archive in ToSend.
                        this.filemanager.WriteToLog(stream, "\r\n" + "Не удалось отправить архив. Отправка прервана.");
                        senderror = 1;
					}
				}
				else
					break;	
				// Reset so the next archive's delete check does not see this archive's result.
				isSended = false;
        	}
            int count = sended + badtracks;
            this.filemanager.WriteToLog(stream, "Конец сессии: " + this.filemanager.GetCurrentTime(":", 3) +
                    " Всего файлов к отправке: " + String.valueOf(files.length) + "; перемещенных в Sended: " + String.valueOf(sended) +
                    "; перемещенных в BadTracks: " + String.valueOf(badtracks) + "\r\n");
            this.filemanager.CloseLogFile(stream);
            // Example: with 5 archives, 3 in Sended and 2 in BadTracks give 5 and success; an
            // abort after 2 archives gives false.
            if (count == files.length)
                this.isSuccessSession = true;
            else
                this.isSuccessSession = false;
            // With the activity listening, the final count and time go out at once; otherwise they
            // are saved for stop() to broadcast.
            if (this.isActivityEnabled) {
                intent.putExtra("id", R.id.list_packets);
                intent.putExtra("text", String.valueOf(i) + "/" + String.valueOf(files.length));
                context.sendBroadcast(intent);
                intent.putExtra("id", R.id.list_date);
                intent.putExtra("text", this.filemanager.GetCurrentTime(":", 2) + "\n" +
                        TravelManager.getNormalDate(System.currentTimeMillis()/1000));
                context.sendBroadcast(intent);
            } else {
                this.lastSessionValue = this.filemanager.GetCurrentTime(":", 2) + "\n" +
                        TravelManager.getNormalDate(System.currentTimeMillis()/1000);
                this.packetCountValue = String.valueOf(i) + "/" + String.valueOf(files.length);
            }
		}
		// Calls stop() itself on a normal finish or after an abort; a session stopped from outside
		// without an error does not broadcast a second time.
		if (!this.isStopped || senderror == 1)
			stop();
	}
    
    /**
     * Posts one archive as a multipart form and returns the four-digit code found in the reply, or
     * -1 if none is found or any exception is thrown.
     */
    private int SendHTTPRequest(File file, SharedPreferences params, Resources res)
    {
    	Logger.i(TAG, "send request", true);
        int respcode = -1;
    	try
        {
            // Установить настройки
            MultipartUtility multipart = new MultipartUtility(WebApi.getSendZipPhpPath(this.context));
            multipart.addFormField("username", params.getString("pref_lgt_login", ""));
            // The stored password is sent as its MD5 string, never in plain form.
            multipart.addFormField("passmd", CustomTools.getMD5String(params.getString("pref_lgt_passwd", "")));
            String access = params.getString(res.getString(R.string.pref_access), "");
            // The access preference maps to pvt 1, 2 or 3; with no match the field is left out.
            if (res.getString(R.string.access_for_me).equalsIgnoreCase(access))
                multipart.addFormField("pvt", "1");
            else if (res.getString(R.string.access_for_friends).equalsIgnoreCase(access))
                multipart.addFormField("pvt", "2");
            else if (res.getString(R.string.access_for_all).equalsIgnoreCase(access))
                multipart.addFormField("pvt", "3");
            multipart.addFormField("track_name", params.getString(res.getString(R.string.pref_tracksname), ""));
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the current sticky battery intent without
            // registering anything; the level is -1 when the extra is missing.
            Intent battery = this.context.registerReceiver(null, ifilter);
            multipart.addFormField("battery_level", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
            TimeZone tz = Calendar.getInstance().getTimeZone();
            // The raw offset in milliseconds becomes whole hours, with daylight saving ignored:
            // 10800000 gives 3, and 19800000 (+5:30) truncates to 5.
            multipart.addFormField("timezone", String.valueOf((int)(tz.getRawOffset()/1000)/3600));

            String paramType = "";
            try {
                int senttype;
                int sendparam = 0;

                // Builds send_info as "type_param"; a length setting with parameter "500" gives
                // "2_500", manual sending gives "3_0" and an unknown type gives "-1_-1".
                if (params.getString(res.getString(R.string.pref_sendtype), "").equals(res.getString(R.string.pref_sndtype_time))) {
                    senttype = 1;
                    sendparam = Commons.GetTimerValue(params.getString(res.getString(R.string.pref_sendparam), ""), false);
                }
                else if (params.getString(res.getString(R.string.pref_sendtype), "").equals(res.getString(R.string.pref_sndtype_length))) {
                    senttype = 2;
                    sendparam = Integer.valueOf(params.getString(res.getString(R.string.pref_sendparam), ""));
                }
                else if (params.getString(res.getString(R.string.pref_sendtype), "").equals(res.getString(R.string.pref_sndtype_byhands))) {
                    senttype = 3;
                }
                else if (params.getString(res.getString(R.string.pref_sendtype), "").equals(res.getString(R.string.pref_sndtype_filesize))) {
                    senttype = 4;
                    sendparam = Integer.valueOf(params.getString(res.getString(R.string.pref_sendparam), ""));
                }
                else {
                    senttype = -1;
                    sendparam = -1;
                }

                // When Integer.valueOf throws NumberFormatException, this line is skipped and
                // send_info is sent as an empty string.
                paramType = String.valueOf(senttype) + "_" + String.valueOf(sendparam);
            }
            catch (NumberFormatException e) {
            }

            multipart.addFormField("send_info", paramType);
    		multipart.addFormField("android", "1");
    		// Adds the "_bth" suffix to the version string when the external GPS preference is on.
    		if (params.getBoolean("pref_external_gps", false)) 
    			multipart.addFormField("prog", res.getString(R.string.version) + "_bth");
    		else
    			multipart.addFormField("prog", res.getString(R.string.version));
    		multipart.addFilePart("filename", file);
    		byte[] bytes = multipart.finish();
    		// Maps each byte to one char, which keeps ASCII digits intact for the pattern match.
    		StringBuilder builder = new StringBuilder(bytes.length);
    		for(byte b : bytes)
    			builder.append((char) b);
            // The greedy ".*" takes the last four-digit run on the first line that has one: "OK
            // 1000" gives 1000 and "12345" gives 2345.
            String paramsrequired = ParseAnswer(".*(\\d\\d\\d\\d)", builder.toString());
            if (!paramsrequired.equals(""))
                respcode = Integer.parseInt(paramsrequired);
        } 
       	catch(Exception e)
       	{
            Logger.e(TAG, "", e, true);
        }

    	return respcode;
    }
    
    /**
     * Returns capture group 1 of the first match, or an empty string, which leaves the caller's
     * respcode at -1.
     */
    private String ParseAnswer(String regexpval, String source)
    {
    	Pattern regexp = Pattern.compile(regexpval);
    	Matcher matcher = regexp.matcher(source); 	
    	if (matcher.find())
    		return matcher.group(1);
    	else
    		return "";
    }
    
    /**
     * Codes without a case, such as -1 or 0, return null, which string concatenation writes to the
     * log as "null".
     */
    private String TranslateServerAnswer(int codeAnswer)
    {
        String serveranswer = null;
        switch (codeAnswer)
        {
            case 1000:
                serveranswer = this.context.getString(R.string.serv_answer_1000);
                break;

            case 1001:
                serveranswer = this.context.getString(R.string.serv_answer_1001);
                break;

            case 1002:
                serveranswer = this.context.getString(R.string.serv_answer_1002);
                break;

            case 1003:
                serveranswer = this.context.getString(R.string.serv_answer_1003);
                break;

            case 1004:
                serveranswer = this.context.getString(R.string.serv_answer_1004);
                break;

            case 1005:
                serveranswer = this.context.getString(R.string.serv_answer_1005);
                break;

            case 10:
                serveranswer = this.context.getString(R.string.serv_answer_10);
                break;

            case 11:
                serveranswer = this.context.getString(R.string.serv_answer_11);
                break;

            default:
                break;
        }
        return serveranswer;
    }

    /**
     * When false, SendAllZips stops broadcasting progress and stores the session summary for
     * stop() instead.
     */
    public void setActivityState(boolean state) {
        this.isActivityEnabled = state;
    }
}

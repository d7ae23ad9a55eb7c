/*
 * Plays the movie named by JNILib.MOVIE_PATH full screen in landscape, with subtitles read from a
 * matching .srt file. All setup happens in surfaceCreated: it maps .ogv to .mp4, parses the
 * subtitles into three parallel lists, opens the video from the APK zip or from assets, then
 * starts the player and a Timer together. Each Timer tick posts subtitleUpdateTask to the UI
 * thread, which advances mSubtitleTimeElapsed and shows the cue covering the new time. A
 * completion, a touch, or a setup error while JNILib.bVideoIsRunning is set each do the same three
 * things: set RESULT_CANCELED, clear that flag and make JNILib.SURFACE_VIEW visible. All three
 * then finish the activity. onStop does the same bookkeeping but does not finish. surfaceDestroyed
 * releases the player and the timer, and surfaceCreated recreates them.
 */
package com.melnovex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnovex.hiddenobjectresources.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VideoPlaybackActivity extends Activity implements SurfaceHolder.Callback
{
    static final String TAG = "VideoPlaybackActivity";

    /* everything that has to do with the video view and the \
     * MediaPlayer */
    
    private MediaPlayer mMediaPlayer;
    private SurfaceView mPreview;
    
    //
    // subtitles
    //
    
    private TextView    mSubtitle;

    /**
     * Entry i of each of the three lists describes cue i. AddSubtitle appends to all three at once
     * so their sizes stay equal.
     */
    private ArrayList<String> mAlistSubtitleText;
    private ArrayList<Long> mAlistSubtitleTriggerStart;
    private ArrayList<Long> mAlistSubtitleTriggerStop;
    /**
     * Subtitle clock in ms. It is advanced by counting timer ticks, not read from the player's
     * position.
     */
    private long mSubtitleTimeElapsed;
    /**
     * At 20 ms per tick the subtitle check runs 50 times a second.
     */
    private long mSubtitleTimePeriod = 20;  // in ms, tweaking this for +/- performance
    private Timer mSubtitleTimer;
    /**
     * Shown whenever no cue covers the current time.
     */
    private String mSubtitleNoText = " ";

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        Log.w(TAG, "onCreate");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        setContentView(R.layout.video);
        
        //
        // subtitles TextView
        //

        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mSubtitle.setText(mSubtitleNoText);
        mSubtitleTimeElapsed = 0;
        mSubtitleTimer = new Timer();
        mAlistSubtitleText = new ArrayList<String>();
        mAlistSubtitleTriggerStart = new ArrayList<Long>();
        mAlistSubtitleTriggerStop = new ArrayList<Long>();

        //
        // video surface
        //
        mPreview = (SurfaceView) findViewById(R.id.surface);

        SurfaceHolder sh = mPreview.getHolder();
        sh.addCallback(this);
        
        // Push-buffer surfaces were needed for MediaPlayer output on older platform versions;
        // newer ones ignore this call.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        
        // Any touch ends playback. The stop and release happen before finish() so the audio ends
        // immediately.
        mPreview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
               // If this runs after the completion listener or surfaceDestroyed has released the
               // player, mMediaPlayer is null and there is nothing left to release.
               if (mMediaPlayer != null)
               {
                 mMediaPlayer.stop();
                 mMediaPlayer.release();
                 mMediaPlayer = null; 
               }
               
               // Bookkeeping is done only once, guarded by the shared flag, because onStop and the
               // completion listener run the same steps.
               if (JNILib.bVideoIsRunning)
               {
              	 Intent returnIntent = new Intent();
                 VideoPlaybackActivity.this.setResult(RESULT_CANCELED, returnIntent);
                 
                 JNILib.bVideoIsRunning = false;            
                 if (JNILib.SURFACE_VIEW != null)
                   JNILib.SURFACE_VIEW.setVisibility(View.VISIBLE); 
               }
               
               finish();      	
               return false;
            }          
        });
        
        // Creamos el reproductor multimedia
        mMediaPlayer = new MediaPlayer();
    }
    
    @Override
    protected void onStart()
    {
      super.onStart();
    }
    
    @Override
    protected void onStop()
    {
      super.onStop();
      
      Log.w(TAG, "onStop");

      // Returning to the app after onStop does not resume the video, because the running flag is
      // already cleared here.
      if (JNILib.bVideoIsRunning)
      {
     	  Intent returnIntent = new Intent();         
        setResult(RESULT_CANCELED, returnIntent);
        JNILib.bVideoIsRunning = false;            
        if (JNILib.SURFACE_VIEW != null)
          JNILib.SURFACE_VIEW.setVisibility(View.VISIBLE);
      }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.w(TAG, "surfaceChanged");		
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.w(TAG, "surfaceCreated");

        // Recreated here because surfaceDestroyed releases the player and the timer and nulls them.
        if (mMediaPlayer == null)
          mMediaPlayer = new MediaPlayer();
        if (mSubtitleTimer == null)
          mSubtitleTimer = new Timer();

    	String filepath = JNILib.MOVIE_PATH;
    	float volume = JNILib.MOVIE_VOLUME;
    	
      //
      // special handling: .ogv (and .wav too, done elsewhere) are replaced by mp4
      //
   
      if (filepath.endsWith(".ogv"))
        filepath = filepath.replaceAll("\\.ogv$",".mp4");
       
      //
      // subtitles : grab .srt file and feed in the data points
      //
      
      try
      {
        String filepath_str;
        // Example: "intro.mp4" with a French locale looks for "intro.fr.srt", while an English
        // locale uses "intro.srt". Only a trailing ".mp4" is replaced.
        String languageCode = Locale.getDefault().getLanguage();
        
        if (!languageCode.equalsIgnoreCase("en"))
        {
          filepath_str = filepath.replaceAll("\\.mp4$","." + languageCode + ".srt");  // localized subtitles
        }
        else
        {
          filepath_str = filepath.replaceAll("\\.mp4$",".srt");                       // English subtitles
        }
        
        readSubtitleFile(filepath_str);
      }
      catch (Exception s)
      {     
        // Catches exceptions such as NumberFormatException thrown from parsing. Cues already added
        // stay in the lists, and the video still plays.
        s.printStackTrace();    
      }

      try
      {
        // The display must be attached before prepare() so the video frames have a surface.
        mMediaPlayer.setDisplay(holder);

        //
        // google play : files are zipped inside the apk and we need to inflate
        //				 them to a temp file before we can play them
        //
        
        if (JNILib.googleplay_launcher)
        {
          ZipFile zipFile   = new ZipFile(JNILib.apkFilePath);
          ZipEntry zipEntry = zipFile.getEntry(filepath);

          if (zipEntry == null)
            throw new IOException();

          InputStream   in  = zipFile.getInputStream(zipEntry);
          File          f   = File.createTempFile("temp", ".video", new File(JNILib.tempFilePath));
          FileOutputStream  out     = new FileOutputStream(f);

          int bytes_read;
          byte[] buffer = new byte[4096];

          for (;;)
          {
            bytes_read = in.read(buffer);
            if (bytes_read == -1)
            {
              FileInputStream fileInputStream = new FileInputStream(f);
              mMediaPlayer.setDataSource(fileInputStream.getFD());
              mMediaPlayer.setVolume(volume, volume);
              mMediaPlayer.prepare();
              fileInputStream.close();
              out.close();
              f.delete();
              zipFile.close();
              break;
            }

            out.write(buffer, 0, bytes_read);
          }
        }
        else
        {
          AssetFileDescriptor afd;

          //
          // all other deployments are fine with assets/ files
          //
          if (filepath.startsWith("assets/"))
            filepath = filepath.substring("assets/".length(), filepath.length());

          afd = JNILib.asset_manager.openFd(filepath);
          mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
          mMediaPlayer.setVolume(volume, volume);
          mMediaPlayer.prepare();
          afd.close();
        }
        
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
        	public void onPrepared(MediaPlayer mp)
        	  {
	        		if(mMediaPlayer != null && mPreview != null)
	        		{
		              int vWidth = mMediaPlayer.getVideoWidth();
		              int vHeight = mMediaPlayer.getVideoHeight();
		
		              // A width or height of 0 means the size is unknown or there is no video
		              // track, so the layout is left as it is.
		              if (vWidth != 0 && vHeight != 0) {
		              	int dWidth = getWindowManager().getDefaultDisplay().getWidth();
		              	int dHeight = getWindowManager().getDefaultDisplay().getHeight();
		              	
		              	// Example: a 1280x720 video on a 1920x1200 display gives r1 = 0.5625 and
		              	// r2 = 0.625, so the view becomes 1920 x 1080. A 640x480 video gives r1 =
		              	// 0.75 > r2, so it becomes 1600 x 1200. Either way the picture keeps its
		              	// aspect ratio inside the display.
		              	float r1 = (float) vHeight / vWidth;
		                float r2 = (float) dHeight / dWidth;
		              	
		                ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
		              	if(r1>r2)
		              	{
		              		lp.width = (int) (dHeight / r1);
		              		lp.height = dHeight;
		              		
		              	}
		              	else
		              	{
		              		lp.width = dWidth;
		              		lp.height = (int) (dWidth * r1);
		              	}
		              	
		              	mPreview.setLayoutParams(lp);
		              }
                }
            }
        });
        
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          public void onCompletion(MediaPlayer mp)
          {
              // Releases the player and ends the activity. The subtitle timer is cancelled later,
              // in surfaceDestroyed.
              mMediaPlayer.release();
              mMediaPlayer = null;
              
              //
              // return to main activity
              //
              
              Intent returnIntent = new Intent();
              VideoPlaybackActivity.this.setResult(RESULT_CANCELED, returnIntent);
              
              JNILib.bVideoIsRunning = false;
              
              if (JNILib.SURFACE_VIEW != null)
              {
                JNILib.SURFACE_VIEW.setVisibility(View.VISIBLE);
              }
              
              VideoPlaybackActivity.this.finish();
          }
        });
        
        // The timer starts at the same moment as playback, so subtitle time 0 matches the start of
        // the video, each time the surface is created.
        mSubtitleTimeElapsed = 0;
        mSubtitle.setText(mSubtitleNoText);
        // The first tick runs at once, then one every mSubtitleTimePeriod ms on the Timer's own
        // thread.
        mSubtitleTimer.schedule(new TimerTask() 
        { 
          @Override
          public void run()
          {
            subtitleTick();
          }
        }, 0, mSubtitleTimePeriod);
        
        mMediaPlayer.start();
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
        
        // On failure the activity finishes only while the running flag is set. A failure after a
        // touch or onStop has cleared the flag changes nothing more here.
        if (JNILib.bVideoIsRunning)
        {
       	  Intent returnIntent = new Intent();         
          setResult(RESULT_CANCELED, returnIntent);
          
          JNILib.bVideoIsRunning = false;            
          if (JNILib.SURFACE_VIEW != null)
            JNILib.SURFACE_VIEW.setVisibility(View.VISIBLE);
          
          VideoPlaybackActivity.this.finish();
        }
      }
    }
   

    //
    // readSubtitleFile
    //
    // populates subtitle lists
    //
 
    protected void readSubtitleFile (String filepath)
    {
      String line_0, line_1, line_2;
      InputStream is = null;

      //
      // google play version
      //
      
      try 
      {
        if (JNILib.googleplay_launcher)
        {
          ZipFile zipFile = new ZipFile(JNILib.apkFilePath);
          ZipEntry zipEntry = zipFile.getEntry(filepath);

          if (zipEntry == null)
            throw new IOException();

          is = zipFile.getInputStream(zipEntry);
         
        }
        else
        {
          if (filepath.startsWith("assets/"))
            filepath = filepath.substring("assets/".length(), filepath.length());
          is = JNILib.asset_manager.open(filepath);
        }
      }
      catch (IOException e)
      {
        // A missing .srt file leaves the lists empty, so no subtitle is ever shown.
        return;
      }

      //
      // open UTF-16 .srt file for reading
      //
      
      InputStreamReader inputReader;
      
      try
      {
        // Java's "UTF-16" charset uses a byte-order mark to pick the byte order and assumes
        // big-endian when there is none.
        inputReader = new InputStreamReader(is, "UTF-16");
      }
      catch (UnsupportedEncodingException e)
      {
        return;
      }

      BufferedReader buffReader = new BufferedReader(inputReader);
      
      //
      // parse subtitle lines until end of file
      //
        
      for (;;)
      {
        //
        // grab 3 subtitle lines, this must work or else we've reached end of file or the file is corrupted
        //
        
        line_0 = getNonBlankLine(buffReader);
        if (line_0 == null)
          break;

        line_1 = getNonBlankLine(buffReader);
        if (line_1 == null)
          break;

        line_2 = getNonBlankLine(buffReader);
        if (line_2 == null)
          break;
          
        Log.w(TAG, "-------------");
        Log.w(TAG, line_0);
        Log.w(TAG, line_1);
        Log.w(TAG, line_2);
        Log.w(TAG, "-------------");
        Log.w(TAG, " ");
          
        // Parsing stops at the first malformed cue. Cues added before it are kept.
        if (false == parsedSubtitle(line_0, line_1, line_2))
          break;
      }
   }
    
    //
    // parsedSubtitle
    //
    // parses successive strings to form subtitle entry
    //
    
    protected boolean parsedSubtitle(String line_0, String line_1, String line_2)
    {
      
      //
      // parse line 0: expect a subtitle number in sequence
      //
      
      String[] line_0_tokens = line_0.split("[ ]+");
      
      // The index line must be a single token. Integer.parseInt below throws on anything that is
      // not a number.
      if (line_0_tokens.length != 1)
      {
        Log.w(TAG, "parsedSubtitle, entry " + mAlistSubtitleText.size() + ", line_0: should be a subtitle number!");
        return false;
      }
      
      // Indices must run 1, 2, 3 and so on, matching the count of cues already stored plus one.
      if (Integer.parseInt(line_0_tokens[0]) != (mAlistSubtitleText.size()+1))
      {
        Log.w(TAG, "parsedSubtitle, entry " + mAlistSubtitleText.size() + ", line_0: index out of sequence!");
        return false;
      }
 
      //
      // parse line 1: expect time trigger start --> time trigger stop
      //
      
      String[] line_1_tokens = line_1.split("[ ]+");

      // Expects, for example, "00:01:02,500 --> 00:01:04,000", with the arrow as the middle of
      // three space-separated tokens.
      if ((line_1_tokens.length != 3) || !line_1_tokens[1].equals("-->"))
      {
        Log.w(TAG, "parsedSubtitle, entry " + mAlistSubtitleText.size() + ", line_1: expected timestamp --> timestamp!");
        return false;
      }
        
      long timeStart = getTimeFromString(line_1_tokens[0]);
      long timeStop  = getTimeFromString(line_1_tokens[2]);
      
      if ((timeStart < 0) || (timeStop < 0))
      {
        // error already logged by getTimeFromString
        return false;
      }
          
      //
      // parse line 2: copy the string into subtitle text
      //
      
      AddSubtitle(line_2, timeStart, timeStop);
      
      return true;
    }

  
    protected void AddSubtitle(String subtitleText, long timeStart, long timeStop)
    {
      mAlistSubtitleText.add(subtitleText);
      mAlistSubtitleTriggerStart.add(timeStart);
      mAlistSubtitleTriggerStop.add(timeStop);
    }

    
    /**
     * Linear scan that returns the first cue whose range contains the time. The start is inclusive
     * and the stop exclusive, and -1 means no cue.
     */
    protected int GetSubtitleIndex(long time)
    {
      int index;
      int size = mAlistSubtitleText.size();
      
      for (index = 0; index < size; index++)
      {
        if ((time >= mAlistSubtitleTriggerStart.get(index)) && (time < mAlistSubtitleTriggerStop.get(index)))
        {
          return index;
        }
      }
      
      return -1;
    }
  
    
    //
    // getTimeFromString
    //
    // parse string hh:mm:ss,frac_ms and return milliseconds
    //
    
    protected static long getTimeFromString(String time_string)
    {
      // Example: "00:01:02,500" gives 500 + 1000 * (60 * (60 * 0 + 1) + 2) = 62500 ms. It returns
      // -1 unless the millisecond part after the comma has exactly 3 digits.
      String[] whole_frac_tokens = time_string.split("[,]");
      if ((whole_frac_tokens.length != 2) || (whole_frac_tokens[1].length() != 3))
      {
        Log.w(TAG, "getTimeFromString: expected 3 ms digits!");
        return -1;
      }
      
      long frac_ms = Integer.parseInt(whole_frac_tokens[1]);

      String[] hh_mm_ss_tokens = whole_frac_tokens[0].split("[:]");
      // Each of hours, minutes and seconds must be exactly two characters.
      if ((hh_mm_ss_tokens.length != 3) || (hh_mm_ss_tokens[0].length() != 2) || (hh_mm_ss_tokens[1].length() != 2) || (hh_mm_ss_tokens[2].length() != 2))
      {
        Log.w(TAG, "getTimeFromString: expected hh:mm:ss, 2 digits each!");
        return -1;
      }
      
      long hh = Integer.parseInt(hh_mm_ss_tokens[0]);
      long mm = Integer.parseInt(hh_mm_ss_tokens[1]);
      long ss = Integer.parseInt(hh_mm_ss_tokens[2]);
 

      return frac_ms + 1000 * (60 * (60 * hh + mm) + ss);
    }
    
    //
    // getNonBlankLine
    //
    // return next non-blank, non whitespace-only entry from buff_reader
    //
    
    protected static String getNonBlankLine(BufferedReader buff_reader)
    {
      String line;
      
      for (;;)
      {
        try 
        {
          line = buff_reader.readLine();
        }
        catch (IOException e)
        {
          // A read error is treated the same as end of file.
          line = null;
          break;
        }
   
        if (line == null)
          break;
                      
        int c;
        
        for (c = 0; c < line.length(); c++)
        {
          char ch = line.charAt(c);
          if (!Character.isWhitespace(ch))
            break;
        }
        
        // If c reached the end of the line, the line is empty or only whitespace, so the next line
        // is read.
        if (c >= line.length())
          continue;
        else
          break;               
      }
      
      return line;
   }
  
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      if (mMediaPlayer != null)
      {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
      }
      // A cancelled Timer cannot schedule again, so it is set to null here and surfaceCreated
      // builds a new one.
      mSubtitleTimer.cancel();
      mSubtitleTimer = null;

      Log.w(TAG, "surfaceDestroyed");
    }

   /* runsOnUIThread */
   private Runnable subtitleUpdateTask = new Runnable()
   {
     public void run()
     {
    	 	// Compares the cue at the old time with the cue at the new time and updates the text
    	 	// only when they differ. Example: with a cue from 1000 to 3000 ms, the tick from 980
    	 	// to 1000 shows its text and the tick from 2980 to 3000 blanks it. Because this runs
    	 	// on the UI thread, the TextView and the clock are changed only there.
    	 	long   timeElapsedStart = mSubtitleTimeElapsed;
    	 	       mSubtitleTimeElapsed += mSubtitleTimePeriod;
       
    	   	int indexStart = GetSubtitleIndex(timeElapsedStart);
    	 	int indexStop = GetSubtitleIndex(mSubtitleTimeElapsed);
       
    	   	if (indexStart != indexStop)
    	   	{
    	       	if (indexStop >= 0)
    	       	{
    	       		mSubtitle.setText(mAlistSubtitleText.get(indexStop));
    	       	}
    	   		else
    	       	{
    	    	    mSubtitle.setText(mSubtitleNoText);
    	       	}
    	   }
     }
   };
    
 	/**
 	 * Runs on the Timer thread and only hands the update to the UI thread.
 	 */
 	private void subtitleTick()
	{
       runOnUiThread(subtitleUpdateTask);
	}
}

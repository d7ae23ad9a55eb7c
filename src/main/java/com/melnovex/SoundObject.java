/*
 * Wraps one audio clip that plays either through its own MediaPlayer or as a sample in the shared
 * pool JNILib.sound_pool. load() picks the backend, and every control method checks mMediaPlayer
 * first and falls back to the pool sample when mSoundPoolID is not -1. Both loaders take the clip
 * from one of two places. When JNILib.googleplay_launcher is set, they copy the entry out of the
 * APK at JNILib.apkFilePath into a temp file. Otherwise they open it through JNILib.asset_manager.
 * For the pool backend, the playing and looping fields are the only record of state, since the
 * pool is never queried.
 */
package com.melnovex;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class SoundObject
{
  //
  // properties
  //

  public float volume;
  /**
   * Set true only at the end of a successful load_from_* call. Cleared at the start of load() and
   * by unload().
   */
  public boolean loaded;
  public boolean playing;
  public boolean looping;

  //
  // use media player or sound pool?
  //

  public MediaPlayer  mMediaPlayer  = null;  
  /**
   * -1 means there is no pool sample. unload() and the control methods test this to decide whether
   * the pool path applies.
   */
  public int          mSoundPoolID  = -1;
  public boolean      mSoundPoolLoaded;
  /**
   * The stream that the last play() started. SoundPool's pause, setVolume and setLoop take this,
   * not the sample ID.
   */
  public int          mSoundPoolStreamID;
  /**
   * Records a play() that arrived while mSoundPoolLoaded was false. pause() and stop() clear it
   * again.
   */
  public boolean      mSoundPoolPlayPending;

  //
  // methods
  //

  SoundObject()
  {
    this.volume = 1.0f;
    this.loaded = false;
    this.playing = false;
    this.looping = false;

    mMediaPlayer = null;
    mSoundPoolID = -1;
    mSoundPoolLoaded = false;
    mSoundPoolPlayPending = false;
  }

  public boolean isLoaded()
  {
    return this.loaded;
  }

  /**
   * Example: "sfx/click.wav" with stream and loop both false becomes "sfx/click.ogg" and goes to
   * the sound pool. "music/theme.stream.ogg" always goes to a MediaPlayer, as does any looping
   * clip. Returns whatever the chosen loader returns.
   */
  public boolean load(String filepath, boolean stream, boolean loop)
  {
	this.loaded = false;
	this.looping = loop;
	
	//
	// special handling : if filepath ends with ".wav", replace with ".ogg"
	//

    if (filepath.endsWith(".wav"))
    	filepath = filepath.replaceAll("\\.wav$", ".ogg");
    	
    //
    // stream, loop or ".stream.ogg" files -> force media player,
    // everything else goes to the sound pool
    //

	if (stream || loop || filepath.endsWith(".stream.ogg"))
	{
	  return load_from_media_player(filepath);
	}
	else 
	{
      return load_from_sound_pool(filepath);
	}
  }

  public boolean load_from_media_player (String filepath)
  {
    Log.d("SOUNDS", "load_from_media_player : " + filepath + "...");

    mMediaPlayer = new MediaPlayer();

    //
    // google play : extract the entry from the apk to a temp file and play from its descriptor
    //

    if (JNILib.googleplay_launcher)
    {
      try
      {
        ZipFile zipFile   = new ZipFile(JNILib.apkFilePath);
        ZipEntry zipEntry = zipFile.getEntry(filepath);

        if (zipEntry == null)
          throw new IOException();

        InputStream   in  = zipFile.getInputStream(zipEntry);
        // The zip entry is copied byte by byte into a temp file so the player gets a plain file
        // descriptor rather than a zip stream.
        File          f   = File.createTempFile("temp", ".audio", new File(JNILib.tempFilePath));
        FileOutputStream  out     = new FileOutputStream(f);

        int bytes_read;
        byte[] buffer = new byte[4096];

        for (;;)
        {
          bytes_read = in.read(buffer);
          if (bytes_read == -1)
          {
            // The output is closed before the file is reopened, so every buffered byte is on disk
            // before the player reads it.
            out.close();
            FileInputStream fileInputStream = new FileInputStream(f);
            mMediaPlayer.setDataSource(fileInputStream.getFD());
            mMediaPlayer.prepare();
            fileInputStream.close();
            f.delete();
            zipFile.close();
            break;
          }
            
          out.write(buffer, 0, bytes_read);
        }
      }
      catch (IOException ee)
      {
        Log.d("SOUNDS", "load_from_media_player : !!! ERROR !!!");
        return false;
      }
    }
    else
    {
      AssetFileDescriptor afd;
      
      // On this branch the path is kept relative to the assets folder, so "assets/music/a.ogg"
      // becomes "music/a.ogg". The zip branch above keeps the full entry name.
      if (filepath.startsWith("assets/"))
        filepath = filepath.substring("assets/".length(), filepath.length());
      
      try
      {
        afd = JNILib.asset_manager.openFd(filepath);
        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        mMediaPlayer.prepare();
        afd.close();
      }
      catch (IOException e)
      {
        Log.d("SOUNDS", "load_from_media_player : !!! ERROR !!!");
        return false;
      }
    }
    
    Log.d("SOUNDS", "load_from_media_player : okay !");
    this.loaded = true;
    return true;
  }

  public boolean load_from_sound_pool (String filepath)
  {
    Log.d("SOUNDS", "load_from_sound_pool : " + filepath + "...");

    //
    // google play : extract the entry from the apk to a temp file and load from its descriptor
    //

    if (JNILib.googleplay_launcher)
    {
      try
      {
        ZipFile zipFile   = new ZipFile(JNILib.apkFilePath);
        ZipEntry zipEntry = zipFile.getEntry(filepath);

        if (zipEntry == null)
          throw new IOException();

        InputStream   in  = zipFile.getInputStream(zipEntry);
        File          f   = File.createTempFile("temp", ".audio", new File(JNILib.tempFilePath));
        FileOutputStream  out     = new FileOutputStream(f);

        int bytes_read;
        // Counts the bytes written so the pool is given the exact length of the temp file,
        // starting at offset 0.
        int bytes_total = 0;
        byte[] buffer = new byte[1024 * 4];

        for (;;)
        {
          bytes_read = in.read(buffer);
          if (bytes_read == -1)
          {
            out.close();
            FileInputStream fileInputStream = new FileInputStream(f);
            mSoundPoolID = JNILib.sound_pool.load(fileInputStream.getFD(), 0, bytes_total, 1);
            fileInputStream.close();
            f.delete();
            zipFile.close();
            break;
          }
            
          out.write(buffer, 0, bytes_read);
          bytes_total += bytes_read;
        }
      }
      catch (IOException ee)
      {
        Log.d("SOUNDS", "load_from_sound_pool : !!! ERROR !!!");
        return false;
      }
    }
    else
    {
      AssetFileDescriptor afd;

      if (filepath.startsWith("assets/"))
        filepath = filepath.substring("assets/".length(), filepath.length());

      try {
        afd = JNILib.asset_manager.openFd(filepath);
        mSoundPoolID = JNILib.sound_pool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
        afd.close();
      }
      catch (IOException e)
      {
        Log.d("SOUNDS", "load_from_sound_pool : !!! ERROR !!!");
        return false;
      }
    }

    Log.d("SOUNDS", "load_from_sound_pool : okay ! (" + mSoundPoolID + ")");
    this.loaded = true;
    return true;
  }

  /**
   * Releases only the backend in use and then restores every field to its constructor default, so
   * the object can be loaded again.
   */
  public void unload()
  {
    if (mMediaPlayer != null)
    {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    else if (mSoundPoolID != -1)
    {
      JNILib.sound_pool.unload(mSoundPoolID);
      mSoundPoolID = -1;
      mSoundPoolLoaded = false;
      mSoundPoolPlayPending = false;
    }
    
    this.volume = 1.0f;
    this.loaded = false;
    this.playing = false;
    this.looping = false;
  }
  
  public boolean isLooping()
  {
    if (mMediaPlayer != null)
      return mMediaPlayer.isLooping();
    else
      return this.looping;
  }

  public void setLooping(boolean value)
  {
    this.looping = value;
 
    if (mMediaPlayer != null)
    {
      mMediaPlayer.setLooping(this.looping);
    }
    else if (mSoundPoolID != -1)
    {
      // setLoop acts on the stream that the last play() started: -1 repeats forever, 0 plays once.
      JNILib.sound_pool.setLoop(mSoundPoolStreamID, (!this.looping) ? 0 : -1);
    }
  }
  
  /**
   * For the pool path this returns the flag set by play() and cleared by stop(). pause() leaves
   * the flag untouched.
   */
  public boolean isPlaying()
  {
    if (mMediaPlayer != null) 
      return mMediaPlayer.isPlaying();
    else 
      return this.playing;
  }
  
  public void setVolume(float value)
  {
    this.volume = value;

    if (mMediaPlayer != null)
    {
      mMediaPlayer.setVolume(volume, volume);
    }
    else if (mSoundPoolID != -1)
    {
      JNILib.sound_pool.setVolume(mSoundPoolStreamID, volume, volume);
    }
  }

  /**
   * On the MediaPlayer path every call restarts from position 0 and reapplies the current looping
   * flag. On the pool path every call starts a new stream.
   */
  public void play()
  {
    this.playing = true;

    if (mMediaPlayer != null)
    {
      if (mMediaPlayer.isPlaying())
      {
        mMediaPlayer.seekTo(0);
      }
      
      mMediaPlayer.setLooping(looping);
      mMediaPlayer.seekTo(0);
      mMediaPlayer.start();
    }
    else if (mSoundPoolID != -1)
    {
      if (mSoundPoolLoaded)
      {
        // The pool ID selects the sample; the stream it starts is kept. The arguments are left and
        // right volume, priority 1, loop (-1 forever, 0 once) and rate 1.0.
        mSoundPoolStreamID = JNILib.sound_pool.play(mSoundPoolID, volume, volume, 1,(!looping) ? 0 : -1, 1.0f);
        mSoundPoolPlayPending = false;
      }
      else
      {
        mSoundPoolPlayPending = true;
      }
    }
  }

  /**
   * Leaves playing true. Only stop() clears it.
   */
  public void pause()
  {
    if (mMediaPlayer != null)
    {
      mMediaPlayer.pause();
    }
    else if (mSoundPoolID != -1)
    {
      if (mSoundPoolLoaded)
      {
        JNILib.sound_pool.pause(mSoundPoolStreamID);
      }
      mSoundPoolPlayPending = false;
    }
  }

  /**
   * Uses pause() rather than MediaPlayer.stop() so the player stays prepared. That lets play()
   * seekTo(0) and start again without another prepare().
   */
  public void stop()
  {
	this.playing = false;
	
    if (mMediaPlayer != null)
    {
      mMediaPlayer.pause();
    }
    else if (mSoundPoolID != -1)
    {
      JNILib.sound_pool.pause(mSoundPoolStreamID);
      mSoundPoolPlayPending = false;
    }
  }
}

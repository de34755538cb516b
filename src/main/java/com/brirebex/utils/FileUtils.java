/*
 * Static file helpers for reading raw resources, external-storage files and other files into
 * strings, and for writing strings. It also deletes and sizes folder trees recursively and purges
 * files older than a day from a folder. Strings are converted with the platform default charset in
 * both directions. The nested comparator orders files by modification time.
 */
package com.brirebex.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Comparator;

public class FileUtils
{

	private static final String TAG="l";

	/**
	 * Time in millis to keep measured files, after that it will be deleted
	 */
	private static final long MEASURED_STORAGE_TIMER=DateUtils.DAY_IN_MILLIS;

	public static String readRawResource(Context context, int id)
	{
		return new String(FileUtils.readRawBytes(context, id));
	}

	/**
	 * The path is relative to the external storage root, and at most 4096 chars are read in a
	 * single read call. An empty file gives an empty string, because a -1 count is clamped to 0.
	 */
	public static String readExternalFile(String path) throws IOException
	{
		File file=new File(Environment.getExternalStorageDirectory()+"/"+path);
		InputStreamReader stream=new InputStreamReader(new FileInputStream(file));
		char chars[]=new char[4096];
		int numChars=stream.read(chars);
		stream.close();
		return new String(chars,0,Math.max(numChars,0));
	}

	public static void writeFile(File file, String data) throws IOException
	{
		FileOutputStream stream=new FileOutputStream(file);
		stream.write(data.getBytes());
		stream.close();
	}

	/**
	 * Deletes children depth-first so the directory is empty when its own delete runs; returns
	 * only the result of deleting the top path.
	 */
	public static boolean deleteRecursive(File path)
	{
		if (path.isDirectory())
		{
			File[] children=path.listFiles();
			if(children!=null)
			{
				for (File child : children) deleteRecursive(child);
			}
		}
		return path.delete();
	}

	public static String readFile(File file) throws IOException
	{
		RandomAccessFile raf=new RandomAccessFile(file,"r");
		// Loads the whole file into one array sized from its length.
		byte[] buffer=new byte[(int)raf.length()];
		raf.readFully(buffer);
		raf.close();
		return new String(buffer);
	}

	/**
	 * Deletes the files in the folder that are older than a day.
	 *
	 * @param folderPath absolute path to folder to be cleared
	 */
	public static void deleteOldFiles(String folderPath)
	{
		File cacheFolder=new File(folderPath);
		if(!cacheFolder.exists() || !cacheFolder.isDirectory())
		{
			Analytics.logErrorMessage(TAG,"DFOT not a folder");
			return;
		}
		File[] files=cacheFolder.listFiles();
		if(files!=null)
		{
			for(File file : files)
			{
				long lastModified=file.lastModified();
				// A lastModified of zero means the time is unknown, so such files are kept. With
				// the one-day timer, a file touched 25 hours ago is deleted and one touched 23
				// hours ago stays. Subfolders are candidates too, but delete fails on non-empty
				// ones.
				if(lastModified>0 && lastModified < System.currentTimeMillis() - MEASURED_STORAGE_TIMER)
				{
					file.delete();
				}
			}
		}
	}

	private static byte[] readRawBytes(Context context, int id)
	{
		// Copies the resource one byte at a time; on an IOException the bytes read so far are
		// returned.
		InputStream resource=context.getResources().openRawResource(id);
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		int byte_;
		try
		{
			while ((byte_=resource.read())!=-1)
			{
				output.write(byte_);
			}
			resource.close();
		}
		catch(IOException e)
		{
			Analytics.logException("ex_"+TAG,e);
		}
		return output.toByteArray();
	}

	/**
	 * Null or missing files count as 0, and directories sum their children recursively.
	 */
	public static long sizeOf(File file)
	{
		long size=0;
		if(file==null || !file.exists())
		{
			// NOOP
		}
		else if(file.isFile())
		{
			size=file.length();
		}
		else if(file.isDirectory())
		{
			File[] children=file.listFiles();
			if(children!=null)
			{
				for(File child : children)
				{
					size+=sizeOf(child);
				}
			}
		}
		return size;
	}

	//Comparator to order the files by lastModified() in ascending order
	public static final class LastModifiedComparator implements Comparator<Object>
	{
		@Override
		public final int compare(Object arg0, Object arg1)
		{
			File f0=(File)arg0;
			File f1=(File)arg1;

			// Null entries sort before any file.
			if(f0==null){return -1;}
			else if(f1==null){return 1;}
			else
			{
				return Long.valueOf(f0.lastModified()).compareTo(f1.lastModified());
			}
		}
	}

}

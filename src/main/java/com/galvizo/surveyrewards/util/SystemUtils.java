/*
 * Static helpers: one reads the current orientation from the system-wide configuration, the other
 * builds a file name from a fixed prefix plus the local time formatted as yyyyMMddHHmmss.
 */
package com.galvizo.surveyrewards.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtils
{
	public static int getScreenOrientation()
	{
		return Resources.getSystem().getConfiguration().orientation;
	}
      public static String getVideoName(){
		String fileName="Batwa_";try{
		SimpleDateFormat date=new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTime=date.format(new Date(System.currentTimeMillis()));
		fileName += currentTime;
		}catch(Exception e){
			e.printStackTrace();
		}
		return fileName;
	}
}

/*
 * Launcher activity that waits two seconds when it starts, reads the default display's metrics and
 * starts one of several screen-specific Start activities, chosen by pixel width. It then finishes
 * itself. The static started flag stops a second launch until onDestroy, or onActivityResult for
 * request codes 1 to 3, clears it. DBG writes to standard output only while DEBUG is true.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class GloftMultiple extends Activity
{
	/**
	 * Static, so it outlives a single activity instance within the process; onStart sets it before
	 * launching.
	 */
	static boolean started=false;

	public static final boolean DEBUG=true;
	public static final void DBG(String msg)
	{
		if(DEBUG)
		{
			System.out.println(msg);
		}
	}
	
	/**
	 * Model names that isInList compares exactly and case-sensitively against Build.MODEL.
	 */
	public static String HtcG1PhoneList[]=
	{
	"T-Mobile G1",
	"HTC Hero",
	"Eris",
	"LG-P500",
	"MB501",
	"M860",
	"U8230",
	
	"U8220",
	
	"GW620",
	"MI1",
	};

	public static String getPhoneName()
	{
		Build build=new Build();
		return build.MODEL;
	}

	/**
	 * Checks every entry with no early exit and logs each one; returns true if any entry equals
	 * the model name, and false for an empty list.
	 */
	public static boolean isInList(String list[])
	{
		boolean canPass=false;
		DBG("#### CHECKING PHONE LIST...");
		for(int q=0;q<list.length;q++)
		{
			DBG("# + "+list[q]+"[ OK ]");
			if( getPhoneName().compareTo(list[q]) == 0)canPass=true;
		}
		return canPass;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 1:
			DBG("APP 1 end!");
			started=false;
			break;
		case 2:
			DBG("APP 2 end!");
			started=false;
			break;

		case 3:
			DBG("APP 3 end!");
			started=false;
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DBG("MAIN- onCreate");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DBG("MAIN- onDestroy");
		started=false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		DBG("MAIN- onPause");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		DBG("MAIN- onRestart");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		DBG("MAIN- onStart");

		// Blocks the calling thread, the UI thread in onStart, for two seconds; an interruption is
		// only logged.
		try { System.out.println("####### TRY TO SLEEP BEFORE START APP ########"); Thread.sleep(2000); }catch (Exception e) { System.out.println("ERR 001: "+e);}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dm = wm.getDefaultDisplay();
		DisplayMetrics disp_met = new DisplayMetrics();
		dm.getMetrics(disp_met);
		{

			DBG("density: "+disp_met.density);
			DBG("heightPixels: "+disp_met.heightPixels);
			DBG("scaledDensity: "+disp_met.scaledDensity);
			DBG("widthPixels: "+disp_met.widthPixels);
			DBG("xdpi: "+disp_met.xdpi);
			DBG("ydpi: "+disp_met.ydpi);

		}

		// Prevents a repeat launch when onStart runs again before the flag is cleared.
		if(started==false)
		{
			started=true;
			Intent i;

			i=new Intent();

			DBG("PHONE DETECTED: "+getPhoneName()+" [ "+disp_met.widthPixels+"x"+disp_met.heightPixels+" ] ");
			
			// Picks the target by exact width: 480 starts ML_scr480.Start, 600 falls to default
			// and, being at most 1000, starts ML_scr800.Start, and 1080 starts ERR.Start.
			switch(disp_met.widthPixels)
			{
			case 400: //GT i5800
				DBG("##### USED GT i5800 PHONE LIST #####");
				i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr400.Start");
				break;
			case 480: //HTC G1
				DBG("##### USED HTC G1 PHONE LIST #####");
				i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr480.Start");
				break;
				
			case 854:
				DBG("##### USED HTC G1 PHONE LIST #####");
				i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr854.Start");
				break;	
				
			case 800:
				DBG("##### USED HTC G1 PHONE LIST #####");
				i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr800.Start");
				break;
				
			case 320: 
				DBG("##### USED ACER E110 PHONE LIST #####");
				i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr320.Start");
				break;
				
			default:
				if(disp_met.widthPixels>1000)
				{
					DBG("##### SIZE TOO LAGER #####");
					i.setClassName(getPackageName(), "ERR.Start");
				}else
				{
					DBG("##### USED S8000 and center screen #####");
					i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftCOWB.ML_scr800.Start");
				}
				break;
				
			}
			// The component is named within this app's own package through getPackageName.
			startActivity(i);
		}

		// Runs whether or not a launch happened, so this activity never stays on screen.
		finish();
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		DBG("MAIN- onStop");
	}
}

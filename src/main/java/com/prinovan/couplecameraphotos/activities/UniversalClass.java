/*
 * Static fields pass image data and flags between screens; SubMenuActivity stores the last JPEG
 * and the combined pair here.
 */
package com.prinovan.couplecameraphotos.activities;

import android.graphics.Bitmap;

public  class UniversalClass {

	public static byte[] data;
	public static Bitmap bitmapuniversal;
	public static int selected=0;
	public static Bitmap bitedit=null;	
	public static boolean cameraImage=false;
	public static int frame=0;
	public static int Selectedeffect=0;
	public static Bitmap twinimg=null;
	
}

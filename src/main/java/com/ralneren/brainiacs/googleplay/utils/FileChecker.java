package com.ralneren.brainiacs.googleplay.utils;

import android.content.Context;

import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

import java.io.File;

public class FileChecker {
	
	//return whether scanned file has virus or not
	public static boolean checkFile(Context context, File file){
		
		// The verdict comes solely from IkarusMalwareDetection, and context plays no part.
		return IkarusMalwareDetection.isInfected(file);
	}
}

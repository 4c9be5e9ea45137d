/*
 * Builds a tree of folders under external storage and returns each one, creating it on first
 * request. The tree holds the root, a Calculator folder with two subfolders inside it, and a
 * simulation folder beside Calculator. Every getter calls its parent getter first, so asking for a
 * deep folder also creates the ones above it. uniqueFile finds a file name in a folder that does
 * not exist yet.
 */
package com.dalbeto.esalesmustika.app.engine.util;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
	public static File getRootDir() {
		File dir;
		@SuppressWarnings("deprecation")
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		dir = new File(externalStorageDirectory, "Agenku"); // Root dir
		if (!dir.exists()) {
			// The result of mkdir is not checked, so the returned File may not exist if creation
			// fails.
			dir.mkdir();
		}
		return dir;
	}
	
	public static File uniqueFile(File dir, String name) {
		File file = new File(dir, name);

		int index = 2;
		while (file.exists()) {
			// The counter is inserted before every dot, always starting from the original name, or
			// appended to a name without a dot. For example, "report.pdf" tries "report_2.pdf", then
			// "report_3.pdf", and so on; "report" tries "report_2".
			file = new File(dir, name.contains(".") ? name.replace(".", "_" + index + ".") : name + "_" + index);
			index++;
		}
		
		return file;
	}
	
	public static File getCalculatorDir() {
		File dir;
		File rootDir = getRootDir();
		dir =  new File(rootDir, "Calculator");
		if(!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}
	
	public static File getKpaKprDir() {
		File dir;
		File calculatorDir = getCalculatorDir();
		dir = new File(calculatorDir, "KPA or KPR");
		if(!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}
	
	public static File getPaymentDir() {
		File dir;
		File calculatorDir = getCalculatorDir();
		dir = new File(calculatorDir, "Cara Bayar");
		if(!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}
	
	public static File getSimulationDir() {
		File dir;
		File rootDir = getRootDir();
		dir = new File(rootDir, "Simulasi Cara Bayar");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}

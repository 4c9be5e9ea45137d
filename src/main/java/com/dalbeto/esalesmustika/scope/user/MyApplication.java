/*
 * Keeps a static reference to the running Application, set in onCreate, and provides file helpers
 * that empty the app's data directory of everything except lib.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.app.Application;

import java.io.File;

public class MyApplication extends Application {
	
	private static MyApplication instance;
    
    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
    
    /**
     * Walks depth-first, deleting files only; directories themselves are left in place. Returns
     * true only if every file delete succeeded, and returns true for a null argument.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
    	boolean result = true;
    	
    	if (fileOrDirectory != null) {
    		if (fileOrDirectory.isDirectory()) {
    			String[] children = fileOrDirectory.list();
    			for (int i = 0; i < children.length; i++)
    			{
    				if (deleteRecursive(new File(fileOrDirectory, children[i])) && result) {
    					result = true;
    				} else {
    					result = false;
    				}
    			}
    		} else {
    			result = fileOrDirectory.delete();
    		};
    	};

    	return result;
    };
    
    public void clearAppCache() {
    	File cache = getCacheDir();
        // The parent of the cache directory is the app's data directory. Each entry other than lib
        // is passed to deleteRecursive, which removes the files under it but leaves its folders.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursive(new File(appDir, s));
                }
            }
        }
    }
	
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

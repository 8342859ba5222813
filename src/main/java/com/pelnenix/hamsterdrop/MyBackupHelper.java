/*
 * Registers the game's save files for Android backup under the key "saves". In onCreate, the list
 * is built once from every entry in the saves folder under the files directory, and a
 * FileBackupHelper is created from it. Files that appear later are included only when the agent is
 * created again.
 */
package com.pelnenix.hamsterdrop;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyBackupHelper extends BackupAgentHelper
{
	// A key to uniquely identify the set of backup data
    static final String FILES_BACKUP_KEY = "saves";
    
    // Folder under the files directory that holds the save files
    static final String SAVES_FOLDER = "saves";
        
    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
    	List<String> fileList = new ArrayList<String>();
    	// Paths are built from HamsterDrop.getContext, not from this agent.
    	Context c = HamsterDrop.getContext();
		
		Log.d("hdrop", "Building File List");
		File root = new File(c.getFilesDir().getAbsolutePath() + "/" + SAVES_FOLDER);
		// This listing only logs the top-level entries and does not change what is backed up.
		File[] temp = c.getFilesDir().listFiles();
	    for (File file : temp)
	    {
	        if (file.isDirectory())
	            Log.d("hdrop", "directory:" + file.getName());
	        else
	        	Log.d("hdrop", "file:" + file.getName());
	    }
	    temp = root.listFiles();
	    Log.d("hdrop", "Root:" + root.getAbsolutePath());
	    fileList.clear();
	    // listFiles returns null when the saves folder is missing, which leaves the list empty.
	    if (temp != null)
	    {
		    for (File file : temp)
		    {
	            // Names are relative to the files directory, so a file a.sav becomes saves/a.sav.
	            fileList.add(SAVES_FOLDER + "/" + file.getName());
	            Log.d("hdrop", SAVES_FOLDER + "/" + file.getName());
		    }
	    }
    	
    	FileBackupHelper helper = new FileBackupHelper(this, fileList.toArray(new String[fileList.size()]));
        addHelper(FILES_BACKUP_KEY, helper);
    }


}

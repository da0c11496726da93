/*
 * Static helpers that create directory chains and empty files, check free space and write
 * permission, look up expected voice file sizes, and move files out of an old voice directory.
 * Directory creation first tries a single mkdir. When that fails, it recursively creates the
 * parent and retries, stopping at the app files directory in the Context form or at the external
 * storage root in the Context-free form. renameDirs combines both forms with deleteDirToParent to
 * move the files and then remove the emptied old chain.
 */
package com.ralnelia.translator.l10.main.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.ralnelia.translator.l10.main.SettingConfigue;

import java.io.File;

public class FileSystem {
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_FS_CAN_NOT_CREATE_DIR = 1;
	public static final int ERROR_FS_NOT_ENOUGH_STORAGE = 2;
	public static final int ERROR_FS_PERMISSION_ERROR = 3;

	public static String getAppDir(Context c){
		return c.getFilesDir().getAbsolutePath();
	}
	
    /**
     * With bCreate false this is a plain existence check. Example: for /x/a/b where only /x
     * exists, mkdir of b fails, the parent /x/a is created by recursion, then b is retried and
     * succeeds. A path with no separator past index 0 ends the recursion with false.
     */
    public static boolean isDirExists(Context context, String szDir, boolean bCreate) {
		File dir = new File(szDir);
		Log.d("FileSystem","+++62 dir="+dir+" szDir="+szDir);
		if(dir.exists() == true){
            return true;
        }
        else{
            if(bCreate == false){
                return false;
            }
            try {
                if(dir.mkdir() == true){
                    return true;
                }
            }
            catch(Exception e){
                return false;
            }
		}
        //
        // parent process
        //
		int nLast = szDir.lastIndexOf(File.separator);
        if(nLast <= 0){
            return false;
        }
        String szParent = szDir.substring(0, nLast);
        if(context != null){
	        // If a direct child of the app files directory could not be made, climbing higher
	        // cannot help, so it gives up here; a null context skips this stop.
	        if(szParent.equals(getAppDir(context))){
	            return false;
	        }
        }
        if(isDirExists(context, szParent, true)){
            if(dir.mkdir()){
                return true;
            }
        }
        return false;
	}
    
    static public boolean isDirExists(Context context, String szDir) {
    	return isDirExists(context, szDir, false);
    }
	
	public static boolean readyToWrite(Context context, String szFileName){
		File file = new File(szFileName);
		// Only the parent directory chain is created here; the file itself is not.
		if(isDirExists(context, file.getParentFile().getAbsolutePath(), true) == false){
			return false;
		}
		return true;
	}
	
	/**
	 * Treats szFileName as a directory: it is created if needed, then checked in order for free
	 * bytes and for write permission, so the first failing check decides the returned code.
	 */
	public static int isWritable(Context context, String szFileName, int needsSize){
		if(isDirExists(context,szFileName, true) == false){
			return ERROR_FS_CAN_NOT_CREATE_DIR;
		}
		if(availableStorage(szFileName) < needsSize){
			return ERROR_FS_NOT_ENOUGH_STORAGE;
		}
		File dir = new File(szFileName);
		if(dir.canWrite() == false){
			return ERROR_FS_PERMISSION_ERROR;
		}
		return ERROR_SUCCESS;
	}

	public static boolean isFileExists(Context context, String szFilePath){
		return isFileExists(context, szFilePath, false);
	}
	
    public static boolean isFileExists(Context context, String szFilePath, boolean bCreate) {
		File file = new File(szFilePath);
		Log.d("FileSystem","+++195 szFilePath="+szFilePath);
        boolean bret = file.exists();
		Log.d("FileSystem","+++195 bret="+bret+" bCreate="+bCreate);
        // A missing file is created only when bCreate is set, after its parent chain is made; an
        // exception from createNewFile yields false.
        if(bret == false){
            if(bCreate == true){
                File parent = file.getParentFile();
                if(isDirExists(context, parent.getAbsolutePath(), true)){
                    try {
                    	Log.d("FileSystem","+++207 try");
						bret = file.createNewFile();
					} catch (Exception e) {
                    	Log.d("FileSystem","+++207 catch");
						bret = false;
					}
                }
                else{
                	Log.d("FileSystem","+++207 parent.getAbsolutePath()="+parent.getAbsolutePath());
                    return false;
                }
            }
        }
        return bret;
	}
	
	protected static long availableStorage(String str) { 
		StatFs stat = new StatFs(str); 
		// Both factors are widened to long before multiplying; for example, 1,000,000 blocks of
		// 4096 bytes give 4,096,000,000, which is past the int range.
		return (long)stat.getFreeBlocks() * (long)stat.getBlockSize();
	}

	/**
	 * Linear search over two parallel arrays: the name at index i pairs with the size at the same
	 * index. Null names are skipped, and 0 means the name is not listed.
	 */
	static public int getFileSize(String fname){
		for( int i= 0; i < SettingConfigue.mLangVoiceFiles.length; ++i){
			if(SettingConfigue.mLangVoiceFiles[i] != null && SettingConfigue.mLangVoiceFiles[i].equals(fname) == true){
				return SettingConfigue.mLangVoiceFilesSize[i];
			}
		}
		return 0;
	}

	public static boolean isDirExists(String szDir) {
		File dir = new File(szDir);
	    if(dir.exists() == true){
	        return true;
	    }
	    else{
	        try {
	            if(dir.mkdir() == true){
	                return true;
	            }
	        }
	        catch(Exception e){
	            return false;
	        }
	    }

	    //
	    // parent process
	    //
		int nLast = szDir.lastIndexOf(File.separator);
	    if(nLast <= 0){
	        return false;
	    }
	    String szParent = szDir.substring(0, nLast);
	    // Same climbing as the Context form, but here the stop is the external storage root and
	    // creation is always attempted.
	    if(szParent.equals(Environment.getExternalStorageDirectory().toString()))
	    	return false;
	
	    if(isDirExists(szParent)){
	        if(dir.mkdir()){
	        	return true;
	        }
	    }
	    return false;
	}
    
    public static void renameDirs(){
		File dirNew = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tsApp/.rightnow/.voice");
		File dirOld = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tsApp/rightnow/voice");
		// A null context and no create flag make this a plain existence check.
		if(isDirExists(null, dirOld.getAbsolutePath()) == true){
			if(dirOld.isDirectory() == true){
				isDirExists(dirNew.getAbsolutePath());
				File[] files = dirOld.listFiles();
				for(int i = 0; files != null && i < files.length; i++){
					// Each entry is moved by rename into the new hidden directory, which is
					// created just before the loop.
					files[i].renameTo(new File(dirNew.getAbsoluteFile()+File.separator+files[i].getName()));
				}
			}
			// The old directory is removed through deleteDirToParent, which succeeds only once it
			// is empty and then also removes its empty ancestors.
			deleteDirToParent(dirOld.getAbsolutePath());
		}
	}
    
    /**
     * Deletes the directory, then each ancestor in turn, stopping at the first delete that fails
     * or at the external storage root. For <storage>/tsApp/rightnow/voice, voice goes first, then
     * rightnow and tsApp if they are now empty; the return value reflects only the first delete.
     */
    public static boolean deleteDirToParent(String szDir){
        File dir = new File(szDir);
	    if(szDir.equals(Environment.getExternalStorageDirectory().toString())) return false;
	    if(dir.delete() == false){
	        return false;
	    }
	
	    //
	    // parent process
	    //
		int nLast = szDir.lastIndexOf(File.separator);
	    if(nLast > 0){
	        deleteDirToParent(szDir.substring(0, nLast));
	    }
	    return true;
    }
}

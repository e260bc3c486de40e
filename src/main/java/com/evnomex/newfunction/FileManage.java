/*
 * Saves and loads one Java-serialized object per file path. Both methods catch every exception and
 * print it, so failure shows only as false from writeFile or null from readFile.
 */
package com.evnomex.newfunction;

import android.util.Log;

import gameengine.utils.GmTools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class  FileManage
{
    
	/**
	 * 向文件写对象.有则覆盖，无则创建
	 */
	public static boolean writeFile(String name, Object data)
	{        
		boolean bRet = false;
		FileOutputStream fs = null;  
		ObjectOutputStream os = null;  
		// FileOutputStream truncates an existing file, so an earlier object is replaced rather
		// than appended to.
		GmTools.createFile(name);
    try {  
            fs = new FileOutputStream(name);
            os = new ObjectOutputStream(fs);  
            os.writeObject(data);  
            // Becomes true only when writeObject returns without throwing; a failed open or write
            // leaves it false.
            bRet = true;           
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally	{  
            try  
            {  
            	if (fs != null)
            		fs.close();  
                if (os != null)
                	os.close();  
  
            } catch (IOException ioex){  
            	ioex.printStackTrace();  
            }  
                      
        }
       
		return bRet;
	}
	
	/**
	 * 读文件返回对象
	 */
    public static Object readFile(String name,Object obj)	
	{
    	Object object = null;
		// A missing file is logged and yields null without opening any stream.
		if (!GmTools.fileExist(name))
		{
			Log.e("zeno","readFile no such file");
			return object;
		}
		
		FileInputStream fs = null;  
        ObjectInputStream os = null;               
        
        try {  
            fs = new FileInputStream(name);  
            os = new ObjectInputStream(fs);             
        	// Also yields null when the file cannot be opened or its content fails to deserialize,
        	// for example an unknown class.
        	object = os.readObject();
        	
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally{  
            try {  
                if (fs != null)
                	fs.close();  
                if (os != null)
                	os.close();  
  
            } catch (IOException e){  
                e.printStackTrace();  
            }  
                      
        } 
		
		return object;
	}
}

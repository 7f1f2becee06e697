/*
 * Reads memory figures for the device and for this app's process. Total and available memory come
 * from the first and second lines of /proc/meminfo, using the number between the colon and the
 * first "k", converted from kB to bytes. getAppProcessInfo finds the running process named after
 * the package and returns its pid, uid and PSS, dirty and clean totals in bytes as JSON. TaskBean
 * is a plain data holder.
 */
package com.dorrinex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.cocos2dx.utils.PSNative;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessUtils {
    /**
     * Inner, non-static class, so creating one needs an enclosing ProcessUtils instance.
     */
    public final class TaskBean{
        public Drawable icon;
        public String name;
        public String packageName;
        public long memorySize;
        public boolean isUserProcess;
    }

    public static long getTotalMemSize(){
        long total_memory=0;

        File file = new File("/proc/meminfo");  
        FileInputStream fInStr;
        try {
            fInStr = new FileInputStream(file);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fInStr));
        
            // The first line has the form "MemTotal: 3901234 kB", so the trimmed substring is
            // "3901234", which becomes 3901234 * 1024 bytes.
            String meminfo=buffer.readLine();
            int start=meminfo.indexOf(":");
            int end=meminfo.indexOf("k");
            meminfo=meminfo.substring(start+1, end).trim();
            total_memory=Long.parseLong(meminfo);
            total_memory=total_memory *1024;
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return total_memory;
    }    

    public static long getAviableMemSize(){
        long available_memory=0;
        File file = new File("/proc/meminfo");  
        FileInputStream fInStr;

        try {
            fInStr = new FileInputStream(file);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fInStr));
            String line=null;
            String meminfo=null;
            int i=0;
            while((line=buffer.readLine())!=null){
                i++;
                    
                // Only the second line of /proc/meminfo is parsed, whichever field that is.
                if (i==2) {
                    meminfo=line;
                    break;
                }
                
            }
                
            // A file with fewer than two lines leaves the result at 0.
            if (meminfo!=null) {
                int start=meminfo.indexOf(":");
                int end=meminfo.indexOf("k");
                meminfo=meminfo.substring(start+1, end).trim();
                available_memory=Long.parseLong(meminfo);
                available_memory=available_memory*1024;
                buffer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return available_memory;
        
    }    

    public static JSONObject getAppProcessInfo() throws JSONException{
        JSONObject obj = null;
        ActivityManager am = (ActivityManager) ToolUtils.getInstance().getMainActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists=am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo lproc : lists) {
            

            // Matches the package name ignoring case, so processes named with a suffix such as
            // "package:service" are skipped.
            if (PSNative.getPackageName().equalsIgnoreCase(lproc.processName)) {
                obj = new JSONObject();
                obj.put("processName", lproc.processName);
                obj.put("pid", lproc.pid);
                obj.put("uid", lproc.uid);
            
                android.os.Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{lproc.pid});
                android.os.Debug.MemoryInfo memoryInfo = memoryInfos[0];            
                // Debug.MemoryInfo totals are in kB, so each one is multiplied by 1024 to give
                // bytes.
                obj.put("totalPss", memoryInfo.getTotalPss() * 1024);
                obj.put("totalSwappablePss", memoryInfo.getTotalSwappablePss() * 1024);
                obj.put("totalPrivateDirty", memoryInfo.getTotalPrivateDirty() * 1024);
                obj.put("totalSharedDirty", memoryInfo.getTotalSharedDirty() * 1024);
                obj.put("totalPrivateClean", memoryInfo.getTotalPrivateClean() * 1024);
                obj.put("totalSharedClean", memoryInfo.getTotalSharedClean() * 1024);
                
                break;
                
            }
            
        }
        // Returns null when no running process matches the package name.
        return obj;
    }

}

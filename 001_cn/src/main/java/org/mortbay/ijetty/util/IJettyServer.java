/*
 * Prepares and controls an embedded Jetty run by IJettyService on Android. The static block fixes
 * the jetty directory on external storage and routes Jetty logging before any instance is made.
 * setupJetty builds the directory tree and copies webdefault.xml, realm.properties and keystore
 * from raw resources, rewriting them when isUpdateNeeded reports a changed app version or an
 * .update marker. It then saves the version code in version.code for the next comparison. Other
 * methods install web apps into webapps, build the console URL from a network address, and start
 * or stop the service by intent.
 */
package org.mortbay.ijetty.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.eclipse.jetty.util.IO;
import org.mortbay.ijetty.IJetty;
import org.mortbay.ijetty.IJettyService;
import org.mortbay.ijetty.Installer;
import org.mortbay.ijetty.R;
import org.mortbay.ijetty.log.AndroidLog;

public class IJettyServer {
	public static final String TAG=IJettyServer.class.getName();
    
    /**
     * Name of webapp to provide web-based jetty node management.
     */
	public static final String MM_WEB_APP_CONTEXT_PATH = "mm";
    
    /**
     * Name of directory that holds jetty configuration files.
     */
    public static final String __ETC_DIR = "etc";
    
    /**
     * Name of directory that holds context xml files.
     */
    public static final String __CONTEXTS_DIR = "contexts";
    
    /**
     * Name of directory that all web apps are installed into.
     */
    public static final String __WEBAPP_DIR = "webapps";
    
    /**
     * Name of directory that jetty unpacks war files into.
     */
    public static final String __WORK_DIR = "work";
    
    /**
     * Name of directory that holds tmp files.
     */
    public static final String __TMP_DIR = "tmp";
    
    /**
     * Keys for the extras that start puts on the service intent: port, SSL flag, NIO flag and
     * console password.
     */
    public static final String __PORT = "org.mortbay.ijetty.port";
    
    public static final String __SSL = "org.mortbay.ijetty.ssl";
    
    public static final boolean __SSL_DEFAULT = false;
    
    public static final String __NIO = "org.mortbay.ijetty.nio";
    
    public static final boolean __NIO_DEFAULT = true;
    
    public static final String __CONSOLE_PWD = "org.mortbay.ijetty.console";
    
    public static final String __CONSOLE_PWD_DEFAULT = "admin";
    
    public static final String __START_ACTION = "org.mortbay.ijetty.start";
    
    public static final String __START_SUCCESS = "org.mortbay.ijetty.start_success";
    
    public static final String __STOP_ACTION = "org.mortbay.ijetty.stop";
    
    public final static String __STOP_SUCCESS = "org.mortbay.ijetty.stop_success";
    
    public static final int __SETUP_NOTDONE = 0;
    
    public static final int __SETUP_RUNNING = 1;
    
    public static final int __SETUP_DONE = 2;
    
    public static final int __SETUP_PROGRESS_DIALOG = 0;
    
    /**
     * Root of all Jetty files, set once at class load to <external storage>/jetty; being final, it
     * keeps that path for the life of the process.
     */
    public static final File __JETTY_DIR;
    
    
    static
    {
        
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        Log.d("IJettyServer", "sdcard path=" + sdcard);
        __JETTY_DIR = new File(sdcard, "jetty");
        
        // Turns off validation in Jetty's XmlParser; setLog then installs an AndroidLog instance
        // directly, so Jetty's log output goes to the Android log.
        System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating", "false");
        System.setProperty("org.eclipse.jetty.util.log.class","org.mortbay.ijetty.AndroidLog");
    
        org.eclipse.jetty.util.log.Log.setLog(new AndroidLog());
    
        
    }
    
    /**
     * Used for resources, package info and starting or stopping the service; every instance method
     * except the version-file helpers reads it, so it must not be null.
     */
    private Context context;
    
    
    
    public IJettyServer(Context _context)
    {
    	context=_context;
        
    }   
    
    
    /**
     * Generate an Hyperlink String for the monitor
     * @param PI the Internet Protocol Address
     * @return Hyperlink String
     */
    public String buildServerIpAddress(String PI)
    {
    	return   "http://"+PI
    	       + ":"+this.context.getResources().getString(R.string.pref_port_value)
    	       + "/"+MM_WEB_APP_CONTEXT_PATH;
    }
    
    public void deleteMmWebapp()
    {
    	try{
    	    // The path is built from IJetty.__JETTY_DIR; any exception while deleting is printed
    	    // and swallowed, so the caller gets no signal of failure.
    	    File console=new File(IJetty.__JETTY_DIR+"/webapps/"+MM_WEB_APP_CONTEXT_PATH);
    	    if(console.exists()){
    	    	Installer.delete(console);
    	    }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * 取出手机的IP地址，用字符串表示
     * @return 手机的IP地址 
     */
    public String getServerIpAddress()
    {
    
		try {
			// Walks interfaces and their addresses in the order the platform lists them and
			// returns a URL for the first non-loopback address of any kind, IPv4 or IPv6; whether
			// the interface is up is not checked.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while(en.hasMoreElements())
			{
				NetworkInterface ni = en.nextElement();
                Enumeration<InetAddress> ine=ni.getInetAddresses();
                while(ine.hasMoreElements()){ 
                	InetAddress ia=ine.nextElement();
                	if(!ia.isLoopbackAddress()){
                		String port = this.context.getResources().getString(
                				R.string.pref_port_value);
                		return "http://"+ia.getHostAddress().toString()+":"+port+"/"+MM_WEB_APP_CONTEXT_PATH;
                	}
                } 
			} 
		} 
		catch (SocketException e) 
		{ 
			Log.e(TAG, e.toString());
		}
		// Reached when no non-loopback address exists or listing the interfaces threw a
		// SocketException.
		return null;
    }
    
    /**
     * Returns the int last saved by setStoredJettyVersion, or -1 when the jetty directory or
     * version.code is missing or reading fails; the file is a Java serialization stream, so it
     * must be read with ObjectInputStream.
     */
    protected int getStoredJettyVersion()
    {
        int version = -1;
        if (__JETTY_DIR.exists())
        {
            //info file containing the last updated version code
            File versionFile = new File (__JETTY_DIR, "version.code");
            if (versionFile.exists())
            {
                ObjectInputStream ois = null;
                try
                {
                    ois = new ObjectInputStream (new FileInputStream(versionFile));
                    version = ois.readInt();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Problem reading version.code", e);
                }
                finally
                {
                    try{if(ois!=null)ois.close();}catch(Exception ee){Log.d(TAG,"Error closing version.code input stream",ee);}
                }
            }
        }
        return version;
    }
    
    /**
     * Installs a war or jar file as a web app under webapps with the given context name; example:
     * app.war gives resource name app, while other names are kept whole. Errors are logged and
     * swallowed.
     */
    public void install  (File resource,String contextName)
    	{
    		try
    		{
    	        //安装
    			File webapps=new File(IJetty.__JETTY_DIR+"/webapps");

    			String resourceName=resource.getName();
    			// 4 is the length of ".war" or ".jar", so only that suffix is removed.
    			if (resourceName.endsWith (".war") || resourceName.endsWith (".jar"))
    				resourceName=resourceName.substring(0, resourceName.length()-4);
    			Installer.install(resource,contextName, webapps,resourceName,true);
    			
    		}
    		catch (Exception e)
    		{
    			Log.e("Jetty",  "Bad resource",e);
    		}
    }

    /**
     * A stream carries no file name, so the context name doubles as the resource name.
     */
    public void install  (InputStream resource,String contextName)
	{
		try
		{
	        //安装
			File webapps=new File(IJetty.__JETTY_DIR+"/webapps");

			String resourceName=contextName;
			Installer.install(resource,contextName, webapps,resourceName,true);
			
		}
		catch (Exception e)
		{
			Log.e("Jetty",  "Bad resource",e);
		}
}
	
    /**
     * Starts at true and turns false only when a stored version above 0 equals the installed
     * versionCode and no .update marker exists. Example: stored 5, installed 5, no marker gives
     * false; stored 5, installed 6 gives true; nothing stored (-1) gives true. If the package
     * lookup throws, the result stays true.
     */
    public boolean isUpdateNeeded ()
    {
        boolean result = true;
        
        int storedVersion = getStoredJettyVersion();
        Log.w(TAG, "isUpdateNeeded storedVersion="+storedVersion);
        
        if (storedVersion>0)
        {
            try 
            {
                PackageInfo pinfo = this.context.getPackageManager().getPackageInfo (this.context.getPackageName(), 0);
                if (pinfo != null && (pinfo.versionCode == storedVersion))
                {
                    //版本号不变时，只有存在.update标记才需要更新
                	File updateIndicator = new File(__JETTY_DIR, ".update");
                    if (updateIndicator.exists())
                        Log.i(TAG, "Always Update tag found " + updateIndicator);
                    else
                        result = false;
                }
            }
            catch (Exception e)
            {
                
            }  
        }
       
        return result;
    }
    
    
    /**
     * Writes nothing when the jetty directory is absent, which is why setupJetty creates it first;
     * otherwise version.code is overwritten, and write errors are only logged.
     */
    protected void setStoredJettyVersion(int version)
    {
        if (__JETTY_DIR.exists())
        {
            //info file containing the last updated version code
            File versionFile = new File (__JETTY_DIR, "version.code");
            ObjectOutputStream oos = null;
            try
            {
                oos = new ObjectOutputStream (new FileOutputStream(versionFile));
                oos.writeInt(version);
                oos.flush();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Problem writing jetty version", e);
            }
            finally
            {
                try{if(oos!=null)oos.close();}catch(Exception ee){Log.d(TAG,"Error closing version.code output stream",ee);}
            }
        }
    }
    
    
    /**
     * Set up the jetty directory structure and create config files
     * that don't already exist.
     *
     */
    public void setupJetty()
    {

        // Evaluated before anything is written, because this method later saves the current
        // version and removes the .update marker; checking afterwards would report no update.
        boolean alwaysUpdate = isUpdateNeeded();

            //make jetty dir if it doesn't exist
            if (!__JETTY_DIR.exists())
            {
            	boolean b=__JETTY_DIR.mkdirs();
                Log.i(TAG, "Made " + __JETTY_DIR + ": " + b);
            }
            
            //remove any old work directory
            File work = new File (__JETTY_DIR, __WORK_DIR);
            // The work directory is removed on every setup, whether or not an update is needed.
            if (work.exists())
            {
            	Installer.delete (work);
                Log.i(TAG, "removed work dir");
            }
            
            //ensure tmp dir exists
            File tmp = new File (__JETTY_DIR, __TMP_DIR);
            if (!tmp.exists())
            {
            	boolean b=tmp.mkdirs();
                Log.i(TAG, "Made " + tmp + ": " + b);
            }
            else
                Log.i(TAG, tmp + " exists");
            
            //ensure webapps dir exists
            File webapps = new File (__JETTY_DIR, __WEBAPP_DIR);
            if (!webapps.exists())
            {
            	boolean b=webapps.mkdirs();
                Log.i(TAG, "Made " + webapps  + ": " + b);
            }
            else
                Log.i(TAG, webapps + " exists");
            
            //ensure etc dir exists
            File etc = new File (__JETTY_DIR, __ETC_DIR);
            if (!etc.exists())
            {
            	boolean b=etc.mkdirs();
                Log.i(TAG,"Made " + etc + ": " + b);
            }
            else
                Log.i(TAG, etc + " exists");
            
            //ensure etc/webdefault.xml exists
            File webdefaultFile = new File (etc, "webdefault.xml");
            // Copied from the raw resource when missing or when an update is needed, overwriting
            // any local edits; realm.properties and keystore below follow the same rule.
            if ((!webdefaultFile.exists())||(alwaysUpdate))
            {
                FileOutputStream fos = null; 
                InputStream is = null;
                try
                {
                    is =  this.context.getResources().openRawResource(R.raw.webdefault);
                    fos = new FileOutputStream(webdefaultFile);
                    IO.copy(is, fos);
                    Log.i(TAG, "Loaded webdefault.xml");
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error loading webdefault.xml", e);
                }
            }
            
            //ensure etc/realm.properties exists
            File realmFile = new File (etc, "realm.properties");
            if (!realmFile.exists()||(alwaysUpdate))
            {
                FileOutputStream fos = null; 
                InputStream is = null;
                try
                {
                    is =  this.context.getResources().openRawResource(R.raw.realm_properties);
                    fos = new FileOutputStream(realmFile);
                    IO.copy(is, fos);
                    Log.i(TAG, "Loaded realm.properties");
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error loading realm.properties", e);
                }
            }
            
            //ensure etc/keystore exists
            File keystoreFile = new File (etc, "keystore");
            if (!keystoreFile.exists() || (alwaysUpdate))
            {
                FileOutputStream fos = null;
                InputStream is = null;
                try
                {
                   is = this.context.getResources().openRawResource(R.raw.keystore);
                   fos = new FileOutputStream(keystoreFile);
                   IO.copy(is, fos);
                   Log.i(TAG, "Loaded keystore");
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error loading keystore", e);
                }
            }
            
            //ensure contexts dir exists
            File contexts = new File (__JETTY_DIR, __CONTEXTS_DIR);
            if (!contexts.exists())
            {
            	boolean b=contexts.mkdirs();
                Log.i(TAG, "Made " + contexts + ": " + b);
            }
            else
                Log.i(TAG, contexts + " exists");

            
            try 
            {
                // Runs only after the config files are refreshed; if the lookup fails,
                // version.code keeps its old value and the next run compares against that.
                PackageInfo pinfo = this.context.getPackageManager().getPackageInfo (this.context.getPackageName(), 0);
                if (pinfo != null)
                {
                    setStoredJettyVersion(pinfo.versionCode);
                    Log.w(TAG, "保存当前的versionCode:"+pinfo.versionCode);
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, "Unable to get PackageInfo for i-jetty");
            }
            
            //if .update tag is present, remove it
            File updateIndicator = new File(__JETTY_DIR, ".update");
            // Deleting the marker makes a forced refresh happen once; the next run with the same
            // version skips the copies.
            if (updateIndicator.exists())
                updateIndicator.delete();
    }
    
    
    /**
     * Start the IJetty service.
     */
    public void start()
    {
    	//通知服务启动
        Intent startIntent = new Intent(this.context,IJettyService.class);
        // The port is passed as a string read from resources; NIO on, SSL off and the console
        // password are fixed values.
        startIntent.putExtra(__PORT, this.context.getResources().getString(R.string.pref_port_value));
        startIntent.putExtra(__NIO, true);
        startIntent.putExtra(__SSL, false);
        startIntent.putExtra(__CONSOLE_PWD, "admin");
        this.context.startService(startIntent);
    }
    
    
    /**
     * Stop the jetty service
     */
    public void stop()
    {
    	// An intent naming the same service class is enough to stop it; no extras are needed.
    	Intent stopIntent = new Intent(context, IJettyService.class);
    	context.stopService(stopIntent);        
    }
}

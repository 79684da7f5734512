/*
 * Links a set of runners, under an integer id, to a remote client found through the RMI registry,
 * and sends their text output to it. The constructor works out the client's host and looks the
 * client up. fire wraps each text in an event whose parameter vector holds the id and the text,
 * the shape RMIReceiver expects. complete flushes the device output and, for input-stream links,
 * sends the end-of-data marker, so setDeviceOut must have been called first.
 */
package org.velreto;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import org.velreto.cmdIO.TextDeviceOut;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.Runner;

import elvitro.common.CacheContained;
import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * RMIRunnerLink relays runner output to a client looked up
 * with java.rmi.Naming.
 */
class RMIRunnerLink implements CacheContained {
    Runner[] runners = null;
    TextDeviceOut devout = null;
    InputStream in = null;
    RMIClientInterface client;
    boolean isInputStream = false;
    boolean done = false;
    boolean expired = false;
    boolean outputStream = false;
    int id;
    long timedone = 0L;
    long starttime = 0L;
    
	private static final LoggerInterface logger =
		Logger.getInstance("org.macnative.iac.server");


    public RMIRunnerLink(Runner[] runners, String clientname, int id)    {
		
    	Configuration.getSysOut().println("RMIRunnerLink client name " + clientname);
    	this.runners = runners;
    	this.id = id;
      
    	boolean connect = true;
    	String[] registered = getRegList();

     	if (registered != null && registered.length > 0) {
    		for (int i = 0; i < registered.length; i++) {
    			if (registered[i].equals(clientname)) {
    				connect = false;
    				break;
    			}
    		}
    	}

     		String host = "localhost";
     		
     		// A client registered here is looked up here, another on the host its name carries.
     		if (connect && clientname.indexOf("_")  > -1) {
     			// For "client_myhost_7" the trailer is "myhost_7" and the host is "myhost"; the
     			// name needs a second underscore after the host, or substring throws outside the
     			// try.
     			String trailer = clientname.substring(clientname.indexOf("_")+1);
     			host = trailer.substring(0,trailer.indexOf("_"));
     		}

     		String rmicport = System.getProperty("rmicport", "1099");
     		System.out.println("RMIRunnerLink: naming lookup for client host " + host + " port " + rmicport + " name " + clientname);  			 			
			try {
				// A failed lookup is only logged and leaves client null.
				client = (RMIClientInterface)Naming.lookup( new StringBuilder("rmi://").append(host).append(":").append(rmicport).append("/").append(clientname).toString());
			} catch (RemoteException  rex) {
				System.out.println("RMIRunnerLink: RemoteException");
				rex.printStackTrace();
				logger.error("RMIRunnerLink remote exception",rex);
			} catch (MalformedURLException mue) {
				System.out.println("RMIRunnerLink: MalformedURLException");
				mue.printStackTrace();
				logger.error("RMIRunnerLink: bad URL",mue);
			} catch (Throwable tossed) {
				logger.error("RunnerLink RMI init falied...",tossed);
			}
    }
      

    public void fire(String theText) {
      	String app = System.getProperty("app");
    	Configuration.getSysOut().println( app + " RMIRunnerLink: fire - " + theText);
    	Vector textparm = new Vector();
    	// Element 0 must be an Integer and element 1 the text: the receiver uses the id to find
    	// the matching RMIProcess.
    	textparm.addElement(new Integer(id));
    	textparm.addElement(theText);
 	
      	RMIEvent textout = new RMIEvent(textparm,null);
    	Configuration.getSysOut().println( "RMIRunnerLink: replying to client " + client + " with " + textout);
    	try {
    		client.fire(textout);
     	} catch (RemoteException rex) {
     		rex.printStackTrace();
     	}
   
   }
   
   private String[] getRegList() {
	   String rmisport = System.getProperty("rmisport","1099");
	   // Uses the rmisport property, default 1099, and returns null when listing fails, which the
	   // constructor treats as no names bound.
	   String url = "rmi://localhost:" + rmisport + "/";
	   try {
		   return Naming.list(url);
	   } catch (RemoteException rex) {
		   rex.printStackTrace();
	   } catch (MalformedURLException mue) {
		   mue.printStackTrace();
	   }
	   return null;
   }
	
	public boolean canRemove() {
		// Marks the link expired and always allows removal.
		this.expired = true;
		return true;
	}
	
	public void cleanup () throws Exception {
		complete();
	}
	
	public boolean isActive() {
		 // Counts whole elapsed seconds: 4,999 ms gives 4 and is active, 5,000 ms gives 5 and is
		 // not.
		 if (((System.currentTimeMillis() - this.starttime )/1000L) < 5L) 
			 return true;
		 return false; 
	 }

	public void sendOutput() {
		String output = devout.getText();
		// Empty output sends no event.
		if (output.length() == 0) return;

		fire(output);
	}
  
   public TextDeviceOut getDeviceOut() {
      return devout;
   }
 	
	public void setIsInputStream(){
	  this.isInputStream = true;
	}

	public Integer getPid() {
		return new Integer(id);
	}

   public void complete() {
      timedone = System.currentTimeMillis();
      sendOutput();
	// Pending output is flushed before the marker because the receiver completes and drops the
	// process on the marker, so any text sent after it would be discarded.
	if (isInputStream) {
		   fire ("999_P_EOD_999");
		}
   }
 
   public boolean isComplete() {
      return done;
   }
 
	public boolean isExpired() {
		return false;
	}

  public Runner[] getRunners() {
    return runners;
  }
 
  public void setDeviceOut(TextDeviceOut devout) {
      this.devout = devout;

   }

   public void setInputStream(InputStream is) {
      this.in = is;
   }
}

/*
 * Forwards command requests to a remote command server over RMI and hands each caller a process
 * handle for the pid the server returns. The constructor starts the sender thread, creates or
 * reuses a local registry, looks the server up, takes a client name one higher than any listed in
 * the registry, and builds a console. sendRMIEvent pushes a request onto the shared FIFO and wakes
 * the sender, which pops requests one at a time, calls the server and marks each complete.
 * Completion wakes both the waiting caller and the sender. The queue and sender are reached
 * through the static instance, so getInstance must run before any request is sent.
 */
package org.velreto;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Random;
import java.util.Vector;

import org.velreto.common.Configuration;
import org.velreto.widgets.ConsoleInterface;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

public class RMISend extends Thread implements CommandServer
{
    /**
     * Shared by getInstance; sendRMIEvent and RMIRequest.setComplete reach the queue and sender
     * through it, not through this.
     */
    private static RMISend instance=null;
    RMIServerInterface server=null;
    /**
     * The sender is also the monitor for every queue wakeup: sendRMIEvent, setComplete and its own
     * wait all synchronize on it.
     */
    RMISender sender=null; 
    RMIReceiver receiver=null;
    /**
     * Host the server was last looked up on; fire compares getHost() with it and repeats the
     * lookup when they differ.
     */
    static String host="localhost";
    /**
     * Pushed by caller threads and popped only by the sender thread, in arrival order.
     */
    private steevcoco.util.FIFO requests = new steevcoco.util.FIFO();
    private boolean stopped = false;
    private String name;
    ConsoleInterface console=null;
    static final String app=System.getProperty("app","Unknown client app");

    static LoggerInterface logger = Logger.getInstance("root.org.javacWrap");
    public RMISend() 
    {
    	// The sender is created and started before the try, so a request made when the server
    	// lookup failed is still fired, and answered with pid 0.
    	sender= new RMISender();
    	sender.start();
        // Port for the server URL; createRegistry reads rmicport instead, so the two can differ.
        String rmisport = System.getProperty("rmisport","1099");
    	try
    	{
            createRegistry();
            String host = getHost();
            
            // if rmihost not defined lookup on local host only
            if (System.getProperty("rmihost")==null){
                // Storing the resolved local name, not "localhost", means fire sees no host change
                // on its first request and does not look up again.
                this.host=host;
                host="localhost";
            }
            else{
                this.host=host;
            }
            
    	    StringBuffer codebase= new StringBuffer("file://");
    	    codebase.append(host);
            // A class URL with no "!" makes substring throw, which the Throwable catch below logs,
            // leaving server null.
            codebase.append(java.net.URLEncoder.encode((getClass().getClassLoader().getResource("org/velreto/RMISend.class")).toString().substring(9, (getClass().getClassLoader().getResource("org/velreto/RMISend.class")).toString().indexOf("!")),"UTF-8"));
    	    // Set JVM-wide, so it applies to every later RMI export in this process.
    	    System.getProperties().put("java.rmi.server.codebase",codebase.toString());
            String servername = new StringBuffer().append("rmi://").append(host).append(":").append(rmisport).append("/org.velreto.RMIServer").toString();
            Configuration.getSysOut().println("RMISend: connecting to server " + servername);
    		// On any failure below, server stays null, and getInstance builds a new RMISend next
    		// time.
    		server=(RMIServerInterface)Naming.lookup(servername);
    	    // The name is only set when the lookup succeeds; otherwise the console below gets a
    	    // null name. It is taken before the receiver binds the same name, where the server
    	    // sends output.
    	    name=getClientName();
            // Created only after a successful lookup, so a failed connection leaves receiver null.
            receiver=new RMIReceiver();
    	}
        catch(NotBoundException nbe)
        {
            // The registry answered but has nothing bound under the server name.
            System.out.println("RMISend: RMIServer not active");
        }
    	catch(RemoteException rex)
    	{
    		System.out.println("RMISend: RemoteException");
    		rex.printStackTrace();
            logger.error("RMISend: remote exception", rex);
    	}
    	catch(MalformedURLException mue)
    	{
    		System.out.println("RMISend: MalformedURLException");
    		mue.printStackTrace();
            logger.error("RMISend: bad URL", mue);
    	}
    	catch(Throwable tossed)
        {
            logger.error("RMISend: RMI init failed...", tossed);
        }

        console = CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole", name);
    }
    public ConsoleInterface activate(){
        console.activate();
        return console;
    }    
    public void deactivate(){
        console.deactivate();
    }    
    public ConsoleInterface getConsole(){ return console; }

    /**
     * Uses port rmicport, default 1099; an unparsable value is reported and 1099 is kept.
     */
    public void createRegistry(){
        int port = 1099;
        String rmicport = System.getProperty("rmicport");

        try {
            if (rmicport != null) port = (int)Long.parseLong(rmicport);
        } catch (NumberFormatException nfex){
            System.out.println(app + "RMISend: invalid port number " + rmicport);    
        }
            try {
            // Installed only when none is present, so an existing manager is left in place.
            if (System.getSecurityManager()==null) System.setSecurityManager(new RMISecurityManager());
            LocateRegistry.createRegistry(port);
            } catch (Exception e) { 
                // A registry already listening on the port is reused silently; other failures are
                // printed and the constructor goes on to the lookup.
                if (e.toString().indexOf("Port already in use")>-1) return;
                System.out.println("Error creating rmiregistry!"+e);
                e.printStackTrace();
            } 
    }
    public static CommandServer getInstance()
    {
        // one that found no server looks again for the next console
        if (instance==null || instance.server==null) instance=new RMISend();
        // Otherwise the existing connected instance is returned.
        return instance;
    }

    public String getServerName(){ return name; }
     
    /**
     * Returns "org.velreto.RMIClient_<addr>_<n>_", where n is one more than the highest number
     * among all listed client names, whatever their address.
     */
    static String getClientName()
    {
    	String[] registered= getRegList();
    	int maxnum=0;
    	String addr;
    	try
    	{
    		InetAddress inetaddr=InetAddress.getLocalHost();
    		addr=inetaddr.getHostAddress();
    	}
    	catch(UnknownHostException uhe)
    	{
    		// Without a resolvable local address, a random integer (possibly negative) stands in
    		// for addr.
    		Random r= new Random(System.currentTimeMillis());
    		addr=Integer.toString(r.nextInt());
    	}	
    	// A failed listing (null) or empty registry gives number 1.
    	if (registered == null || registered.length==0)
    	{
    		return new StringBuffer("org.velreto.RMIClient_").append(addr).append("_1_").toString();
    		
    	}

    	// Example: entries ending "_1_" and "_3_" give maxnum 3, so the new name ends "_4_".
    	for (int i=0;i<registered.length;i++)
    	{   
    	    // Listed names carry the registry's address and the package: "//host:1099/org.velreto.RMIClient_<addr>_<n>_".
    	    if (registered[i].indexOf("RMIClient_")>-1)
    	    {    	        
    	    	// numend is the trailing underscore; numstart is just past the underscore before
    	    	// it, so clientnum is the text between them.
    	    	int numend=registered[i].lastIndexOf("_");
    	    	int numstart=registered[i].lastIndexOf("_",numend-1)+1;
    	    	String clientnum=registered[i].substring(numstart,numend);
    	    	int currnum=0;
    	    	try
    	    	{
					// An unparsable number counts as 0 and so never raises maxnum.
					currnum=Integer.parseInt(clientnum);
    	    	}
    	    	catch(NumberFormatException nfe)
    	    	{
    	    		nfe.printStackTrace();
    	    	}
				if (currnum > maxnum) maxnum=currnum;
    	    }
    	}
    	return new StringBuffer().append("org.velreto.RMIClient_").append(addr).append("_").append(Integer.toString(maxnum+1)).append("_").toString();
    }
    
    /**
     * The rmihost property wins; otherwise the local host name, or "localhost" when it cannot be
     * resolved.
     */
    private String getHost() 
    {
        String hostdef="localhost";
        try
        {
        	String inethost=InetAddress.getLocalHost().getHostName();
        	hostdef=inethost;
        }
        catch(UnknownHostException uhe)
        {
            System.out.println("RMISend: UnknowHostException");
            uhe.printStackTrace();
            logger.error("RMISend: unknown host exception");
        }

        return System.getProperty("rmihost",hostdef);
    }
    
    /**
     * Lists names in the registry on localhost at the rmisport port; returns null when the
     * registry cannot be listed.
     */
    static String[] getRegList()
    {
        String rmicport = System.getProperty("rmisport","1099");
        String url= new StringBuilder("rmi://localhost:").append(rmicport).append("/").toString();
    
        try
    	{
    		return Naming.list(url);
    	} 	
    	catch(RemoteException rex)
    	{
    		rex.printStackTrace();
    	}
    	catch(MalformedURLException mue)
    	{
    		mue.printStackTrace();
    	}
    	return null;	
    }


    /**
     * All four overloads pass the invocation, a Vector or a String, on as the request's parameter.
     */
    public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out) throws Exception
    {
    	return sendRMIEvent(invoke,waitonit,out,null);
    }
    public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception
    {
    	return sendRMIEvent(invoke,waitonit,out,err);
    }
    public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out) throws Exception
    {
    	return sendRMIEvent(invoke,waitonit,out,null);
    }
    public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception
    {
    	return sendRMIEvent(invoke,waitonit,out,err);
    }

    /**
     * Queues the request, wakes the sender if it is idle, and with waitonit makes the caller wait
     * until setComplete. Without waitonit it returns null.
     */
    public CommandProcess sendRMIEvent(Object parm, boolean waitonit, PrintStream out,PrintStream err)throws Exception
    {
    	// The output stream travels with the request and is attached to the process in setReturn.
    	RMIRequest request=new RMIRequest(parm,out);
    	instance.requests.push(request);
    	synchronized(instance.sender)
    	{
    	    // While the sender is working on a request it is not waiting for this notify; it loops
    	    // back over the queue once that request completes.
    	    if (!instance.sender.isActive()) instance.sender.notify();	
    	}

        if (waitonit)
    	{
            // The caller waits on the request; a completion that comes first is not lost.
            synchronized(request)
            {
                while (!request.isComplete()) request.wait();
            }
            // The sender sets the return before completing, so after the wait it is always a
            // process, pid 0 on failure.
            return (RMIProcess)request.getReturn();
        }    
        return null;
    }


    /**
     * Only this static helper builds a stream; it wraps the process in CommandProcessIS.
     */
    public static InputStream getInputStream(RMIProcess process)
    {
        return new CommandProcessIS(process);
    }

    public static OutputStream getOutputStream(RMIProcess process)
    {
        return null;
    }

    public static InputStream getErrorStream(RMIProcess process)
    {
        return null;
    }

    public static int waitFor(RMIProcess process) throws InterruptedException
    {
        return -1;
    }

    public static int exitValue(CommandProcess process)
    {
        return -1;
    }
    public Object fire(RMIEvent evt)
    {
    	return new Integer(0);
    }
    public static void destroy(RMIProcess process)
    {
    }

    /**
     * Records the creating thread; completion wakes the caller waiting on the request.
     */
    public class RMIRequest
    {
    	Object parm;
        RMIProcess retval;
    	PrintStream out;
    	boolean complete=false;
    	Thread t=null;
    	public RMIRequest(Object parm, PrintStream out)
    	{
    		this.parm=parm;
    		this.out=out;
    		t=Thread.currentThread();
    	}
    	public Object getParm(){ return parm; }
    	public Object getReturn(){ return retval; }
        public void setReturn(RMIProcess retval)
    	{
    		this.retval=retval;
            // The process gets the caller's stream only when one was given; fire always passes a
            // new RMIProcess here.
            if (out!=null) retval.setOut(out);
    	}
    	public void setComplete(boolean complete)
    	{
    		this.complete=complete;
    		if (complete)
    		{
    			// The caller is woken first, then the sender is notified so it can move on to
    			// the next queued request.
    			synchronized(this){ notifyAll(); }
    			synchronized(instance.sender){ instance.sender.notify(); } 
    		}
    	}	
    	public boolean isComplete(){ return complete; }
    	
    }	
    
    
    public class RMISender extends Thread
    {
        /**
         * True while one request is in flight; sendRMIEvent reads it under the sender's lock to
         * decide whether to notify.
         */
        public boolean active = false;

    	public RMISender()
    	{
    		setName("[RMISender]");
    	}
    	/**
    	 * Handles one request at a time. After each fire it waits for setComplete's notify unless
    	 * the request is complete already, and when the queue is empty it waits for sendRMIEvent's
    	 * notify.
    	 */
    	public void run()
    	{
    		// The lock is held for the whole loop; only wait releases it, which is the only time
    		// sendRMIEvent and setComplete can take it.
    		synchronized(this){
    			while (!stopped){
    				while (requests.getSize() > 0)
    				{
                        active=true;
    					RMIRequest wrapparm = (RMIRequest)requests.pop();
    		    		fire(wrapparm);
    					try{
    						// fire completes the request itself, having notified already
    						if (!wrapparm.isComplete()) wait();
    					}
    					catch (InterruptedException iex){
    						iex.printStackTrace();
    					}
                        active=false;
    		    	}
    	            // Sleeps once the queue is empty until sendRMIEvent's notify.
    	            try{  wait();  }
    	            catch (InterruptedException iex){  iex.printStackTrace();  }
    			}
    		}
    	}
    	
    	public synchronized boolean isActive() { return active;  }


    	/**
    	 * Runs on the sender thread, which already holds this lock from run.
    	 */
    	public synchronized void fire(RMIRequest wrapparm)
    	{
            Object parm = wrapparm.getParm();
            try{
                // getHost re-reads rmihost on each request, so changing the property redirects
                // later requests.
                String host=getHost();
                if (!host.equals(RMISend.host)){
                    RMISend.host=getHost();
                    // This URL has no port, so Naming uses the default registry port 1099.
                    String servername = new StringBuffer().append("rmi://").append(host).append("/org.velreto.RMIServer").toString();
                    Configuration.getSysOut().println("RMISend: connecting to new host server " + servername);
                    server=(RMIServerInterface)Naming.lookup(servername);
                }
                // The event carries the client name so the server can address output back to this
                // client; the server returns the pid as an Integer.
                Integer retpid=(Integer)server.fire(new RMIEvent(parm,RMISend.this.name));
                wrapparm.setReturn(new RMIProcess(retpid));
                wrapparm.setComplete(true);
            }catch(Exception ex){
                ex.printStackTrace();
                // A server that cannot be reached gives pid 0, and the waiting caller goes on.
                wrapparm.setReturn(new RMIProcess(0));
                wrapparm.setComplete(true);
            }
    	}
    }
    /**
     * Notifies a thread waiting on this RMISend's own monitor, not the sender's.
     */
    public synchronized void wakeup() { notify();
    }
}

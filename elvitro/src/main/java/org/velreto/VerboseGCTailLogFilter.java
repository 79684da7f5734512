/*
 * Picks verbose GC lines out of a tailed log and keeps running GC statistics in static fields
 * shared by every instance. handled returns 0 for lines it does not claim and 1 for lines it
 * consumes. The first line with a heap transition starts a daemon that logs the totals every ten
 * minutes while the logger's info level is on.
 */
package org.velreto;

import java.sql.Connection;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

public class VerboseGCTailLogFilter implements TailLoggerFilter
{
    static Connection connection=null;
    static java.io.BufferedReader input=new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
    static LoggerInterface logger=Logger.getInstance("root.org.cmd.log");
    /**
     * Created once by init on the first counted line.
     */
    GCStatsDaemon stats = null;
    boolean connected=false;
    boolean inited = false;
    /**
     * Start time for tot_elapsed, which is the span from construction to the latest counted GC.
     */
    long wall_clock_in = System.currentTimeMillis();
    public static int num_of_gcs = 0;
    public static long gap_min=0;
    public static long gap_max=0;
    public static float gc_min=0;
    public static float gc_max=0;
    /**
     * Time of the previous counted GC; the first gap is measured from construction.
     */
    long last = System.currentTimeMillis();

    /**
     * Longest burst span, where consecutive GCs come within 2000 ms of each other;
     * interval_max_num is the largest GC count in such a burst.
     */
    public static long interval_max=0;
    public static long interval_max_num;
    long currintv_start=System.currentTimeMillis();
    int currintv_num = 0;
    public static int tot_freed=0;
    public static long tot_elapsed=0;


    public void init(){  inited=true; stats = new GCStatsDaemon();  }
    public int handled(String line)
    {
        if (!line.startsWith("[GC")) return 0;
        //[GC 3527K->3257K(7936K), 0.0191074 secs]
        //[GC 571422K->570232K(584296K), 0.0019209 secs]
        if (line.indexOf("->")==-1) return 1;
        if (!inited) init();
        num_of_gcs++;
        long now = System.currentTimeMillis();
        tot_elapsed = now - wall_clock_in;
        // Trace for "[GC 3527K->3257K(7936K), 0.0191074 secs]": memin 3527, then skipping "K->"
        // gives memot 3257, so tot_freed grows by -270.
        line=line.substring(line.indexOf(" ")+1);
        int memin = Integer.parseInt(line.substring(0,line.indexOf("K")));
        line=line.substring(line.indexOf("K")+3);
        int memot = Integer.parseInt(line.substring(0,line.indexOf("K")));
        tot_freed = tot_freed+(memot-memin);
        line=line.substring(line.indexOf(", ")+2);
        // Takes exactly nine characters, which fits the seven-decimal form "0.0191074".
        float duration = Float.parseFloat(line.substring(0,9));
        // The first counted GC sets the minimums, which start at 0.
        if (num_of_gcs==1 || duration<gc_min) gc_min=duration;
        if (duration>gc_max) gc_max=duration;
        long elapsed = now-last;
        if (num_of_gcs==1 || elapsed<gap_min) gap_min=elapsed;
        if (elapsed>gap_max) gap_max=elapsed;

        // Example: GCs 500 and then 700 ms apart give currintv_num 3 and a span of 1200; a gap of
        // 2000 ms or more starts a new burst at this GC.
        if (elapsed<2000){
            currintv_num++;
            if ((now-currintv_start)>interval_max) interval_max = (now - currintv_start);
            if (currintv_num>interval_max_num) interval_max_num=currintv_num;
        }
        else{ currintv_num=1; currintv_start=now; }
        last=now;
        return 1;
    }
    public void exit(){ ; }
    class GCStatsDaemon extends Thread
    {
        GCStatsDaemon()
        {
               setName("[GCStatsDaemon]");
               // Daemon, so it does not keep the JVM alive.
               setDaemon(true);
               System.out.println("GCStatsDaemon");
               start();

        }
        public void run()
        {
              synchronized(this){
                try{ sleep(1000); }
                catch (InterruptedException iex){ iex.printStackTrace(); }
              }
              System.out.println("GCStatsDaemon: logger info enabled is " + logger.isInfoEnabled());
              // If info logging is off when checked, the thread ends, and init never starts
              // another.
              while(logger.isInfoEnabled())
              {
                 logger.info("VerboseGCTailLogFilter: GCStatsDaemon *****************************");
                 logger.info("tot# " +num_of_gcs+ " total freed " +Math.abs(tot_freed)+ " total elapsed "+tot_elapsed);
                 logger.info("max gap dur " +gc_max+ " min gap dur " +gc_min);
                 logger.info("gc max bytes " +Math.abs(gap_max)+ " gc min bytes " +Math.abs(gap_min));
                 logger.info("max interval " +Math.abs(interval_max)+" max interval num "+interval_max_num);
                 logger.info("*******************************************************************");
                 synchronized(this){
                  // 60*1000*10 is 600000 ms, ten minutes.
                  try{ sleep(///minutes
                              60*1000*10);
                  }catch (InterruptedException iex){ iex.printStackTrace(); }
                 }
              }
        }
    }
}

/*
 * Starts a thread and, unless async is set, blocks the caller until some thread calls wakeUp on
 * this same invoker.
 */
package elvitro.psuedoGestalt;

import java.io.Serializable;

public class GestaltInvoker implements Serializable{

  /**
   * Constructor for GestaltInvoker.
   */
  public GestaltInvoker() {
    super();
  }
  
  public synchronized void wakeUp(){
    notify();  
  }
  
  public synchronized void exec(Thread runner){
    exec(runner, false);
  }
  
  public synchronized void exec(Thread runner, boolean async){
    runner.start();
    if(!async)
    try{
      // The lock is held from start() until wait() releases it, so the runner cannot call wakeUp
      // before the caller is waiting.
      wait();
    } catch (InterruptedException iex) {
      iex.printStackTrace();  
    }
  }

}

package elvitro.psuedoGestalt.context;

/**
 * Used to select a RunnerContext.
 * An implementation picks one RunnerContext out of the ones offered
 * to it.
 */
public interface ContextChooser {
   
   /**
    * Allows a subclass to choose a single RunnerContext to
    * use as the parent for a new RunnerContext.
    * @param name Name of the ClassLoader that the chosen
    *             RunnerContext will become.
    * @param runContexts  Array of RunnerContext available for selection.
    * @return RunnerContext Selected RunnerContext.
    */
   public RunnerContext choose( String name, Object[] runContexts );
}

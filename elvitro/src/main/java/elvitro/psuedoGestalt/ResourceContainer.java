package elvitro.psuedoGestalt;

/** marker for containers of arbitrary resources (not zip files)
 *
 */
public interface ResourceContainer {
}

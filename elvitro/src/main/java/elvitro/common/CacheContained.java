package elvitro.common;

/**
 * An entry of a cache that the cache may ask to leave: whether it is still in use, whether it may
 * go, and the work to do when it goes.
 */
public interface CacheContained {

	public boolean isActive();

	public boolean canRemove();

	public boolean isExpired();

	public void cleanup() throws Exception;
}

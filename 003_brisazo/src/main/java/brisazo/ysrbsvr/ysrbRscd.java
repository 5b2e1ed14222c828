package brisazo.ysrbsvr;

/**
 * Parallel Control Resouce Definition Class.
 * it is used to ysrbRscc Class.
 */
class ysrbRscd {
	//  resouce name.
	public String rscName = null;
	//  resouce lock mode.
	public byte    rscMode = 0;
	//  resouce counter(add 1 when same resource is locked,subtract 1 when resource is unlocked.
	//                  if result count is 0,then resource name and mode is cleared.
	public short   rscCounter = 0;
}

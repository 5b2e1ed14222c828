package brisazo.ysrbsvr;

/**
 * SOLTP Server Parallel Control Resouce Requester Class.
 */
public class ysrbRsreq {
	/**
	 * Resouce Requester Structure.
	 */
	//  resouce Request counts from client.
	public int rscCounts = 0;

	//  resouce name array.
	public String[] rscName = null;

	//  resouce mode array.
	//      00=share,01=exclusive.
	public byte[]    rscMode = null;

	/**
	 * resource requester initialize.
	 *
	 * @param maxRsc max resource counts.
	 */
	public ysrbRsreq(int maxRsc){
		//  make the resource requester table.
		rscName = new String[maxRsc];
		// The controller scans up to 8 slots, so maxRsc must be at least 8; modes start as 0,
		// shared.
		rscMode = new byte[maxRsc];
	}
}

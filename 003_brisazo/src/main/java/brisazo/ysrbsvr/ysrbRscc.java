package brisazo.ysrbsvr;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

/**
 * SOLTP Server Parallel Control -- Resource Controller.
 */
public class ysrbRscc {
	//--------------------------------------------------------------------
	//  Member variables.
	//--------------------------------------------------------------------
	//  system global format.
	public yscmDef0 def;

	//  logger function object.
	public yscmlgFunc _lg = null;

	//  resource table.
	private ysrbRscd[] _RscTbl = null;

	//  max resource counts.
	private int _maxRsc = 0;

	/**
	 * Resource controller initialize.
	 *
	 * @param lg logger function object.
	 * @param maxRsc max resource counts.
	 * @return 0:normal end  other:abnormal end
	 */
	public int init(yscmlgFunc lg,int maxRsc){
		// Every slot gets an empty entry so the lookups can read rscName without a null check.
		// With maxRsc 0 any non-empty request fails in lockRsc.
		int retcode = 0;
		_lg = lg;
		_maxRsc = maxRsc;
		//  make the resource table.
		_RscTbl = new ysrbRscd[_maxRsc];
		for (int i = 0;i < _maxRsc;i++){
			_RscTbl[i] = new ysrbRscd();
		}
		return retcode;
	}

	/**
	 * Resource controller terminate.
	 *
	 * @return 0:normal end  other:abnormal end
	 */
	public int term(){
		int retcode = 0;
		//  clear resource table.
		for (int i = 0;i < _maxRsc;i++){
			_RscTbl[i] = null;
		}
		_RscTbl = null;
		_lg = null;
		return retcode;
	}

	/**
	 * request to lock the resources.
	 *
	 * @param req requester resources request object.
	 * @return 0:normal end  -n:abnormal end
	 */
	public synchronized int obtainRscLock(ysrbRsreq req){
		// Test and lock run under one monitor, so no other request can take a conflicting lock
		// between them. A conflict returns -1 at once.
		int retcode = 0;
		//  request the resources test.
		if (testRsc(req) != 0){
			retcode = -1;
		}else{
			//  request the resources.
			retcode = lockRsc(req);
		}
		return retcode;
	}

	/**
	 * request to free the resources.
	 *
	 * @param req requester resources request object.
	 * @return 0:normal end  -n:abnormal end
	 */
	public synchronized int freeRscLock(ysrbRsreq req){
		int retcode = 0;
		//  request to free the resources.
		if (unlockRsc(req) != 0){
			retcode = -1;
		}
		return retcode;
	}

	/**
	 * request to display the resources list.
	 *
	 * @return resource list string.
	 */
	public synchronized String dispRscLock(){
		//  display the resources.
		return dispRsc();
	}

	/**
	 * check the resource queue.
	 * @param req requester resources request object.
	 * @return 0:able to lock  -n:unable to lock.
	 */
	public int testRsc(ysrbRsreq req){
		// A name conflicts only when it is already held and either side is exclusive; shared locks
		// on one name coexist, and unheld names pass.
		int retcode = 0;
		int stati = 0;
		int statj = 0;
		//  check all resources.
		int i = 0;
		// The scan stops after 8 names or at the first null name.
		while (stati == 0){
			if (i >= 8) break;
			if (req.rscName[i] == null) break;
			//  check the resource queue.
			statj = 0;
			int j = 0;
			while (statj == 0){
				if (j >= _maxRsc) break;
				//  check the resource is same name.
				if (req.rscName[i].equals(_RscTbl[j].rscName)){
					//  same resource is found,statj = request resource is in the queue.
					statj = 1;
					//  check the exclusive mode of the resource (0:share).
					if (req.rscMode[i] != 0
							 || _RscTbl[j].rscMode != 0){
						//  not able to lock,statj = not able to lock.
						statj = 9;
					}
				}
				j++;
			}
			//   not able to lock.
			if (statj == 9){
				stati = 9;
			}
			i++;
		}
		//   not able to lock.
		if (stati != 0){
			retcode = -1;
		}
		return retcode;
	}

	/**
	 * lock the requested resources.
	 * @param req requester resource request object.
	 * @return 0:locked  -n:not able to lock
	 */
	public int lockRsc(ysrbRsreq req){
		int retcode = 0;
		int stati = 0;
		//  check all resources.
		int i = 0;
		while (stati == 0){
			if (i >= 8) break;
			if (req.rscName[i] == null) break;
			//  search the same resource.
			int j = 0;
			for (;j < _maxRsc;j++){
				//  if same resource is found,then add resource counter.
				if (req.rscName[i].equals(_RscTbl[j].rscName)){
					// A held name gains one more holder and keeps the mode it was first locked
					// with.
					_RscTbl[j].rscCounter++;
					break;
				}
			}
			//  not found same resource name..
			if (j >= _maxRsc){
				//  add the resource request.
				for (j = 0; j < _maxRsc;j++){
					// A new name takes the first empty slot; with none left the names locked
					// before it are freed again and the request returns -1.
					if (_RscTbl[j].rscName == null){
						_RscTbl[j].rscName 		= req.rscName[i];
						_RscTbl[j].rscMode 		= req.rscMode[i];
						_RscTbl[j].rscCounter 	= 1;
						break;
					}
				}
			}
			//   not able to lock.
			if (j >= _maxRsc){
				stati = 9;
				//  free the resources locked before this one.
				ysrbRsreq done = new ysrbRsreq(8);
				System.arraycopy(req.rscName,0,done.rscName,0,i);
				unlockRsc(done);
			}
			i++;
		}
		//   not able to lock.
		if (stati != 0){
			retcode = -1;
		}
		return retcode;
	}

	/**
	 * free the requested resources.
	 * @param req requester resource request object.
	 * @return 0:normal end  -n:some resource was not found
	 */
	public int unlockRsc(ysrbRsreq req){
		int retcode = 0;
		int stati = 0;
		//  check all resources.
		int i = 0;
		while (stati == 0){
			if (i >= 8) break;
			if (req.rscName[i] == null) break;
			//  search the same resource.
			int j = 0;
			for (;j < _maxRsc;j++){
				//  if same resource is found,then subtract resource counter.
				if (req.rscName[i].equals(_RscTbl[j].rscName)){
					_RscTbl[j].rscCounter--;
					// At zero the slot is emptied so it can be reused and the next locker sets the
					// mode.
					if (_RscTbl[j].rscCounter == 0){
						_RscTbl[j].rscName	= null;
						_RscTbl[j].rscMode 	= 0;
					}
					break;
				}
			}
			//   same resource is not found.ignor to this resource.
			if (j >= _maxRsc){
				// A name that is not held gives -1, but the remaining names are still released.
				retcode = -1;
			}
			i++;
		}
		return retcode;
	}

	/**
	 * display the resources.
	 * @return resource list string.
	 */
	public String dispRsc(){
		int len = 0;
		String mode = null;
		StringBuffer str = new StringBuffer(16384);
		//  search resources.
		for (int i = 0; i < _maxRsc; i++){
			//  draw the resource.
			if (_RscTbl[i].rscName != null &&
				len < 16384-12){
				//  not first,add the separator.
				if (len != 0){
					str.append(",");
					len++;
				}
				str.append(_RscTbl[i].rscName);
				//  edit the mode string.
				str.append(",");
				mode = "S";
				if (_RscTbl[i].rscMode == 1){
					mode = "E";
				}
				str.append(mode);
				len = len + _RscTbl[i].rscName.length() + 2;
			}
		}
		// An empty table gives a single space, not an empty string.
		if (len == 0){
			str.append(" ");
		}
		return str.toString();
	}
}

package brisazo.ysrbsvr;

import java.util.StringTokenizer;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscmlgFunc;

/**
 * SOLTP Server Parallel Control -- RPRC
 */
public class ysrbRprc {
	//--------------------------------------------------------------------
	//  Member variables.
	//--------------------------------------------------------------------
	//  system global format.
	public yscmDef0 def;

	//  logger function object.
	public yscmlgFunc _lg = null;

	//  resource controller.
	public ysrbRscc _rc = null;

	//  resource start-up flag.
	private int _procFlag = 1;

	//  resource definition information.
	private yscminParm _rscDef = null;

	/**
	 * Resource initialize.
	 *
	 * @param lg logger function object.
	 * @param maxRsc max register resource.
	 * @param rscfile register resource file.
	 */
	public int init(yscmlgFunc lg,int maxRsc,String rscfile){
		// Returns -1 if the definition file fails to load and -2 if the controller fails to start.
		// With no file it returns 0 and leaves processing off.
		int retcode = 0;
		_lg = lg;

		//  resource definition prepare.
		if (rscfile != null){
			//   read resource definition information.
			_rscDef = new yscminParm();
			if (_rscDef.init(rscfile) != 0){
				retcode = -1;
			}else{
				//  resource controller prepare.
				_rc = new ysrbRscc();
				if (_rc.init(_lg,maxRsc) != 0){
					retcode = -2;
				}
			}
			//  resource processing is required.
			if (retcode == 0){
				// Processing turns on only after both steps succeed; while it is off, lock and
				// release calls do nothing and return 0.
				_procFlag = 0;
			}
		}
		return retcode;
	}

	/**
	 * Resource controller free.
	 *
	 * @return 0:normal end  other:abnormal end
	 */
	public int term(){
		int retcode = 0;
		//  call resource control terminator.
		if (_rc != null){
			retcode = _rc.term();
		}
		_rc = null;
		_lg = null;
		return retcode;
	}

	/**
	 * Resource lock request.
	 *
	 * @param pgmname program name.
	 * @return 0:normal end  -n:abnormal end
	 */
	public int obtRscLock(String pgmname){
		// A program with no entry in the definition gets 0 and holds no lock.
		int retcode = 0;
		String rsc = null;
		ysrbRsreq reqd = null;

		//  resource processing is on.
		if (_procFlag == 0){
			//  obtain the resource-id.
			rsc = _rscDef.getValue(pgmname);
			//  resource is defined.
			if (rsc != null){
				//  make a resource request (up to 8 resources).
				reqd = new ysrbRsreq(8);
				if (makeReqd(rsc,reqd) != 0){
					retcode = -1;
				}else{
					//  request the resource lock.
					if (_rc.obtainRscLock(reqd) != 0){
						// The controller does not wait: on a conflict this returns -2 at once, and
						// the caller decides whether to retry.
						retcode = -2;
					}
				}
			}
		}
		return retcode;
	}

	/**
	 * Resource lock free.
	 *
	 * @param pgmname program name.
	 * @return 0:normal end  -n:abnormal end
	 */
	public int rlsRscLock(String pgmname){
		int retcode = 0;
		String rsc = null;
		ysrbRsreq reqd = null;

		//  resource processing is on.
		if (_procFlag == 0){
			//  obtain the resource-id.
			rsc = _rscDef.getValue(pgmname);
			//  resource is defined.
			if (rsc != null){
				//  make a resource request (up to 8 resources).
				reqd = new ysrbRsreq(8);
				// The request is rebuilt from the same definition entry, so it releases what
				// obtRscLock locked as long as the entry is unchanged.
				if (makeReqd(rsc,reqd) != 0){
					retcode = -1;
				}else{
					//  request to free lock the resource.
					if (_rc.freeRscLock(reqd) != 0){
						retcode = -2;
					}
				}
			}
		}
		return retcode;
	}

	/**
	 * Resource lock status display.
	 *
	 * @return resource lock statu string.
	 */
	public String dspRscLock(){
		// 資源定義なしは排他資源なし
		return (_rc != null ? _rc.dispRscLock() : " ");
	}

	/**
	 * make a resource request object.
	 *
	 * @param rsc resource definition string.
	 * @return 0:normal end -n:abnormal end
	 */
	private int makeReqd(String rsc,ysrbRsreq reqd){
		int retcode = 0;
		String str = null;
		// Tokens are read strictly in name and mode pairs, e.g. "A,E;B,S" gives A exclusive and B
		// shared. A missing mode shifts the pairs: "A,B,E" gives A shared and a name E.
		StringTokenizer t = new StringTokenizer(rsc,",; \t\n\r");
		//  make resource request.
		int i = 0;
		// At most 8 pairs are taken; later tokens are ignored, and an empty string gives a count
		// of 0.
		while (i < 8){
			//  get resource name.
			str = getinValue(t);
			if (str == null) break;
			reqd.rscName[i] = str;
			//  share mode.
			reqd.rscMode[i] = 0;
			//  get resource mode.
			str = getinValue(t);
			// A last name without a mode still counts, as shared.
			if (str == null){
				i++;
				break;
			}
			//  exclusive resource.
			if (str.equals("E") || str.equals("e")){
				// Any mode other than E or e stays shared.
				reqd.rscMode[i] = 1;
			}
			i++;
		}
		//  resouce requester count.
		reqd.rscCounts = i;
		return retcode;
	}

	/**
	 * get resource string.
	 *
	 * @param t resource definition string.
	 * @return resource string.
	 */
	private String getinValue(StringTokenizer t){
		String retstr = null;
		try{
			// nextToken throws once the tokens run out; that end is returned as null.
			retstr = t.nextToken();
		}catch(Exception e){}
		return retstr;
	}
}

/*
 * Bounded FIFO of server objects shared by producer and consumer threads, all guarded by this
 * object's monitor. setData blocks while the queue is full, and getData waits up to one second for
 * an item. term wakes every waiter: after it, puts are dropped and gets return null even if items
 * remain, until init is called again.
 */
package brisazo.yscommon;

import java.util.ArrayDeque;

/**
 * 上限付きキュー(スレッド間で共用)
 */
public class yscmDataQue {

	private static final long	WAITMS = 1000L;		// getData の待ち時間

	private final ArrayDeque<yscmsvObj>	_que = new ArrayDeque<>();
	private yscmlgFunc	_lg = null;
	private int			_max = 256;
	private boolean		_term = false;

	//====================================================================
	// 初期化 :: init
	// 入力 : ログ、最大件数
	// 出力 : (int)0:ok
	//====================================================================
	synchronized public int init(yscmlgFunc lg, int maxQue) {
		_lg = lg;
		// A non-positive maxQue keeps the current limit, which is 256 on a new queue; init does
		// not clear items already queued.
		if (maxQue > 0)
			_max = maxQue;
		_term = false;
		return 0;
	}

	//====================================================================
	// 登録 :: setData  (満杯の間は待つ。term 後は捨てる)
	//====================================================================
	synchronized public void setData(yscmsvObj obj) {
		try {
			while (!_term && _que.size() >= _max)
				wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Reached after term, or after an interrupt while the queue is still full; the object is
		// dropped rather than added over the limit.
		if (_term || _que.size() >= _max) {
			if (_lg != null)
				_lg.putLog("cmQue:setData() dropped,counts:", _que.size());
			return;
		}
		_que.addLast(obj);
		notifyAll();
	}

	//====================================================================
	// 取出し :: getData
	// 出力 : (yscmsvObj)データ null:しばらく来なかった／term 後
	//====================================================================
	synchronized public yscmsvObj getData() {
		try {
			// Waits at most once, so a timeout or spurious wakeup with the queue still empty makes
			// pollFirst return null.
			if (!_term && _que.isEmpty())
				wait(WAITMS);
		} catch (InterruptedException e) {
			// 取消・時間切れの割込みが残っていても、ここで消費して次の待ちに進む
		}
		if (_term)
			return null;
		yscmsvObj obj = _que.pollFirst();
		// Wakes producers blocked on a full queue now that a slot has opened.
		if (obj != null)
			notifyAll();
		return obj;
	}

	//====================================================================
	// 件数 :: getQueCounts
	//====================================================================
	synchronized public int getQueCounts() {
		return _que.size();
	}

	//====================================================================
	// 終了 :: term  (待っているスレッドを全て起こす)
	//====================================================================
	synchronized public void term() {
		_term = true;
		notifyAll();
	}
}

/*
 * Runs a loopback-only TCP listener and gives each accepted socket a positive integer handle, kept
 * in one static table that every instance shares. Call init first, then svAccept to take a
 * connection and get its handle, pass that handle to svRecvObj and svSendObj, and release it with
 * svClose. term closes only the listener, not the accepted sockets. Handle 0 is never issued, so
 * it marks failure.
 */
package brisazo.yscommon;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * TCPサーバ(ソケット番号の表は全インスタンスで共用)
 */
public class yscmTcpSvr {

	private static final int	BACKLOG = 128;

	/**
	 * Keyed by handle. Every access locks this map because instances on different threads share
	 * it.
	 */
	private static final Map<Integer, Socket>	_socks = new HashMap<>();
	private static int		_lastNo = 0;

	private ServerSocket	_ls = null;

	//====================================================================
	// 初期化 :: init  (ループバックで待ち受け)
	// 出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int init(int port) {
		ServerSocket ls = null;
		try {
			ls = new ServerSocket();
			ls.setReuseAddress(true);
			ls.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), BACKLOG);
		} catch (Exception e) {
			System.err.println("yscmTcpSvr:init() failed,port:" + port + "," + e);
			yscmTcpCli.closeQuietly(ls);
			return -1;
		}
		_ls = ls;
		return 0;
	}

	//====================================================================
	// 終了 :: term  (待ち受けを閉じる)
	//====================================================================
	public void term() {
		yscmTcpCli.closeQuietly(_ls);
		_ls = null;
	}

	//====================================================================
	// 接続受付 :: svAccept
	// 出力 : (int)ソケット番号 0:待ち受けが閉じた／エラー
	//====================================================================
	public int svAccept() {
		// The field is read once, so a concurrent term that sets it to null cannot break this
		// call. Closing the listener makes accept throw, and that returns 0.
		ServerSocket ls = _ls;
		if (ls == null)
			return 0;
		try {
			return putSocket(ls.accept());
		} catch (Exception e) {
			return 0;
		}
	}

	//====================================================================
	// 受信 :: svRecvObj  出力 : (Object)受信データ null:エラー
	//====================================================================
	public Object svRecvObj(int handle) {
		return yscmTcpCli.recvObj(getSocket(handle));
	}

	//====================================================================
	// 送信 :: svSendObj  出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int svSendObj(int handle, Object obj) {
		return yscmTcpCli.sendObj(getSocket(handle), obj);
	}

	//====================================================================
	// 切断 :: svClose  出力 : (int)0
	//====================================================================
	public int svClose(int handle) {
		Socket sk;
		synchronized (_socks) {
			// The socket is removed under the lock and closed outside it, so a slow close does not
			// hold up other lookups. An unknown handle passes null on.
			sk = _socks.remove(handle);
		}
		yscmTcpCli.closeQuietly(sk);
		return 0;
	}

	//==== ソケット表
	private static int putSocket(Socket sk) {
		synchronized (_socks) {
			do {
				// Wraps to 1 on overflow and skips handles still in use. For example, at
				// Integer.MAX_VALUE the increment goes negative, so the next handle is 1, or 2 if
				// handle 1 is still open.
				if (++_lastNo <= 0)
					_lastNo = 1;
			} while (_socks.containsKey(_lastNo));
			_socks.put(_lastNo, sk);
			return _lastNo;
		}
	}

	private static Socket getSocket(int handle) {
		synchronized (_socks) {
			return _socks.get(handle);
		}
	}
}
